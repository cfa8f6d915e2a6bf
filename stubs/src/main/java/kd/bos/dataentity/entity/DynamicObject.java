// Stand-in for the host platform's data entity: field values by (case-blind) name, with its entity name.
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicObject {
    private final String entityName;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(String entityName) {
        this.entityName = entityName;
    }

    public DynamicObject(String entityName, Map<String, Object> values) {
        this(entityName);
        values.forEach(this::set);
    }

    public String getEntityName() {
        return entityName;
    }

    public Object get(String field) {
        return values.get(field.toLowerCase());
    }

    public String getString(String field) {
        Object value = get(field);
        return value == null ? null : value.toString();
    }

    public void set(String field, Object value) {
        values.put(field.toLowerCase(), value);
    }

    /** The primary key is the field id. */
    public Object getPkValue() {
        return get("id");
    }
}
