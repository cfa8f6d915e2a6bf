// Stand-in for the host platform's third-party data-source record: a wf_trddatasource row linking a
// process to its call activity, its parent and the other tenant (sourceDetailsJson holds crossTenantInfo).
package kd.bos.workflow.engine.impl.persistence.entity.history;

import kd.bos.dataentity.entity.DynamicObject;

public class HistoricTrdDataSourceRecordEntity {
    private final DynamicObject row;

    public HistoricTrdDataSourceRecordEntity(DynamicObject row) {
        this.row = row;
    }

    private Long id(String column) {
        return row.get(column) == null ? null : ((Number) row.get(column)).longValue();
    }

    public Long getSuperProcInstId() {
        return id("superprocinstid");
    }

    public Long getProcessInstanceId() {
        return id("processinstanceid");
    }

    public Long getCallExecutionId() {
        return id("callexecutionid");
    }

    public String getSourceDetailsJson() {
        return row.getString("sourcedetailsjson");
    }

    public String getSourceType() {
        return row.getString("sourcetype");
    }
}
