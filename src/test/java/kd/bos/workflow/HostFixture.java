/*
 * Shared test setup. reset wipes a fixed table list and installs a new RequestContext for
 * tenant-a. sql runs one parameterised statement on its own connection, and task writes a task row
 * with its participant row through it. OtherTenant is an in-process HTTP server on loopback that
 * records every request and answers from a per-path handler map, which tests may change. Its
 * info() points CrossTenantUtil at that server. Tests call reset first because rows otherwise
 * persist, and close OtherTenant to free its port.
 */
package kd.bos.workflow;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.workflow.engine.crosstenant.CrossTenantInfo;

/** The host's part in the tests: the signed-in user, the host's rows, and another tenant on loopback. */
public final class HostFixture {

    /**
     * reset deletes from exactly these tables. demo_bill is not listed, so its rows survive a
     * reset.
     */
    private static final String[] TABLES = {"wf_execution", "wf_timerjob", "wf_deadletterjob", "t_wf_task", "t_wf_participant",
            "wf_coordinaterecord", "bos_formmeta", "wf_taskattributerule", "wf_historicalprocesses", "wf_hicomment", "wf_trddatasource"};

    private HostFixture() {
    }

    /** Empties the host's tables and signs the user in. */
    public static void reset(long userId) {
        for (String table : TABLES) {
            sql("delete from " + table);
        }
        // A new context is installed instead of editing the current one, with the given user,
        // tenant-a, acct-a, org 7 and session gsid-1.
        RequestContext context = new RequestContext();
        context.setUserId(String.valueOf(userId));
        context.setTenantId("tenant-a");
        context.setAccountId("acct-a");
        context.setOrgId(7L);
        context.setGlobalSessionId("gsid-1");
        RequestContext.set(context);
    }

    public static void sql(String sql, Object... params) {
        // Try-with-resources opens and closes a connection and statement on each call, so no
        // transaction spans two calls.
        try (Connection connection = DB.getConnection(); PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                // JDBC parameters are 1-based, so params[0] binds to the first placeholder.
                statement.setObject(i + 1, params[i]);
            }
            statement.execute();
        } catch (SQLException e) {
            // The checked SQLException is wrapped, so callers need no throws clause and a failing
            // statement fails the test.
            throw new IllegalStateException(e);
        }
    }

    /** A to-do task of a bill with one participant row. */
    public static void task(long taskId, String businessKey, long userId, String category, String batchOp) {
        // The task is always for demo_bill with processing page wf_approvalpage, the form the
        // close tests expect to be opened for the next task.
        sql("insert into t_wf_task (fid, fbusinesskey, fentitynumber, fbatchop, fcategory, fprocessingpage) values (?, ?, 'demo_bill', ?, ?, 'wf_approvalpage')",
                taskId, businessKey, batchOp, category);
        // The participant row repeats the category and business key, so queries on that table
        // alone see them.
        sql("insert into t_wf_participant (ftaskid, fuserid, fcategory, fbusinesskey) values (?, ?, ?, ?)", taskId, userId, category, businessKey);
    }

    /**
     * Another tenant on a free loopback port: it hands out the token "tok-1" and answers each other
     * path with the handler's text; every request is recorded (path, access_token header, body).
     */
    public static final class OtherTenant implements AutoCloseable {
        /**
         * A copy-on-write list, because the server thread appends while the test thread reads.
         * Each entry holds the path, the access_token header (null when absent), the body and the
         * query via String.valueOf, which gives the text null when there is none.
         */
        public final List<String[]> requests = new CopyOnWriteArrayList<>();
        /**
         * Handlers are keyed by exact request path, and a test can add or replace one while the
         * server runs.
         */
        public final Map<String, Function<String, String>> answers = new ConcurrentHashMap<>();
        private final HttpServer server;

        public OtherTenant() throws IOException {
            // Port 0 lets the system pick a free port, and backlog 0 uses the system default.
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            // The default token answer puts tok-1 under data.access_token, the field the token
            // request reads.
            answers.put("/kapi/oauth2/getToken", body -> "{\"data\":{\"access_token\":\"tok-1\"}}");
            // One context on the root path receives every request, whatever the path.
            server.createContext("/", exchange -> {
                String path = exchange.getRequestURI().getPath();
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                // The request is recorded before any handler runs, so requests to unanswered paths
                // are recorded too.
                requests.add(new String[]{path, exchange.getRequestHeaders().getFirst("access_token"), body,
                        String.valueOf(exchange.getRequestURI().getQuery())});
                Function<String, String> answer = answers.get(path);
                // A path without a handler gets an empty body and, below, status 404.
                byte[] out = (answer == null ? "" : answer.apply(body)).getBytes(StandardCharsets.UTF_8);
                // A length of -1 tells the server there is no body; otherwise the exact byte count
                // is sent.
                exchange.sendResponseHeaders(answer == null ? 404 : 200, out.length == 0 ? -1 : out.length);
                exchange.getResponseBody().write(out);
                exchange.close();
            });
            server.start();
        }

        public String url() {
            return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
        }

        /** The cross-tenant info that points at this tenant. */
        public CrossTenantInfo info() {
            CrossTenantInfo info = new CrossTenantInfo();
            info.setTargetTenantId("tenant-b");
            info.setTargetTenantAccountId("acct-b");
            // The target URL is this server, so a token request goes to url() plus
            // /kapi/oauth2/getToken here.
            info.setTargetTenantUrl(url());
            info.setTargetTenantNoLoginThirdAppId("app-b");
            info.setTargetTenantAppId("client-b");
            info.setTargetTenantAppSecret("secret-b");
            info.setTargetTenantUser("user-b");
            return info;
        }

        public String infoJson() {
            // The info serialized by fastjson, in the JSON form the crossTenantInfo query
            // parameter carries.
            return JSONObject.toJSONString(info());
        }

        /** The recorded requests to the path. */
        public List<String[]> to(String path) {
            return requests.stream().filter(r -> r[0].equals(path)).toList();
        }

        @Override
        public void close() {
            // A delay of 0 stops the server without waiting for open exchanges.
            server.stop(0);
        }
    }
}
