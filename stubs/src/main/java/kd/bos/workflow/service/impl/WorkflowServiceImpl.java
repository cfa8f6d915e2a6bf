// Stand-in for the host platform's workflow service implementation: the engine's services, and the
// print comments from wf_hicomment (of the given type, when one is given).
package kd.bos.workflow.service.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.workflow.api.IWorkflowService;
import kd.bos.workflow.engine.RepositoryService;
import kd.bos.workflow.engine.TaskService;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.service.WorkflowService;

public class WorkflowServiceImpl implements WorkflowService, IWorkflowService {

    @Override
    public RepositoryService getRepositoryService() {
        return new RepositoryService();
    }

    @Override
    public TaskService getTaskService() {
        return new TaskService();
    }

    @Override
    public Collection<Map<String, String>> getPrintCommentWithParam(String businessKey, String type, Map<String, Object> params) {
        List<QFilter> filters = new ArrayList<>(List.of(new QFilter("businesskey", "=", businessKey)));
        if (type != null && !type.isEmpty()) {
            filters.add(new QFilter("type", "=", type));
        }
        List<Map<String, String>> comments = new ArrayList<>();
        for (DynamicObject row : QueryServiceHelper.query("wf_hicomment", "*", filters.toArray(new QFilter[0]), "commenttime, id")) {
            Map<String, String> comment = new HashMap<>();
            comment.put("activityName", row.getString("activityname"));
            comment.put("assignee", row.getString("assignee"));
            comment.put("message", row.getString("message"));
            comment.put("result", row.getString("result"));
            comment.put("time", WfUtils.parseToUserZoneDateString((Date) row.get("commenttime")));
            comments.add(comment);
        }
        return comments;
    }
}
