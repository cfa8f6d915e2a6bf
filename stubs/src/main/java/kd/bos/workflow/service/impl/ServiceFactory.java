// Stand-in for the host platform's workflow service factory: the engine's service, or a module's
// service registered in META-INF/services.
package kd.bos.workflow.service.impl;

import java.util.ServiceLoader;

import kd.bos.workflow.service.WorkflowService;

public class ServiceFactory {

    public static <T> T getService(Class<T> type) {
        if (type == WorkflowService.class) {
            return type.cast(new WorkflowServiceImpl());
        }
        return ServiceLoader.load(type).findFirst().orElseThrow();
    }
}
