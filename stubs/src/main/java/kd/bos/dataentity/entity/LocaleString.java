// Stand-in for the host platform's multi-language text; the current locale is zh_CN.
package kd.bos.dataentity.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * Always returns the zh_CN text here; the platform's class picks the request's current language.
 */
public class LocaleString extends HashMap<String, String> implements ILocaleString {
    public static final String CURRENT_LOCALE = "zh_CN";

    public LocaleString() {
    }

    public LocaleString(String value) {
        put(CURRENT_LOCALE, value);
    }

    public static LocaleString fromMap(Map<String, String> map) {
        LocaleString localeString = new LocaleString();
        localeString.putAll(map);
        return localeString;
    }

    @Override
    public String getLocaleValue() {
        return get(CURRENT_LOCALE);
    }
}
