// Stand-in for the host platform's field metadata: the field's name.
package kd.bos.dataentity.metadata;

public class DataEntityProperty {
    private final String name;

    public DataEntityProperty(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
