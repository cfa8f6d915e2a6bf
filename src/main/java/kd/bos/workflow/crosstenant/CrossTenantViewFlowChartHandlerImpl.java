/*
 * Decides whether a user in one tenant may see the linked parent or sub process of a workflow that
 * runs in another tenant, and builds the records, page-cache entries and form parameters used to
 * display it. Each permission check pairs an "original" authorization (taken from the
 * per-process-instance cache, the view's page cache, or the current request context) with a
 * "target" authorization parsed from the crossTenantInfo inside the trade data source record's
 * source-details JSON. It then asks the cross-tenant information provider of the current ISV to
 * allow the pair. The open methods launch the wf_crosstenantview form, and
 * openCrossTenantApprovalRecord posts a params/cusParams pair to the target tenant's
 * getTrdApprovalRecords API; that pair matches the arguments of getTrdApprovalRecordsForApi.
 * Before a lookup, the caller's identity is cached under the process instance id, and it is
 * removed in finally, so getOriginalAuthorization sees it only during that call.
 */
package kd.bos.workflow.crosstenant;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.ISVServiceHelper;
import kd.bos.util.HttpClientUtils;
import kd.bos.workflow.cache.WfFeaturesCacheHelper;
import kd.bos.workflow.engine.WFMultiLangConstants;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.crosstenant.CrossTenantAuthorization;
import kd.bos.workflow.engine.crosstenant.CrossTenantInfo;
import kd.bos.workflow.engine.crosstenant.CrossTenantInformationHelper;
import kd.bos.workflow.engine.crosstenant.CrossTenantViewFlowChartHandler;
import kd.bos.workflow.engine.impl.cmd.model.ApprovalHistoryRecord;
import kd.bos.workflow.engine.impl.context.Context;
import kd.bos.workflow.engine.impl.persistence.entity.history.HistoricActivityInstanceEntity;
import kd.bos.workflow.engine.impl.persistence.entity.history.HistoricTrdDataSourceRecordEntity;
import kd.bos.workflow.engine.impl.persistence.entity.runtime.ExecutionEntity;
import kd.bos.workflow.engine.impl.persistence.entity.task.component.ApprovalRecordItem;
import kd.bos.workflow.engine.impl.util.ApprovalRecordUtil;
import kd.bos.workflow.engine.impl.util.TrdDataSourceProcessUtil;
import kd.bos.workflow.exception.WFEngineException;
import kd.bos.workflow.exception.WFErrorCode;
import kd.bos.workflow.exception.WFException;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.impl.ServiceFactory;

/**
 * 跨租户查看流程图
 */
public class CrossTenantViewFlowChartHandlerImpl implements CrossTenantViewFlowChartHandler {

    private Log logger = LogFactory.getLog(this.getClass());

    /**
     * Form id shared by both open methods, so the parent and the sub flow chart views use the same
     * page.
     */
    private static final String WF_CROSSTENANTVIEW = "wf_crosstenantview";

    /**
     * Writes the parent process instance id into param only when the target tenant allows it. The
     * parent's packaged info (targetTenant, sourceType) goes into the view's page cache when a
     * view exists, otherwise into param. If there is no parent or permission is refused, param is
     * left unchanged.
     */
    public void setSuperProcInstId(Map<String, Object> param, HistoricTrdDataSourceRecordEntity trdSource, IFormView view) {
        // 有权查看父流程时，记录父流程实例及跨租户信息
        Long superProcInstId = trdSource.getSuperProcInstId();
        if (WfUtils.isEmpty(superProcInstId)) {
            return;
        }
        CrossTenantAuthorization originalAuthorization = getOriginalAuthorization(trdSource.getProcessInstanceId(), trdSource.getCallExecutionId());
        CrossTenantAuthorization targetAuthorization = getTargetAuthorization(trdSource);
        // The target carries the parent instance id rather than a call execution id, so the check
        // concerns viewing the parent process.
        targetAuthorization.setProcInstId(superProcInstId);
        if (!this.allowShowCrossTenantProcessInfo(originalAuthorization, targetAuthorization)) {
            return;
        }
        if (WfUtils.isNotEmpty(superProcInstId)) {
            param.put("superProcInstId", String.valueOf(superProcInstId));
            if (view != null) {
                view.getPageCache().put("parentCrossTenantInfo", this.packageParentCrossTenantInfo(trdSource));
            } else {
                param.put("parentCrossTenantInfo", this.packageParentCrossTenantInfo(trdSource));
            }
        }
    }

    /**
     * Returns true and marks the item as a cross-tenant subprocess when allowed; on refusal it
     * returns false and leaves the item untouched.
     */
    public boolean putHistoricSubCrossTenantInfo(ApprovalRecordItem approvalRecordItem, HistoricTrdDataSourceRecordEntity trdSource) {
        CrossTenantAuthorization originalAuthorization = getOriginalAuthorization(trdSource.getProcessInstanceId(), trdSource.getCallExecutionId());
        CrossTenantAuthorization targetAuthorization = getTargetAuthorization(trdSource);
        // The target carries the call execution id, so the check concerns the sub process started
        // from that execution.
        targetAuthorization.setCallExecutionId(trdSource.getCallExecutionId());
        if (!this.allowShowCrossTenantProcessInfo(originalAuthorization, targetAuthorization)) {
            return false;
        }
        approvalRecordItem.setMessage(ResManager.loadKDString("跨租户子流程", "CrossTenantViewFlowChartHandlerImpl_1", "bos-wf-feature"));
        approvalRecordItem.setSubCrossTenantInfo(this.packageSubCrossTenantInfo(trdSource));
        // The local process id is set to 0, and the link to the other tenant's process travels in
        // subCrossTenantInfo, which holds targetTenant, sourceType and callExecutionId.
        approvalRecordItem.setProcInstId(String.valueOf(0L));
        return true;
    }

    /**
     * Same check as setSuperProcInstId, but the original identity comes from the view's page cache
     * or the request context instead of the process cache. It returns the id, or null when there
     * is no parent or permission is refused.
     */
    public Long getCrossTenantSuperProcInstIdForView(IFormView view, HistoricTrdDataSourceRecordEntity trdSource) {
        Long superProcInstId = trdSource.getSuperProcInstId();
        if (WfUtils.isEmpty(superProcInstId)) {
            return null;
        }
        CrossTenantAuthorization originalAuthorization = getOriginalAuthorizationNoSearchCache(view);
        CrossTenantAuthorization targetAuthorization = getTargetAuthorization(trdSource);
        targetAuthorization.setProcInstId(superProcInstId);
        if (!this.allowShowCrossTenantProcessInfo(originalAuthorization, targetAuthorization)) {
            return null;
        }
        return superProcInstId;
    }

    /**
     * Builds a history entry for a call-activity node whose sub process is cross-tenant, or
     * returns null when viewing is not allowed.
     */
    public ApprovalHistoryRecord getCrossTenantApprovalHistoryRecord(String nodeName, HistoricActivityInstanceEntity hiActInst, HistoricTrdDataSourceRecordEntity trdSource) {
        CrossTenantAuthorization originalAuthorization = getOriginalAuthorization(trdSource.getProcessInstanceId(), trdSource.getCallExecutionId());
        CrossTenantAuthorization targetAuthorization = getTargetAuthorization(trdSource);
        targetAuthorization.setCallExecutionId(trdSource.getCallExecutionId());
        if (!this.allowShowCrossTenantProcessInfo(originalAuthorization, targetAuthorization)) {
            return null;
        }
        ApprovalHistoryRecord approvalHistoryRecord = new ApprovalHistoryRecord();
        approvalHistoryRecord.setActivityName(nodeName);
        approvalHistoryRecord.setProcInstId(String.valueOf(0L));
        approvalHistoryRecord.setActivityId(hiActInst.getActivityId());
        approvalHistoryRecord.setCallActivity(true);
        approvalHistoryRecord.setMessage(ResManager.loadKDString("跨租户子流程", "CrossTenantViewFlowChartHandlerImpl_1", "bos-wf-feature"));
        // Here subCrossTenantInfo is only the execution id as text, unlike approval record items,
        // which receive the packaged JSON.
        approvalHistoryRecord.setSubCrossTenantInfo(String.valueOf(hiActInst.getExecutionId()));
        ExecutionEntity execution = Context.getCommandContext().getExecutionEntityManager()
                .findById(hiActInst.getExecutionId());
        // The result is chosen in this order: a runtime execution with suspension state "2" gives
        // hang-up; otherwise a missing end time gives the default (running) state; otherwise over.
        // A missing runtime execution falls through to the end-time test.
        if (execution != null && execution.getSuspensionState().equals("2")) {
            approvalHistoryRecord.setResult(WFMultiLangConstants.getHangUpStateName());
        } else if (hiActInst.getEndTime() == null) {
            approvalHistoryRecord.setResult(WFMultiLangConstants.getDefaultStateName());
        } else {
            approvalHistoryRecord.setResult(WFMultiLangConstants.getOverStateName());
        }
        approvalHistoryRecord.setTime(
                WfUtils.parseToUserZoneDateString(hiActInst.getCreateDate())
        );
        return approvalHistoryRecord;
    }

    /**
     * Fills an existing approval record item for a cross-tenant call activity and returns it, or
     * returns null when viewing is not allowed.
     */
    public ApprovalRecordItem getCurrentCrossApprovalRecord(HistoricActivityInstanceEntity hiActInst, ApprovalRecordItem approvalRecordItem, HistoricTrdDataSourceRecordEntity trdSource) {
        CrossTenantAuthorization originalAuthorization = getOriginalAuthorization(trdSource.getProcessInstanceId(), trdSource.getCallExecutionId());
        CrossTenantAuthorization targetAuthorization = getTargetAuthorization(trdSource);
        targetAuthorization.setCallExecutionId(trdSource.getCallExecutionId());
        if (!this.allowShowCrossTenantProcessInfo(originalAuthorization, targetAuthorization)) {
            return null;
        }
        approvalRecordItem.setSubCrossTenantInfo(this.packageSubCrossTenantInfo(trdSource));
        approvalRecordItem.setProcInstId(String.valueOf(0L));
        approvalRecordItem.setMessage(ResManager.loadKDString("跨租户子流程", "CrossTenantViewFlowChartHandlerImpl_1", "bos-wf-feature"));
        ExecutionEntity executionEntity = Context.getCommandContext().getExecutionEntityManager().findById(hiActInst.getExecutionId());
        if (executionEntity != null && executionEntity.getSuspensionState().equals("2")) {
            approvalRecordItem.setResult(WFMultiLangConstants.getHangUpStateName());
        } else if (hiActInst.getEndTime() == null) {
            approvalRecordItem.setResult(WFMultiLangConstants.getDefaultStateName());
        } else {
            approvalRecordItem.setResult(WFMultiLangConstants.getOverStateName());
        }
        // This second pass overrides part of the first. A live, unsuspended execution keeps its
        // earlier result and gains decision type "wait". With no runtime execution, the result
        // always becomes approved; for example, an ended activity first gets over and then
        // approved.
        if (executionEntity != null) {
            if ("2".equals(executionEntity.getSuspensionState())) {
                approvalRecordItem.setResult(WFMultiLangConstants.getHangUpStateName());
            } else {
                approvalRecordItem.setDecisionType("wait");
            }
        } else {
            approvalRecordItem.setResult(WFMultiLangConstants.getApprovedStateName());
        }
        // Groups the item by the historic activity instance id.
        approvalRecordItem.setGroup(String.valueOf(hiActInst.getId()));
        return approvalRecordItem;
    }

    /**
     * Opens the sub process flow chart in a new main tab; it does nothing when view or trdSource
     * is null. crossTenantInfo is passed as the raw JSON string, and originalTenant as a
     * CrossTenantAuthorization object.
     */
    public void openCrossTenantSubViewFlowChart(IFormView view, HistoricTrdDataSourceRecordEntity trdSource) {
        if (view == null || trdSource == null) {
            return;
        }
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(WF_CROSSTENANTVIEW);
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        Map<String, Object> param = new HashMap<>(4);
        param.put("callExecutionId", trdSource.getCallExecutionId());
        param.put("operationTag", "showChildProcessInfo");
        JSONObject sourceDetails = JSONObject.parseObject(trdSource.getSourceDetailsJson());
        param.put("crossTenantInfo", sourceDetails.getString("crossTenantInfo"));
        // The view's cached originalTenant is preferred over the request context, so the identity
        // already stored on this page is passed on to the new one.
        param.put("originalTenant", getOriginalAuthorizationNoSearchCache(view));
        showParameter.setCustomParams(param);
        view.showForm(showParameter);
    }

    /**
     * Opens the parent process flow chart in a new main tab, passing superProcInstId and the
     * backToParentProcess tag instead of the call execution id.
     */
    public void openCrossTenantParentViewFlowChart(IFormView view, HistoricTrdDataSourceRecordEntity trdSource) {
        if (view == null || trdSource == null) {
            return;
        }
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(WF_CROSSTENANTVIEW);
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        Map<String, Object> param = new HashMap<>(4);
        JSONObject sourceDetails = JSONObject.parseObject(trdSource.getSourceDetailsJson());
        param.put("crossTenantInfo", sourceDetails.getString("crossTenantInfo"));
        param.put("superProcInstId", trdSource.getSuperProcInstId());
        param.put("originalTenant", getOriginalAuthorizationNoSearchCache(view));
        param.put("operationTag", "backToParentProcess");
        showParameter.setCustomParams(param);
        view.showForm(showParameter);
    }

    /**
     * Fetches approval records from the target tenant over HTTP, merges them into params, records
     * the tenant in the page cache and sends a SHOW_APPROVALRECORD action to the client.
     */
    public void openCrossTenantApprovalRecord(IFormView view,
                                              Map<String, Object> params,
                                              Map<String, Object> cusParams,
                                              Map<String, Object> targetCrossTenant,
                                              String currentTenant) {
        // With a null view, the original identity always comes from the request context.
        cusParams.put("originalTenant", getOriginalAuthorizationNoSearchCache(null));
        // The target defaults to currentTenant. When targetCrossTenant is given (the map shape
        // built by packageCrossTenantInfo), its targetTenant replaces it, and for
        // showChildProcessInfo its callExecutionId is forwarded.
        String crossTenantJson = currentTenant;
        if (targetCrossTenant != null) {
            crossTenantJson = (String) targetCrossTenant.get("targetTenant");
            if ("showChildProcessInfo".equals(cusParams.get("operationTag"))) {
                cusParams.put("callExecutionId", targetCrossTenant.get("callExecutionId"));
            }
        }
        CrossTenantInfo crossTenantInfo = SerializationUtils.fromJsonString(crossTenantJson, CrossTenantInfo.class);
        // Supplies the bearer token and targetTenantUrl of the target tenant used in the header
        // and URL below.
        Map<String, String> targetTenantTokenAndUrlInfo = CrossTenantUtil.getCrossTenantTorken(crossTenantInfo);
        Map<String, String> header = CrossTenantUtil.getHeaderMap("application/json;charset=UTF-8", "application/json;charset=UTF-8", targetTenantTokenAndUrlInfo.get("token"));
        JSONObject body = new JSONObject();
        body.put("params", params);
        body.put("cusParams", cusParams);
        try {
            // An empty response leaves params unchanged. A response without data throws
            // KDException. Otherwise each data entry is put into params, overwriting keys of the
            // same name.
            String result = HttpClientUtils.postjson(CrossTenantUtil.getUrlCarryApi(targetTenantTokenAndUrlInfo.get("targetTenantUrl"), "/kapi/v2/wf/getTrdApprovalRecords"), header, body.toJSONString(), 6000, 10000);
            if (WfUtils.isNotEmpty(result)) {
                JSONObject jsonObject = JSONObject.parseObject(result);
                Object dataJson = jsonObject.get("data");
                if (dataJson == null) {
                    throw new KDException(WFErrorCode.crossTenantTokenGetError(), "Call getToken this Api returns empty data, please check getApprovalRecords");
                }
                Map<String, Object> data = SerializationUtils.fromJsonString(jsonObject.get("data").toString(), Map.class);
                params.putAll(data);
            }
        } catch (IOException e) {
            logger.error(String.format("openSubCrossTenantApprovalRecord error:%s", WfUtils.getExceptionStacktrace(e)));
            throw new WFEngineException(WfUtils.getExceptionStacktrace(e));
        }
        // The tenant and source type are kept so later navigation from this page can reuse them.
        // parentCrossTenantInfo is taken out of params so it stays in the cache and is not sent
        // with the client action.
        view.getPageCache().put("currentTenant", crossTenantJson);
        view.getPageCache().put("currentTenantSourceType", (String)cusParams.get("sourceType"));
        view.getPageCache().put("parentCrossTenantInfo", (String) params.remove("parentCrossTenantInfo"));
        IClientViewProxy iClientViewProxy = view.getService(IClientViewProxy.class);
        iClientViewProxy.addAction("SHOW_APPROVALRECORD",params);
    }

    /**
     * Runs the local history lookup while the view's originalTenant is cached under the process
     * id, and removes that entry in finally even on failure. Any exception is logged and wrapped
     * in WFException with the process id.
     */
    public List<ApprovalHistoryRecord> getApprovalHistoryRecordsForViewFlowChart(Long processInstanceId, String cellId, boolean historic, IFormView view) {
        String originalTenant = view.getPageCache().get("originalTenant");
        try {
            if (WfUtils.isNotEmpty(originalTenant)) {
                this.putCrossTenantViewFlowOriginalTenant(processInstanceId, originalTenant);
            }
            WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
            return wfService.getRepositoryService().getApprovalHistoryRecords(processInstanceId, cellId, historic);
        } catch (Exception e) {
            this.logger.error(WfUtils.getExceptionStacktrace(e));
            throw new WFException(String.format("CrossTenant getApprovalHistoryRecords error, processInstanceId=%s, error:%s ",
                    processInstanceId, WfUtils.getExceptionStacktrace(e)));
        } finally {
            if (WfUtils.isNotEmpty(originalTenant)) {
                this.removeCrossTenantViewFlowOriginalTenant(processInstanceId);
            }
        }
    }

    /**
     * Fills params with approval record items and the parent process id for the requested process
     * instance.
     */
    @Override
    public void getTrdApprovalRecordsForApi(Map<String, Object> params, Map<String, Object> cusParams) {
        // 跨租户审批流信息
        Long procInstId = (Long) cusParams.get("procInstId");
        try {
            String operateType = (String) cusParams.get("operationTag");
            // For showChildProcessInfo without procInstId, the sub process instance is resolved
            // from the call execution id through its "sub" data source record.
            if ("showChildProcessInfo".equals(operateType)) {
                Long callExecutionId = (Long) cusParams.get("callExecutionId");
                if (WfUtils.isEmpty(procInstId) && WfUtils.isNotEmpty(callExecutionId)) {
                    HistoricTrdDataSourceRecordEntity trdSource = TrdDataSourceProcessUtil.getTrdDataSourceProcessInfoByCallExecutionId(callExecutionId, "sub");
                    procInstId = trdSource.getProcessInstanceId();
                }
            }
            // With no id it logs and returns, and the finally block still runs removal with that
            // id.
            if (WfUtils.isEmpty(procInstId)) {
               this.logger.error("procInstId is null, can not getTrdApprovalRecordsForApi");
                return;
            }
            // originalTenant arrives as an object and is serialized back to JSON for the cache, so
            // that getOriginalAuthorization, which reads this cache, sees the caller's identity
            // during the calls below.
            this.putCrossTenantViewFlowOriginalTenant(procInstId, SerializationUtils.toJsonString(cusParams.get("originalTenant")));
            ApprovalRecordUtil.setApprovalRecordItems(params, procInstId, operateType);
            DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(procInstId, "wf_historicalprocesses");
            String superProcInstIdStr = dynamicObject.getString("superProcessInstanceId");

            // When this returns true, params stay as it set them and superProcInstId is not
            // written here.
            if (TrdDataSourceProcessUtil.loadTrdDataParentProcess(null, params, procInstId, superProcInstIdStr)) {
                return;
            }
            // An empty value or "0" both mean there is no parent and are stored as null.
            if (WfUtils.isEmpty(superProcInstIdStr) || "0".equals(superProcInstIdStr)) {
                superProcInstIdStr = null;
            }
            params.put("superProcInstId", superProcInstIdStr);
        } catch (KDException e) {
            logger.error(WfUtils.getExceptionStacktrace(e));
        } finally {
            this.removeCrossTenantViewFlowOriginalTenant(procInstId);
        }
    }

    /**
     * Sets only tenantId and accountId, taken from the target side of crossTenantInfo; user and
     * org stay unset.
     */
    private CrossTenantAuthorization getTargetAuthorization(HistoricTrdDataSourceRecordEntity trdSource) {
        JSONObject sourceDetails = JSONObject.parseObject(trdSource.getSourceDetailsJson());
        String crossTenant = sourceDetails.getString("crossTenantInfo");
        CrossTenantInfo targetTenant = SerializationUtils.fromJsonString(crossTenant, CrossTenantInfo.class);
        CrossTenantAuthorization targetAuthorization = new CrossTenantAuthorization();
        targetAuthorization.setTenantId(targetTenant.getTargetTenantId());
        targetAuthorization.setAccountId(targetTenant.getTargetTenantAccountId());
        return targetAuthorization;
    }

    /**
     * JSON cached for procInstId wins; without it, the identity comes from the current request
     * context.
     */
    private CrossTenantAuthorization getOriginalAuthorization(Long procInstId, Long callExecutionId) {
        String originalTenantJson = WfFeaturesCacheHelper.getCrossTenantViewFlowOriginalTenant(procInstId);
        if (WfUtils.isEmpty(originalTenantJson)) {
            return getOriginalAuthorizationNoSearchCache(null);
        }
        return SerializationUtils.fromJsonString(originalTenantJson, CrossTenantAuthorization.class);
    }

    /**
     * Checks the view's page cache first. With a null view or no cached value, it builds tenantId,
     * accountId, userId and orgId from the request context.
     */
    private CrossTenantAuthorization getOriginalAuthorizationNoSearchCache(IFormView view) {
        if (view != null) {
            String originalTenantJson = view.getPageCache().get("originalTenant");
            if (WfUtils.isNotEmpty(originalTenantJson)) {
                return SerializationUtils.fromJsonString(originalTenantJson, CrossTenantAuthorization.class);
            }
        }
        CrossTenantAuthorization originalAuthorization = new CrossTenantAuthorization();
        originalAuthorization.setTenantId(RequestContext.get().getTenantId());
        originalAuthorization.setAccountId(RequestContext.get().getAccountId());
        originalAuthorization.setUserId(RequestContext.get().getCurrUserId());
        originalAuthorization.setOrgId(RequestContext.get().getOrgId());
        return originalAuthorization;
    }

    /**
     * Asks the provider registered for the current ISV id whether the original side may see the
     * target.
     */
    private boolean allowShowCrossTenantProcessInfo(CrossTenantAuthorization originalAuthorization, CrossTenantAuthorization targetAuthorization) {
        return CrossTenantInformationHelper
                .getCrossTenantInformation(ISVServiceHelper.getISVInfo().getId())
                .allowShowCrossTenantProcessInfo(originalAuthorization, targetAuthorization);
    }

    private void putCrossTenantViewFlowOriginalTenant(Long procInstId, String originalTenantInfo) {
        WfFeaturesCacheHelper.putCrossTenantViewFlowOriginalTenant(procInstId, originalTenantInfo);
    }

    private void removeCrossTenantViewFlowOriginalTenant(Long procInstId) {
        WfFeaturesCacheHelper.removeCrossTenantViewFlowOriginalTenant(procInstId);
    }

    /**
     * Gives JSON with targetTenant, sourceType and callExecutionId, the shape read back by
     * openCrossTenantApprovalRecord.
     */
    private String packageSubCrossTenantInfo(HistoricTrdDataSourceRecordEntity trdSource) {
        Map<String, Object> subCrossTenant = this.packageCrossTenantInfo(trdSource);
        subCrossTenant.put("callExecutionId", trdSource.getCallExecutionId());
        return SerializationUtils.toJsonString(subCrossTenant);
    }

    private String packageParentCrossTenantInfo(HistoricTrdDataSourceRecordEntity trdSource) {
        return SerializationUtils.toJsonString(this.packageCrossTenantInfo(trdSource));
    }

    /**
     * targetTenant stays a raw JSON string; openCrossTenantApprovalRecord later parses it into
     * CrossTenantInfo.
     */
    private Map<String, Object> packageCrossTenantInfo(HistoricTrdDataSourceRecordEntity trdSource) {
        Map<String, Object> subCrossTenant = new HashMap<>(3);
        JSONObject sourceDetails = JSONObject.parseObject(trdSource.getSourceDetailsJson());
        String crossTenant = sourceDetails.getString("crossTenantInfo");
        subCrossTenant.put("targetTenant", crossTenant);
        subCrossTenant.put("sourceType", trdSource.getSourceType());
        return subCrossTenant;
    }
}
