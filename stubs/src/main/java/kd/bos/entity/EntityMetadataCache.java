// Stand-in for the host platform's metadata cache: reads bos_formmeta (model type, bill-number or number field).
package kd.bos.entity;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class EntityMetadataCache {

    public static MainEntityType getDataEntityType(String number) {
        DynamicObject meta = BusinessDataServiceHelper.loadSingleFromCache("bos_formmeta",
                "modeltype,billnofield,numberfield", new QFilter[]{new QFilter("number", "=", number)});
        if (meta == null) {
            return new MainEntityType(number, null);
        }
        if ("BillFormModel".equals(meta.getString("modeltype"))) {
            return new BillEntityType(number, meta.getString("billnofield"));
        }
        if ("BaseFormModel".equals(meta.getString("modeltype"))) {
            return new BasedataEntityType(number, meta.getString("numberfield"));
        }
        return new MainEntityType(number, null);
    }

    public static MainEntityType getSubDataEntityType(String number, List<String> properties) {
        return new MainEntityType(number, properties);
    }
}
