// Stand-in for the host platform's workflow form service: shows the flow-chart form (wf_viewflowchart)
// of a process in the view with the given page id.
package kd.bos.workflow.service;

import kd.bos.form.FormShowParameter;
import kd.bos.form.OpenStyle;
import kd.bos.mvc.base.BaseView;

public class WorkFlowFormServiceHelper {

    public static void viewFlowchartWithProcInstId(String pageId, OpenStyle openStyle, Long procInstId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("wf_viewflowchart");
        parameter.getOpenStyle().setShowType(openStyle.getShowType());
        parameter.getOpenStyle().setCustParam(openStyle.getCustParam());
        parameter.setCustomParam("procInstId", procInstId);
        BaseView.getPage(pageId).showForm(parameter);
    }
}
