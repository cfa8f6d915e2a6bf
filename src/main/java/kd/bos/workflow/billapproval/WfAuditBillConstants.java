/*
 * Shared string keys and literal values for bill workflow approval: option and custom-parameter
 * names, operation and scene markers, and the approval page form keys. WfApprovalOperate reads a
 * few of them to fill the variables map it passes to the task lookup command and the approval
 * pages.
 */
package kd.bos.workflow.billapproval;

public class WfAuditBillConstants {

    public static final String TRUE = "true";

    public static final String FALSE = "false";

    public static final String TASK_INFO = "taskinfo";

    public static final String OP_FROM_BILL = "bill";
    public static final String ENABLE = "enabled";

    /**
     * Key under which WfApprovalOperate stores the form model type, "list" for a list page or the
     * edit page's model type otherwise.
     */
    public static final String MODELTYPEFORWF = "modeltypeforwf";
    /**
     * 操作的自定义参数
     */
    public static final String OPTIONVARIABLES = "optionvariables";
    /**
     * 操作标识
     */
    public static final String OPERATEKEY = "operatekey";
    /**
     * 从流程审核页面关闭时是否需要走 AfterClosed 事件
     */
    public static final String IS_WFBILLAPPROVALPAGE_CLOSECALLBACK = "iswfbillapprovalpageclosecallback";
    /**
     * 单据审核时的选项，用于流程那边判断
     */
    public static final String CLOSEFROMAPPROVALPAGE = "closefromapprovalpage";

    public static final String ISOPENWFBILLAPPROVALPAGE = "isopenwfbillapprovalpage";

    public static final String IGNORE_INPROCESS = "ignoreinprocess";

    public static final String OPEN_APPROVALPAGE = "singlebill_openapprovalpage";

    public static final String OPEN_BATCH_APPROVALPAGE = "multibill_openbatchapprovalpage";

    /**
     * Key that WfApprovalOperate sets in the variables only on the batch approval path, copied
     * from the validation result.
     */
    public static final String DECISION_TYPE = "decisiontype";

    public static final String DESCRIPTION = "description";

    public static final String NO_SUITABLE_TASK = "nosuitabletask";

    public static final String SSC_TASK = "SSCTask";

    public static final String NOT_TASK_PARTICIPANTS = "nottaskparticipants";

    public static final String NO_TASK_SCENE = "notaskscene";

    public static final String IN_PROCESS_PART = "inprocesspart";

    public static final String SHOW_TIPS = "showtips";

    public static final String IN_PROCESS_DATA = "inprocessdata";

    /**
     * Key for the number of selected records as a string, for example "3" for three list rows, or
     * "1" from an edit page.
     */
    public static final String CHOOSE_SIZE = "choosesize";

    public static final String CANNOT_BATCH_APPROVAL = "cannotbatchapproval";

    public static final String NOT_IN_PROCESS = "notinprocess";

    public static final String ALL_APPROVAL = "allapproval";

    public static final String ALL_REJECT = "allreject";

    public static final String INVOKE_FROM_AUDIT_OP = "invokefromauditop";

    /**
     * Marker that WfApprovalOperate passes to GetTaskInfoForBillApprovalCmd as the caller's
     * source.
     */
    public static final String INVOKE_FROM_NEW_OP = "invokefromnewop";

    /**
     * Key for the operation's display name, which WfApprovalOperate puts in the variables before
     * looking up tasks.
     */
    public static final String OPERATE_NAME = "operatename";

    /**
     * Separator with a space on each side of the colon.
     */
    public static final String SPLIT_CHAR = " : ";



}
