// Stand-in for the host platform's client proxy: actions sent to the browser.
package kd.bos.form;

public interface IClientViewProxy {
    void addAction(String action, Object param);
}
