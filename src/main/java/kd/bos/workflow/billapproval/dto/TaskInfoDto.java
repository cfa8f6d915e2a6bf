package kd.bos.workflow.billapproval.dto;

import java.io.Serializable;

/**
 * One participant row of a bill's to-do task: the participant, the task, its batch operation code
 * (approve-reject, for example "1-0") and the participant's task category.
 */
public class TaskInfoDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long userId;
    private Long taskId;
    private String batchOp;
    private String category;

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getTaskId() {
        return taskId;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    public String getBatchOp() {
        return batchOp;
    }

    public void setBatchOp(String batchOp) {
        this.batchOp = batchOp;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
