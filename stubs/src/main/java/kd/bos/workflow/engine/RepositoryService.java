// Stand-in for the host platform's repository service: task-centre rules in wf_taskattributerule and
// approval history in wf_hicomment.
package kd.bos.workflow.engine;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.DB;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.workflow.engine.impl.cmd.model.ApprovalHistoryRecord;
import kd.bos.workflow.engine.impl.persistence.entity.task.TaskCenterRuleEntity;
import kd.bos.workflow.engine.impl.persistence.entity.task.TaskCenterRuleEntityImpl;

public class RepositoryService {

    /** The task-centre rules (wf_taskattributerule) matching the filters. */
    @SuppressWarnings("unchecked")
    public <T> List<T> findEntitiesByFilters(String entity, QFilter[] filters) {
        List<T> rules = new ArrayList<>();
        for (DynamicObject row : QueryServiceHelper.query(entity, "*", filters, "id")) {
            TaskCenterRuleEntityImpl rule = new TaskCenterRuleEntityImpl();
            rule.setId((Long) row.get("id"));
            rule.setName(new LocaleString(row.getString("name")));
            rule.setUserid((Long) row.get("userid"));
            rule.setType(row.getString("type"));
            rule.setAutoExeNextTask("1".equals(row.getString("autoexenexttask")));
            rule.setConfig(row.getString("config"));
            rule.setCreateDate((Date) row.get("createdate"));
            rule.setModifyDate((Date) row.get("modifydate"));
            rules.add((T) rule);
        }
        return rules;
    }

    public void saveOrUpdateTaskCenterRule(TaskCenterRuleEntity rule) {
        Object[] values = {rule.getName() == null ? null : rule.getName().getLocaleValue(), rule.getUserid(), rule.getType(),
                Boolean.TRUE.equals(rule.isAutoExeNextTask()) ? "1" : "0", rule.getConfig(), rule.getCreateDate(),
                rule.getModifyDate(), rule.getId()};
        if (rule.getId() == null) {
            rule.setId(DB.update("insert into wf_taskattributerule (name, userid, type, autoexenexttask, config, createdate,"
                    + " modifydate) values (?, ?, ?, ?, ?, ?, ?)", java.util.Arrays.copyOf(values, 7)));
        } else {
            DB.update("update wf_taskattributerule set name = ?, userid = ?, type = ?, autoexenexttask = ?, config = ?,"
                    + " createdate = ?, modifydate = ? where id = ?", values);
        }
    }

    /** The process's approval history, in time order; only the node's when a cell id is given. */
    public List<ApprovalHistoryRecord> getApprovalHistoryRecords(Long procInstId, String cellId, boolean historic) {
        List<QFilter> filters = new ArrayList<>(List.of(new QFilter("procinstid", "=", procInstId)));
        if (cellId != null && !cellId.isEmpty()) {
            filters.add(new QFilter("activityid", "=", cellId));
        }
        List<ApprovalHistoryRecord> records = new ArrayList<>();
        for (DynamicObject row : QueryServiceHelper.query("wf_hicomment", "*", filters.toArray(new QFilter[0]), "commenttime, id")) {
            ApprovalHistoryRecord record = new ApprovalHistoryRecord();
            record.setProcInstId(row.getString("procinstid"));
            record.setActivityId(row.getString("activityid"));
            record.setActivityName(row.getString("activityname"));
            record.setMessage(row.getString("message"));
            record.setResult(row.getString("result"));
            record.setTime(WfUtils.parseToUserZoneDateString((Date) row.get("commenttime")));
            records.add(record);
        }
        return records;
    }
}
