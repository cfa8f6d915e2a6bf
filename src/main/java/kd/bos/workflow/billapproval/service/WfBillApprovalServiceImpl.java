/*
 * Builds the FormShowParameter that opens a workflow task page: either one approval page for a
 * single task, or a modal batch page for a list of task ids. The single-task path looks the task
 * up as a to-handle task and checks that it exists, that its bill still exists and that it is not
 * frozen. If a check fails it returns a parameter that carries only an "errorInfo" custom
 * parameter instead of throwing. Otherwise it chooses the page form and caption, copies task
 * details into custom parameters, and attaches a close callback, using a built-in callback class
 * when the caller gives none.
 */
package kd.bos.workflow.billapproval.service;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.workflow.billapproval.plugin.callback.WfBillApprovalPageCloseCallBack;
import kd.bos.workflow.billapproval.plugin.callback.WfBillBatchApprovalPageCloseCallBack;
import kd.bos.workflow.engine.WFMultiLangConstants;
import kd.bos.workflow.engine.WfMultiLangUtils;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.ServiceImpl;
import kd.bos.workflow.engine.task.TaskInfo;
import kd.bos.workflow.feature.FeatureService;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.impl.ServiceFactory;

/**
 * Both methods only build and return the parameter; showing the page is left to the caller.
 */
public class WfBillApprovalServiceImpl extends ServiceImpl implements FeatureService {

    private static Log log = LogFactory.getLog(WfBillApprovalServiceImpl.class);

    @Override
    public FormShowParameter getWfBillApprovalPageParameter(Map<String, String> variables, Long taskId, CloseCallBack closeCallBack) {
        FormShowParameter parameter = new FormShowParameter();
        // Failures are reported under the "errorInfo" custom parameter, so a caller must check it
        // first: an error parameter has no form id set.
        final String ERROR_INFO = "errorInfo";
        final String TYPE = "toHandle";
        // When no to-handle task with this id is found, the result is null and the
        // "taskIsNotExist" error is returned.
        TaskInfo entity = ServiceFactory.getService(WorkflowService.class).getTaskService().findTaskByIdAndType(taskId, TYPE);
        if (entity == null) {
            parameter.setCustomParam(ERROR_INFO, "taskIsNotExist");
            return parameter;
        }
        String entityNumber = entity.getEntityNumber();
        String businessKey = entity.getBusinessKey();
        // The bill check runs only when both the entity number and the business key are present;
        // tasks without them go straight to the frozen check.
        if (WfUtils.isNotEmpty(entityNumber) && WfUtils.isNotEmpty(businessKey)) {
            boolean isBillExist = true;
            try {
                // Any failure while looking up the bill is treated the same as a missing bill.
                isBillExist = WfUtils.exist(entity.getEntityNumber(), entity.getBusinessKey());
            } catch (Exception e) {
                isBillExist = false;
            }
            if (!isBillExist) {
                parameter.setCustomParam(ERROR_INFO, WFMultiLangConstants.getBillNotExistTip());
                return parameter;
            }
        }
        Boolean active = entity.isActive();
        // A task whose active flag is false counts as frozen and gets a localized error instead of
        // a page.
        if (StringUtils.isNotBlank(active) && !active) {
            parameter.setCustomParam(ERROR_INFO, ResManager.loadKDString("该任务已被冻结，不能处理。", "WorkflowTCDataPluginUtil_1", "bos-wf-formplugin", new Object[0]));
            return parameter;
        }
        String processingpage = entity.getProcessingPage();
        // An empty page name, or the plain "wf_approvalpage", is swapped for
        // "wf_approvalpage_bac"; any other page name is kept as it is.
        if (WfUtils.isEmpty(processingpage) || processingpage.equals("wf_approvalpage")) {
            processingpage = "wf_approvalpage_bac";
        }
        HashMap<String, Object> customParams = new HashMap<String, Object>();
        customParams.put("taskId", taskId);
        customParams.put("type", TYPE);
        customParams.put("billExist", Boolean.TRUE);
        ILocaleString caption = entity.getCaptionPC();
        // Without a PC caption, one is built from the starter's name and the entity name.
        if (null == caption || WfUtils.isEmpty(caption)) {
            ILocaleString entityNameLocal = entity.getEntityName();
            ILocaleString entityName = WfUtils.isNotEmpty(entityNameLocal) ? entityNameLocal : WfUtils.getMultiLangValue("");
            caption = WfMultiLangUtils.getMultiLangValueCaption(entity.getStartName(), entityName);
        }
        // The page title is passed only when the caption has text in the current locale.
        if (caption != null && !WfUtils.isEmpty(caption.getLocaleValue())) {
            customParams.put("pCaption", caption.getLocaleValue());
        }
        if (!TYPE.equals("toHandle")) {
            customParams.put("onlyView", Boolean.TRUE);
        }
        // A "botp_convertop" page is replaced by "wf_approvalpage_bac", and the page opens
        // view-only.
        if ("botp_convertop".equals(processingpage)) {
            processingpage = "wf_approvalpage_bac";
            customParams.put("onlyView", Boolean.TRUE);
        }

        if (entity.getControl() != null) {
            customParams.put("control", entity.getControl());
        }
        if (entity.getEntityNumber() != null) {
            customParams.put("entityNumber", entity.getEntityNumber());
        }
        if (entity.getBusinessKey() != null) {
            customParams.put("businessKey", entity.getBusinessKey());
        }
        // procInstId is added only for a non-null id, while processInstanceId below is always put,
        // so when both are present they carry the same id.
        if (entity.getProcessInstanceId() != null) {
            customParams.put("procInstId", entity.getProcessInstanceId());
        }
        customParams.put("processDefinitionId", entity.getProcessDefinitionId());
        customParams.put("processInstanceId", entity.getProcessInstanceId());
        customParams.put("category", entity.getCategory());
        customParams.put("taskdefinitionkey", entity.getTaskDefinitionKey());
        // A random UUID gives each returned parameter its own page id.
        parameter.setPageId(UUID.randomUUID().toString());
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.setCustomParams(customParams);
        parameter.setFormId(processingpage);
        // A caller's callback takes precedence; otherwise WfBillApprovalPageCloseCallBack handles
        // the close under the action id "wfBillApprovalPage".
        if (closeCallBack != null) {
            parameter.setCloseCallBack(closeCallBack);
        } else {
            closeCallBack = new CloseCallBack(WfBillApprovalPageCloseCallBack.class.getName(), "wfBillApprovalPage");
            parameter.setCloseCallBack(closeCallBack);
        }
        return parameter;
    }

    /**
     * taskIds is passed through unchanged as one string; the optional variables map supplies the
     * decision type, the selection size and the caption mode.
     */
    @Override
    public FormShowParameter getWfBillBatchApprovalPageParameter(Map<String, String> variables, String taskIds, CloseCallBack closeCallBack) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("wf_bill_batchapprovalpage");
        parameter.setPageId(UUID.randomUUID().toString());
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        HashMap<String, Object> customParams = new HashMap<>(8);
        customParams.put("taskIds", taskIds);
        if (variables != null && variables.get("decisiontype") != null) {
            customParams.put("decisiontype", variables.get("decisiontype"));
        }
        // With a non-null map, choosesize is always set and falls back to "0"; for example, an
        // empty map yields choosesize "0", while a null map adds neither key.
        if (variables != null) {
            customParams.put("choosesize", variables.get("choosesize") == null ? "0" : variables.get("choosesize"));
        }
        parameter.setCustomParams(customParams);
        // Without a caller's callback, WfBillBatchApprovalPageCloseCallBack handles the close
        // under the action id "wfBillBatchApprovalPage".
        if (closeCallBack == null) {
            closeCallBack = new CloseCallBack(WfBillBatchApprovalPageCloseCallBack.class.getName(), "wfBillBatchApprovalPage");
            parameter.setCloseCallBack(closeCallBack);
        } else {
            parameter.setCloseCallBack(closeCallBack);
        }
        // The caption is set for any mode other than "list", including a missing mode, but not
        // when variables is null.
        if (variables != null && !"list".equals(variables.get("modeltypeforwf"))) {
            parameter.setCaption(ResManager.loadKDString("任务处理", "WfBillApprovalServiceImpl_1", "bos-wf-feature", new Object[0]));
        }
        return parameter;
    }

}
