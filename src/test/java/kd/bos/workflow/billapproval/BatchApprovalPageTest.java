/*
 * Tests the batch approval page plugin and the two approval close callbacks against host fixture
 * views that record what they are asked to do. open builds the page parameter through the real
 * service and puts the page under a list parent. It then fires initialize and afterCreateNewData
 * in the order the host would. choose and ok act as the user, and result builds the nested return
 * data of a dispatch. closed creates a callback from its class name and feeds it a close event.
 * Assertions read the fixture's recorded visibility, page cache, dispatched map, shown forms,
 * notifications, reloads and sent actions.
 */
package kd.bos.workflow.billapproval;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.DataEntityProperty;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.mvc.base.BaseView;
import kd.bos.mvc.base.BaseView.Notification;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.list.ListView;
import kd.bos.workflow.HostFixture;
import kd.bos.workflow.billapproval.plugin.BillBatchApprovalPlugin;
import kd.bos.workflow.billapproval.plugin.callback.WfBillApprovalPageCloseCallBack;
import kd.bos.workflow.billapproval.service.WfBillApprovalServiceImpl;

class BatchApprovalPageTest {
    /**
     * Reassigned by every call to open, so a test that opens twice checks only the latest list and
     * page.
     */
    private ListView list;
    private BaseView page;

    /** The batch page as the service builds it, opened from a list, with its first events fired. */
    private BillBatchApprovalPlugin open(String decisionType) {
        // Gives each page a fresh fixture under user 100, so forms and notifications from an
        // earlier open do not show up in list or page.
        HostFixture.reset(100L);
        list = new ListView(new FormShowParameter());
        page = new BaseView(batchPage(decisionType));
        // The parent matters: the tests expect the result tips and the sent actions on this list,
        // not on the page itself.
        page.setParentView(list);
        BillBatchApprovalPlugin plugin = new BillBatchApprovalPlugin();
        plugin.setView(page);
        // initialize runs first because it registers the click listener that ok relies on;
        // afterCreateNewData then presets the decision, the hidden option and the cached task ids.
        plugin.initialize();
        plugin.afterCreateNewData(new EventObject(page));
        return plugin;
    }

    private static FormShowParameter batchPage(String decisionType) {
        // The map is copied into a HashMap, so the service gets a mutable map rather than the
        // immutable Map.of; "11,12" is the task id list later expected in the page cache and in
        // the dispatch.
        return new WfBillApprovalServiceImpl().getWfBillBatchApprovalPageParameter(
                new HashMap<>(Map.of("decisiontype", decisionType, "modeltypeforwf", "list")), "11,12", null);
    }

    private static void choose(BillBatchApprovalPlugin plugin, String decision) {
        // setValue alone raises no event here, so the next line fires propertyChanged by hand, as
        // the host would after the user's change.
        plugin.getModel().setValue("combo_decision", decision);
        plugin.propertyChanged(new PropertyChangedArgs(new DataEntityProperty("combo_decision"), new ChangeData(decision)));
    }

    private static void ok(BillBatchApprovalPlugin plugin) {
        // The event source is a control keyed btnok, the only key the plugin registers for clicks.
        plugin.click(new EventObject(new Control("btnok")));
    }

    /** The dispatch's return data: the error summary nested in data, nested in taskinfo. */
    private static Map<String, Object> result(String opType, int ok, String... fails) {
        // Each layer is serialised to a string, so the plugin must parse three times: taskinfo,
        // then data, then errorList. Example: result("reject", 2, "单据1 驳回失败") gives successCount 2
        // and failedCount 1, which the title later reports as 3 in all.
        JSONObject summary = new JSONObject(Map.of("successCount", ok, "failedCount", fails.length, "opType", opType, "failList", List.of(fails)));
        JSONObject data = new JSONObject(Map.of("errorList", summary.toJSONString()));
        // taskend is the string "true" here; the background case further down passes a Boolean
        // with no taskinfo.
        return Map.of("taskend", "true", "taskinfo", new JSONObject(Map.of("data", data.toJSONString())).toJSONString());
    }

    private static void closed(CloseCallBack callBack, IFormView view, Object data) throws Exception {
        ((ICloseCallBack) Class.forName(callBack.getClassName()).getDeclaredConstructor().newInstance())
                .closedCallBack(new ClosedCallBackEvent(view, callBack.getActionId(), data));
    }

    @Test
    void allRejectPageDispatchesAndShowsTheResultOnTheParent() {
        BillBatchApprovalPlugin plugin = open("allreject");
        assertEquals(List.of("btnok"), plugin.clickListeners);
        // For allreject only the approve option is hidden, and the decision starts as reject.
        assertEquals(Map.of("approve", false), page.visibility);
        assertEquals("reject", plugin.getModel().getValue("combo_decision"));
        assertEquals("11,12", page.pageCache.get("taskIds"));
        ok(plugin);
        assertEquals("11,12", plugin.dispatched.get("taskids"));
        assertEquals("reject", plugin.dispatched.get("batchoptype"));

        // Only the action id dispatchBatchTask is handled; the next test shows that another id
        // leaves list and page untouched.
        plugin.closedCallBack(new ClosedCallBackEvent(page, "dispatchBatchTask", result("reject", 2, "单据1 驳回失败")));
        FormShowParameter tips = list.shownForms.get(0);
        assertEquals("wf_standardtips", tips.getFormId());
        // The total is success plus failed: 2 + 1 = 3.
        assertEquals("共3条数据，批量驳回成功2条，失败1条", tips.getCustomParam("title"));
        // Each failure text becomes one paragraph in the tip body.
        assertTrue(((String) tips.getCustomParam("body")).contains("<p>单据1 驳回失败</p>"));
        // After showing the result the page sends its actions to the parent list and closes.
        assertEquals(List.of(list), page.sentActions);
        assertTrue(page.closed);
    }

    @Test
    void allApprovalAndMixedTypesPresetApprove() {
        open("allapproval");
        // allapproval hides reject and presets approve; the mixed type hides nothing.
        assertEquals(Map.of("reject", false), page.visibility);
        assertEquals("approve", page.getModel().getValue("combo_decision"));
        assertEquals("approve", page.getFormShowParameter().getCustomParam("batchoptype"));
        assertEquals("11,12", page.getFormShowParameter().getCustomParam("taskids"));

        // Opening again replaces list and page, so the assertions below describe only the
        // mixed-type page.
        open("allapprovalandreject");
        assertTrue(page.visibility.isEmpty());
        assertEquals("approve", page.getFormShowParameter().getCustomParam("batchoptype"));
        // The mixed page fills in the default opinion that goes with approve.
        assertEquals("同意", page.getModel().getValue("msg_approval"));
    }

    @Test
    void changedChoiceSetsTheOpinionAndOkHandsItOn() {
        BillBatchApprovalPlugin plugin = open("allapprovalandreject");
        // Changing the decision to reject replaces the opinion with the default for reject.
        choose(plugin, "reject");
        assertEquals("驳回", plugin.getModel().getValue("msg_approval"));
        ok(plugin);
        assertEquals("reject", plugin.dispatched.get("batchoptype"));
        assertEquals("驳回", plugin.dispatched.get("opinion"));

        choose(plugin, "approve");
        // An opinion typed by the user is carried unchanged; the dispatched map holds exactly the
        // three keys taskids, batchoptype and opinion.
        plugin.getModel().setValue("msg_approval", "可以");
        plugin.propertyChanged(new PropertyChangedArgs(new DataEntityProperty("msg_approval"), new ChangeData("可以")));
        ok(plugin);
        assertEquals(Map.of("taskids", "11,12", "batchoptype", "approve", "opinion", "可以"), plugin.dispatched);

        // Clearing the opinion leaves it null; the plugin does not put the default back.
        plugin.getModel().setValue("msg_approval", null);
        plugin.propertyChanged(new PropertyChangedArgs(new DataEntityProperty("msg_approval"), new ChangeData(null)));
        assertNull(plugin.getModel().getValue("msg_approval"));
    }

    @Test
    void dispatchEndedWithoutFailuresOrStillInTheBackground() {
        BillBatchApprovalPlugin plugin = open("allapproval");
        // An unrelated action id shows nothing and keeps the page open.
        plugin.closedCallBack(new ClosedCallBackEvent(page, "other", result("approve", 2)));
        assertTrue(list.shownForms.isEmpty() && !page.closed);
        plugin.closedCallBack(new ClosedCallBackEvent(page, "dispatchBatchTask", result("approve", 2)));
        // With no failures the count reads 2 + 0 = 2, and the body holds no paragraphs.
        assertEquals("共2条数据，批量同意成功2条，失败0条", list.shownForms.get(0).getCustomParam("title"));
        assertTrue(!((String) list.shownForms.get(0).getCustomParam("body")).contains("<p>"));

        plugin = open("allapproval");
        // Data without taskinfo counts as work moved to the background: a three-second success
        // notice on the list, no tips form, but the page still sends its actions and closes.
        plugin.closedCallBack(new ClosedCallBackEvent(page, "dispatchBatchTask", Map.of("taskend", true)));
        assertEquals(List.of(new Notification("success", "已转为后台处理，请稍后查看运行结果。", 3000)), list.notifications);
        assertTrue(list.shownForms.isEmpty());
        assertEquals(List.of(list), page.sentActions);
        assertTrue(page.closed);
    }

    @Test
    void batchCallbackShowsDistinctFailuresOrRefreshesTheList() throws Exception {
        HostFixture.reset(100L);
        // The batch page parameter carries its own close callback, which is tested here on its
        // own.
        CloseCallBack callBack = batchPage("allapproval").getCloseCallBack();
        ListView view = new ListView(new FormShowParameter());
        // failList holds a duplicate. The tip lists each distinct text once, joined by a tab and a
        // newline. Their order is not fixed, so they are sorted before comparing, and nothing is
        // refreshed on failure.
        closed(callBack, view, "{\"success\":false,\"failList\":[\"任务已处理\",\"任务已处理\",\"无权处理\"]}");
        Notification tip = view.notifications.get(0);
        assertEquals("tip", tip.kind());
        assertEquals(3000, tip.duration());
        assertEquals(List.of("任务已处理", "无权处理"), List.of(tip.text().split("\t\n")).stream().sorted().toList());
        assertEquals(0, view.refreshed);

        // On success a notice with duration 0 is added after the earlier tip, and the list is
        // refreshed exactly once.
        closed(callBack, view, "{\"success\":true}");
        assertEquals(new Notification("success", "操作成功。", 0), view.notifications.get(1));
        assertEquals(1, view.refreshed);
    }

    @Test
    void singleCallbackReloadsTheBillAndBatchWithoutFailList() throws Exception {
        HostFixture.reset(100L);
        // Built directly from the class name and its action id constant, unlike the batch one,
        // which comes from the page parameter.
        CloseCallBack single = new CloseCallBack(WfBillApprovalPageCloseCallBack.class.getName(), WfBillApprovalPageCloseCallBack.WFABILLAPPROVALPAGE);
        BillView bill = new BillView(new FormShowParameter());
        bill.getModel().setDataEntity(new DynamicObject("demo_bill", Map.of("id", 5L)));
        // On a bill view the single callback reloads the bill by the id of its data entity (5); on
        // a list it refreshes instead.
        closed(single, bill, null);
        assertEquals(List.of(5L), bill.loaded);
        ListView view = new ListView(new FormShowParameter());
        closed(single, view, null);
        assertEquals(1, view.refreshed);

        CloseCallBack batch = batchPage("allapproval").getCloseCallBack();
        // The batch callback on a bill view with success false and no failList shows the generic
        // failure tip.
        closed(batch, bill, "{\"success\":false}");
        assertEquals(List.of(new Notification("tip", "操作失败。", 3000)), bill.notifications);
        // Null return data adds no notification.
        closed(batch, bill, null);
        assertEquals(1, bill.notifications.size());
        // Success reloads the bill a second time, so id 5 appears twice.
        closed(batch, bill, "{\"success\":true}");
        assertEquals(List.of(5L, 5L), bill.loaded);
    }
}
