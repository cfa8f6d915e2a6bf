package kd.bos.workflow.billapproval.dto;

import java.io.Serializable;
import java.util.Map;

/**
 * Result of the bill approval check: whether a page may open, which one (approval type 1: the
 * single approval page, 2: the batch page), the task ids and decision type for it, or the reasons
 * it may not (errorInfo by primary key, or one errorMessage).
 */
public class BillApprovalValidateResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean success;
    private int approvalType;
    private Map<String, String> errorInfo;
    private String errorMessage;
    private String taskIds;
    private String decisionType;

    public BillApprovalValidateResult(Boolean success) {
        this.success = success;
    }

    public BillApprovalValidateResult(Boolean success, int approvalType) {
        this.success = success;
        this.approvalType = approvalType;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getApprovalType() {
        return approvalType;
    }

    public void setApprovalType(int approvalType) {
        this.approvalType = approvalType;
    }

    public Map<String, String> getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(Map<String, String> errorInfo) {
        this.errorInfo = errorInfo;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getTaskIds() {
        return taskIds;
    }

    public void setTaskIds(String taskIds) {
        this.taskIds = taskIds;
    }

    public String getDecisionType() {
        return decisionType;
    }

    public void setDecisionType(String decisionType) {
        this.decisionType = decisionType;
    }
}
