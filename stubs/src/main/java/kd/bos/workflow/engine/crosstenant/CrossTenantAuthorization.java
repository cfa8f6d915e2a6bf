// Stand-in for the host platform's cross-tenant authorization: who asks to see which process, checked by the policy.
package kd.bos.workflow.engine.crosstenant;

public class CrossTenantAuthorization {
    private Long procInstId;
    private Long callExecutionId;
    private String tenantId;
    private String accountId;
    private Long userId;
    private Long orgId;

    public Long getProcInstId() {
        return procInstId;
    }

    public void setProcInstId(Long procInstId) {
        this.procInstId = procInstId;
    }

    public Long getCallExecutionId() {
        return callExecutionId;
    }

    public void setCallExecutionId(Long callExecutionId) {
        this.callExecutionId = callExecutionId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }
}
