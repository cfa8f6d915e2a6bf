/*
 * Tests the workflow approval operation as run from list, mobile and bill views. Each test starts
 * signed in as USER, then seeds tables: bill adds an execution row and a bill row per key, and
 * task adds a task with assignee, type and batch flag. run wires a WfApprovalOperate to the view
 * with the selected rows and invokes it. The outcome is read from what the view shows: the single
 * task page, the batch page, a tip, or the operation result form.
 */
package kd.bos.workflow.billapproval;

import static kd.bos.workflow.HostFixture.sql;
import static kd.bos.workflow.HostFixture.task;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormConfig;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IMobileView;
import kd.bos.mvc.base.BaseView;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.list.ListView;
import kd.bos.workflow.HostFixture;
import kd.bos.workflow.billapproval.operate.WfApprovalOperate;
import kd.bos.workflow.billapproval.plugin.callback.WfBillApprovalPageCloseCallBack;
import kd.bos.workflow.billapproval.plugin.callback.WfBillBatchApprovalPageCloseCallBack;
import kd.bos.workflow.engine.impl.cache.WfCacheHelper;

class BillApprovalTest {
    private static final long USER = 9L;

    /**
     * A view that implements IMobileView, which the operation refuses before looking at any bill.
     */
    static class MobileView extends BaseView implements IMobileView {
        MobileView() {
            super(new FormShowParameter());
        }
    }

    @BeforeEach
    void signIn() {
        HostFixture.reset(USER);
    }

    private static void bill(String key) {
        // The execution row links the key to a process; merge keeps a repeated call for the same
        // key from adding a second bill row.
        sql("insert into wf_execution (id, businesskey) values (?, ?)", Long.parseLong(key), key);
        sql("merge into demo_bill (id, billno) values (?, ?)", Long.parseLong(key), "B-" + key);
    }

    private static ListSelectedRowCollection rows(String... keys) {
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        for (String key : keys) {
            // The bill number "B-" plus key is the prefix the refusal messages use, as in "B-2001
            // : ...".
            rows.add(new ListSelectedRow(Long.parseLong(key), "B-" + key, null));
        }
        return rows;
    }

    private static <V extends BaseView> V run(V view, ListSelectedRowCollection rows) {
        // The entity id names the table that bill writes, so the operation can find the bill
        // numbers.
        view.setEntityId("demo_bill");
        WfApprovalOperate operate = new WfApprovalOperate();
        operate.setView(view);
        operate.setListSelectedData(rows);
        operate.setOperateName("流程审批");
        operate.invokeOperation();
        return view;
    }

    private static ListView listView() {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormConfig(new FormConfig("list"));
        return new ListView(parameter);
    }

    private static ListView list(String... keys) {
        return run(listView(), rows(keys));
    }

    private static String tip(ListView view) {
        // A tip is expected only when no form was shown; it returns the latest notification text.
        assertTrue(view.shownForms.isEmpty());
        return view.notifications.get(view.notifications.size() - 1).text();
    }

    @Test
    void oneBillOpensItsTaskApprovalPage() {
        bill("1001");
        // Arguments are task id, business key, assignee, task type and batch flag.
        task(101, "1001", USER, "AuditTask", "1-0");
        FormShowParameter page = list("1001").shownForms.get(0);
        assertEquals("wf_approvalpage_bac", page.getFormId());
        assertEquals(101L, page.getCustomParam("taskId"));
        assertEquals("1001", page.getCustomParam("businessKey"));
        // The single page is opened with syncCompensation false and the single-bill close
        // callback.
        assertEquals(Boolean.FALSE, page.getCustomParam("syncCompensation"));
        assertEquals(WfBillApprovalPageCloseCallBack.class.getName(), page.getCloseCallBack().getClassName());
    }

    @Test
    void billsThatCanBeBatchedOpenTheBatchPage() {
        bill("1001");
        bill("1002");
        task(101, "1001", USER, "AuditTask", "1-0");
        task(102, "1002", USER, "AuditTask", "1-1");
        FormShowParameter page = list("1001", "1002").shownForms.get(0);
        assertEquals("wf_bill_batchapprovalpage", page.getFormId());
        // The task id order in the parameter is not fixed, so it is compared as a set.
        assertEquals(Set.of("101", "102"), Set.of(((String) page.getCustomParam("taskIds")).split(",")));
        assertEquals("allapproval", page.getCustomParam("decisiontype"));
        // choosesize is the number of selected rows, passed as a string.
        assertEquals("2", page.getCustomParam("choosesize"));
        assertEquals(WfBillBatchApprovalPageCloseCallBack.class.getName(), page.getCloseCallBack().getClassName());
    }

    @Test
    void nothingRunsWithoutRowsOnMobileOrOverAThousandRows() {
        // Null rows give the select-data tip rather than an exception.
        assertEquals("请选择要执行的数据。", tip(run(listView(), null)));
        assertTrue(run(new MobileView(), rows("1")).notifications.get(0).text().startsWith("移动端不支持"));
        // 1001 keys with no seeded bills give the limit tip, not per-bill refusals, so the
        // 1000-row limit is what stops them.
        String[] keys = new String[1001];
        for (int i = 0; i < keys.length; i++) {
            keys[i] = String.valueOf(i + 1);
        }
        assertEquals("最多可批量处理1000条数据。", tip(list(keys)));
    }

    private static void refused(String reason, Consumer<String> setup) {
        // Every case reuses key 2001, so the fixture is reset first to drop the previous case's
        // rows.
        HostFixture.reset(USER);
        setup.accept("2001");
        assertEquals("B-2001 : " + reason, tip(list("2001")));
    }

    @Test
    void aSingleBillIsRefusedWithItsReason() {
        String noTask = "当前单据没有待审批的流程任务。";
        // With or without an execution row, a bill with no task gets the same reason.
        refused(noTask, key -> bill(key));
        refused(noTask, key -> { });
        refused("流程已挂起，不能进行流程审批。", key -> sql("insert into wf_execution values (1, ?, '2', '1')", key));
        // A cached address entry for the key counts as a process still being started.
        refused("流程正在启动中，请稍后处理。", key -> WfCacheHelper.putAddressPk("demo_bill", key));
        // A pending timer job for the key gives the retrying reason, and a dead-letter job of the
        // same handler type gives the contact-the-administrator reason.
        refused("流程启动失败，正在重试中，请稍后处理。",
                key -> sql("insert into wf_timerjob (businesskey, jobhandlertype) values (?, 'address-process-event')", key));
        refused("流程启动失败，请联系管理员处理。",
                key -> sql("insert into wf_deadletterjob (businesskey, jobhandlertype) values (?, 'address-process-event')", key));
        // A task of type SSCApprove is refused as a shared task even though USER is its assignee.
        refused("共享类型的任务不能进行流程审批。", key -> {
            bill(key);
            task(201, key, USER, "SSCApprove", "1-0");
        });
        // A task assigned to user 77 rather than USER is refused because the signer is not the
        // current handler.
        refused("您不是流程的当前处理人，不能进行流程审批。", key -> {
            bill(key);
            task(201, key, 77L, "AuditTask", "1-0");
        });
    }

    @Test
    void batchesThatCannotRunAreRefused() {
        bill("1001");
        bill("1002");
        task(101, "1001", USER, "AuditTask", "1-0");
        // Flags "1-0" and "0-1" on the two tasks cannot be batched together, so the operation
        // refuses the batch.
        task(102, "1002", USER, "AuditTask", "0-1");
        assertTrue(tip(list("1001", "1002")).startsWith("选择的单据中，有部分不满足批量同意/驳回条件"));
        // Once both flags match, a coordination record on task 102 is what blocks the batch.
        sql("update t_wf_task set fbatchop = '1-0'");
        sql("insert into wf_coordinaterecord (taskid) values (102)");
        assertEquals("当前包含“协办”任务，无法批量审批。", tip(list("1001", "1002")));
    }

    @Test
    void severalRefusedBillsOpenTheOperationResult() {
        // With nothing seeded both bills are refused, so the operation result form opens with two
        // messages and no hasMore flag.
        FormShowParameter result = list("1", "2").shownForms.get(0);
        assertEquals("bos_operationresult", result.getFormId());
        assertEquals(2, ((List<?>) result.getCustomParam("errorMsg")).size());
        assertEquals(null, result.getCustomParam("hasMore"));
        // Six refusals set hasMore, and the full text, down to the last bill, is kept in the page
        // cache under operationresult.
        ListView view = list("1", "2", "3", "4", "5", "6");
        assertEquals(Boolean.TRUE, view.shownForms.get(0).getCustomParam("hasMore"));
        assertTrue(view.pageCache.get("operationresult").contains("B-6 : 当前单据没有待审批的流程任务。"));
    }

    @Test
    void theBillPageTakesItsBillKeyAndNumber() {
        // The form metadata names billno as the number field, so a bill page with no selected rows
        // uses its own data entity's id and number.
        sql("insert into bos_formmeta (number, modeltype, billnofield) values ('demo_bill', 'BillFormModel', 'billno')");
        BillView page = new BillView(new FormShowParameter());
        DynamicObject bill = new DynamicObject("demo_bill");
        bill.set("id", 1001L);
        bill.set("billno", "B-1001");
        page.getModel().setDataEntity(bill);
        assertEquals("B-1001 : 当前单据没有待审批的流程任务。", run(page, null).notifications.get(0).text());
        bill("1001");
        task(101, "1001", USER, "AuditTask", "1-0");
        // The same page then opens the task page once a task exists for its key.
        assertEquals(101L, run(page, null).shownForms.get(0).getCustomParam("taskId"));
    }
}
