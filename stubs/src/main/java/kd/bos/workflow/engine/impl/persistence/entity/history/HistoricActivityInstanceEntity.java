// Stand-in for the host platform's historic activity instance, as the engine hands it to the module.
package kd.bos.workflow.engine.impl.persistence.entity.history;

import java.util.Date;

public class HistoricActivityInstanceEntity {
    private final Long id;
    private final String activityId;
    private final Long executionId;
    private final Date createDate;
    private final Date endTime;

    public HistoricActivityInstanceEntity(Long id, String activityId, Long executionId, Date createDate, Date endTime) {
        this.id = id;
        this.activityId = activityId;
        this.executionId = executionId;
        this.createDate = createDate;
        this.endTime = endTime;
    }

    public Long getId() {
        return id;
    }

    public String getActivityId() {
        return activityId;
    }

    public Long getExecutionId() {
        return executionId;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public Date getEndTime() {
        return endTime;
    }
}
