// Stand-in for the host platform's execution manager: reads wf_execution.
package kd.bos.workflow.engine.impl.persistence.entity.runtime;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class ExecutionEntityManager {

    public ExecutionEntity findById(Long id) {
        DynamicObject row = BusinessDataServiceHelper.loadSingle(id, "wf_execution");
        return row == null ? null : new ExecutionEntity(row.getString("suspensionstate"));
    }
}
