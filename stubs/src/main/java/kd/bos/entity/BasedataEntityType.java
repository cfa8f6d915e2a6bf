// Stand-in for the host platform's base-data metadata: names the number field.
package kd.bos.entity;

public class BasedataEntityType extends MainEntityType {
    private final String numberProperty;

    public BasedataEntityType(String name, String numberProperty) {
        super(name, null);
        this.numberProperty = numberProperty;
    }

    public String getNumberProperty() {
        return numberProperty;
    }
}
