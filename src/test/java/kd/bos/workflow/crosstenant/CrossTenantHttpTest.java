/*
 * Tests cross-tenant HTTP calls against an OtherTenant fixture that answers each path with a
 * canned body and records every request. A call is expected to fetch a token from
 * /kapi/oauth2/getToken with the tenant's credentials, then post a JSON body with that token to
 * /kapi/v2/wf/<call>. sent reads back the last such request. Each answer decides the result, while
 * empty, malformed or missing answers must turn into the specific exceptions or nulls the tests
 * name. A small AbstractHttpBusinessObjectQuery subclass checks how findBusinessObject treats
 * POST, GET, other request types and contexts.
 */
package kd.bos.workflow.crosstenant;

import static org.junit.jupiter.api.Assertions.*;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.exception.KDException;
import kd.bos.workflow.HostFixture;
import kd.bos.workflow.HostFixture.OtherTenant;
import kd.bos.workflow.bpmn.model.FlowNode;
import kd.bos.workflow.engine.crosstenant.CrossTenantInfo;
import kd.bos.workflow.exception.WFCrossTenantException;
import kd.bos.workflow.exception.WFEngineException;
import kd.bos.workflow.relservice.biz.AbstractHttpBusinessObjectQuery;
import kd.bos.workflow.relservice.biz.context.BusinessObjectQueryContext;

class CrossTenantHttpTest {
    /**
     * The answer of getNextNodeWhenRejectToParent: %s is the class name the node must be built as,
     * users become a user collection, and the key "101" holds that user's locale names.
     */
    private static final String NEXT = "{\"data\":[{\"isRejectToParentProcess\":true,\"parentProcessInstanceId\":9,\"nextNode\":"
            + "{\"id\":\"n1\",\"name\":\"Audit\",\"type\":\"UserTask\",\"className\":\"%s\"},\"users\":[{\"id\":\"101\",\"name\":\"Ann\",\"picturefield\":\"a.png\"}],"
            + "\"101\":{\"en_US\":\"Ann\"}}]}";
    private final CrossTenantStartAndEndProcess process = new CrossTenantStartAndEndProcess();

    private static void answer(OtherTenant t, String call, String json) {
        // Every body posted to the path gets the same fixed answer.
        t.answers.put("/kapi/v2/wf/" + call, b -> json);
    }

    private static JSONObject sent(OtherTenant t, String call) {
        // In each recorded request slot 1 is the token and slot 2 the body; the token must be
        // tok-1, the one the fixture issues.
        List<String[]> r = t.to("/kapi/v2/wf/" + call);
        assertEquals("tok-1", r.get(r.size() - 1)[1]);
        return JSON.parseObject(r.get(r.size() - 1)[2]);
    }

    private static <T extends Throwable> String fails(Class<T> type, Runnable call) {
        return assertThrows(type, call::run).getMessage();
    }

    @Test
    void tryTriggerProcessPostsTheStartWithTheToken() throws Exception {
        HostFixture.reset(1);
        try (OtherTenant t = new OtherTenant()) {
            answer(t, "tryTriggerProcess", "{}");
            process.tryTriggerProcess(t.info(), "bk-1", "submit", "demo_bill", Map.of("amount", 5));
            // The token request carries client, secret, user, account and tenant id from the
            // tenant info.
            JSONObject login = JSON.parseObject(t.to("/kapi/oauth2/getToken").get(0)[2]);
            assertEquals(List.of("client-b", "secret-b", "user-b", "acct-b", "tenant-b"), List.of(login.get("client_id"),
                    login.get("client_secret"), login.get("username"), login.get("accountId"), login.get("tenantid")));
            JSONObject body = sent(t, "tryTriggerProcess");
            assertEquals(List.of("bk-1", "submit", "demo_bill", 5), List.of(body.get("businesskey"), body.get("operation"),
                    body.get("entityNumber"), body.getJSONObject("variables").get("amount")));
        }
    }

    @Test
    void otherCallsPostTheirBodiesAndReadTheirAnswers() throws Exception {
        HostFixture.reset(1);
        try (OtherTenant t = new OtherTenant()) {
            CrossTenantInfo info = t.info();
            // An empty answer is enough for completeCallActivity; only a path with no answer at
            // all fails, with HTTP 404.
            answer(t, "completeCallActivity", "");
            process.completeCallActivity(info, 11L, Map.of("x", "y"));
            JSONObject body = sent(t, "completeCallActivity");
            // fastjson reads the small id 11 back as an Integer, hence 11 and not 11L.
            assertEquals(11, body.get("executionId"));
            assertEquals("y", body.getJSONObject("variablesForParent").get("x"));

            answer(t, "getNextNodeWhenRejectToParent", String.format(NEXT, FlowNode.class.getName()));
            Map<String, Object> next = process.getNextNodeWhenRejectToParent(info, 21L, "reject", Map.of()).get(0);
            // The node is created from the className in the answer; a class that is not a FlowNode
            // is refused further down.
            FlowNode node = (FlowNode) next.get("nextNode");
            assertEquals(List.of("n1", "Audit", "UserTask"), List.of(node.getId(), node.getName(), node.getType()));
            DynamicObject user = ((DynamicObjectCollection) next.get("users")).get(0);
            assertEquals(List.of("bos_user", "101", "Ann", "a.png"), List.of(user.getEntityName(), user.getString("id"),
                    user.getString("name"), user.getString("picturefield")));
            // The locale map under the user id becomes an ILocaleString, while other entries pass
            // through unchanged.
            assertEquals("Ann", ((ILocaleString) next.get("101")).get("en_US"));
            assertEquals(true, next.get("isRejectToParentProcess"));
            assertEquals(9, next.get("parentProcessInstanceId"));
            body = sent(t, "getNextNodeWhenRejectToParent");
            assertEquals(List.of(21, "reject"), List.of(body.get("superExecutionId"), body.get("decisionScene")));

            // The map keyed by Long must reach the body with a string key, which the raw text
            // check proves.
            Map<String, Object> vars = new HashMap<>(Map.of("processInstIdDynNameMap", Map.of(123L, "P")));
            answer(t, "abandonProcess", "{\"data\":true}");
            assertTrue(process.abandonProcess(info, 5L, new LocaleString("why"), "t", vars));
            String raw = t.to("/kapi/v2/wf/abandonProcess").get(0)[2];
            assertTrue(raw.contains("\"processInstIdDynNameMap\":{\"123\":\"P\"}"), raw);
            body = sent(t, "abandonProcess");
            // The cause is sent as a locale object; its text is read back under zh_CN.
            assertEquals(List.of(5, "why", "t"), List.of(body.get("processInstanceId"),
                    body.getJSONObject("cause").get("zh_CN"), body.get("dynType")));
            // The string "true" is not taken as true; only the Boolean gave true above.
            answer(t, "abandonProcess", "{\"data\":\"true\"}");
            assertFalse(process.abandonProcess(info, 5L, null, "t", new HashMap<>()));

            answer(t, "isSubprocessFinished", "{\"data\":true}");
            assertTrue(process.isSubprocessFinished(info, "bk-1", 31L));
            body = sent(t, "isSubprocessFinished");
            assertEquals(List.of("bk-1", 31), List.of(body.get("businessKey"), body.get("executionId")));
            answer(t, "isSubprocessFinished", "{\"data\":\"true\"}");
            assertFalse(process.isSubprocessFinished(info, "bk-1", 31L));

            answer(t, "canWithdrawValidate", "{\"data\":\"busy\"}");
            assertEquals("busy", process.canWithdrawValidate(info, "bk-1", true));
            body = sent(t, "canWithdrawValidate");
            assertEquals(List.of("bk-1", true), List.of(body.get("businessKey"), body.get("isWithdrawProcInAuditing")));
        }
    }

    @Test
    void refusedNodesEmptyAnswersFailuresAndNoToken() throws Exception {
        HostFixture.reset(1);
        try (OtherTenant t = new OtherTenant()) {
            CrossTenantInfo info = t.info();
            // With java.lang.String as the class name the call fails with "not a flow node".
            answer(t, "getNextNodeWhenRejectToParent", String.format(NEXT, "java.lang.String"));
            assertTrue(fails(WFEngineException.class, () -> process.getNextNodeWhenRejectToParent(info, 1L, "r", Map.of()))
                    .contains("not a flow node: java.lang.String"));
            // An empty answer and an answer without data fail with different messages.
            answer(t, "getNextNodeWhenRejectToParent", "");
            assertTrue(fails(WFEngineException.class, () -> process.getNextNodeWhenRejectToParent(info, 1L, "r", Map.of()))
                    .contains("wf.nextNodeWhenRejectToParentGetError"));
            answer(t, "getNextNodeWhenRejectToParent", "{}");
            assertTrue(fails(WFEngineException.class, () -> process.getNextNodeWhenRejectToParent(info, 1L, "r", Map.of()))
                    .contains("empty target data"));
            // Both calls get empty answers and must then fail with the cross-tenant error that
            // wraps the null-return-data key; (?s) lets .* cross line breaks.
            for (String call : List.of("abandonProcess", "isSubprocessFinished")) {
                answer(t, call, "");
            }
            assertTrue(fails(WFCrossTenantException.class, () -> process.abandonProcess(info, 1L, null, "t", new HashMap<>()))
                    .matches("(?s)wf\\.crossTenantError: .*wf\\.returnDataNullError.*"));
            assertTrue(fails(WFCrossTenantException.class, () -> process.isSubprocessFinished(info, "bk", 1L))
                    .matches("(?s)wf\\.crossTenantError: .*wf\\.returnDataNullError.*"));
            answer(t, "canWithdrawValidate", "");
            assertTrue(fails(WFCrossTenantException.class, () -> process.canWithdrawValidate(info, "bk", false))
                    .contains("the data of callback is null"));
            // These paths have no answer in this fixture instance, so the server replies 404 and
            // the calls fail with it.
            assertTrue(fails(WFEngineException.class, () -> process.tryTriggerProcess(info, "bk", "o", "e", Map.of()))
                    .contains("HTTP 404"));
            assertTrue(fails(WFEngineException.class, () -> process.completeCallActivity(info, 1L, Map.of()))
                    .contains("HTTP 404"));

            // A token answer with no token inside fails before any call is posted: the count stays
            // at the one request made earlier in this test.
            t.answers.put("/kapi/oauth2/getToken", b -> "{\"data\":{}}");
            assertTrue(fails(KDException.class, () -> process.isSubprocessFinished(info, "bk", 1L))
                    .contains("no token in the answer"));
            assertEquals(1, t.to("/kapi/v2/wf/isSubprocessFinished").size());
        }
        // A closed tenant cannot hand out a token; the error names its address.
        OtherTenant gone = new OtherTenant();
        gone.close();
        assertTrue(fails(KDException.class, () -> process.tryTriggerProcess(gone.info(), "bk", "o", "e", Map.of()))
                .matches("wf.crossTenantTokenGetError: .*" + gone.url() + ".*"));
    }

    /**
     * A minimal query whose request type is set per test: GET sends no body and an id query
     * parameter, other types send id and entity.
     */
    private static final class BillQuery extends AbstractHttpBusinessObjectQuery {
        private final String type;
        BillQuery(String type) { this.type = type; }
        protected String getRequestType() { return type; }
        protected String getAPIFormat() { return "kapi/v2/demo/bill"; }
        protected Map<String, Object> getParam(String key, String entity, String fields) { return Map.of("id", key); }
        protected Map<String, String> getHeader() { return null; }
        protected Map<String, Object> getBody(String key, String entity, String fields) {
            return "get".equalsIgnoreCase(type) ? Map.of() : Map.of("id", key, "entity", entity);
        }
    }

    private static BusinessObjectQueryContext ct(OtherTenant t) {
        // Source type CT with the tenant info as JSON, the only context that leads to a request
        // below.
        return new BusinessObjectQueryContext("CT", Map.of("crossTenantInfo", t.infoJson()));
    }

    @Test
    void findBusinessObjectPostsAndReadsTheBill() throws Exception {
        HostFixture.reset(1);
        try (OtherTenant t = new OtherTenant()) {
            t.answers.put("/kapi/v2/demo/bill", b -> "{\"errorCode\":\"0\",\"status\":true,\"data\":{\"id\":\"b1\",\"billno\":\"B-1\",\"amount\":5}}");
            // The answer needs errorCode "0" and a true status; the result is a DynamicObject of
            // the requested entity holding every field in data.
            DynamicObject bill = new BillQuery("POST").findBusinessObject("b1", "demo_bill", "", ct(t));
            assertEquals(List.of("demo_bill", "b1", "B-1", 5), List.of(bill.getEntityName(), bill.get("id"), bill.get("billno"), bill.get("amount")));
            String[] request = t.to("/kapi/v2/demo/bill").get(0);
            assertEquals("tok-1", request[1]);
            assertEquals(Map.of("id", "b1", "entity", "demo_bill"), JSON.parseObject(request[2]));
        }
    }

    @Test
    void findBusinessObjectGetsFieldsAndAnswersNullOtherwise() throws Exception {
        HostFixture.reset(1);
        try (OtherTenant t = new OtherTenant()) {
            String[] answer = {"{\"errorCode\":\"0\",\"status\":\"true\",\"data\":{\"id\":\"b1\",\"billno\":\"B-1\",\"amount\":5}}"};
            t.answers.put("/kapi/v2/demo/bill", b -> answer[0]);
            // The field list is trimmed and split, so only billno and amount are set and id stays
            // null, even though the answer contains it.
            DynamicObject bill = new BillQuery("get").findBusinessObject("b1", "demo_bill", " billno, amount ", ct(t));
            assertEquals(List.of("B-1", 5), List.of(bill.get("billno"), bill.get("amount")));
            assertNull(bill.get("id"));
            String[] request = t.to("/kapi/v2/demo/bill").get(0);
            // Slot 3 holds the query string built from getParam.
            assertEquals(List.of("tok-1", "id=b1"), List.of(request[1], request[3]));

            BillQuery post = new BillQuery("POST");
            // A non-zero errorCode, a false status, missing data, an empty answer and text that is
            // not JSON each give null, not an exception.
            for (String failure : new String[]{"{\"errorCode\":\"1\",\"status\":true,\"data\":{}}",
                    "{\"errorCode\":\"0\",\"status\":false,\"data\":{}}", "{\"errorCode\":\"0\"}", "", "not json"}) {
                answer[0] = failure;
                assertNull(post.findBusinessObject("b1", "demo_bill", "", ct(t)), failure);
            }
            // PUT is not a request type the query handles, and an empty entity number also gives
            // null.
            assertNull(new BillQuery("PUT").findBusinessObject("b1", "demo_bill", "", ct(t)));
            assertNull(post.findBusinessObject("b1", "", "", ct(t)));
            // Contexts of another source type, or no context, send nothing; the request count
            // proves it.
            int asked = t.requests.size();
            assertNull(post.findBusinessObject("b1", "demo_bill", "", new BusinessObjectQueryContext("BD", Map.of("crossTenantInfo", t.infoJson()))));
            assertNull(post.findBusinessObject("b1", "demo_bill", "", null));
            assertEquals(asked, t.requests.size());
            // With the answer removed the server replies 404, which also gives null.
            t.answers.remove("/kapi/v2/demo/bill");
            assertNull(post.findBusinessObject("b1", "demo_bill", "", ct(t)));
            // A token answer without a token throws, unlike the failed answers above.
            t.answers.put("/kapi/oauth2/getToken", b -> "{}");
            assertThrows(KDException.class, () -> post.findBusinessObject("b1", "demo_bill", "", ct(t)));
        }
    }
}
