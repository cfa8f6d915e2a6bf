// Stand-in for the host platform's engine context: the running command's context, per thread (null outside a command).
package kd.bos.workflow.engine.impl.context;

import kd.bos.workflow.engine.impl.interceptor.CommandContext;

public class Context {
    private static final ThreadLocal<CommandContext> CURRENT = new ThreadLocal<>();

    public static CommandContext getCommandContext() {
        return CURRENT.get();
    }

    public static void setCommandContext(CommandContext context) {
        CURRENT.set(context);
    }
}
