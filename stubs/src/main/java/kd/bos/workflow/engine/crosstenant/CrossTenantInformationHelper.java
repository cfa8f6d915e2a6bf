// Stand-in for the host platform's cross-tenant registry: hands out the registered flow-chart handler
// (META-INF/services) and a plain authorization policy whose allowed target tenants come from the setting
// wf.crosstenant.allowedTenants (comma-separated, default none).
package kd.bos.workflow.engine.crosstenant;

import java.util.Arrays;
import java.util.ServiceLoader;

import kd.bos.form.IFormView;

public class CrossTenantInformationHelper {

    public static CrossTenantInformation getCrossTenantInformation(String isvId) {
        return new CrossTenantInformation();
    }

    public static CrossTenantViewFlowChartHandler getCrossTenantViewFlowChartHandler(IFormView view, String sourceType) {
        return ServiceLoader.load(CrossTenantViewFlowChartHandler.class).findFirst().orElseThrow();
    }

    public static class CrossTenantInformation {

        public boolean allowShowCrossTenantProcessInfo(CrossTenantAuthorization original, CrossTenantAuthorization target) {
            String tenantId = target.getTenantId();
            return tenantId != null && !tenantId.isEmpty()
                    && Arrays.asList(System.getProperty("wf.crosstenant.allowedTenants", "").split(",")).contains(tenantId);
        }
    }
}
