// Stand-in for the host platform's workflow error codes.
package kd.bos.workflow.exception;

import kd.bos.exception.ErrorCode;

public class WFErrorCode {

    public static ErrorCode crossTenantTokenGetError() {
        return new ErrorCode("wf.crossTenantTokenGetError", "获取跨租户令牌失败：%s");
    }

    public static ErrorCode nextNodeWhenRejectToParentGetError() {
        return new ErrorCode("wf.nextNodeWhenRejectToParentGetError", "获取驳回父流程的下一节点失败：%s");
    }

    public static ErrorCode crossTenantError() {
        return new ErrorCode("wf.crossTenantError", "跨租户调用失败：%s");
    }

    public static ErrorCode returnDataNullError() {
        return new ErrorCode("wf.returnDataNullError", "返回数据为空：%s");
    }
}
