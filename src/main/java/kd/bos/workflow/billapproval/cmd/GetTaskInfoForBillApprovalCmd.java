/*
 * Checks the bills selected on a page before a workflow approval view opens, and decides between a
 * single-bill approval page and a batch approval page. execute first runs
 * checkAddressingAndStarting, which flags bills whose process is suspended, still starting or
 * failed to start, and stops there if any are flagged. Otherwise getBillApprovalValidateResult
 * loads each bill's displayed participant rows through collectTaskInfo, rejects shared-service
 * task categories, then hands off to getOpenApprovalPage or getOpenBatchApprovalPage. Those fill a
 * BillApprovalValidateResult with task ids, decision type, approval type 1 or 2, and per-bill
 * messages keyed by primary key. The three constructor fields are only read after construction.
 */
package kd.bos.workflow.billapproval.cmd;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.workflow.billapproval.dto.BillApprovalValidateResult;
import kd.bos.workflow.billapproval.dto.TaskInfoDto;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.cache.WfCacheHelper;
import kd.bos.workflow.engine.impl.interceptor.Command;
import kd.bos.workflow.engine.impl.interceptor.CommandContext;

/**
 * 获取单据审批页面信息
 *
 */
public class GetTaskInfoForBillApprovalCmd implements Command<BillApprovalValidateResult>, Serializable{

    private static Log log = LogFactory.getLog(GetTaskInfoForBillApprovalCmd.class);

    /**
     * The four batch flag values compared, ignoring case, with each task's fbatchop column. In
     * getDecisionType a flag matching none of them is counted nowhere, which pushes a mixed list
     * to UN_APPROVAL_AND_REJECT.
     */
    private static final String BATCH_APPROVAL_TRUE = "1-0";
    private static final String BATCH_APPROVAL_REJECT_TRUE = "1-1";
    private static final String BATCH_REJECT_TRUE = "0-1";
    private static final String BATCH_APPROVAL_REJECT_FALSE = "0-0";
    /**
     * Decision types returned by getDecisionType and copied onto the result for the batch page.
     */
    private static final String ALL_APPROVAL = "allapproval";
    private static final String ALL_REJECT = "allreject";
    private static final String ALL_APPROVAL_AND_REJECT = "allapprovalandreject";
    private static final String UN_APPROVAL_AND_REJECT = "unapprovalandreject";

    /**
     * Task categories that may open an approval page; only tasks in these categories are kept when
     * filtering by participant or checking batch flags.
     */
    private static final List<String> CATEGORY = Arrays.asList("AuditTask", "YunzhijiaTask");
    /**
     * A selected bill carrying any task of these categories fails the whole validation with the
     * shared-task message.
     */
    private static final List<String> SSCTASK = Arrays.asList("SSCApprove", "SSCImageUpload", "SSCImageUploadNew");

    /**
     * Keys read from variable are "modeltypeforwf", "operatename" and "entityNumber".
     */
    private Map<String, String> variable;
    /**
     * Maps primary key to bill number; keys drive every query, values only appear as the prefix of
     * messages.
     */
    private Map<String, String> dataEntities;
    private String invokeFrom;


    /**
     *  构造方法，接收页面传参、customParams和操作来源
     * @param dataEntities  获取到的页面选择的最新数据<pk, billNo>
     * @param invokeFrom  调用来源(即：当前菜单操作明细key)
     * @param variable customParams自定义参数
     */

    public GetTaskInfoForBillApprovalCmd(Map<String, String> dataEntities, Map<String, String> variable, String invokeFrom) {
        // References are stored as passed; execute returns null, not a result, if any of the three
        // is null.
        this.dataEntities = dataEntities;
        this.variable = variable;
        this.invokeFrom = invokeFrom;
    }

    @Override
    public BillApprovalValidateResult execute(CommandContext commandContext) {
        log.debug("enter GetTaskInfoForBillApprovalCmd.execute");

        // Callers must handle a null return for missing constructor input.
        if (dataEntities == null || variable == null || invokeFrom == null) {
            return null;
        }

        // 检测是否可寻址(可处理)和启动失败(没有现在执行的任务,启动失败的任务)
        BillApprovalValidateResult checkResult = checkAddressingAndStarting();
        // The start check runs first so bills whose process is not yet running get a start-related
        // message instead of the generic no-task message.
        if (!checkResult.isSuccess()) {
            return checkResult;
        }
        return getBillApprovalValidateResult(dataEntities, variable, invokeFrom);
    }

    // 获取单据审批校验结果，approvalType是审批类型 1:单据审批 2:单据批量审批
    private static BillApprovalValidateResult getBillApprovalValidateResult(Map<String, String> dataEntities, Map<String, String> variable, String invokeFrom) {
        // Starts as success and is only replaced or marked failed by the branches below.
        BillApprovalValidateResult approvalDocumentListResult = new BillApprovalValidateResult(Boolean.TRUE);
        Set<String> businessKeys = dataEntities.keySet();

        // 获取到的所有需要处理的任务Map
        Map<String, List<TaskInfoDto>> approvalTaskInfo = collectTaskInfo(businessKeys);
        // The current user id is compared with each task's participant user id by both page
        // builders.
        Long currentUserId = RequestContext.get().getCurrUserId();

        String openFrom = variable.get("modeltypeforwf");
        String operateName = variable.get("operatename");

        // 如果被选中数据中，有在审批任务/YunzhijiaTask中的任务
        if (approvalTaskInfo != null && approvalTaskInfo.size() > 0) {
            // 对不同的任务类型进行校验
            List<TaskInfoDto> allTask = new ArrayList<>(4);
            Map<String, String> errorInfo = new HashMap<>();
            // Loaded once; each flagged bill's message is "billNo : text", and several
            // shared-service rows on one bill overwrite the same key.
            String errorMessage = getMessageByType("SSCTask", operateName);
            for (Map.Entry<String, List<TaskInfoDto>> entry : approvalTaskInfo.entrySet()) {
                List<TaskInfoDto> currentList = entry.getValue();
                allTask.addAll(currentList);
                for (TaskInfoDto taskInfoDto : currentList) {
                    if (SSCTASK.contains(taskInfoDto.getCategory())) {
                        String pk = entry.getKey();
                        String showTips = dataEntities.get(pk) + " : " + errorMessage;
                        errorInfo.put(pk, showTips);
                    }
                }
            }

            if (!errorInfo.isEmpty()) {
                approvalDocumentListResult.setSuccess(Boolean.FALSE);
                // One flagged bill gives approval type 1, more gives 2; for example three selected
                // bills with two flagged yield type 2.
                approvalDocumentListResult.setApprovalType(errorInfo.size() == 1 ? 1 : 2);
                approvalDocumentListResult.setErrorInfo(errorInfo);
                return approvalDocumentListResult;
            }

            // 如果从列表打开，且被选中数据的任务数量大于1走批审流程，否则走单据审批页面
            if (!"list".equalsIgnoreCase(openFrom)) {
                // When not opened from a list, the batch page is chosen as soon as any
                // approval-category task has a flag other than "0-0"; a null flag also counts,
                // since equalsIgnoreCase(null) is false.
                boolean hasBatchOp = false;
                for (Map.Entry<String, List<TaskInfoDto>> entry : approvalTaskInfo.entrySet()) {
                    for (TaskInfoDto task : entry.getValue()) {
                        if (!CATEGORY.contains(task.getCategory())) {
                            continue;
                        }
                        String batchOp = task.getBatchOp();
                        if (!BATCH_APPROVAL_REJECT_FALSE.equalsIgnoreCase(batchOp)) {
                            hasBatchOp = true;
                            break;
                        }
                    }
                    if (hasBatchOp) {
                        // Leaves the outer loop too, because one matching task is enough to pick
                        // the batch page.
                        break;
                    }
                }
                if (hasBatchOp) {
                    return getOpenBatchApprovalPage(approvalTaskInfo, currentUserId, dataEntities, invokeFrom, operateName, openFrom);
                }

                return getOpenApprovalPage(approvalTaskInfo, currentUserId, dataEntities, invokeFrom, operateName);
            }

            // From a list, allTask counts participant rows, not bills, so one bill whose task has
            // two participants also goes to the batch page; openFrom is passed as null here.
            if (allTask.size() > 1) {
                approvalDocumentListResult = getOpenBatchApprovalPage(approvalTaskInfo, currentUserId, dataEntities, invokeFrom, operateName, null);
            } else {
                approvalDocumentListResult = getOpenApprovalPage(approvalTaskInfo, currentUserId, dataEntities, invokeFrom, operateName);
            }
        } else {
            // 所有数据都不在审批任务中
            String showTips = getMessageByType("notaskscene", operateName);
            // Reached when no selected bill has a matching task row; approvalTaskInfo is empty, so
            // buildErrorInfo flags every selected bill and the result fails with type 1.
            Map<String, String> errorInfo = new HashMap<>(dataEntities.size());
            buildErrorInfo(showTips, approvalTaskInfo, errorInfo, dataEntities);
            buildErrorResult(approvalDocumentListResult, 1, errorInfo);
        }
        return approvalDocumentListResult;
    }

    // 如果点击单据审批则遍历任务Map，进行单据审批页面校验
    private static BillApprovalValidateResult getOpenApprovalPage(Map<String, List<TaskInfoDto>> approvalTaskInfo, Long currentUserId
            , Map<String, String> dataEntities, String invokeFrom, String operateName) {
        // Preset to approval type 1; every failing bill adds to one shared error map and marks the
        // result failed, while later bills keep being checked.
        BillApprovalValidateResult result = new BillApprovalValidateResult(Boolean.TRUE, 1);
        Map<String, String> errorInfo = new HashMap<>(approvalTaskInfo.size());
        for (Map.Entry<String, List<TaskInfoDto>> entry : approvalTaskInfo.entrySet()) {
            List<TaskInfoDto> tasks = entry.getValue();
            String businessKey = entry.getKey();
            // A bill with no rows gets the same no-task message used for bills missing from the
            // map entirely.
            if (tasks == null || tasks.size() <= 0) {
                String showTips = getMessageByType("notaskscene", operateName);
                buildErrorResultForSingle(showTips, businessKey, errorInfo, result, dataEntities);
                continue;
            }

            // 获取单据列表审批/云之家中的任务
            List<TaskInfoDto> filterTask = new ArrayList<>(16);
            // Only tasks in CATEGORY can open the single approval page.
            for (TaskInfoDto task : tasks) {
                if (CATEGORY.contains(task.getCategory())) {
                    filterTask.add(task);
                }
            }
            // 不存在可进入审批页面中的任务
            if (filterTask.size() <= 0) {
                // Rows exist, but none is an approval or Yunzhijia task.
                String showTips = getMessageByType("nosuitabletask", operateName);
                buildErrorResultForSingle(showTips, businessKey, errorInfo, result, dataEntities);
                continue;
            }
            // 当前用户不是唯一参与人时，设置错误信息
            Set<Long> participant = filterTask.stream().map(r -> r.getUserId()).collect(Collectors.toSet());
            // A bill passes only when the current user is the sole participant among its filtered
            // tasks; for example participants {5, 7} with current user 5 fails because the set has
            // two members. Each passing bill then sets the task ids, replacing ids set by an
            // earlier bill in map iteration order.
            if (participant == null || !participant.contains(currentUserId) || participant.size() > 1) {
                String showTips = getMessageByType("nottaskparticipants", operateName);
                buildErrorResultForSingle(showTips, businessKey, errorInfo, result, dataEntities);
                continue;
            }
            // 切换到 单据审批页面
            result.setTaskIds(buildTaskIds(filterTask));
        }

        // 如果被选中数据数量大于处理任务数量
        if (dataEntities.size() > approvalTaskInfo.size()) {
            // Selected bills that have no task row at all get the no-task message in the same map;
            // for example three selected and two with tasks flags the third.
            String showTips = getMessageByType("notaskscene", operateName);
            buildErrorInfo(showTips, approvalTaskInfo, errorInfo, dataEntities);
            buildErrorResult(result, 1, errorInfo);
        }
        return result;
    }



    /**
     * Builds the batch page result with approval type 2; the current user may be one of several
     * participants on a task here, unlike the single page.
     */
    private static BillApprovalValidateResult getOpenBatchApprovalPage(Map<String, List<TaskInfoDto>> approvalTaskInfo,
                                                                       Long currentUserId, Map<String, String> dataEntities
            , String invokeFrom, String operateName, String openFrom) {

        // Preset to type 2; the single-task case below may downgrade it to 1.
        BillApprovalValidateResult result = new BillApprovalValidateResult(Boolean.TRUE, 2);
        Map<String, String> errorDataMap = new HashMap<>(8);

        // 任务size和选择数据size相同时，找到可以批量处理的任务id,批量处理按钮显示模式
        if (approvalTaskInfo.size() == dataEntities.size()) {
            // Equal sizes mean every selected bill has task rows, because the query only returns
            // keys from the selection. afterFilterTask gathers the current user's
            // approval-category tasks across all bills.
            List<TaskInfoDto> afterFilterTask = new ArrayList<>(16);

            for (Map.Entry<String, List<TaskInfoDto>> entry : approvalTaskInfo.entrySet()) {
                List<TaskInfoDto> filterCategoryTasks = new ArrayList<>(16);

                String businessKey = entry.getKey();
                List<TaskInfoDto> taskInfoDtoList = entry.getValue();
                for (TaskInfoDto taskInfo : taskInfoDtoList) {
                    if (CATEGORY.contains(taskInfo.getCategory())) {
                        filterCategoryTasks.add(taskInfo);
                    }
                }

                if (filterCategoryTasks.size() > 0) {
                    // Keeps the current user's rows; a bill with approval tasks but none for this
                    // user is reported as not a participant.
                    List<TaskInfoDto> filterParticipantTasks = getFilterTaskByParticipant(currentUserId, filterCategoryTasks);
                    if (filterParticipantTasks.size() > 0) {
                        afterFilterTask.addAll(filterParticipantTasks);
                    } else {
                        String showTips = getMessageByType("nottaskparticipants", operateName);
                        String errorMessage = dataEntities.get(businessKey) + " : " + showTips;
                        errorDataMap.put(businessKey, errorMessage);
                    }
                } else {
                    // The bill has task rows, but none in CATEGORY.
                    String showTips = getMessageByType("nosuitabletask", operateName);
                    String errorMessage = dataEntities.get(businessKey) + " : " + showTips;
                    errorDataMap.put(businessKey, errorMessage);
                }
            }

            // Mixed outcome: some bills usable and some not fails the whole batch with the
            // per-bill messages, and no task ids are set.
            if (afterFilterTask.size() > 0 && errorDataMap.size() > 0) {
                buildErrorResult(result, 2, errorDataMap);
                return result;
            }

            if (afterFilterTask.size() == 0) {
                String showTips = getMessageByType("nosuitabletask", operateName);
                // Every selected key is already in approvalTaskInfo in this branch, so
                // buildErrorInfo adds nothing and the map keeps the per-bill messages recorded
                // above.
                buildErrorInfo(showTips, approvalTaskInfo, errorDataMap, dataEntities);
                buildErrorResult(result, 2, errorDataMap);
                return result;
            }

            // 选中数据的task类型必须是批量同意和批量驳回
            String decisionType = getDecisionType(afterFilterTask);
            // Mixed flags block only when more than one task remains; a single task flagged "0-0"
            // still proceeds, carrying that decision type.
            if (decisionType.equalsIgnoreCase(UN_APPROVAL_AND_REJECT) && afterFilterTask.size() > 1) {
                String showTips = getMessageByType("cannotbatchapproval", operateName);
                result.setSuccess(false);
                result.setErrorMessage(showTips);
                return result;
            }

            result.setDecisionType(decisionType);
            result.setTaskIds(buildTaskIds(afterFilterTask));

            // A single remaining task with an empty openFrom is treated as a single approval page.
            if (afterFilterTask.size() == 1 && WfUtils.isEmpty(openFrom)) {
                result.setApprovalType(1);
            }
        } else {
            // 任务size小于选择数据size，不存在可以批量审批的任务
            String showTips = getMessageByType("notaskscene", operateName);
            // Some selected bills have no task row; only those bills get messages, and the whole
            // batch fails.
            buildErrorInfo(showTips, approvalTaskInfo, errorDataMap, dataEntities);
            buildErrorResult(result, 2, errorDataMap);
        }

        return result;
    }
    // 根据当前用户过滤该业务组件中的任务
    private static List<TaskInfoDto> getFilterTaskByParticipant(Long currentUserId, List<TaskInfoDto> taskInfoDtoList) {
        // Compares primitive long values, so equal ids in distinct Long objects still match.
        List<TaskInfoDto> filterTaskParticipants = new ArrayList<>(taskInfoDtoList.size());
        for (TaskInfoDto task : taskInfoDtoList) {
            if (currentUserId.longValue() == task.getUserId().longValue()) {
                filterTaskParticipants.add(task);
            }
        }
        return filterTaskParticipants;
    }

    // 构造单条数据的错误信息
    private static void buildErrorResultForSingle(String showTips, String pk, Map<String, String> errorInfo
            , BillApprovalValidateResult result, Map<String, String> dataEntities) {
        // Message format is "billNo : text"; the shared map is set on the result again on each
        // call with approval type 1.
        String billNo = dataEntities.get(pk);
        errorInfo.put(pk, billNo + " : " + showTips);
        buildErrorResult(result, 1, errorInfo);
    }


    // 构造错误信息
    private static void buildErrorInfo(String errorMessage, Map<String, List<TaskInfoDto>> approvalTaskInfo
            , Map<String, String> errorInfo, Map<String, String> dataEntities) {
        // Adds messages only for selected keys absent from approvalTaskInfo and leaves existing
        // entries for other keys in place.
        Set<String> inProcessPks = approvalTaskInfo.keySet();
        // dataEntities = <pk, billNo>
        for (Map.Entry<String, String> item : dataEntities.entrySet()) {
            if (!inProcessPks.contains(item.getKey())) {
                String showTips = item.getValue() + " : " + errorMessage;
                errorInfo.put(item.getKey(), showTips);
            }
        }
    }

    private static void buildErrorResult(BillApprovalValidateResult result, int approvalType, Map<String, String> errorInfo) {
        // Marks the result failed; callers choose type 1 for single-page paths and 2 for batch
        // paths.
        result.setSuccess(Boolean.FALSE);
        result.setApprovalType(approvalType);
        result.setErrorInfo(errorInfo);
    }

    // 根据类型获取提示信息
    private static String getMessageByType(String type, String operateName) {
        // An unknown type returns the empty string; only "nottaskparticipants" inserts operateName
        // into its text.
        String showTips = "";
        switch (type) {
            case "nottaskparticipants": {
                showTips = String.format(ResManager.loadKDString("您不是流程的当前处理人，不能进行%s。",
                        "GetTaskInfoForBillApprovalCmd_1", "bos-wf-feature"), operateName);
                break;
            }
            case "nosuitabletask":
            case "notaskscene":
                showTips = ResManager.loadKDString("当前单据没有待审批的流程任务。",
                        "GetTaskInfoForBillApprovalCmd_2", "bos-wf-feature");
                break;
            case "inprocesspart":
            case "notinprocess":
                showTips = ResManager.loadKDString("单据未进入流程，不能进行流程审批。",
                        "GetTaskInfoForBillApprovalCmd_3", "bos-wf-feature");
                break;
            case "cannotbatchapproval":
                showTips = ResManager.loadKDString("选择的单据中，有部分不满足批量同意/驳回条件或未开启批量审核功能，不能批量处理。请联系流程管理员确认配置。",
                        "GetTaskInfoForBillApprovalCmd_4", "bos-wf-feature");
                break;
            case "SSCTask":
                showTips = ResManager.loadKDString("共享类型的任务不能进行流程审批。",
                        "GetTaskInfoForBillApprovalCmd_9", "bos-wf-feature");
                break;
            default:
        }
        return showTips;
    }

    private static String buildTaskIds(List<TaskInfoDto> taskList) {

        String taskIdStr = "";
        // One task reaching several participants yields repeated task ids, so a set removes
        // duplicates; the joined order follows the set, not the input list.
        if (taskList.size() > 1) {
            // 流向多人 存在多个相同的taskId 去重

            Set<String> taskIds = taskList.stream().map(r -> r.getTaskId().toString()).collect(Collectors.toSet());
            taskIdStr = taskIds.stream().collect(Collectors.joining(","));
        } else {
            // Callers only pass non-empty lists, since get(0) would throw on an empty one.
            taskIdStr = taskList.get(0).getTaskId().toString();
        }
        return taskIdStr;
    }

    /**
     * For "invokefromnewop" returns bill numbers of selected keys missing from businessKeys, for
     * "invokefromauditop" those present in it, and an empty list for any other source.
     */
    private static List<String> buildBillNos(Map<String, String> dataEntities, Set<String> businessKeys, String invokeFrom) {
        List<String> billnoList = new ArrayList<>(16);
        Set<String> chooseBusinessKeys = dataEntities.keySet();
        Set<String> tipsBusinessKeys = new HashSet<>(8);
        if ("invokefromnewop".equalsIgnoreCase(invokeFrom)) {
            tipsBusinessKeys = chooseBusinessKeys.stream().filter(e -> !businessKeys.contains(e)).collect(Collectors.toSet());

        } else if ("invokefromauditop".equalsIgnoreCase(invokeFrom)) {
            tipsBusinessKeys = chooseBusinessKeys.stream().filter(businessKeys::contains).collect(Collectors.toSet());
        }

        // dataEntities = <pk, billNo>
        for (Map.Entry<String, String> item : dataEntities.entrySet()) {
            for (String pk : tipsBusinessKeys) {
                if (pk.equalsIgnoreCase(item.getKey())) {
                    billnoList.add(item.getValue());
                }
            }
        }

        return billnoList;
    }


    // 根据all_approval、all_reject、all_approval_and_reject、UN_APPROVAL_AND_REJECT规则获取typeResult
    private static String getDecisionType(List<TaskInfoDto> taskInfoDtoList) {
        String result = "";
        int approvalSize = 0;
        int rejectSize = 0;
        int approvalAndRejectSize = 0;
        int approvalAndRejectNoSize = 0;
        // Example: flags "1-0" and "1-1" give approval 1 and both 1 of 2, so ALL_APPROVAL; two
        // "1-1" flags fail both mixed tests because all equals both, giving
        // ALL_APPROVAL_AND_REJECT; "1-0" with "0-1" gives UN_APPROVAL_AND_REJECT.
        int allTaskSize = taskInfoDtoList.size();
        for (TaskInfoDto taskInfoDto : taskInfoDtoList) {
            if (BATCH_APPROVAL_TRUE.equalsIgnoreCase(taskInfoDto.getBatchOp())) {
                approvalSize++;
            } else if (BATCH_APPROVAL_REJECT_TRUE.equalsIgnoreCase(taskInfoDto.getBatchOp())) {
                approvalAndRejectSize++;
            } else if (BATCH_REJECT_TRUE.equalsIgnoreCase(taskInfoDto.getBatchOp())) {
                rejectSize++;
            } else if (BATCH_APPROVAL_REJECT_FALSE.equalsIgnoreCase(taskInfoDto.getBatchOp())) {
                approvalAndRejectNoSize++;
            }
        }

        // 如果所有taskInfo的任务都是同意 或 都是同意或驳回
        if (allTaskSize == approvalSize || (approvalSize + approvalAndRejectSize == allTaskSize && allTaskSize != approvalAndRejectSize)) {
            result = ALL_APPROVAL;
        } else if (allTaskSize == rejectSize || (rejectSize + approvalAndRejectSize == allTaskSize && allTaskSize != approvalAndRejectSize)) {
            result = ALL_REJECT;
        } else if (allTaskSize == approvalAndRejectSize) {
            result = ALL_APPROVAL_AND_REJECT;
        } else {
            result = UN_APPROVAL_AND_REJECT;
        }
        return result;
    }

    // 获取页面选中数据不同任务类型的任务Map
    private static Map<String, List<TaskInfoDto>> collectTaskInfo(Set<String> businessKeys) {
        String executeSql = "";
        Map<String, List<TaskInfoDto>> ret = new HashMap<>(8);
        StringBuilder sql = new StringBuilder();
        // Each selected key becomes one bound parameter, in key-set order.
        Object[] params = businessKeys.toArray(new Object[businessKeys.size()]);
        sql.append("select  p.fuserid ,p.fcategory ,t.fbatchop ,p.ftaskid,p.fbusinesskey");
        sql.append(" from t_wf_task t  left join  t_wf_participant p  on  t.fid =p.ftaskid");
        sql.append(" where t.fbusinesskey in (?) ");
        sql.append(" and p.ftype='participant'");
        // Rows come from displayed participants of type participant on real, non-composite tasks
        // whose end type is not mobile; these WHERE tests on p drop task rows without a matching
        // participant despite the left join.
        sql.append(" and p.ftaskid > 0 and p.fcompositetaskid = 0 and t.fendtype != 'mobile' and p.fisdisplay = '1' ");
        // Every "?" in the text is replaced by the output of WfUtils.getQuestionMarkList for the
        // key count, which must supply as many placeholders as params has entries.
        executeSql = sql.toString().replaceAll("\\?", WfUtils.getQuestionMarkList(businessKeys.size()));
        try (DataSet ds = DB.queryDataSet("GetTaskInfoForBillApprovalCmd.collectTaskInfo", DBRoute.workflow, executeSql, params)) {
            for (Iterator<Row> iter = ds.iterator(); iter.hasNext(); ) {
                Row row = iter.next();
                TaskInfoDto taskInfoDto = new TaskInfoDto();
                taskInfoDto.setUserId(row.getLong("fuserid"));
                taskInfoDto.setTaskId(row.getLong("ftaskid"));
                taskInfoDto.setBatchOp(row.getString("fbatchop"));
                taskInfoDto.setCategory(row.getString("fcategory"));
                String businessKey = row.getString("fbusinesskey");
                // Rows are grouped by business key with one entry per participant row, so a task
                // with two participants appears twice in its bill's list.
                List<TaskInfoDto> taskInfoDtos = ret.get(businessKey);
                if (taskInfoDtos != null) {
                    taskInfoDtos.add(taskInfoDto);
                } else {
                    taskInfoDtos = new ArrayList<>();
                    taskInfoDtos.add(taskInfoDto);
                }
                ret.put(businessKey, taskInfoDtos);
            }
        } catch (Exception e) {
            // A query error is logged with its stack and raised, so the operation reports it
            // instead of showing the selected bills as having no pending task.
            log.error("GetTaskInfoForBillApprovalCmd.collectTaskInfo occurred exception:" + WfUtils.getExceptionStacktrace(e));
            throw e;
        }
        return ret;
    }


    // 检测是否可寻址(可处理)和启动失败(没有现在执行的任务,启动失败的任务)
    private BillApprovalValidateResult checkAddressingAndStarting() {
        // Copies the selected primary keys for the in-filters below.
        List<String> ids = new ArrayList<>(dataEntities.size());

        // 获取被选中的数据的pk
        for (String key : dataEntities.keySet()) {
            ids.add(key);
        }
        String entityNumber = variable.get("entityNumber");

        // 提示信息
        BillApprovalValidateResult ret = new BillApprovalValidateResult(Boolean.TRUE);

        // 不在实例表中的数据、存在于实例表中的数据和错误信息
        List<String> noDataPks = new ArrayList<>(0);
        Set<String> existDataPks = new HashSet<>(0);
        Map<String, String> errorInfos = new HashMap<>(0);
        // Only wf_execution rows whose scope is "1" are counted as existing.
        QFilter qf1 = new QFilter("businesskey", "in", ids);
        QFilter qf2 = new QFilter("scope", "=", "1");
        DynamicObjectCollection existData = QueryServiceHelper.query("wf_execution", "id,businesskey,suspensionstate",
                new QFilter[]{qf1, qf2});

        if (WfUtils.isNotEmptyForCollection(existData)) {
            // 流程已挂起不能处理
            String suspendedTips = ResManager.loadKDString("流程已挂起，不能进行流程审批。",
                    "GetTaskInfoForBillApprovalCmd_8", "bos-wf-feature");
            for (DynamicObject exe : existData) {
                String pk = exe.getString("businesskey");
                existDataPks.add(pk);
                // Rows whose suspensionstate is "2" get the suspended message; other states pass
                // this test.
                if ("2".equals(exe.getString("suspensionstate"))) {
                    errorInfos.put(pk, dataEntities.get(pk) + " : " + suspendedTips);
                }
            }
        }

        for (String id : ids) {
            if (!existDataPks.contains(id)) {
                noDataPks.add(id);
            }
        }

        // Early success when every selected bill has an execution row and none is suspended.
        if (noDataPks.isEmpty() && errorInfos.isEmpty()) {
            return ret;
        }

        String runningTips = ResManager.loadKDString("流程正在启动中，请稍后处理。",
                "GetTaskInfoForBillApprovalCmd_5", "bos-wf-feature");

        for (String pk : noDataPks) {
            // Bills without an execution row get the running message if either cache holds them
            // for the entity number taken from variable.
            if (WfCacheHelper.existAddressPk(entityNumber, pk) || WfCacheHelper.existCurrentStartProcessBusinessKey(entityNumber, pk)) {
                errorInfos.put(pk, dataEntities.get(pk) + " : " + runningTips);
            }
        }

        // 是否有在wf_timerjob的待审批单据
        QFilter[] filters = new QFilter[]{new QFilter("businessKey", "in", noDataPks)
                , new QFilter("jobHandlerType", "=", "address-process-event")};
        // The same filters serve both job lookups; a later put replaces an earlier message for the
        // same key, so the dead-letter message wins over the timer and running messages.
        DynamicObjectCollection timerJobs = QueryServiceHelper.query("wf_timerjob", "id,businesskey",
                filters, "");

        if (WfUtils.isNotEmptyForCollection(timerJobs)) {

            String startFailTips = ResManager.loadKDString("流程启动失败，正在重试中，请稍后处理。",
                    "GetTaskInfoForBillApprovalCmd_6", "bos-wf-feature");
            for (DynamicObject timerJob : timerJobs) {
                String pk = timerJob.getString("businesskey");
                errorInfos.put(pk, dataEntities.get(pk) + " : " + startFailTips);
            }
        }

        // 是否有在wf_deadletterjob的待审批单据
        DynamicObjectCollection deadletterJobs = QueryServiceHelper.query("wf_deadletterjob", "id,businesskey",
                filters, "");
        if (WfUtils.isNotEmptyForCollection(deadletterJobs)) {

            String startFailTips = ResManager.loadKDString("流程启动失败，请联系管理员处理。",
                    "GetTaskInfoForBillApprovalCmd_7", "bos-wf-feature");
            for (DynamicObject deadletterJob : deadletterJobs) {
                String pk = deadletterJob.getString("businesskey");
                errorInfos.put(pk, dataEntities.get(pk) + " : " + startFailTips);
            }
        }

        // Bills with no execution row and no cache or job entry add no message, so they pass here
        // and later receive the no-task message.
        if (WfUtils.isNotEmptyForMap(errorInfos)) {
            ret.setErrorInfo(errorInfos);
            ret.setSuccess(false);
        }

        return ret;
    }

}
