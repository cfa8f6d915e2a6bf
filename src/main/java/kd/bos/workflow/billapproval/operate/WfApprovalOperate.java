/*
 * Runs the "workflow approval" button for records picked on a list page or the record open on an
 * edit page. It collects each record's primary key and number, adds the operation name, model
 * type, selection count and entity number to the option variables, and runs
 * GetTaskInfoForBillApprovalCmd. A passing result opens a single or batch approval page through
 * FeatureService. A failing one shows a tip, an error notification or a modal result form,
 * depending on what the result carries and how many records were chosen.
 */
package kd.bos.workflow.billapproval.operate;

import static kd.bos.workflow.billapproval.WfAuditBillConstants.CHOOSE_SIZE;
import static kd.bos.workflow.billapproval.WfAuditBillConstants.INVOKE_FROM_NEW_OP;
import static kd.bos.workflow.billapproval.WfAuditBillConstants.MODELTYPEFORWF;
import static kd.bos.workflow.billapproval.WfAuditBillConstants.OPERATE_NAME;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kd.bos.bec.engine.utils.StandardTips;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DataEntitySerializer;
import kd.bos.dataentity.serialization.DataEntitySerializerOption;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IMobileView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.operate.FormOperate;
import kd.bos.mvc.base.BaseView;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.list.ListView;
import kd.bos.workflow.billapproval.WfAuditBillConstants;
import kd.bos.workflow.billapproval.cmd.GetTaskInfoForBillApprovalCmd;
import kd.bos.workflow.billapproval.dto.BillApprovalValidateResult;
import kd.bos.workflow.engine.WfCommandUtil;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.util.CoordinateRecordUtil;
import kd.bos.workflow.feature.FeatureService;
import kd.bos.workflow.service.impl.ServiceFactory;

/**
 * 选择单据的在流程链上的
 * 流程审批
 * 按钮
 */
public class WfApprovalOperate extends FormOperate {

    /**
     * Always returns null; every outcome is shown on the view instead. Any exception in the main
     * path becomes an error notification with the exception message.
     */
    @Override
    public OperationResult invokeOperation() {
        IFormView view = getView();
        String modelType = "";
        // When the show parameter or its form config is absent, modelType stays empty and the
        // edit-page branch below is taken.
        if (null != view.getFormShowParameter() && null != view.getFormShowParameter().getFormConfig()) {
            modelType = view.getFormShowParameter().getFormConfig().getModelType();
        }
        // Mobile views are rejected before anything is read or queried.
        if (view instanceof IMobileView) {
            view.showTipNotification(ResManager.loadKDString("移动端不支持“流程审批”操作。", "WfApprovalOperate_1", "bos-wf-feature"), 3000);
            return null;
        }
        try {
            int chooseSize = 0;
            Map<String, String> dataEntities = null;
            String entityNumber = getEntityNumber(view);
            // 获取单据信息，从页面获取，区分列表与编辑页面
            if ("list".equals(modelType)) {
                ListSelectedRowCollection chooseData = getListSelectedData();
                if (null == chooseData) {
                    StandardTips.view(view).notSelectRow();
                    return null;
                } else { // 流程审批按钮可多选，最多支持1000条数据批量处理。
                    chooseSize = chooseData.size();
                    // At most 1000 rows are allowed: 1000 passes, 1001 shows the limit tip and
                    // stops.
                    if (chooseSize > 1000) {
                        getView().showTipNotification(String.format(ResManager.loadKDString("最多可批量处理%s条数据。", "WfApprovalOperate_13",
                                "bos-wf-feature"), 1000));
                        return null;
                    }
                    dataEntities = buildDataEntity(chooseData);
                }
            } else {
                // An edit page always works on exactly one record.
                chooseSize = 1;
                dataEntities = buildDataEntityForEditPage(entityNumber);
            }
            // 操作的自定义参数
            Map<String, String> variables = getOption().getVariables();
            // A null variables map is replaced so the puts below have somewhere to go.
            if (null == variables) {
                variables = new HashMap<>();
            }
            // 操作名称
            variables.put(OPERATE_NAME, getOperateName().toString());
            // 操作模式 list：列表 edit：编辑
            variables.put(MODELTYPEFORWF, modelType);
            // 操作的数据信息
            variables.put(CHOOSE_SIZE, String.valueOf(chooseSize));
            // 实体名称
            variables.put("entityNumber", entityNumber);
            // 实例化审查页面服务
            FeatureService featureService = ServiceFactory.getService(FeatureService.class);
            // 调用接口，获取任务信息
            BillApprovalValidateResult validateResult = (BillApprovalValidateResult) WfCommandUtil.getCommandExecutor().execute(new GetTaskInfoForBillApprovalCmd(dataEntities, variables, INVOKE_FROM_NEW_OP));
            // A null result shows nothing at all.
            if (validateResult != null) {
                if (validateResult.isSuccess()) { // 通过，直接弹窗
                    openApprovalPage(featureService, validateResult, variables);
                } else { // 校验未通过，进行交互操作+单条全部未通过的情况下进行处理
                    showErrorMessage(entityNumber, validateResult, dataEntities, view, chooseSize);
                }
            }
            return null;

        } catch (Exception e) {
            view.showErrorNotification(String.format(ResManager.loadKDString("“流程审批”操作发生异常，原因：%s", "WfApprovalOperate_2", "bos-wf-feature"), e.getMessage()));
        }
        return null;
    }

    /**
     * A non-empty error message takes precedence and shows as a 3-second tip. Only without it is
     * the per-record errorInfo shown; if both are empty nothing appears.
     */
    private void showErrorMessage(String entityNumber, BillApprovalValidateResult validateResult,
                                  Map<String, String> dataEntities, IFormView view, int chooseSize) {
        if (validateResult != null) {
            if (WfUtils.isNotEmpty(validateResult.getErrorMessage())) {
                view.showTipNotification(validateResult.getErrorMessage(), 3000);
            } else if (validateResult.getErrorInfo() != null) {
                showOperationResult(entityNumber, validateResult, chooseSize, dataEntities);
            }
        }
    }

    /**
     * Task ids arrive comma-separated. For example, with "101,102" and approval type 1, only task
     * 101 opens in the single page; any other type tries the batch page with both ids.
     */
    private void openApprovalPage(FeatureService featureService, BillApprovalValidateResult validateResult, Map<String, String> variables) {
        FormShowParameter formShowParameter = null;
        String taskIds = validateResult.getTaskIds();
        String[] taskIdArray = taskIds.split(",");
        if (validateResult.getApprovalType() == 1) {
            Long taskId = Long.valueOf(taskIdArray[0]);
            formShowParameter = featureService.getWfBillApprovalPageParameter(variables, taskId, null);
        } else {
            // If the batch check fails, formShowParameter stays null and no form is opened.
            if (checkBatchApproval(taskIdArray)) {
                String decisionType = validateResult.getDecisionType();
                if (variables != null) {
                    variables.put(WfAuditBillConstants.DECISION_TYPE, decisionType);
                }
                formShowParameter = featureService.getWfBillBatchApprovalPageParameter(variables, taskIds, null);
            }
        }
        if (formShowParameter != null) {
            // 同步/异步补偿是否开启
            formShowParameter.setCustomParam("syncCompensation", WfConfigurationUtil.isSyncCompleteTask());
            getView().showForm(formShowParameter);
        }
    }

    /**
     * 创建处理对象
     */
    private Map<String, String> buildDataEntity(ListSelectedRowCollection chooseData) {
        // Keyed by primary key string, so rows sharing a key keep only the last number.
        Map<String, String> dataMap = new HashMap<>(8);
        for (int i = 0; i < chooseData.size(); i++) {
            String businessKey = chooseData.get(i).getPrimaryKeyValue().toString();
            String billNo = chooseData.get(i).getBillNo(); // 普通单据获取的是单据编号
            // Rows with an empty bill number fall back to their number, as basedata records carry
            // no bill number.
            if (WfUtils.isEmpty(billNo)) {
                billNo = chooseData.get(i).getNumber(); // 基础资料获取到的是基础资料编号
            }
            dataMap.put(businessKey, billNo);
        }
        return dataMap;
    }

    /**
     * 编辑页面封装信息
     */
    private Map<String, String> buildDataEntityForEditPage(String entityNumber) {
        // Produces one entry. A record without a primary key is keyed by "", and an entity that is
        // neither bill nor basedata, or has no number property, gets "" as its value.
        Map<String, String> dataMap = new HashMap<>(8);
        // 单据数据包
        DynamicObject dataEntity = getView().getModel().getDataEntity();
        // 获取实体类型
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityNumber);
        String billNo = "";
        // 单据与基础资料获取值的方式不一致
        if (entityType instanceof BillEntityType) {
            String billNoNumber = ((BillEntityType) entityType).getBillNo();
            if (WfUtils.isNotEmpty(billNoNumber)) {
                billNo = dataEntity.getString(billNoNumber);
            }
        } else if (entityType instanceof BasedataEntityType) {
            String number = ((BasedataEntityType) entityType).getNumberProperty();
            if (WfUtils.isNotEmpty(number)) {
                billNo = dataEntity.getString(number);
            }
        }
        String pk = "";
        if (dataEntity.getPkValue() != null) {
            pk = dataEntity.getPkValue().toString();
        }
        dataMap.put(pk, billNo);
        return dataMap;
    }

    /**
     * 获取的实体编码，单据还是基础资料
     *
     * @param view iformView
     */
    private String getEntityNumber(IFormView view) {
        // The checks run in order and the first match wins. A view of none of these types yields
        // "".
        String entityNumber = "";
        if (view instanceof ListView) {
            entityNumber = ((ListView) view).getEntityTypeId();
        } else if (view instanceof BillView) {
            entityNumber = ((BillView) view).getEntityId();
        } else if (view instanceof BaseView) {
            entityNumber = ((BaseView) view).getEntityId();
        }
        return entityNumber;
    }

    /**
     * 展示校验结果弹窗
     */
    private void showOperationResult(String entityNumber, BillApprovalValidateResult validateResult, int chooseSize, Map<String, String> dataEntities) {
        // With one record, only the first error text is shown as a notification. Otherwise a modal
        // bos_operationresult form lists all messages.
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("bos_operationresult");
        parameter.setPageId(UUID.randomUUID().toString());
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCaption(ResManager.loadKDString("校验失败", "WfApprovalOperate_12", "bos-wf-feature"));
        JSONArray jsonArray = new JSONArray();
        int errorSize = 0;
        Map<String, Object> customParams = new HashMap<>(8);
        for (Map.Entry<String, String> errorMessage : validateResult.getErrorInfo().entrySet()) {
            jsonArray.add(errorMessage.getValue());
            errorSize++;
        }
        if (chooseSize == 1) {
            getView().showErrorNotification(jsonArray.get(0).toString());
        } else { // 存在情况下，进行弹窗处理
            customParams.put("title", ResManager.loadKDString("存在校验未通过的数据，流程审批操作将不会执行。", "WfApprovalOperate_11", "bos-wf-feature"));
            customParams.put("errorMsg", jsonArray);
            // Only more than 5 errors add the "more" data. For example, 7 errors set hasMore and
            // cache the serialized OperationResult under "operationresult" in the page cache; 5
            // errors send just the message list.
            if (errorSize > 5) { // 只有超过5条时才需要进行特殊处理
                customParams.put("hasMore", true);
                customParams.put("pkNumbers", validateResult.getErrorInfo());
                customParams.put("operateName", getOperateName().toString());
                IPageCache pageCache = getView().getService(IPageCache.class);
                OperationResult operationResult = buildOperationResult(entityNumber, validateResult, dataEntities);
                DataEntitySerializerOption option = new DataEntitySerializerOption();
                // Complex properties are included so the cached result keeps its nested validation
                // entries after serialization.
                option.setIncludeComplexProperty(true);
                String serialResult = DataEntitySerializer.serializerToString(operationResult, option);
                pageCache.put("operationresult", serialResult);
            }
            parameter.setCustomParams(customParams);
            getView().showForm(parameter);
        }
    }

    /**
     * 处理操作结果
     *
     * @param entityNumber           实体名称
     * @param billApprovalValidateResult 校验结果
     * @param dataEntities            单据信息
     */
    private OperationResult buildOperationResult(String entityNumber, BillApprovalValidateResult billApprovalValidateResult, Map<String, String> dataEntities) {
        // Builds one ValidateResult per error entry, with row indexes counting up from 0, all
        // under the operation name. For example, 3 chosen records with 2 errors give rows 0 and 1
        // and a bill count of 3.
        OperationResult operationResult = new OperationResult();
        ValidateResultCollection validateResultCollection = new ValidateResultCollection();
        String title = getOperateName().toString();
        Map<String, String> errorInfo = billApprovalValidateResult.getErrorInfo();
        if (billApprovalValidateResult != null && errorInfo != null) {
            int i = 0;
            for (Map.Entry<String, String> item : errorInfo.entrySet()) {
                // 错误内容
                ValidationErrorInfo info = new ValidationErrorInfo("", item.getKey(), i++, 0, "errorcode_001", title, item.getValue(),
                        ErrorLevel.FatalError);
                // 设置实体
                info.setEntityKey(entityNumber);
                info.setSubRowIndex(0);
                // 数据校验
                ValidateResult validateResult = new ValidateResult();
                validateResult.addErrorInfo(info);
                validateResult.setValidatorKey(title);
                validateResult.setSuccess(Boolean.FALSE);
                validateResult.setMessage(ResManager.loadKDString("数据校验发现错误。", "WfApprovalOperate_10", "bos-wf-feature"));
                validateResultCollection.addValidateError(title, validateResult);
            }
            operationResult.setValidateResult(validateResultCollection);
            operationResult.setBillCount(dataEntities.size());
            // Marks the whole operation as failed, even when only some records had errors.
            operationResult.setSuccess(false);
        }
        return operationResult;
    }

    /**
     * Any id that is not a number throws NumberFormatException, which the catch in invokeOperation
     * turns into an error notification.
     */
    private boolean checkBatchApproval(String[] taskId) {
        List<Long> taskIds = new ArrayList<>(taskId.length);
        for (String id : taskId) {
            taskIds.add(Long.parseLong(id));
        }
        boolean isContainCoordinateRecored = CoordinateRecordUtil.getIsContainCoordinateRecored(taskIds);
        // If any task has a coordinate record, batch approval is refused and the tip names the
        // configured coordinate task type.
        if (isContainCoordinateRecored) {
            getView().showTipNotification(
                    String.format(ResManager.loadKDString("当前包含“%s”任务，无法批量审批。", "WorkflowTCDataPlugin_21", "bos-wf-formplugin",
                            new Object[0]), WfConfigurationUtil.getCoordinateName()),
                    3000);
            return false;
        }
        return true;
    }
}
