// Stand-in for the host platform's bill metadata: names the bill-number field.
package kd.bos.entity;

public class BillEntityType extends MainEntityType {
    private final String billNo;

    public BillEntityType(String name, String billNo) {
        super(name, null);
        this.billNo = billNo;
    }

    public String getBillNo() {
        return billNo;
    }
}
