// Stand-in for the host platform's data entity serializer: objects to JSON by their fields, and JSON
// to a DynamicObject of an entity (only the entity's listed properties, when it lists any).
package kd.bos.dataentity.serialization;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializeConfig;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;

public class DataEntitySerializer {

    public static String serializerToString(Object value, DataEntitySerializerOption option) {
        return JSON.toJSONString(value, new SerializeConfig(true));
    }

    public static Object deSerializerFromString(String json, MainEntityType type) {
        DynamicObject object = new DynamicObject(type.getName());
        JSONObject values = JSON.parseObject(json);
        values.forEach((field, value) -> {
            if (type.getProperties() == null || type.getProperties().contains(field)) {
                object.set(field, value);
            }
        });
        return object;
    }
}
