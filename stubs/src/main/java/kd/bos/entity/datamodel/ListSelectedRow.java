// Stand-in for the host platform's selected list row: its primary key and bill number or number.
package kd.bos.entity.datamodel;

public class ListSelectedRow {
    private final Object primaryKeyValue;
    private final String billNo;
    private final String number;

    public ListSelectedRow(Object primaryKeyValue, String billNo, String number) {
        this.primaryKeyValue = primaryKeyValue;
        this.billNo = billNo;
        this.number = number;
    }

    public Object getPrimaryKeyValue() {
        return primaryKeyValue;
    }

    public String getBillNo() {
        return billNo;
    }

    public String getNumber() {
        return number;
    }
}
