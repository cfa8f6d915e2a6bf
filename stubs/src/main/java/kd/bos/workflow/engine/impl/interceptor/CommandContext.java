// Stand-in for the host platform's engine command context: the entity managers a command reads through.
package kd.bos.workflow.engine.impl.interceptor;

import kd.bos.workflow.engine.impl.persistence.entity.runtime.ExecutionEntityManager;

public class CommandContext {
    private final ExecutionEntityManager executionEntityManager = new ExecutionEntityManager();

    public ExecutionEntityManager getExecutionEntityManager() {
        return executionEntityManager;
    }
}
