/*
 * Exposes two POST endpoints of an open API that return workflow approval records to outside
 * callers. getTrdApprovalRecords passes both maps to a cross-tenant handler, which fills the
 * caller's params map in place, and then returns that same map. getTrdApprovalRecordsByPrints
 * hands its arguments to the workflow service and returns the collection of string maps it gets
 * back. Neither method keeps state between calls.
 */
package kd.bos.workflow.api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiMapping;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.service.ServiceFactory;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.crosstenant.CrossTenantInformationHelper;

/**
 * 工作流审批对外平台对象Controller
 */
@ApiController(value = "wf", desc = "MLang_bos-wf-feature_ApiTrdResourceController_0")
@ApiMapping(value = "/")
public class ApiTrdResourceController implements Serializable {

    private static final long serialVersionUID = 1653376362626959897L;
    private Log logger = LogFactory.getLog(this.getClass());

    /**
     * 获得审批流转记录
     * @param cusParams 自定义参数
     */
    @ApiPostMapping(value = "/getTrdApprovalRecords", desc = "MLang_bos-wf-feature_ApiTrdResourceController_1")
    public CustomApiResult<Map<String,Object>> getTrdApprovalRecords(
            @ApiParam(value = "params", required = true) Map<String,Object> params,
            @ApiParam(value = "cusParams", required = true) Map<String,Object> cusParams) {
        //返回参数初始化，防止空指针异常
        params.put("approvalRecordItems", new ArrayList<>(0));
        // When cross-tenant calculation is off, the handler is never reached, and the caller gets
        // params back with only the empty approvalRecordItems list added.
        if (WfConfigurationUtil.isCalculateCrossTenant()) {
            try {
                String sourceType = (String)cusParams.get("sourceType");
                // The sourceType custom parameter selects the handler, and the first argument is
                // passed as null.
                CrossTenantInformationHelper.getCrossTenantViewFlowChartHandler(null, sourceType)
                    .getTrdApprovalRecordsForApi(params, cusParams);
            } catch (Exception ex) {
                // A failure is only logged. The call still reports success with whatever params
                // holds, which is at least the empty list.
                logger.error(WfUtils.getExceptionStacktrace(ex));
            }
        }
        return CustomApiResult.success(params);
    }

    /**
     * 打印单据获取审批记录-获得审批流转记录集合
     * @param businessKey 业务实体主键
     * @param type 审批类别
     */
    @ApiPostMapping(value = "/getTrdApprovalRecordsByPrints", desc = "MLang_bos-wf-feature_ApiTrdResourceController_2")
    public CustomApiResult<Collection<Map<String,String>>> getTrdApprovalRecordsByPrints(
            @ApiParam(value = "params", required = true) Map<String,Object> params,
            @ApiParam(value = "businessKey", required = true) String businessKey,
            @ApiParam(value = "type", required = true) String type) {
        IWorkflowService service = ServiceFactory.getService(IWorkflowService.class);
        // The flag is put on the caller's own map before the service reads it, so every request to
        // this endpoint reaches the service with it set.
        params.put("SKIP_CROSS_TENANT_COMMENT", true);
        // 这里直接调IWorkflowService.getPrintCommentWithParam
        Collection<Map<String,String>> printCommentWithParam = service.getPrintCommentWithParam(businessKey, type, params);
        return CustomApiResult.success(printCommentWithParam);
    }

}
