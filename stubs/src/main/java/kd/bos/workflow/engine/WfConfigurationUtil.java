// Stand-in for the host platform's workflow configuration switches: system properties, each with its default.
package kd.bos.workflow.engine;

public class WfConfigurationUtil {

    public static boolean isUpdateTaskToParticipantComplete() {
        return Boolean.parseBoolean(System.getProperty("wf.updateTaskToParticipantComplete", "true"));
    }

    public static boolean isCalculateCrossTenant() {
        return Boolean.parseBoolean(System.getProperty("wf.calculateCrossTenant", "false"));
    }

    public static boolean isSyncCompleteTask() {
        return Boolean.parseBoolean(System.getProperty("wf.syncCompleteTask", "false"));
    }

    public static String getCoordinateName() {
        return System.getProperty("wf.coordinateName", "协办");
    }
}
