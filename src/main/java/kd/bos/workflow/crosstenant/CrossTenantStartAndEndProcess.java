/*
 * Carries call-activity (subprocess) steps across tenants by posting JSON to another tenant's
 * workflow API: starting a process, completing the parent's call activity, finding the next node
 * when rejecting to the parent, abandoning a process, checking whether a subprocess has finished,
 * and validating a withdrawal. Each call first gets the target tenant's token and base URL through
 * CrossTenantUtil, builds JSON headers with that token, then posts to a fixed "/kapi/v2/wf/..."
 * path on that URL. Most methods rethrow a WFCrossTenantException as a new one with the generic
 * cross-tenant error code, and any other failure as WFEngineException.
 * getNextNodeWhenRejectToParent turns every failure into WFEngineException, and
 * canWithdrawValidate turns every failure into WFCrossTenantException. Replies are read from their
 * "data" field; the reject-to-parent reply is rebuilt into FlowNode and bos_user objects before it
 * is returned.
 */
package kd.bos.workflow.crosstenant;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.HttpClientUtils;
import kd.bos.workflow.bpmn.model.FlowNode;
import kd.bos.workflow.engine.WfMultiLangUtils;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.crosstenant.CrossTenantInfo;
import kd.bos.workflow.engine.crosstenant.CrossTenantProcessHandler;
import kd.bos.workflow.engine.impl.util.ReflectUtil;
import kd.bos.workflow.exception.WFCrossTenantException;
import kd.bos.workflow.exception.WFEngineException;
import kd.bos.workflow.exception.WFErrorCode;

/**
 * 子流程（call activity）跨租户处理过程
 */
public class CrossTenantStartAndEndProcess implements CrossTenantProcessHandler {
    /**
     * Named after the runtime class, so a subclass logs under its own name.
     */
    protected Log logger = LogFactory.getLog(getClass().getName());

    @Override
    public void tryTriggerProcess(CrossTenantInfo crossTenantInfo, String businesskey, String operation, String entityNumber,
                                  Map<String, Object> variables) {
        // Token and base URL come back together in one map, under "token" and "targetTenantUrl".
        Map<String, String> targetTenantTokenAndUrlInfo = CrossTenantUtil.getCrossTenantTorken(crossTenantInfo);
        //获取请求头
        Map<String, String> header = CrossTenantUtil.getHeaderMap("application/json;charset=UTF-8",
                "application/json;charset=UTF-8",
                targetTenantTokenAndUrlInfo.get("token"));
        // The reply is not read, so success here means only that the post did not throw.
        String postBody = getPostBodyForStart(businesskey, operation, entityNumber, variables);
        try {
            HttpClientUtils.postjson(CrossTenantUtil.getUrlCarryApi(targetTenantTokenAndUrlInfo.get("targetTenantUrl"), "/kapi/v2/wf/tryTriggerProcess"), header, postBody, 120000, 200000);
        } catch (WFCrossTenantException crossTenantException) {
            // The cross-tenant failure is rethrown as a new WFCrossTenantException with the
            // generic cross-tenant code, carrying the old stack trace as text.
            logger.error(String.format("tryTriggerProcess error:%s", WfUtils.getExceptionStacktrace(crossTenantException)));
            throw new WFCrossTenantException(WFErrorCode.crossTenantError(), WfUtils.getExceptionStacktrace(crossTenantException));
        } catch (Exception e) {
            // Any other failure becomes a WFEngineException that carries the stack trace text.
            logger.error(String.format("Subprocess addressing error:%s", WfUtils.getExceptionStacktrace(e)));
            throw new WFEngineException(WfUtils.getExceptionStacktrace(e));
        }
    }

    /**
     * Posts the parent execution id and the variables meant for the parent to the target tenant's
     * completeCallActivity API; nothing from the reply is read.
     */
    @Override
    public void completeCallActivity(CrossTenantInfo crossTenantInfo, Long parentId, Map<String, Object> variablesForParent) {
        Map<String, String> targetTenantTokenAndUrlInfo = CrossTenantUtil.getCrossTenantTorken(crossTenantInfo);
        String targetUrl = targetTenantTokenAndUrlInfo.get("targetTenantUrl");
        //获取请求头
        Map<String, String> header = CrossTenantUtil.getHeaderMap("application/json;charset=UTF-8",
                "application/json;charset=UTF-8",
                targetTenantTokenAndUrlInfo.get("token"));
        JSONObject postBodyJO = new JSONObject();
        // The parent execution id travels under the key "executionId", not "parentId".
        postBodyJO.put("executionId", parentId);
        postBodyJO.put("variablesForParent", variablesForParent);
        try {
            HttpClientUtils.postjson(CrossTenantUtil.getUrlCarryApi(targetUrl, "/kapi/v2/wf/completeCallActivity"), header, postBodyJO.toJSONString(), 120000, 200000);
        } catch (WFCrossTenantException crossTenantException) {
            logger.error(String.format("completeCallActivity error:%s", WfUtils.getExceptionStacktrace(crossTenantException)));
            throw new WFCrossTenantException(WFErrorCode.crossTenantError(), WfUtils.getExceptionStacktrace(crossTenantException));
        } catch (Exception e) {
            logger.error(String.format("Subprocess over error:%s", WfUtils.getExceptionStacktrace(e)));
            throw new WFEngineException(WfUtils.getExceptionStacktrace(e));
        }
    }

    /**
     * Serializes the four start arguments as top-level fields of one JSON object for
     * tryTriggerProcess.
     */
    private String getPostBodyForStart(String businesskey, String operation, String entityNumber,
                                       Map<String, Object> variables) {
        JSONObject body = new JSONObject();
        body.put("businesskey", businesskey);
        body.put("operation", operation);
        body.put("entityNumber", entityNumber);
        body.put("variables", variables);
        return body.toJSONString();
    }

    /**
     * Returns one map per entry of the remote reply, as rebuilt by convertDataToUsableObject, so
     * the result holds live node and user objects rather than JSON.
     */
    @Override
    public List<Map<String, Object>> getNextNodeWhenRejectToParent(CrossTenantInfo crossTenantInfo, Long superExecutionId, String decisionScene, Map<String, Object> variables) {
        Map<String, String> targetTenantTokenAndUrlInfo = CrossTenantUtil.getCrossTenantTorken(crossTenantInfo);
        String targetUrl = targetTenantTokenAndUrlInfo.get("targetTenantUrl");
        //获取请求头
        Map<String, String> header = CrossTenantUtil.getHeaderMap("application/json;charset=UTF-8",
                "application/json;charset=UTF-8",
                targetTenantTokenAndUrlInfo.get("token"));
        JSONObject postBodyJO = new JSONObject();
        postBodyJO.put("superExecutionId", superExecutionId);
        postBodyJO.put("decisionScene", decisionScene);
        postBodyJO.put("variables", variables);
        try {
            String resultStr = HttpClientUtils.postjson(CrossTenantUtil.getUrlCarryApi(targetUrl, "/kapi/v2/wf/getNextNodeWhenRejectToParent"),
                    header, postBodyJO.toJSONString(), 120000, 200000);
            // An empty reply and a reply without "data" both raise KDException here, but the catch
            // below wraps them, like every other failure in this block, into WFEngineException.
            if(WfUtils.isEmpty(resultStr)){
                throw new KDException(WFErrorCode.nextNodeWhenRejectToParentGetError(),
                        new Object[]{"Call getNextNodeWhenRejectToParent this Api returns empty , please check getNextNodeWhenRejectToParent"});
            }
            if(JSONObject.parseObject(resultStr).get("data") ==null){
                throw new KDException(WFErrorCode.nextNodeWhenRejectToParentGetError(),
                        new Object[]{"Call getNextNodeWhenRejectToParent this Api returns empty target data, please check getNextNodeWhenRejectToParent"});
            }
            // The "data" array is read back as plain maps, so nested values stay maps and lists
            // until they are converted below.
            List<Map<String, Object>> resultNotReady = SerializationUtils.fromJsonStringToList(JSONObject.parseObject(resultStr).get("data").toString(), Map.class);
            return convertDataToUsableObject(resultNotReady);
        } catch (Exception e) {
            logger.error(String.format("getNextNodeWhenRejectToParent error:%s", WfUtils.getExceptionStacktrace(e)));
            throw new WFEngineException(WfUtils.getExceptionStacktrace(e));
        }
    }

    /**
     * Rebuilds each remote entry with live objects: "nextNode" becomes a FlowNode instance and
     * "users" a collection of bos_user objects. A user's multi-language name, sent under the user's
     * id, is carried over as an ILocaleString. Other remote fields are dropped.
     */
    private List<Map<String, Object>> convertDataToUsableObject(List<Map<String, Object>> resultsNotReady) {
        List<Map<String, Object>> results = new ArrayList<>(10);
        // Each reply entry yields exactly one output map, and the reply's order is kept.
        for (Map<String, Object> resultNotReady : resultsNotReady) {
            Map<String, Object> result = new HashMap<>();
            result.put("isRejectToParentProcess", resultNotReady.get("isRejectToParentProcess"));
            result.put("parentProcessInstanceId", resultNotReady.get("parentProcessInstanceId"));
            // These casts expect nextNode to be a JSON object and users an array of objects; a
            // missing nextNode or users value ends in an exception, which
            // getNextNodeWhenRejectToParent turns into WFEngineException.
            Map<String, String> nextNode = (Map<String, String>) resultNotReady.get("nextNode");
            List<Map<String, String>> users = (List<Map<String, String>>) resultNotReady.get("users");
            result.put("nextNode", convertNextNodeUsable(nextNode));
            result.put("users", convertusersUsable(users, resultNotReady, result));
            results.add(result);
        }
        return results;
    }

    /**
     * Returns the bos_user objects in the order of users, each with only id, name and picturefield
     * set; as a side effect it writes each user's multi-language name into result.
     */
    private Object convertusersUsable(List<Map<String, String>> users, Map<String, Object> resultNotReady,
            Map<String, Object> result) {
        DynamicObjectCollection results = new DynamicObjectCollection();
        for (Map<String, String> userMap : users) {
            DynamicObject user = BusinessDataServiceHelper.newDynamicObject("bos_user");
            user.set("id", userMap.get("id"));
            user.set("name", userMap.get("name"));
            user.set("picturefield", userMap.get("picturefield"));
            results.add(user);
            // The name is looked up in the whole reply entry, keyed by the user id: a user with id
            // "42" takes its names from the entry's "42" field, and a value that is absent or not
            // a map adds nothing.
            Object userIdName = resultNotReady.get(userMap.get("id"));
            if (!(userIdName instanceof Map)) {
                continue;
            }
            ILocaleString userName = WfMultiLangUtils.getMultiLangValue((Map<String, String>) userIdName);
            result.put(userMap.get("id"), userName);
        }
        return results;
    }

    /**
     * Instantiates the class named in the reply and copies the id, name and type onto it.
     */
    private Object convertNextNodeUsable(Map<String, String> nextNode) {
        String id = nextNode.get("id");
        String name = nextNode.get("name");
        String type = nextNode.get("type");
        String className = nextNode.get("className");
        // The class name comes from the remote reply, so it must resolve to a FlowNode subtype
        // before anything is instantiated; an empty or unknown name fails the same check.
        if (!isFlowNodeClass(className)) {
            throw new WFEngineException(String.format("nextNode className is not a flow node: %s", className));
        }
        Object instance = ReflectUtil.instantiate(className);
        if (instance instanceof FlowNode) {
            ((FlowNode) instance).setId(id);
            ((FlowNode) instance).setName(name);
            ((FlowNode) instance).setType(type);
        }
        return instance;
    }

    /**
     * Resolves the name without initializing the class, first through the thread's context class
     * loader, then through FlowNode's own loader; a null loader is skipped.
     */
    private static boolean isFlowNodeClass(String className) {
        if (WfUtils.isEmpty(className)) {
            return false;
        }
        ClassLoader contextLoader = Thread.currentThread().getContextClassLoader();
        ClassLoader[] loaders = {contextLoader, FlowNode.class.getClassLoader()};
        for (ClassLoader loader : loaders) {
            if (loader == null) {
                continue;
            }
            try {
                // The first loader that can load the class decides the answer, so a loaded class
                // that is not a FlowNode gives false without trying the next loader; a missing or
                // unlinkable class moves on to the next loader.
                return FlowNode.class.isAssignableFrom(Class.forName(className, false, loader));
            } catch (ClassNotFoundException | LinkageError e) {
                // try the next class loader
            }
        }
        // Reached only when no available loader could load the class.
        return false;
    }


    /**
     * 废弃流程实例处理
     */
    @Override
    public boolean abandonProcess(CrossTenantInfo crossTenantInfo, Long rootProcessInstanceId, ILocaleString cause, String type, Map<String, Object> variables) {
        Map<String, String> targetTenantTokenAndUrlInfo = CrossTenantUtil.getCrossTenantTorken(crossTenantInfo);
        //获取请求头
        Map<String, String> header = CrossTenantUtil.getHeaderMap("application/json;charset=UTF-8",
                "application/json;charset=UTF-8",
                targetTenantTokenAndUrlInfo.get("token"));
        JSONObject postBodyJO = new JSONObject();
        postBodyJO.put("processInstanceId", rootProcessInstanceId);
        // The cause is sent only when it has content, rebuilt as a LocaleString.
        if (WfUtils.isNotEmpty(cause)) {
            postBodyJO.put("cause", LocaleString.fromMap(cause));
        }
        // The abandon type travels under the key "dynType".
        postBodyJO.put("dynType", type);
        // variables must not be null: it is read here, before the try, so a null map fails outside
        // the error handling below.
        Map<Object, Object> processInstIdDynNameMap = variables.get("processInstIdDynNameMap") == null ? new HashMap<>() : (Map<Object, Object>) variables.get("processInstIdDynNameMap");
        if (processInstIdDynNameMap != null && !processInstIdDynNameMap.isEmpty()) {
            Map<String, Object> convertedProcessInstIdDynNameMap = new HashMap<>(processInstIdDynNameMap.size());
            // Keys are turned into strings and values are kept; for example, a Long key 1001
            // becomes "1001".
            for (Map.Entry<Object, Object> entry : processInstIdDynNameMap.entrySet()) {
                Object value = entry.getValue();
                Object key = entry.getKey();
                if (key instanceof String) {
                    convertedProcessInstIdDynNameMap.put((String) key, value);
                    continue;
                }
                convertedProcessInstIdDynNameMap.put(String.valueOf(key), value);
            }
            // The converted map replaces the original inside the caller's variables map, so the
            // caller sees string keys after this call.
            variables.put("processInstIdDynNameMap", convertedProcessInstIdDynNameMap);
        }
        postBodyJO.put("variables", variables);
        try {
            String targetUrl = targetTenantTokenAndUrlInfo.get("targetTenantUrl");
            String urlResult = HttpClientUtils.postjson(CrossTenantUtil.getUrlCarryApi(targetUrl, "/kapi/v2/wf/abandonProcess"), header, postBodyJO.toJSONString(),
                    120000, 200000);
            // An empty reply throws WFCrossTenantException with returnDataNullError, which the
            // first catch below rethrows with the generic cross-tenant code instead.
            if (!WfUtils.isNotEmpty(urlResult)) {
                logger.error("abandonProcess error: the api 'abandonProcess' return result is null");
                throw new WFCrossTenantException(WFErrorCode.returnDataNullError(), "abandonProcess error: the api 'abandonProcess' return result is null");
            }
            JSONObject jsonObject = (JSONObject) JSONObject.parse(urlResult);
            // Only a Boolean true in "data" counts as success; a missing field, false, or the
            // string "true" all return false.
            return Boolean.TRUE.equals(jsonObject.get("data"));
        } catch (WFCrossTenantException crossTenantException) {
            logger.error(String.format("abandonProcess error:%s", WfUtils.getExceptionStacktrace(crossTenantException)));
            throw new WFCrossTenantException(WFErrorCode.crossTenantError(), WfUtils.getExceptionStacktrace(crossTenantException));
        } catch (Exception e) {
            logger.error(String.format("abandonProcess error:%s", WfUtils.getExceptionStacktrace(e)));
            throw new WFEngineException(WfUtils.getExceptionStacktrace(e));
        }
    }

    /**
     * Asks the target tenant whether the subprocess for this bill and execution has finished.
     */
    @Override
    public boolean isSubprocessFinished(CrossTenantInfo crossTenantInfo, String businessKey, Long executionId) {
        Map<String, String> targetTenantTokenAndUrlInfo = CrossTenantUtil.getCrossTenantTorken(crossTenantInfo);
        //获取请求头
        Map<String, String> header = CrossTenantUtil.getHeaderMap("application/json;charset=UTF-8",
                "application/json;charset=UTF-8",
                targetTenantTokenAndUrlInfo.get("token"));
        JSONObject postBodyJO = new JSONObject();
        postBodyJO.put("businessKey", businessKey);
        postBodyJO.put("executionId", executionId);

        try {
            String targetUrl = targetTenantTokenAndUrlInfo.get("targetTenantUrl");
            String urlResult = HttpClientUtils.postjson(CrossTenantUtil.getUrlCarryApi(targetUrl, "/kapi/v2/wf/isSubprocessFinished"), header, postBodyJO.toJSONString(), 120000, 200000);
            // An empty reply is logged here and again by the catch, which rethrows it with the
            // generic cross-tenant code.
            if (!WfUtils.isNotEmpty(urlResult)) {
                logger.error("isSubprocessFinished error: the api 'isSubprocessFinished' return result is null");
                throw new WFCrossTenantException(WFErrorCode.returnDataNullError(), "isSubprocessFinished error: the api 'isSubprocessFinished' return result is null");
            }
            JSONObject jsonObject = (JSONObject) JSONObject.parse(urlResult);
            // Same rule as abandonProcess: anything but a Boolean true in "data" means not
            // finished.
            return Boolean.TRUE.equals(jsonObject.get("data"));
        } catch (WFCrossTenantException crossTenantException) {
            logger.error(String.format("isSubprocessFinished error:%s", WfUtils.getExceptionStacktrace(crossTenantException)));
            throw new WFCrossTenantException(WFErrorCode.crossTenantError(), WfUtils.getExceptionStacktrace(crossTenantException));
        } catch (Exception e) {
            logger.error(String.format("isSubprocessFinished error:%s", WfUtils.getExceptionStacktrace(e)));
            throw new WFEngineException(WfUtils.getExceptionStacktrace(e));
        }
    }

    /**
     * 跨租户撤回校验是否可撤回
     *
     * @param crossTenantInfo          跨租户处理信息
     * @param businessKey              单据id
     * @param isWithdrawProcInAuditing 是否在审批中状态撤回
     * @return 可撤回校验提示信息
     */
    @Override
    public String canWithdrawValidate(CrossTenantInfo crossTenantInfo, String businessKey, boolean isWithdrawProcInAuditing) {
        Map<String, String> targetTenantTokenAndUrlInfo = CrossTenantUtil.getCrossTenantTorken(crossTenantInfo);
        //获取请求头
        Map<String, String> header = CrossTenantUtil.getHeaderMap("application/json;charset=UTF-8",
                "application/json;charset=UTF-8",
                targetTenantTokenAndUrlInfo.get("token"));
        JSONObject postBodyJO = new JSONObject();
        postBodyJO.put("businessKey", businessKey);
        postBodyJO.put("isWithdrawProcInAuditing", isWithdrawProcInAuditing);

        String targetUrl = targetTenantTokenAndUrlInfo.get("targetTenantUrl");
        try {
            String urlResult = HttpClientUtils.postjson(CrossTenantUtil.getUrlCarryApi(targetUrl, "/kapi/v2/wf/canWithdrawValidate"), header, postBodyJO.toJSONString(),
                    120000, 200000);

            // An empty reply is an error; a reply without "data" instead returns null as the
            // validation text.
            if (WfUtils.isEmpty(urlResult)) {
                throw new WFCrossTenantException(WFErrorCode.crossTenantError(), "api canWithdrawValidate is error,the data of callback is null");
            }
            JSONObject jsonObject = (JSONObject) JSONObject.parse(urlResult);
            // The returned text is the remote side's validation message, passed back unchanged.
            return jsonObject.getString("data");
        } catch (Exception e) {
            // Unlike the other calls, every failure here, including JSON parsing errors and the
            // empty-reply error above, becomes WFCrossTenantException with the generic
            // cross-tenant code.
            logger.error(String.format("canWithdrawValidate error:%s", WfUtils.getExceptionStacktrace(e)));
            throw new WFCrossTenantException(WFErrorCode.crossTenantError(), WfUtils.getExceptionStacktrace(e));
        }

    }
}
