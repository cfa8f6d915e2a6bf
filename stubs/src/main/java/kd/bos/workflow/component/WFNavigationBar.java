// Stand-in for the host platform's workflow navigation bar control: counts its refreshes.
package kd.bos.workflow.component;

import kd.bos.form.IFormView;
import kd.bos.form.control.Control;

public class WFNavigationBar extends Control {
    public int refreshed;

    public WFNavigationBar(String key) {
        super(key);
    }

    public void refreshData(IFormView view) {
        refreshed++;
    }
}
