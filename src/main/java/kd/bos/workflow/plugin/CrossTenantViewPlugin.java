/*
 * Shows another tenant's workflow view inside the remote_view iframe. It turns the serialized
 * cross-tenant info into a single-sign-on redirect URL for the target tenant's
 * wf_crosstenantblankflow form. Depending on operationTag, it then appends the id parameters, plus
 * originalTenant, whose names match those CrossTenantBlankFlowPlugin reads.
 */
package kd.bos.workflow.plugin;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.EventObject;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.control.IFrame;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.login.util.ThirdSsoAuthUtils;
import kd.bos.workflow.crosstenant.CrossTenantUtil;
import kd.bos.workflow.engine.crosstenant.CrossTenantInfo;

public class CrossTenantViewPlugin extends AbstractFormPlugin {

	private static final String REMOTE_VIEW = "remote_view";

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		Map<String, Object> params = this.getView().getFormShowParameter().getCustomParams();
		StringBuilder urlStr = new StringBuilder();
		urlStr.append(getCrossTenantUrl((String) params.get("crossTenantInfo")));
		// showChildProcessInfo sends the child call's execution id, and backToParentProcess sends
		// the parent instance id under the name procInstId; any other tag adds neither id.
		if ("showChildProcessInfo".equals(params.get("operationTag"))) {
			urlStr.append("&").append("callExecutionId").append("=").append(params.get("callExecutionId"));
		} else if ("backToParentProcess".equals(params.get("operationTag"))) {
			urlStr.append("&").append("procInstId").append("=").append(params.get("superProcInstId"));
		}
		// originalTenant is JSON-serialized before URL encoding, so a plain string value arrives
		// with its JSON quotes.
		urlStr.append("&").append("originalTenant").append("=")
				.append(URLEncoder.encode(SerializationUtils.toJsonString(params.get("originalTenant")), StandardCharsets.UTF_8));
		IFrame iFrame = (IFrame) getControl(REMOTE_VIEW);
		iFrame.setSrc(urlStr.toString());
	}

	private String getCrossTenantUrl(String crossTenantInfoJson) {
		CrossTenantInfo crossTenantInfo = SerializationUtils.fromJsonString(crossTenantInfoJson, CrossTenantInfo.class);
		Map<String, String> targetTenantTokenAndUrlInfo = CrossTenantUtil.getCrossTenantTorken(crossTenantInfo);
		String domain = targetTenantTokenAndUrlInfo.get("targetTenantUrl");
		String accountId = targetTenantTokenAndUrlInfo.get("targetTenantAccountId");
		String noLoginThirdAppId = targetTenantTokenAndUrlInfo.get("targetTenantNoLoginThirdAppId");
		// The target tenant's own URL and account id form the redirect: domain D and account A
		// give D?formId=wf_crosstenantblankflow&accountId=A.
		String redirectUri = String.format("%s?formId=%s&accountId=%s", domain, "wf_crosstenantblankflow", accountId);
		ThirdSsoAuthUtils utils = new ThirdSsoAuthUtils();
		// The redirect is generated for the target tenant's no-login third-party app, tied to the
		// current global session id.
		Map<String, Object> map = utils.generateRedirectURL(noLoginThirdAppId, redirectUri, RequestContext.get().getGlobalSessionId());
		// With no redirectUri the result is empty, and the caller's URL then begins directly with
		// its appended "&" parameters.
		return map.get("redirectUri") == null ? "" : String.valueOf(map.get("redirectUri"));
	}
	
}
