// Stand-in for the host platform's approval record helper: the process's approval records from wf_hicomment.
package kd.bos.workflow.engine.impl.util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.persistence.entity.task.component.ApprovalRecordItem;

public class ApprovalRecordUtil {

    /** Puts the process's approval records, in time order, into params under approvalRecordItems. */
    public static void setApprovalRecordItems(Map<String, Object> params, Long procInstId, String operateType) {
        List<ApprovalRecordItem> items = new ArrayList<>();
        for (DynamicObject row : QueryServiceHelper.query("wf_hicomment", "*",
                new QFilter[]{new QFilter("procinstid", "=", procInstId)}, "commenttime, id")) {
            ApprovalRecordItem item = new ApprovalRecordItem();
            item.setProcInstId(row.getString("procinstid"));
            item.setActivityName(row.getString("activityname"));
            item.setAssignee(row.getString("assignee"));
            item.setMessage(row.getString("message"));
            item.setResult(row.getString("result"));
            item.setTime(WfUtils.parseToUserZoneDateString((Date) row.get("commenttime")));
            items.add(item);
        }
        params.put("approvalRecordItems", items);
    }
}
