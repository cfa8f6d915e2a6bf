// Stand-in for the host platform's approval history record shown on the flow chart.
package kd.bos.workflow.engine.impl.cmd.model;

public class ApprovalHistoryRecord {
    private String activityName;
    private String procInstId;
    private String activityId;
    private boolean callActivity;
    private String message;
    private String subCrossTenantInfo;
    private String result;
    private String time;

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public String getProcInstId() {
        return procInstId;
    }

    public void setProcInstId(String procInstId) {
        this.procInstId = procInstId;
    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public void setCallActivity(boolean callActivity) {
        this.callActivity = callActivity;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getSubCrossTenantInfo() {
        return subCrossTenantInfo;
    }

    public void setSubCrossTenantInfo(String subCrossTenantInfo) {
        this.subCrossTenantInfo = subCrossTenantInfo;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
