// Stand-in for the host platform's common workflow helpers.
package kd.bos.workflow.util;

import kd.bos.workflow.engine.WfUtils;

public class WfCommonUtil {

    public static String getExceptionDetailStacktrace(Throwable e) {
        return WfUtils.getExceptionStacktrace(e);
    }
}
