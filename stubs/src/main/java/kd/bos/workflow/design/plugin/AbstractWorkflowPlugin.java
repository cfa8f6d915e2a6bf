// Stand-in for the host platform's workflow form plug-in base: a form plug-in with the engine's services and a logger.
package kd.bos.workflow.design.plugin;

import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.workflow.engine.RepositoryService;
import kd.bos.workflow.engine.TaskService;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.impl.ServiceFactory;

public class AbstractWorkflowPlugin extends AbstractFormPlugin {
    protected static Log logger = LogFactory.getLog(AbstractWorkflowPlugin.class);

    public RepositoryService getRepositoryService() {
        return ServiceFactory.getService(WorkflowService.class).getRepositoryService();
    }

    public TaskService getTaskService() {
        return ServiceFactory.getService(WorkflowService.class).getTaskService();
    }
}
