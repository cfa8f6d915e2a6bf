// Stand-in for the host platform's sign-in service for third-party apps: no real sign-in; it builds the
// redirect address from its inputs (the address, the app id and the session id).
package kd.bos.login.util;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class ThirdSsoAuthUtils {

    public Map<String, Object> generateRedirectURL(String appId, String redirectUri, String globalSessionId) {
        Map<String, Object> result = new HashMap<>();
        result.put("redirectUri", redirectUri + (redirectUri.contains("?") ? "&" : "?")
                + "appId=" + URLEncoder.encode(String.valueOf(appId), StandardCharsets.UTF_8)
                + "&sessionId=" + URLEncoder.encode(String.valueOf(globalSessionId), StandardCharsets.UTF_8));
        return result;
    }
}
