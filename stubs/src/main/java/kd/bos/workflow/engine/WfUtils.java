// Stand-in for the host platform's workflow helpers: emptiness checks, stack traces, dates, and look-ups
// in bos_formmeta and in the bill's own table (named like its entity).
package kd.bos.workflow.engine;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

public class WfUtils {

    /** Null, blank text, a multi-language text blank in the current locale, an empty map or collection, or the number 0. */
    public static boolean isEmpty(Object value) {
        if (value instanceof ILocaleString) {
            return isEmpty(((ILocaleString) value).getLocaleValue());
        }
        if (value instanceof Map) {
            return ((Map<?, ?>) value).isEmpty();
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue() == 0;
        }
        return value == null || value.toString().trim().isEmpty();
    }

    public static boolean isNotEmpty(Object value) {
        return !isEmpty(value);
    }

    public static boolean isNotEmptyString(Object value) {
        return value != null && !value.toString().trim().isEmpty();
    }

    public static boolean isNotEmptyForCollection(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }

    public static boolean isNotEmptyForMap(Map<?, ?> map) {
        return map != null && !map.isEmpty();
    }

    public static String getExceptionStacktrace(Throwable e) {
        StringWriter out = new StringWriter();
        e.printStackTrace(new PrintWriter(out));
        return out.toString();
    }

    public static String parseToUserZoneDateString(Date date) {
        return date == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    public static ILocaleString getMultiLangValue(String value) {
        return new LocaleString(value);
    }

    /** "?,?,?" for 3. */
    public static String getQuestionMarkList(int count) {
        return String.join(",", Collections.nCopies(count, "?"));
    }

    public static String getAppIdForEntity(String entityNumber) {
        DynamicObject meta = BusinessDataServiceHelper.loadSingleFromCache("bos_formmeta", "appid",
                new QFilter[]{new QFilter("number", "=", entityNumber)});
        return meta == null ? null : meta.getString("appid");
    }

    public static boolean exist(String entityNumber, String businessKey) {
        return QueryServiceHelper.exists(entityNumber, new QFilter[]{new QFilter("id", "=", businessKey)});
    }
}
