/*
 * Seeds three bills, their workflow executions and to-do rows through DB.update, then drives
 * WfApprovalOperate from a ListView carrying a hand-built selection. What the operation did is
 * read back from the list itself: the forms in shownForms and the entries in notifications. The
 * rows must exist before invokeOperation, since the selection refers to them only by bill id.
 */
package kd.bos.workflow.example;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormConfig;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.list.ListView;
import kd.bos.workflow.billapproval.operate.WfApprovalOperate;

/**
 * The host's part of "workflow approval": signs user 9 in, gives bills 1001 and 1002 a to-do audit
 * task of that user (1003 has none), opens the demo_bill list with the bills named on the command
 * line selected (all when none are named), runs the operation and prints what the list shows.
 */
public class BillApprovalExample {

    public static void main(String[] args) {
        // The id set here matches the fuserid 9 written into t_wf_participant below, so the seeded
        // tasks belong to the signed-in user.
        RequestContext.get().setUserId("9");
        // The loop covers bills 1001, 1002 and 1003.
        for (long bill = 1001; bill <= 1003; bill++) {
            DB.update("insert into demo_bill values (?, ?)", bill, "B-" + bill);
            // The execution's businesskey is the bill id as text, the same key the task and
            // participant rows use.
            DB.update("insert into wf_execution (id, businesskey) values (?, ?)", bill, String.valueOf(bill));
            if (bill < 1003) {
                // Task ids are bill minus 900, so 1001 gets task 101 and 1002 gets task 102, each
                // with batch op 1-0 and category AuditTask.
                DB.update("insert into t_wf_task (fid, fbusinesskey, fentitynumber, fbatchop, fcategory, fcaptionpc)"
                        + " values (?, ?, 'demo_bill', '1-0', 'AuditTask', ?)", bill - 900, String.valueOf(bill), "审批 B-" + bill);
                // The participant row links the task to user 9 under the same category and
                // business key.
                DB.update("insert into t_wf_participant (ftaskid, fuserid, fcategory, fbusinesskey) values (?, 9, 'AuditTask', ?)",
                        bill - 900, String.valueOf(bill));
            }
        }
        FormShowParameter listParameter = new FormShowParameter();
        listParameter.setFormConfig(new FormConfig("list"));
        ListView list = new ListView(listParameter);
        list.setEntityId("demo_bill");
        ListSelectedRowCollection selected = new ListSelectedRowCollection();
        // Each argument must parse as a long, or Long.valueOf throws NumberFormatException; with
        // no arguments bill 1003, which has no task, is selected too.
        for (String bill : args.length == 0 ? List.of("1001", "1002", "1003") : List.of(args)) {
            // The row's number is built as in the seeded demo_bill rows, B- plus the id.
            selected.add(new ListSelectedRow(Long.valueOf(bill), "B-" + bill, null));
        }
        WfApprovalOperate operate = new WfApprovalOperate();
        operate.setView(list);
        operate.setListSelectedData(selected);
        operate.setOperateName("流程审批");
        operate.invokeOperation();
        // Each shown form prints its id and custom params, plus its close callback's class and
        // action id when one is set.
        for (FormShowParameter form : list.shownForms) {
            System.out.println("opened " + form.getFormId() + " " + form.getCustomParams()
                    + (form.getCloseCallBack() == null ? "" : " closing with " + form.getCloseCallBack().getClassName()
                    + " (" + form.getCloseCallBack().getActionId() + ")"));
        }
        list.notifications.forEach(n -> System.out.println(n.kind() + ": " + n.text()));
    }
}
