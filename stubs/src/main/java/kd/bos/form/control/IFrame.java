// Stand-in for the host platform's IFrame control: the address it shows.
package kd.bos.form.control;

public class IFrame extends Control {
    private String src;

    public IFrame(String key) {
        super(key);
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }
}
