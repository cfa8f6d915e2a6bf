// Stand-in for the host platform's workflow service interface of the platform's other modules.
package kd.bos.workflow.api;

import java.util.Collection;
import java.util.Map;

public interface IWorkflowService {
    /** The bill's approval comments for printing. */
    Collection<Map<String, String>> getPrintCommentWithParam(String businessKey, String type, Map<String, Object> params);
}
