// Stand-in for the host platform's task: read from a t_wf_task row.
package kd.bos.workflow.engine.task;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;

public class TaskInfo {
    private final DynamicObject row;

    public TaskInfo(DynamicObject row) {
        this.row = row;
    }

    private ILocaleString text(String column) {
        return row.getString(column) == null ? null : new LocaleString(row.getString(column));
    }

    private Long id(String column) {
        return row.get(column) == null ? null : ((Number) row.get(column)).longValue();
    }

    public String getEntityNumber() {
        return row.getString("fentitynumber");
    }

    public String getBusinessKey() {
        return row.getString("fbusinesskey");
    }

    public Boolean isActive() {
        return row.getString("factive") == null ? null : "1".equals(row.getString("factive"));
    }

    public String getProcessingPage() {
        return row.getString("fprocessingpage");
    }

    public ILocaleString getCaptionPC() {
        return text("fcaptionpc");
    }

    public ILocaleString getEntityName() {
        return text("fentityname");
    }

    public ILocaleString getStartName() {
        return text("fstartname");
    }

    public Object getControl() {
        return row.getString("fcontrol");
    }

    public Long getProcessInstanceId() {
        return id("fprocinstid");
    }

    public Long getProcessDefinitionId() {
        return id("fprocdefid");
    }

    public String getCategory() {
        return row.getString("fcategory");
    }

    public String getTaskDefinitionKey() {
        return row.getString("ftaskdefkey");
    }
}
