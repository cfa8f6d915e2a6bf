/*
 * Reads two kinds of per-user workflow feature switches: the automatic move to the next task, and
 * flags stored as JSON in a config setting. Each lookup first asks a WfFeaturesCacheHelper getter
 * keyed by the request's user id. On a miss it queries wf_taskattributerule for the current user
 * and stores the boolean, true or false, through the matching putter. Later calls for that user
 * are then served from the cache.
 */
package kd.bos.workflow.autogonext.util;

import com.alibaba.fastjson.JSONObject;

import java.util.function.BiConsumer;
import java.util.function.Function;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.workflow.cache.WfFeaturesCacheHelper;
import kd.bos.workflow.config.WfFeatureConfigUtil;

/**
 * @Description 通过抽象的 put get 提供单独对 autoGoNextTask 的 putget，消费抽象后的putget获取，{@link TaskFeatureUtil#isAutoExeNextTask()}
 */
public class TaskFeatureUtil {
    private static Log logger = LogFactory.getLog(TaskFeatureUtil.class);

    /**
     * Returns false at once when the config center turns the feature off, so neither the cache nor
     * the table is touched. Otherwise the per-user rule decides.
     */
    public static boolean isAutoExeNextTask() {
        if (!WfFeatureConfigUtil.isAutoGoNextTask()) {
            logger.info("TaskFeatureUtil.autoGoNextTask() false by confcenter.");
            return false;
        }
        // Type "autoExe" picks the rule row, and its autoexenexttask column must equal "1" for the
        // result to be true.
        return queryFeatureSetting(WfFeaturesCacheHelper::isAutoGoNextTask, "autoExe",
                "autoexenexttask", WfFeaturesCacheHelper::putAutoGoNextTask);
    }

    /**
     * Only "changeoldversion" and "usethemecolor" are supported, each with its own cache slot. Any
     * other key, including null, returns false without a query and without caching.
     */
    public static boolean isConfigFeatureEnabled(String configKey) {
        Function<String, Boolean> cacheGetter;
        BiConsumer<String, Boolean> cachePutter;

        if ("changeoldversion".equals(configKey)) {
            cacheGetter = WfFeaturesCacheHelper::isChangeOldVersion;
            cachePutter = WfFeaturesCacheHelper::putChangeOldVersion;
        } else if ("usethemecolor".equals(configKey)) {
            cacheGetter = WfFeaturesCacheHelper::isUseThemeColor;
            cachePutter = WfFeaturesCacheHelper::putUseThemeColor;
        } else {
            return false;
        }

        return queryConfigFeatureSetting(cacheGetter, configKey, cachePutter);
    }

    /**
     * A cached false is returned like a cached true, so a user with no matching row is not queried
     * again while the cache entry lives.
     */
    private static boolean queryFeatureSetting(Function<String, Boolean> cacheGetter, String typeValue,
                                               String fieldName, BiConsumer<String, Boolean> cachePutter) {
        String userId = RequestContext.get().getUserId();
        Boolean cachedValue = cacheGetter.apply(userId);
        if (null != cachedValue) {
            return cachedValue;
        }

        QFilter[] filters = {
                new QFilter("userid", "=", RequestContext.get().getCurrUserId()),
                new QFilter("type", "=", typeValue),
                new QFilter(fieldName, "=", "1")
        };

        // True when at least one row matches all three filters.
        boolean result = QueryServiceHelper.exists("wf_taskattributerule", filters);
        cachePutter.accept(userId, result);
        return result;
    }

    /**
     * Reads one JSON config per user and takes the boolean under configKey, so both supported keys
     * share the stored row but keep separate caches.
     */
    private static boolean queryConfigFeatureSetting(Function<String, Boolean> cacheGetter, String configKey, BiConsumer<String, Boolean> cachePutter) {
        String userId = RequestContext.get().getUserId();
        Boolean cachedValue = cacheGetter.apply(userId);
        if (null != cachedValue) {
            return cachedValue;
        }

        QFilter[] filters = {
                new QFilter("userid", "=", RequestContext.get().getCurrUserId()),
                new QFilter("type", "=", "configSetting"),
        };

        boolean result = false;
        // Only the first returned row's config is read if several rows match.
        DynamicObjectCollection records = QueryServiceHelper.query("wf_taskattributerule", "config", filters);
        if (records != null && !records.isEmpty()) {
            String config = records.get(0).getString("config");
            if (config != null && !config.isEmpty()) {
                try {
                    JSONObject json = JSONObject.parseObject(config);
                    // A missing key gives false. For example, config {"usethemecolor":true} gives
                    // true for usethemecolor and false for changeoldversion.
                    result = json.getBooleanValue(configKey);
                } catch (Exception e) {
                    // On a parse failure result stays false, and that false is still cached below.
                    logger.error("TaskFeatureUtil.queryConfigFeatureSetting parse config error, configKey={}", configKey);
                }
            }
        }
        cachePutter.accept(userId, result);
        return result;
    }
}
