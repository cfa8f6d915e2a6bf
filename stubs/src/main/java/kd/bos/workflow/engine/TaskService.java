// Stand-in for the host platform's task service: tasks and the user's to-do list from t_wf_task and its
// participants (the view wf_tohandle).
package kd.bos.workflow.engine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.workflow.engine.impl.cmd.task.dataquery.params.ProcessDataEntityQueryParams;
import kd.bos.workflow.engine.task.TaskInfo;

public class TaskService {

    /** The task by id; every row of t_wf_task is a task to handle. */
    public TaskInfo findTaskByIdAndType(Long taskId, String type) {
        DynamicObjectCollection rows = QueryServiceHelper.query("t_wf_task", "*", new QFilter[]{new QFilter("fid", "=", taskId)});
        return rows.isEmpty() ? null : new TaskInfo(rows.get(0));
    }

    /** One page of the user's to-do tasks matching the filters, in the given order: taskId and formId per row. */
    public List<Map<String, Object>> getProcessAssistantData(ProcessDataEntityQueryParams params) {
        List<Object> args = new ArrayList<>();
        args.add(params.getUserId());
        String where = QFilter.toSql(params.getqFilters().toArray(new QFilter[0]), args);
        String orderBy = params.getOrderBy() == null || params.getOrderBy().isBlank() ? "" : " order by " + params.getOrderBy();
        args.add(params.getLimit());
        args.add(params.getStart());
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map<String, Object> row : DB.query("select taskid, formid from wf_tohandle where userid = ? and " + where
                + orderBy + " limit ? offset ?", args.toArray())) {
            Map<String, Object> task = new HashMap<>();
            task.put("taskId", ((Number) row.get("taskid")).longValue());
            task.put("formId", row.get("formid"));
            result.add(task);
        }
        return result;
    }
}
