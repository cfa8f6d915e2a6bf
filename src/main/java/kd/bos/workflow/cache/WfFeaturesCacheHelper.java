/*
 * Keeps process-wide static maps: three per-user Boolean flags keyed by user id, and the original
 * tenant keyed by process instance id, each with a get, put and remove. Nothing expires, so an
 * entry stays until it is removed or overwritten, and remove makes the next get return null.
 */
package kd.bos.workflow.cache;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Per-user cached feature flags (null means not cached), and the original tenant of a cross-tenant
 * flow-chart view per process instance.
 */
public class WfFeaturesCacheHelper {

    /**
     * ConcurrentHashMap rejects null keys and values, so passing a null value to a flag put throws
     * NullPointerException instead of clearing the entry; use the remove method to clear it.
     */
    private static final Map<String, Boolean> AUTO_GO_NEXT_TASK = new ConcurrentHashMap<>();
    private static final Map<String, Boolean> CHANGE_OLD_VERSION = new ConcurrentHashMap<>();
    private static final Map<String, Boolean> USE_THEME_COLOR = new ConcurrentHashMap<>();
    /**
     * A synchronized HashMap accepts null keys and values, unlike the flag maps. A stored null
     * reads the same as no entry.
     */
    private static final Map<Long, String> CROSS_TENANT_ORIGINAL_TENANT = Collections.synchronizedMap(new HashMap<>());

    public static Boolean isAutoGoNextTask(String userId) {
        return AUTO_GO_NEXT_TASK.get(userId);
    }

    public static void putAutoGoNextTask(String userId, Boolean value) {
        AUTO_GO_NEXT_TASK.put(userId, value);
    }

    public static void removeAutoGoNextTask(String userId) {
        AUTO_GO_NEXT_TASK.remove(userId);
    }

    public static Boolean isChangeOldVersion(String userId) {
        return CHANGE_OLD_VERSION.get(userId);
    }

    public static void putChangeOldVersion(String userId, Boolean value) {
        CHANGE_OLD_VERSION.put(userId, value);
    }

    public static void removeChangeOldVersion(String userId) {
        CHANGE_OLD_VERSION.remove(userId);
    }

    public static Boolean isUseThemeColor(String userId) {
        return USE_THEME_COLOR.get(userId);
    }

    public static void putUseThemeColor(String userId, Boolean value) {
        USE_THEME_COLOR.put(userId, value);
    }

    public static void removeUseThemeColor(String userId) {
        USE_THEME_COLOR.remove(userId);
    }

    public static String getCrossTenantViewFlowOriginalTenant(Long procInstId) {
        return CROSS_TENANT_ORIGINAL_TENANT.get(procInstId);
    }

    public static void putCrossTenantViewFlowOriginalTenant(Long procInstId, String originalTenant) {
        CROSS_TENANT_ORIGINAL_TENANT.put(procInstId, originalTenant);
    }

    public static void removeCrossTenantViewFlowOriginalTenant(Long procInstId) {
        // Removing an id that has no entry leaves the map unchanged.
        CROSS_TENANT_ORIGINAL_TENANT.remove(procInstId);
    }
}
