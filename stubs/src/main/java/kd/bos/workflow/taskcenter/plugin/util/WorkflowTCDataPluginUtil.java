// Stand-in for the host platform's task-centre helper: the processing page of a to-do task, or
// errorInfo when the task is gone.
package kd.bos.workflow.taskcenter.plugin.util;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.workflow.engine.TaskService;
import kd.bos.workflow.engine.task.TaskInfo;

public class WorkflowTCDataPluginUtil {

    public static FormShowParameter getApprovalParameter(Long taskId, CloseCallBack closeCallBack, IFormView view) {
        FormShowParameter parameter = new FormShowParameter();
        TaskInfo task = new TaskService().findTaskByIdAndType(taskId, "toHandle");
        if (task == null) {
            parameter.setCustomParam("errorInfo", "taskIsNotExist");
            return parameter;
        }
        String page = task.getProcessingPage();
        parameter.setFormId(page == null || page.isEmpty() ? "wf_approvalpage_bac" : page);
        parameter.setCustomParam("taskId", taskId);
        parameter.setCustomParam("type", "toHandle");
        parameter.setCloseCallBack(closeCallBack);
        return parameter;
    }
}
