// Stand-in for the host platform's cross-tenant info: the other tenant's address, ids, sign-in app and the credentials its token is asked with.
package kd.bos.workflow.engine.crosstenant;

public class CrossTenantInfo {
    private String targetTenantId;
    private String targetTenantAccountId;
    private String targetTenantUrl;
    private String targetTenantNoLoginThirdAppId;
    private String targetTenantAppId;
    private String targetTenantAppSecret;
    private String targetTenantUser;

    public String getTargetTenantId() {
        return targetTenantId;
    }

    public void setTargetTenantId(String targetTenantId) {
        this.targetTenantId = targetTenantId;
    }

    public String getTargetTenantAccountId() {
        return targetTenantAccountId;
    }

    public void setTargetTenantAccountId(String targetTenantAccountId) {
        this.targetTenantAccountId = targetTenantAccountId;
    }

    public String getTargetTenantUrl() {
        return targetTenantUrl;
    }

    public void setTargetTenantUrl(String targetTenantUrl) {
        this.targetTenantUrl = targetTenantUrl;
    }

    public String getTargetTenantNoLoginThirdAppId() {
        return targetTenantNoLoginThirdAppId;
    }

    public void setTargetTenantNoLoginThirdAppId(String targetTenantNoLoginThirdAppId) {
        this.targetTenantNoLoginThirdAppId = targetTenantNoLoginThirdAppId;
    }

    public String getTargetTenantAppId() {
        return targetTenantAppId;
    }

    public void setTargetTenantAppId(String targetTenantAppId) {
        this.targetTenantAppId = targetTenantAppId;
    }

    public String getTargetTenantAppSecret() {
        return targetTenantAppSecret;
    }

    public void setTargetTenantAppSecret(String targetTenantAppSecret) {
        this.targetTenantAppSecret = targetTenantAppSecret;
    }

    public String getTargetTenantUser() {
        return targetTenantUser;
    }

    public void setTargetTenantUser(String targetTenantUser) {
        this.targetTenantUser = targetTenantUser;
    }
}
