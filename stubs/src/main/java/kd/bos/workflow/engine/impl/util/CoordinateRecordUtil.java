// Stand-in for the host platform's coordination record helper: reads wf_coordinaterecord.
package kd.bos.workflow.engine.impl.util;

import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class CoordinateRecordUtil {

    /** Whether any of the tasks is a coordination task. */
    public static boolean getIsContainCoordinateRecored(List<Long> taskIds) {
        return QueryServiceHelper.exists("wf_coordinaterecord", new QFilter[]{new QFilter("taskid", "in", taskIds)});
    }
}
