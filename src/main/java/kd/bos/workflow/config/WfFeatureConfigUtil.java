package kd.bos.workflow.config;

/**
 * Switches of the module read from the configuration centre, which hands them in as system
 * properties.
 */
public class WfFeatureConfigUtil {

    /** Setting wf.feature.autoGoNextTask, default true: whether a user may have the next to-do open by itself. */
    public static boolean isAutoGoNextTask() {
        return Boolean.parseBoolean(System.getProperty("wf.feature.autoGoNextTask", "true"));
    }
}
