// Stand-in for the host platform's batch approval page base: listens to OK (btnok) and, on it, dispatches
// the batch with the page's taskids, batchoptype and opinion (msg_approval); the dispatch is recorded.
package kd.bos.workflow.taskcenter.plugin;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;

public class ApprovalPageBatchPlugin extends AbstractFormPlugin {
    /** The last batch handed on for dispatch; null before OK. */
    public Map<String, Object> dispatched;

    @Override
    public void initialize() {
        addClickListeners("btnok");
    }

    @Override
    public void click(EventObject e) {
        if ("btnok".equals(((Control) e.getSource()).getKey())) {
            dispatched = new HashMap<>();
            dispatched.put("taskids", getView().getFormShowParameter().getCustomParam("taskids"));
            dispatched.put("batchoptype", getView().getFormShowParameter().getCustomParam("batchoptype"));
            dispatched.put("opinion", getModel().getValue("msg_approval"));
        }
    }
}
