// Stand-in for the host platform's form control: its key. The host's part registers controls on a view.
package kd.bos.form.control;

public class Control {
    private final String key;

    public Control(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
