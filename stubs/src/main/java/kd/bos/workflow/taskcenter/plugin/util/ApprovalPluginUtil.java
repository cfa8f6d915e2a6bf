// Stand-in for the host platform's approval page helper: shows the mobile process assistant page in place.
package kd.bos.workflow.taskcenter.plugin.util;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;

public class ApprovalPluginUtil {

    public static void showProcessAssistantPage(IFormView view) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("wf_processassistant_mob");
        parameter.getOpenStyle().setShowType(ShowType.InCurrentForm);
        view.showForm(parameter);
    }
}
