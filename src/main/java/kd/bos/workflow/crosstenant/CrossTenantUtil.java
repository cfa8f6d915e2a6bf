package kd.bos.workflow.crosstenant;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import kd.bos.exception.KDException;
import kd.bos.util.HttpClientUtils;
import kd.bos.workflow.engine.crosstenant.CrossTenantInfo;
import kd.bos.workflow.exception.WFErrorCode;

/**
 * Calls to another tenant: its access token, the request headers and the API addresses.
 */
public class CrossTenantUtil {

    private static final String TOKEN_API = "/kapi/oauth2/getToken";
    private static final String JSON_TYPE = "application/json;charset=UTF-8";

    /**
     * Asks the target tenant for an access token with the credentials of the cross-tenant info,
     * and returns it with the target's address, account and sign-in app id.
     */
    public static Map<String, String> getCrossTenantTorken(CrossTenantInfo crossTenantInfo) {
        if (crossTenantInfo == null) {
            throw new KDException(WFErrorCode.crossTenantTokenGetError(), "no cross-tenant info");
        }
        String url = getUrlCarryApi(crossTenantInfo.getTargetTenantUrl(), TOKEN_API);
        JSONObject body = new JSONObject();
        body.put("client_id", crossTenantInfo.getTargetTenantAppId());
        body.put("client_secret", crossTenantInfo.getTargetTenantAppSecret());
        body.put("username", crossTenantInfo.getTargetTenantUser());
        body.put("accountId", crossTenantInfo.getTargetTenantAccountId());
        body.put("tenantid", crossTenantInfo.getTargetTenantId());
        String token = null;
        try {
            String answer = HttpClientUtils.postjson(url, getHeaderMap(JSON_TYPE, JSON_TYPE, null), body.toJSONString(), 6000, 10000);
            JSONObject data = answer == null || answer.isEmpty() ? null : JSONObject.parseObject(answer).getJSONObject("data");
            token = data == null ? null : data.getString("access_token");
        } catch (IOException | JSONException | ClassCastException e) {
            throw new KDException(WFErrorCode.crossTenantTokenGetError(), url + ": " + e.getMessage());
        }
        if (token == null || token.isEmpty()) {
            throw new KDException(WFErrorCode.crossTenantTokenGetError(), "no token in the answer of " + url);
        }
        Map<String, String> result = new HashMap<>(4);
        result.put("token", token);
        result.put("targetTenantUrl", crossTenantInfo.getTargetTenantUrl());
        result.put("targetTenantAccountId", crossTenantInfo.getTargetTenantAccountId());
        result.put("targetTenantNoLoginThirdAppId", crossTenantInfo.getTargetTenantNoLoginThirdAppId());
        return result;
    }

    /** The request headers; the token, when there is one, under access_token. */
    public static Map<String, String> getHeaderMap(String contentType, String accept, String token) {
        Map<String, String> header = new HashMap<>(4);
        header.put("Content-Type", contentType);
        header.put("Accept", accept);
        if (token != null) {
            header.put("access_token", token);
        }
        return header;
    }

    /** The address and the API path joined with one slash. */
    public static String getUrlCarryApi(String url, String api) {
        String base = url == null ? "" : url.replaceAll("/+$", "");
        return base + "/" + (api == null ? "" : api.replaceAll("^/+", ""));
    }
}
