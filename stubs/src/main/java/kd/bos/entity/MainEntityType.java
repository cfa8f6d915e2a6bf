// Stand-in for the host platform's entity metadata: the entity's number and, for a partial type, its properties.
package kd.bos.entity;

import java.util.List;

public class MainEntityType {
    private final String name;
    private final List<String> properties;

    public MainEntityType(String name, List<String> properties) {
        this.name = name;
        this.properties = properties;
    }

    public String getName() {
        return name;
    }

    /** The listed properties of a partial type; null for the whole entity. */
    public List<String> getProperties() {
        return properties;
    }
}
