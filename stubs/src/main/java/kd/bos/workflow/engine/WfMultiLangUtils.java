// Stand-in for the host platform's multi-language helpers.
package kd.bos.workflow.engine;

import java.util.Map;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;

public class WfMultiLangUtils {

    public static ILocaleString getMultiLangValue(Map<String, String> values) {
        return LocaleString.fromMap(values);
    }

    /** The start name and the entity name, per locale, joined with a space. */
    public static ILocaleString getMultiLangValueCaption(ILocaleString startName, ILocaleString entityName) {
        LocaleString caption = new LocaleString();
        entityName.forEach((locale, name) -> {
            String start = startName == null ? null : startName.get(locale);
            caption.put(locale, start == null || start.isEmpty() ? name : start + " " + name);
        });
        return caption;
    }
}
