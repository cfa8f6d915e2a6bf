// Stand-in for the host platform's engine command: work run by the command executor.
package kd.bos.workflow.engine.impl.interceptor;

public interface Command<T> {
    T execute(CommandContext commandContext);
}
