// Stand-in for the host platform's multi-language text: texts by locale.
package kd.bos.dataentity.entity;

import java.util.Map;

public interface ILocaleString extends Map<String, String> {
    /** The text of the current locale. */
    String getLocaleValue();
}
