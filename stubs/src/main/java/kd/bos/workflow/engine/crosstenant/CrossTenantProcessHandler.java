// Stand-in for the host platform's interface of the handler the engine calls for a call activity in another tenant.
package kd.bos.workflow.engine.crosstenant;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.ILocaleString;

public interface CrossTenantProcessHandler {
    void tryTriggerProcess(CrossTenantInfo crossTenantInfo, String businesskey, String operation, String entityNumber,
                           Map<String, Object> variables);

    void completeCallActivity(CrossTenantInfo crossTenantInfo, Long parentId, Map<String, Object> variablesForParent);

    List<Map<String, Object>> getNextNodeWhenRejectToParent(CrossTenantInfo crossTenantInfo, Long superExecutionId,
                                                            String decisionScene, Map<String, Object> variables);

    boolean abandonProcess(CrossTenantInfo crossTenantInfo, Long rootProcessInstanceId, ILocaleString cause, String type,
                           Map<String, Object> variables);

    boolean isSubprocessFinished(CrossTenantInfo crossTenantInfo, String businessKey, Long executionId);

    String canWithdrawValidate(CrossTenantInfo crossTenantInfo, String businessKey, boolean isWithdrawProcInAuditing);
}
