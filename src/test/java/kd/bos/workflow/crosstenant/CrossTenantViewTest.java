/*
 * Tests cross-tenant approval records, flow charts and bill pages as seen from both tenants.
 * Tables are seeded with SQL: comments, historical processes, and a trd data source row linking
 * subprocess S to call execution C of parent P with the stored tenant info. on switches the
 * feature on with a list of allowed tenants, and the properties are cleared after each test.
 * Plugins run through run, which sets the view and fires afterCreateNewData. Addresses built for
 * the other tenant are decoded with query and handed to the target-side plugins, and f renders
 * values as a list string for compact checks.
 */
package kd.bos.workflow.crosstenant;

import static kd.bos.workflow.HostFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import com.alibaba.fastjson.JSON;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;

import kd.bos.bill.BillShowParameter;
import kd.bos.form.*;
import kd.bos.form.control.IFrame;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.base.BaseView;
import kd.bos.workflow.api.ApiTrdResourceController;
import kd.bos.workflow.cache.WfFeaturesCacheHelper;
import kd.bos.workflow.crosstenant.plugin.WorflowShowCorssTenantBillPlugin;
import kd.bos.workflow.engine.WfCommandUtil;
import kd.bos.workflow.engine.crosstenant.CrossTenantInformationHelper;
import kd.bos.workflow.engine.impl.persistence.entity.history.*;
import kd.bos.workflow.engine.impl.persistence.entity.task.component.ApprovalRecordItem;
import kd.bos.workflow.engine.impl.util.TrdDataSourceProcessUtil;
import kd.bos.workflow.plugin.*;
import kd.bos.workflow.relservice.biz.context.BusinessObjectQueryContext;
import org.junit.jupiter.api.*;

/**
 * Approval records over OpenAPI, and the other tenant's flow chart, records and bill page; ids past
 * the int range, which fastjson reads back as Long.
 */
class CrossTenantViewTest {
    static final long P = 1_000_000_000_001L, S = P + 1, C = P + 2;
    /**
     * A is the tenant info stored for S; REC is the path the other tenant answers for records.
     */
    static final String A = "{\"targetTenantId\":\"tenant-a\"}", REC = "/kapi/v2/wf/getTrdApprovalRecords";
    static final Map<String, Object> CHILD = Map.of("operationTag", "showChildProcessInfo", "callExecutionId", C, "sourceType", "CT");

    @AfterEach
    void clear() {
        // Clearing both properties keeps one test's policy from reaching the next.
        System.clearProperty("wf.calculateCrossTenant");
        System.clearProperty("wf.crosstenant.allowedTenants");
    }

    static void on(String tenants) {
        System.setProperty("wf.calculateCrossTenant", "true");
        System.setProperty("wf.crosstenant.allowedTenants", tenants);
    }

    static CrossTenantViewFlowChartHandlerImpl h() {
        // The handler for source type CT is cast to the implementation so its record builders can
        // be called directly.
        return (CrossTenantViewFlowChartHandlerImpl) CrossTenantInformationHelper.getCrossTenantViewFlowChartHandler(null, "CT");
    }

    /** S, started from call execution C of parent P in the tenant of info. */
    static HistoricTrdDataSourceRecordEntity sub(String info) {
        sql("insert into wf_trddatasource (processinstanceid, superprocinstid, callexecutionid, type, sourcetype,"
                + " sourcedetailsjson) values (?, ?, ?, 'sub', 'CT', ?)", S, P, C, JSON.toJSONString(Map.of("crossTenantInfo", info)));
        return TrdDataSourceProcessUtil.getTrdDataSourceProcessInfoByCallExecutionId(C, "sub");
    }

    static void comment(long proc, String bk, String type, String msg) {
        sql("insert into wf_hicomment (procinstid, businesskey, type, message) values (?, ?, ?, ?)", proc, bk, type, msg);
    }

    static Map<String, Object> api(Map<String, Object> cus) {
        // Both maps are copied, because the controller may write into them (the print test shows a
        // flag added) and CHILD is immutable.
        return new ApiTrdResourceController().getTrdApprovalRecords(new HashMap<>(), new HashMap<>(cus)).getData();
    }

    static List<?> items(Map<String, Object> data) {
        return (List<?>) data.get("approvalRecordItems");
    }

    static BaseView view(Map<String, Object> params) {
        FormShowParameter p = new FormShowParameter();
        p.setCustomParams(new HashMap<>(params));
        return new BaseView(p);
    }

    static BaseView run(AbstractFormPlugin plugin, BaseView v) {
        plugin.setView(v);
        plugin.afterCreateNewData(new EventObject(v));
        return v;
    }

    /** The custom parameters the target's page gets from the address. */
    static Map<String, Object> query(String url) {
        Map<String, Object> q = new HashMap<>();
        // Takes everything after '?', splits each pair at its first '=', and URL-decodes the value
        // as UTF-8; every pair must contain '='.
        for (String kv : url.substring(url.indexOf('?') + 1).split("&")) {
            String[] p = kv.split("=", 2);
            q.put(p[0], URLDecoder.decode(p[1], StandardCharsets.UTF_8));
        }
        return q;
    }

    @Test
    void approvalRecordsServedToAnotherTenant() {
        reset(1);
        comment(S, "bk", "audit", "m1");
        comment(S, "bk", "audit", "m2");
        // S has parent P, and P has parent 0, which the API reports as a null parent.
        sql("insert into wf_historicalprocesses (id, superprocessinstanceid) values (?, ?), (?, 0)", S, P, P);
        // With the feature off only an empty item list comes back, with no parent id.
        assertEquals(Map.of("approvalRecordItems", List.of()), api(Map.of("procInstId", S)));
        on("");
        var d = api(Map.of("procInstId", S));
        assertEquals("m2", ((ApprovalRecordItem) items(d).get(1)).getMessage());
        // The parent id comes back as a string, here "1000000000001".
        assertEquals(String.valueOf(P), d.get("superProcInstId"));
        assertNull(WfFeaturesCacheHelper.getCrossTenantViewFlowOriginalTenant(S));
        d = api(Map.of("procInstId", P));
        assertTrue(d.containsKey("superProcInstId") && d.get("superProcInstId") == null);
        sub(A);
        // Child records found through C when tenant-a is not allowed: both items, but no parent
        // keys at all.
        d = api(CHILD);
        assertEquals(2, items(d).size());
        assertEquals(Set.of("approvalRecordItems"), d.keySet());
        on("tenant-a");
        d = api(CHILD);
        assertEquals(String.valueOf(P), d.get("superProcInstId"));
        // Once tenant-a is allowed, the parent info names the stored tenant and source type CT.
        assertEquals(Map.of("targetTenant", A, "sourceType", "CT"), JSON.parseObject((String) d.get("parentCrossTenantInfo")));
        // An unknown call execution id gives an empty item list.
        assertEquals(List.of(), items(api(Map.of("operationTag", "showChildProcessInfo", "callExecutionId", 5L))));
    }

    @Test
    void printRecordsWithTheFlag() {
        reset(1);
        comment(S, "bk1", "audit", "m1");
        comment(S, "bk1", "other", "m2");
        comment(S, "bk2", "audit", "m3");
        Map<String, Object> params = new HashMap<>();
        var r = new ApiTrdResourceController().getTrdApprovalRecordsByPrints(params, "bk1", "audit");
        // Only comments with business key bk1 and type audit are returned, here m1.
        assertEquals(List.of("m1"), r.getData().stream().map(c -> c.get("message")).toList());
        // The given params map is marked to skip cross-tenant comments.
        assertEquals(true, params.get("SKIP_CROSS_TENANT_COMMENT"));
    }

    @Test
    void subprocessRecordsFromTheOtherTenant() throws Exception {
        reset(1);
        on("tenant-a");
        sub(A);
        comment(S, "bk", "audit", "m1");
        sql("insert into wf_historicalprocesses (id) values (?)", S);
        try (OtherTenant o = new OtherTenant()) {
            // The fixture answers by running the controller on the posted params and cusParams, so
            // the whole round trip runs in this process.
            o.answers.put(REC, b -> JSON.toJSONString(new ApiTrdResourceController().getTrdApprovalRecords(
                    JSON.parseObject(b).getJSONObject("params"), JSON.parseObject(b).getJSONObject("cusParams"))));
            BaseView v = view(Map.of());
            Map<String, Object> params = new HashMap<>();
            h().openCrossTenantApprovalRecord(v, params, new HashMap<>(Map.of("operationTag", "showChildProcessInfo", "sourceType", "CT")),
                    Map.of("targetTenant", o.infoJson(), "callExecutionId", C), null);
            String[] req = o.to(REC).get(0);
            var cus = JSON.parseObject(req[2]).getJSONObject("cusParams");
            // The request carries the token, call execution C and the original tenant tenant-a.
            assertEquals(f("tok-1", C, "tenant-a"), f(req[1], cus.get("callExecutionId"), cus.getJSONObject("originalTenant").get("tenantId")));
            // The very params map passed in is filled with items and the parent id and sent as the
            // SHOW_APPROVALRECORD client action.
            assertSame(params, v.clientActions.get("SHOW_APPROVALRECORD"));
            assertEquals(f("m1", P, null), f(((Map<?, ?>) items(params).get(0)).get("message"), params.get("superProcInstId"),
                    params.get("parentCrossTenantInfo")));
            // The page cache keeps the parent info and the current tenant with its source type for
            // later actions.
            assertTrue(v.pageCache.get("parentCrossTenantInfo").contains("tenant-a"));
            assertEquals(f(o.infoJson(), "CT"), f(v.pageCache.get("currentTenant"), v.pageCache.get("currentTenantSourceType")));
        }
    }

    @Test
    void recordBuildersFollowPolicyAndSubprocessState() {
        reset(1);
        // Execution 1 is the one the state check below reports as suspended, and execution 2 the
        // one still in progress.
        sql("insert into wf_execution (id, suspensionstate) values (1, '2'), (2, '1')");
        var rec = sub(A);
        var h = h();
        BaseView v = view(Map.of());
        ApprovalRecordItem item = new ApprovalRecordItem();
        // With the feature off, every builder gives false or null.
        assertEquals("[false, null, null, null]", f(h.putHistoricSubCrossTenantInfo(item, rec), h.getCrossTenantSuperProcInstIdForView(v, rec),
                h.getCrossTenantApprovalHistoryRecord("n", act(1, null), rec), h.getCurrentCrossApprovalRecord(act(1, null), item, rec)));
        on("tenant-a");
        // Once tenant-a is allowed, the item gets sub-tenant info that includes call execution C.
        assertEquals(f(P, true, C), f(h.getCrossTenantSuperProcInstIdForView(v, rec), h.putHistoricSubCrossTenantInfo(item, rec),
                JSON.parseObject(item.getSubCrossTenantInfo()).get("callExecutionId")));
        // The state checks run inside a command context from the command executor.
        WfCommandUtil.getCommandExecutor().execute(ctx -> {
            assertEquals("[1, 已挂起, 已挂起, null, 9]", state(rec, 1, null));
            assertEquals("[2, 处理中, 处理中, wait, 9]", state(rec, 2, null));
            // An ended activity reads as ended in history and approved in the current record, with
            // no decision type.
            assertEquals("[3, 已结束, 已审批, null, 9]", state(rec, 3, new Date()));
            return null;
        });
    }

    static HistoricActivityInstanceEntity act(long exec, Date end) {
        return new HistoricActivityInstanceEntity(9L, "call1", exec, new Date(), end);
    }

    /**
     * Builds the history record and the current record for one activity and lists their results,
     * decision type and group.
     */
    static String state(HistoricTrdDataSourceRecordEntity rec, long exec, Date end) {
        var r = h().getCrossTenantApprovalHistoryRecord("n", act(exec, end), rec);
        var i = h().getCurrentCrossApprovalRecord(act(exec, end), new ApprovalRecordItem(), rec);
        return f(r.getSubCrossTenantInfo(), r.getResult(), i.getResult(), i.getDecisionType(), i.getGroup());
    }

    @Test
    void flowChartOpenersFrameAndBlankFlow() throws Exception {
        reset(1);
        try (OtherTenant o = new OtherTenant()) {
            var rec = sub(o.infoJson());
            BaseView v = view(Map.of());
            // The sub chart is opened by call execution C and the parent chart by procInstId P;
            // the target then resolves S and P.
            h().openCrossTenantSubViewFlowChart(v, rec);
            h().openCrossTenantParentViewFlowChart(v, rec);
            assertEquals(S, chart(o, v.shownForms.get(0), "&callExecutionId=" + C));
            assertEquals(P, chart(o, v.shownForms.get(1), "&procInstId=" + P));
        }
        // No parameters, unknown call execution 5 and process 0 each give their own message.
        assertEquals("[传入参数为空, 请检查参数。, 第三方资源记录表未找到流程实例，callExecutionId=5。, 未找到流程实例。]",
                f(blank(Map.of()), blank(Map.of("callExecutionId", "5")), blank(Map.of("procInstId", "0"))));
    }

    /** Checks the frame's address; the process whose flow chart the target's blank-flow page opens. */
    static Object chart(OtherTenant o, FormShowParameter p, String tag) {
        assertEquals("[wf_crosstenantview, MainNewTabPage]", f(p.getFormId(), p.getOpenStyle().getShowType()));
        BaseView v = new BaseView(p);
        IFrame frame = new IFrame("remote_view");
        v.addControl(frame);
        // The plugin sets the frame address to the other tenant's blank-flow page with account,
        // app and session, then the tag.
        run(new CrossTenantViewPlugin(), v);
        String src = frame.getSrc();
        assertTrue(src.startsWith(o.url() + "?formId=wf_crosstenantblankflow&accountId=acct-b&appId=app-b&sessionId=gsid-1" + tag), src);
        // The decoded query is fed to the target's blank-flow page, which opens the flow chart in
        // an iframe with tenant-a as original tenant.
        FormShowParameter flow = run(new CrossTenantBlankFlowPlugin(), view(query(src))).shownForms.get(0);
        Map<String, String> style = flow.getOpenStyle().getCustParam();
        assertEquals("[wf_viewflowchart, 1, tenant-a]", f(flow.getFormId(), style.get("isIframe"),
                JSON.parseObject(style.get("originalTenant")).get("tenantId")));
        return flow.getCustomParam("procInstId");
    }

    static String blank(Map<String, Object> params) {
        return run(new CrossTenantBlankFlowPlugin(), view(params)).notifications.get(0).text();
    }

    @Test
    void billOfAnotherTenant() throws Exception {
        reset(1);
        // demo_bill is a bill model in app fi, demo_base a base model in app bos; the show
        // parameter type and app ids follow from these rows.
        sql("insert into bos_formmeta (number, modeltype, appid) values ('demo_bill', 'BillFormModel', 'fi'),"
                + " ('demo_base', 'BaseFormModel', 'bos')");
        DefaultCrossTenantTrdBillPageShow show = new DefaultCrossTenantTrdBillPageShow();
        try (OtherTenant o = new OtherTenant()) {
            var ct = new BusinessObjectQueryContext("CT", Map.of("crossTenantInfo", o.infoJson(), "formkey", "demo_form"));
            String url = show.buildTrdBillShowPageURL("100", "demo_bill", ct);
            assertEquals(o.url() + "?formId=wf_showcorsstenantbill&accountId=acct-b&entityNumber=demo_bill&businessKey=100"
                    + "&formkey=demo_form&appId=app-b&sessionId=gsid-1", url);
            // Building the address fetched a token with the tenant's client secret.
            assertEquals("secret-b", JSON.parseObject(o.to("/kapi/oauth2/getToken").get(0)[2]).getString("client_secret"));
            // A blank key, a null entity or a non-CT context each give an empty string and send
            // nothing, so the request count stays at 1.
            assertEquals("", show.buildTrdBillShowPageURL(" ", "demo_bill", ct) + show.buildTrdBillShowPageURL("100", null, ct)
                    + show.buildTrdBillShowPageURL("100", "demo_bill", new BusinessObjectQueryContext("WF", null)));
            assertEquals(1, o.requests.size());
            BillShowParameter p = bill(query(url));
            // The bill opens read-only in the billspanel container without rights, with
            // checkRightAppId taken from the form's app.
            assertEquals("[BillShowParameter, demo_form, 100, VIEW, VIEW, billspanel, InContainer, false, fi]",
                    f(p.getClass().getSimpleName(), p.getFormId(), p.getPkId(), p.getStatus(), p.getBillStatus(), p.getOpenStyle().getTargetKey(),
                            p.getOpenStyle().getShowType(), p.isHasRight(), p.getCustomParam("checkRightAppId")));
        }
        BillShowParameter b = bill(Map.of("entityNumber", "demo_base", "businessKey", "7"));
        // A base model opens with BaseShowParameter, its app as ServiceAppId and no
        // checkRightAppId.
        assertEquals("[BaseShowParameter, demo_base, bos, null]",
                f(b.getClass().getSimpleName(), b.getFormId(), b.getCustomParam("ServiceAppId"), b.getCustomParam("checkRightAppId")));
    }

    static String f(Object... values) {
        return Arrays.asList(values).toString();
    }

    static BillShowParameter bill(Map<String, Object> params) {
        BaseView v = run(new WorflowShowCorssTenantBillPlugin(), view(params));
        // The plugin first sends its actions back to its own view.
        assertSame(v, v.sentActions.get(0));
        return (BillShowParameter) v.shownForms.get(0);
    }
}
