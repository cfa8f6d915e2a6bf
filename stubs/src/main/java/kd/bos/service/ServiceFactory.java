// Stand-in for the host platform's service factory of the platform's modules: the workflow service, or a
// service registered in META-INF/services.
package kd.bos.service;

import java.util.ServiceLoader;

import kd.bos.workflow.api.IWorkflowService;
import kd.bos.workflow.service.impl.WorkflowServiceImpl;

public class ServiceFactory {

    public static <T> T getService(Class<T> type) {
        if (type == IWorkflowService.class) {
            return type.cast(new WorkflowServiceImpl());
        }
        return ServiceLoader.load(type).findFirst().orElseThrow();
    }
}
