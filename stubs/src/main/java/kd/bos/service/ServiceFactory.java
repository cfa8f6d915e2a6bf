// Stand-in for the host platform's service factory of the platform's modules: the module asks it only for
// the workflow service.
package kd.bos.service;

import kd.bos.workflow.service.impl.WorkflowServiceImpl;

public class ServiceFactory {

    public static <T> T getService(Class<T> type) {
        return type.cast(new WorkflowServiceImpl());
    }
}
