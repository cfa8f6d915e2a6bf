/*
 * Shows a batch approval form over a bill list and reports the outcome to the parent view. When
 * data is created it reads the task ids and an optional decision type from the show parameters,
 * presets the decision combo and opinion text, and writes the ids and chosen operation back as the
 * custom params "taskids" and "batchoptype". On the confirm button it refreshes those params from
 * the current combo value, then hands off to the inherited click handling. Changing the decision
 * rewrites the opinion text. When the "dispatchBatchTask" child form closes, it unpacks the nested
 * JSON result, shows a summary tip or a background-processing notice on the parent view, and
 * closes itself.
 */
package kd.bos.workflow.billapproval.plugin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bec.engine.utils.StandardTips;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.taskcenter.plugin.ApprovalPageBatchPlugin;

/**
 * 单据列表批量审批页面插件
 **/
public class BillBatchApprovalPlugin extends ApprovalPageBatchPlugin implements ClickListener {

    /**
     * 传过来的任务ID主键
     */
    private static final String TASKIDS = "taskIds";
    /**
     * 下拉控件标识。审批、驳回
     */
    private static final String DECISION = "combo_decision";
    /**
     * 审批
     */
    private static final String DECISION_APPROVAL = "approve";
    /**
     * 驳回
     */
    private static final String DECISION_REJECT = "reject";
    private static final String BOTH_BATCH = "bothBatch";
    /**
     * 传送的任务主键
     */
    private static final String TASKIDS_LOW = "taskids";
    /**
     * 按钮的key
     */
    private static final String APPROVE = "approve";
    private static final String MSG_APPROVAL = "msg_approval";
    /**
     * 确定按钮标识
     */
    private static final String BTNOK = "btnok";

    /**
     * Runs once when the form data is created, and must finish writing the custom params before
     * the inherited handler is called at the end.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        // 自定义参数。任务id
        String taskIdsStr = (String) getView().getFormShowParameter().getCustomParam(TASKIDS);
        // "allapproval" and "allreject" lock the form to one decision. Any other non-empty value
        // defaults to approve, and an empty value skips presetting altogether.
        String decisiontype = (String) getView().getFormShowParameter().getCustomParam("decisiontype");
        if (WfUtils.isNotEmpty(decisiontype)) {
            if ("allapproval".equalsIgnoreCase(decisiontype)) {
                // Hides the control keyed "reject" and forces the combo to approve, so only
                // approval can be submitted.
                this.getView().setVisible(false, new String[]{DECISION_REJECT});
                this.getView().getModel().setValue(DECISION, APPROVE);
                getView().getFormShowParameter().setCustomParam("batchoptype", APPROVE);
            }
            else if ("allreject".equalsIgnoreCase(decisiontype)) {
                this.getView().setVisible(false, new String[]{APPROVE});
                this.getView().getModel().setValue(DECISION, DECISION_REJECT);
                getView().getFormShowParameter().setCustomParam("batchoptype", DECISION_REJECT);
            }
            else {
                // Mixed mode leaves the combo as it is, but still presets the operation and the
                // agree opinion text.
                getView().getFormShowParameter().setCustomParam("batchoptype", APPROVE);
                this.getView().getModel().setValue(MSG_APPROVAL, ResManager.loadKDString("同意", "BillBatchApprovalPlugin_0", "bos-wf-feature", new Object[0]));
            }
        }
        // Copies the camelCase "taskIds" param to the lowercase key even when it is null; the page
        // cache copy is only kept for non-empty ids.
        getView().getFormShowParameter().setCustomParam(TASKIDS_LOW, taskIdsStr);
        if (WfUtils.isNotEmpty(taskIdsStr)) {
            getPageCache().put(TASKIDS, taskIdsStr);
        }
        super.afterCreateNewData(e);
    }

    @Override
    public void initialize() {
        super.initialize();
    }


    @Override
    public void click(EventObject evt) {
        String key = ((Control) evt.getSource()).getKey();
        // Only the confirm button re-syncs params; other buttons go straight to the inherited
        // handler.
        if (BTNOK.equalsIgnoreCase(key)) {
            String taskIdsStr = (String) getView().getFormShowParameter().getCustomParam(TASKIDS);
            getView().getFormShowParameter().setCustomParam(TASKIDS_LOW, taskIdsStr);
            // A null combo value leaves whatever "batchoptype" was set earlier, e.g. by
            // afterCreateNewData.
            Object decision = getModel().getValue(DECISION);
            if (decision != null) {
                getView().getFormShowParameter().setCustomParam("batchoptype", decision.toString());
            }
        }
        super.click(evt);
    }


    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        ChangeData[] changeData = e.getChangeSet();
        // Only the first change entry is checked, and it is matched against "approve"/"reject"
        // whatever property changed, so the opinion text follows whichever new value equals those
        // words.
        Object newValue = changeData[0].getNewValue();
        if (APPROVE.equalsIgnoreCase(String.valueOf(newValue))) {
            this.getView().getModel().setValue(MSG_APPROVAL, ResManager.loadKDString("同意", "BillBatchApprovalPlugin_0", "bos-wf-feature", new Object[0]));
        }
        if (DECISION_REJECT.equalsIgnoreCase(String.valueOf(newValue))) {
            this.getModel().setValue(MSG_APPROVAL, ResManager.loadKDString("驳回", "BillBatchApprovalPlugin_1", "bos-wf-feature", new Object[0]));
        }
        super.propertyChanged(e);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        String actionId = e.getActionId();
        // Only the batch dispatch child is handled; any other action id is ignored.
        switch (actionId) {
            // 审批回调
            case "dispatchBatchTask":
                showApprovalBatchResult(e.getReturnData());
                break;
            default:
                break;
        }
    }

    /**
     * Expects a map whose "taskend" is the string "true" and whose "taskinfo" is a JSON string;
     * its "data" field is another JSON string, whose "errorList" field is a third JSON string
     * holding successCount, failedCount, opType and failList.
     */
    private void showApprovalBatchResult(Object returnData) {
        if (null != returnData) {
            Map<String, Object> retMap = (Map) returnData;
            Object taskEnd = retMap.get("taskend");
            // Compared as a string, so only the String "true" takes this branch; anything else,
            // including a missing key, counts as still running in the background.
            if ("true".equals(taskEnd)) {
                Object taskInfo = retMap.get("taskinfo");
                if (WfUtils.isNotEmptyString(taskInfo)) {
                    JSONObject jsonObject = (JSONObject) JSON.parse(taskInfo.toString());
                    String data = jsonObject.getString("data");
                    if (WfUtils.isNotEmpty(data)) {
                        JSONObject dataObject = (JSONObject) JSON.parse(data);
                        String errorList = dataObject.getString("errorList");
                        JSONObject errorSummary = (JSONObject) JSON.parse(errorList);
                        int successCount = errorSummary.getIntValue("successCount");
                        int failedCount = errorSummary.getIntValue("failedCount");
                        String opType = errorSummary.getString("opType");
                        List<String> failList = new ArrayList<>(0);
                        // The fail list is read only when failures exist; otherwise it stays an
                        // empty list.
                        if (failedCount > 0) {
                            JSONArray failListJSON = errorSummary.getJSONArray("failList");
                            failList = failListJSON.stream().map(item -> item.toString()).collect(Collectors.toList());
                        }
                        // An opType other than approve or reject leaves the operation name empty
                        // in the title.
                        String handleName = "";
                        if (APPROVE.equals(opType)) {
                            handleName = ResManager.loadKDString("批量同意", "WorkflowTCDataPlugin_48_2", "bos-wf-formplugin", new Object[]{});
                        }
                        if (DECISION_REJECT.equals(opType)) {
                            handleName = ResManager.loadKDString("批量驳回", "WorkflowTCDataPlugin_53", "bos-wf-formplugin", new Object[]{});
                        }
                        // 获取通用提示框
                        StandardTips standardTips = StandardTips.view(this.getView());
                        // 构造提示框body
                        String failListContent = StandardTips.batchOptionMsgContent(failList);
                        // 构造提示框标题 %1$s共计条数 %2$s操作名称 %3$s成功条数 %4$s失败条数
                        String titleTemplate = ResManager.loadKDString("共%1$s条数据，%2$s成功%3$s条，失败%4$s条", "StandardTips_2", "bos-wf-engine", new Object[]{});
                        // The total is success plus failed, e.g. 8 succeeded and 2 failed give
                        // (10, name, 8, 2) for the four placeholders.
                        String title = String.format(titleTemplate, successCount + failedCount, handleName, successCount, failedCount);
                        String body = "<div style=\"width: 100%; height: initial;\">\n" + failListContent + "</div>";
                        // 构造提示框参数
                        FormShowParameter parameter = standardTips.buildTipsParam(title, body, null);
                        // 弹出提示框
                        this.getView().getParentViewNoPlugin().showForm(parameter);
                        // The tip is opened on the parent view, so the parent's pending actions
                        // are sent before this batch form closes.
                        getView().sendFormAction(this.getView().getParentViewNoPlugin());
                        this.getView().close();
                    }
                }
            }
            else {
                // Not finished yet: tells the user on the parent view to check later, using a
                // display time argument of 3000, then pushes the parent's actions and closes.
                getView().getParentViewNoPlugin().showSuccessNotification(ResManager.loadKDString("已转为后台处理，请稍后查看运行结果。", "WorkflowTCDataPlugin_58", "bos-wf-formplugin", new Object[0]), 3000);
                getView().sendFormAction(getView().getParentViewNoPlugin());
                getView().close();
            }
        }
    }
}
