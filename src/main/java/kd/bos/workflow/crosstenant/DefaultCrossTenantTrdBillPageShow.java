/*
 * Builds a single-sign-on redirect URL that opens a business document on another tenant's site. It
 * returns an empty string for a blank key or entity number, for a context whose data source type
 * is not "CT", or when the SSO utility gives no redirectUri.
 */
package kd.bos.workflow.crosstenant;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.login.util.ThirdSsoAuthUtils;
import kd.bos.workflow.engine.crosstenant.CrossTenantInfo;
import kd.bos.workflow.relservice.biz.ShowTrdBillPage;
import kd.bos.workflow.relservice.biz.context.BusinessObjectQueryContext;

/**
 * 跨租户查看单据页面展示
 */
public class DefaultCrossTenantTrdBillPageShow implements ShowTrdBillPage {

    @Override
    public String buildTrdBillShowPageURL(String businessKey, String entityNumber, BusinessObjectQueryContext context) {
        String url = "";
        if (StringUtils.isBlank(businessKey) || StringUtils.isBlank(entityNumber)) {
            return url;
        }

        if (context != null && "CT".equals(context.getDataSourceType())) {
            CrossTenantInfo crossTenantInfo = null;
            if (context.getExtraQueryParam("crossTenantInfo") != null) {
                String crossTenantInfoStr = (String)context.getExtraQueryParam("crossTenantInfo");
                crossTenantInfo = SerializationUtils.fromJsonString(crossTenantInfoStr,CrossTenantInfo.class);
            }

            // crossTenantInfo stays null when the extra parameter is absent and is passed on as
            // is.
            Map<String, String> targetTenantTokenAndUrlInfo = CrossTenantUtil.getCrossTenantTorken(crossTenantInfo);
            String domain = targetTenantTokenAndUrlInfo.get("targetTenantUrl");
            String accountId = targetTenantTokenAndUrlInfo.get("targetTenantAccountId");
            String noLoginThirdAppId = targetTenantTokenAndUrlInfo.get("targetTenantNoLoginThirdAppId");
            String formkeyParam = "";
            Object formkeyObj = context.getExtraQueryParam("formkey");
            if (formkeyObj != null && StringUtils.isNotBlank(formkeyObj.toString())) {
                formkeyParam = "&formkey=" + formkeyObj.toString();
            }

            // For example, formkey "F1" makes the query end in "&businessKey=K1&formkey=F1";
            // without a formkey it ends at businessKey.
            String redirectUri = String.format("%s?formId=%s&accountId=%s&entityNumber=%s&businessKey=%s%s"
                    , domain, "wf_showcorsstenantbill", accountId, entityNumber, businessKey, formkeyParam);

            ThirdSsoAuthUtils utils = new ThirdSsoAuthUtils();
            // The target page is wrapped for the target tenant's no-login third app id and the
            // current global session id.
            Map<String,Object> map = utils.generateRedirectURL(noLoginThirdAppId, redirectUri, RequestContext.get().getGlobalSessionId());
            url = map.get("redirectUri") == null ? "" : String.valueOf(map.get("redirectUri"));
        }

        return url;
    }
}
