// Stand-in for the host platform's approval record item of the approval records list.
package kd.bos.workflow.engine.impl.persistence.entity.task.component;

public class ApprovalRecordItem {
    private String procInstId;
    private String activityName;
    private String assignee;
    private String message;
    private String result;
    private String decisionType;
    private String group;
    private String subCrossTenantInfo;
    private String time;

    public String getProcInstId() {
        return procInstId;
    }

    public void setProcInstId(String procInstId) {
        this.procInstId = procInstId;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public String getAssignee() {
        return assignee;
    }

    public void setAssignee(String assignee) {
        this.assignee = assignee;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getDecisionType() {
        return decisionType;
    }

    public void setDecisionType(String decisionType) {
        this.decisionType = decisionType;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getSubCrossTenantInfo() {
        return subCrossTenantInfo;
    }

    public void setSubCrossTenantInfo(String subCrossTenantInfo) {
        this.subCrossTenantInfo = subCrossTenantInfo;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
