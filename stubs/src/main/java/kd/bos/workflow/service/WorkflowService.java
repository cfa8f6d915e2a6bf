// Stand-in for the host platform's workflow engine service.
package kd.bos.workflow.service;

import kd.bos.workflow.engine.RepositoryService;
import kd.bos.workflow.engine.TaskService;

public interface WorkflowService {
    RepositoryService getRepositoryService();

    TaskService getTaskService();
}
