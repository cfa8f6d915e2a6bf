// Stand-in for the host platform's workflow texts.
package kd.bos.workflow.engine;

public class WFMultiLangConstants {

    public static String getHangUpStateName() {
        return "已挂起";
    }

    public static String getDefaultStateName() {
        return "处理中";
    }

    public static String getOverStateName() {
        return "已结束";
    }

    public static String getApprovedStateName() {
        return "已审批";
    }

    public static String getBillNotExistTip() {
        return "单据不存在或已被删除。";
    }
}
