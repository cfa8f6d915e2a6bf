// Stand-in for the host platform's engine command executor: runs a command with a command context that
// Context.getCommandContext() returns while it runs.
package kd.bos.workflow.engine.impl.interceptor;

import kd.bos.workflow.engine.impl.context.Context;

public class CommandExecutor {

    public <T> T execute(Command<T> command) {
        CommandContext previous = Context.getCommandContext();
        CommandContext context = new CommandContext();
        Context.setCommandContext(context);
        try {
            return command.execute(context);
        } finally {
            Context.setCommandContext(previous);
        }
    }
}
