// Stand-in for the host platform's ORM query service: reads the table named like the entity.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    public static boolean exists(String entity, QFilter[] filters) {
        return !query(entity, "id", filters).isEmpty();
    }

    public static DynamicObjectCollection query(String entity, String fields, QFilter[] filters) {
        return query(entity, fields, filters, null);
    }

    public static DynamicObjectCollection query(String entity, String fields, QFilter[] filters, String orderBy) {
        List<Object> params = new ArrayList<>();
        // Fields, entity and ordering go straight into plain SQL on a table named like the entity,
        // without the platform ORM's entity mapping.
        String sql = "select " + fields + " from " + entity + " where " + QFilter.toSql(filters, params)
                + (orderBy == null || orderBy.isBlank() ? "" : " order by " + orderBy);
        DynamicObjectCollection result = new DynamicObjectCollection();
        for (Map<String, Object> row : DB.query(sql, params.toArray())) {
            result.add(new DynamicObject(entity, row));
        }
        return result;
    }
}
