// Stand-in for the host platform's runtime execution: its suspension state ("2" is suspended).
package kd.bos.workflow.engine.impl.persistence.entity.runtime;

public class ExecutionEntity {
    private final String suspensionState;

    public ExecutionEntity(String suspensionState) {
        this.suspensionState = suspensionState;
    }

    public String getSuspensionState() {
        return suspensionState;
    }
}
