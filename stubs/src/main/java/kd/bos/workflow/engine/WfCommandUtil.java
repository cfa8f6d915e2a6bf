// Stand-in for the host platform's engine command entry.
package kd.bos.workflow.engine;

import kd.bos.workflow.engine.impl.interceptor.CommandExecutor;

public class WfCommandUtil {

    public static CommandExecutor getCommandExecutor() {
        return new CommandExecutor();
    }
}
