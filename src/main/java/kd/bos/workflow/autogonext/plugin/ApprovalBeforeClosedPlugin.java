/*
 * Keeps an approver moving through pending tasks: when the approval form is about to close after a
 * decision, the code finds the next to-handle task and opens it instead of closing. beforeClosed
 * checks a page cache flag and two feature switches. It then builds the next form's parameters
 * from the parent's to-handle list on PC, or from a task id list carried in custom params on
 * mobile. Both lookups go through getApprovalInfo. formatFormShowParameter gives the new form this
 * same plugin, so the chain repeats for each task, and on PC the parent navigation bar and list
 * are refreshed afterwards.
 */
package kd.bos.workflow.autogonext.plugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.list.IListView;
import kd.bos.orm.query.QFilter;
import kd.bos.workflow.autogonext.util.TaskFeatureUtil;
import kd.bos.workflow.component.WFNavigationBar;
import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.cmd.task.dataquery.params.ProcessDataEntityQueryParams;
import kd.bos.workflow.taskcenter.plugin.util.ApprovalPluginUtil;
import kd.bos.workflow.taskcenter.plugin.util.WorkflowTCDataPluginUtil;

/**
 * 处理人审批重载审批详情前，跳转到下一单据
 */
public class ApprovalBeforeClosedPlugin extends AbstractWorkflowPlugin {
	/**
	 * Added to each next form so that form also advances automatically when it closes.
	 */
	public static final String PLUGIN_NAME = "kd.bos.workflow.autogonext.plugin.ApprovalBeforeClosedPlugin";
	/**
	 * Page cache key. An empty value or "false" makes closing behave normally.
	 */
	public static final String CACHEKEY_APPROVALSCENE = "approvalScene";
	/**
	 * Custom param key holding the mobile list of task ids still to visit.
	 */
	public static final String AUTOEXENEXTTASKLIST = "autoExeNextTaskList";

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        String approvalScene = this.getPageCache().get(CACHEKEY_APPROVALSCENE);
        String parentFormId = this.getView().getFormShowParameter().getParentFormId();
        ShowType showType = this.getView().getFormShowParameter().getOpenStyle().getShowType();
        // Auto advance is skipped if no approval was flagged, if auto-next is off for the user, or
        // if the completed-task-to-participant setting is off. In that case only a mobile form
        // opened as ReplaceHomePage changes its close, showing the assistant list instead.
        if ((WfUtils.isEmpty(approvalScene) || "false".equals(approvalScene))
                || !TaskFeatureUtil.isAutoExeNextTask() || !WfConfigurationUtil.isUpdateTaskToParticipantComplete()) {
            // 手机端页签，如果是弹出界面，则执行关闭效果改为显示待办列表界面
        	if(    	"wf_mobilelist_mob".equals(parentFormId)
        			&& ShowType.ReplaceHomePage.equals(showType)) {
        		ApprovalPluginUtil.showProcessAssistantPage(this.getView());
                e.setCancel(true);
        	}
            return;
        }
        // Cleared before the next task is looked up, so a later close of this same view takes the
        // normal path rather than jumping again.
        this.getPageCache().put(CACHEKEY_APPROVALSCENE, "false");
        FormShowParameter formShowParameter = null;
        // Stays true for any parent form other than the mobile list. With a parent outside both
        // known ids no lookup runs, and the form closes normally.
        boolean isPC = true;
        try {
            // 预先获取下一个任务信息
            if("wf_msg_center".equals(parentFormId)) {
                //pc同步待办
                formShowParameter = getNextFormShowParameterForPC();
            } else if("wf_mobilelist_mob".equals(parentFormId)){
                //mobile同步待办
                isPC = false;
                formShowParameter = getNextFormShowParameterForMob();
            }
        } catch (Exception e1){
            // Lookup failures are logged and treated as "no next task". One example is a missing
            // taskid in the mobile cache, which makes parseLong throw.
            logger.info(WfUtils.getExceptionStacktrace(e1));
        }
        if(null == formShowParameter){//未获取到下一单据信息，则走正常关闭逻辑即可
        	if(isPC) {
        		return;
        	}else {
        		// 手机端如果是弹出界面，则执行关闭效果改为显示待办列表界面
        		if(ShowType.ReplaceHomePage.equals(showType)) {
        			ApprovalPluginUtil.showProcessAssistantPage(this.getView());
        			e.setCancel(true);
        		}
        		return;
        	}
        }

        formatFormShowParameter(formShowParameter);

        // The next form is opened first and the close is then cancelled, so the current view is
        // replaced rather than dismissed.
        this.getView().showForm(formShowParameter);
        // 取消当前关闭事件
        e.setCancel(true);

        // PC端要刷新工作流置顶导航
        if(isPC) {
        	this.refreshParentNavAndList();
        }
    }

    /**
     * mobile同步待办获取下一动态表单
     * @return
     */
    private FormShowParameter getNextFormShowParameterForMob() {
        @SuppressWarnings("unchecked")
		List<Object> taskIdsList = (List<Object>) this.getView().getFormShowParameter().getCustomParams().get(AUTOEXENEXTTASKLIST);
        if(null == taskIdsList || taskIdsList.isEmpty()) {
            return null;
        }
        // 从taskIdsList列表中去除当前单据id
        String currentSelectRow = this.getPageCache().get("taskid");
        // parseLong yields a long that boxes to Long, so this calls remove(Object) and drops the
        // matching id rather than an index. Example: [11, 12, 13] with current task 12 becomes
        // [11, 13].
        taskIdsList.remove(Long.parseLong(currentSelectRow));

        if(null == taskIdsList || taskIdsList.isEmpty()) {
            return null;
        }
        List<Map<String, Object>> result = getApprovalInfo(null,"mobile", taskIdsList);
        if(null == result || result.isEmpty()) {
            return null;
        }

        // Only the first returned row is used, and its formId picks the mobile form to open.
        Long taskId = (Long)result.get(0).get("taskId");
        String formId = (String)result.get(0).get("formId");

        FormShowParameter formShowParameter = new MobileFormShowParameter();
        Map<String, Object> para = this.getView().getFormShowParameter().getCustomParams();
        para.put("taskId", taskId);
        para.put("type", "toHandle");
        formShowParameter.getCustomParams().putAll(para);
        formShowParameter.setFormId(formId);
        formShowParameter.getOpenStyle().setShowType(ShowType.ReplaceHomePage);

        return formShowParameter;
    }

    /**
     * Builds a to-handle query for the current user, limited to workflow-sourced tasks. With null
     * or empty taskIds no id filter is added, so any pending task can match. The sort string, when
     * given, decides which row comes first.
     */
    @SuppressWarnings("unchecked")
	private List<Map<String,Object>> getApprovalInfo(String orderBy, String endType, List<Object> taskIds) {
        ProcessDataEntityQueryParams processDataEntityQueryParams = new ProcessDataEntityQueryParams(
                RequestContext.get().getCurrUserId(), 0, 1, "toHandle", orderBy);
        processDataEntityQueryParams.setEndType(endType);
        List<QFilter> qFilters = new ArrayList<QFilter>(2);

        if (taskIds != null && taskIds.size() != 0) {
            qFilters.add(new QFilter("taskid", "in", taskIds));
        }
        qFilters.add(new QFilter("source", "=", "WF"));

        processDataEntityQueryParams.setqFilters(qFilters);
        return getTaskService().getProcessAssistantData(processDataEntityQueryParams);
    }

    /**
     * 刷新父级页面导航和列表
     */
    private void refreshParentNavAndList() {
        IFormView parentView = this.getView().getParentView();
        if (parentView == null) {
            return;
        }
        //刷新导航控件
        WFNavigationBar bar = (WFNavigationBar)parentView.getControl("wfnavigationbarap");
        if (bar != null) {
            bar.refreshData(parentView);
        }
        //刷新列表
        String menuPageId = parentView.getPageCache().get("menupageid");
        if (WfUtils.isNotEmpty(menuPageId)) {
            IFormView listView = parentView.getView(menuPageId);
            if (listView instanceof IListView) {
               IListView childView = (IListView) listView;
               childView.clearSelection();
               childView.refresh();
               // The refreshed list is pushed to the client through the parent view, and then the
               // parent itself is pushed through this view.
               parentView.sendFormAction(childView);
            }
        }
        this.getView().sendFormAction(parentView);
    }

    private void formatFormShowParameter(FormShowParameter formShowParameter){
        FormShowParameter parameter = this.getView().getFormShowParameter();
        formShowParameter.getOpenStyle().setTargetKey(null);
        // Copies the close callback and parent ids so the next form reports back to the same
        // parent as the current one. The target key is cleared above so the next form is not tied
        // to the current form's target.
        formShowParameter.setCloseCallBack(parameter.getCloseCallBack());
        formShowParameter.setParentFormId(parameter.getParentFormId());
        formShowParameter.setParentPageId(parameter.getParentPageId());
        formShowParameter.addCustPlugin(PLUGIN_NAME);
    }

    private FormShowParameter getNextFormShowParameterForPC(){

        IFormView parentView = this.getView().getParentView();

        // 获取父级待处理列表界面
        IListView toHandleListView = (IListView) parentView.getView(parentView.getPageCache().get("menupageid"));
        if(null == toHandleListView) {
            return null;
        }

        // 当前单据的下一单据集合
        List<Object> taskIds = new ArrayList<>();

        // 获取父级待处理列表选中的行信息，有选中其他则以此作为要跳转的下一张单，未选中则以列表全部为准
        ListSelectedRowCollection selectedRows = toHandleListView.getSelectedRows();
        // A selection of a single row counts as no selection, and the whole current list is used
        // instead.
        boolean dealWithSelectedScene = selectedRows.size() > 1;
        if(!dealWithSelectedScene) {
            // 获取全部待处理列表行信息
            selectedRows = toHandleListView.getCurrentListAllRowCollection();
        }

        if(null == selectedRows || selectedRows.isEmpty()) {
            // 获取行信息异常
            return null;
        }

        // 当前单据id
        String currentSelectRow = this.getPageCache().get("taskid");
        if(null == currentSelectRow) {
            currentSelectRow = this.getPageCache().get("taskId");
        }

        boolean findCurrentRow = false;
        Object selectedRowValue = null;
        // 遍历获取当前选中行的下一单据taskId
        for(ListSelectedRow row : selectedRows) {
            selectedRowValue = row.getPrimaryKeyValue();

            if(findCurrentRow) {
                // 找到当前单据id和对应的列表集合，添加下一单据taskId到跳转下一单据队列
                taskIds.add(selectedRowValue);
            }else if(null != selectedRowValue && selectedRowValue.toString().equals(currentSelectRow)){
                findCurrentRow = true;
            }
        }

        // In the whole-list case an empty result is allowed. getApprovalInfo then queries without
        // an id filter and returns the first pending task in sort order.
        if(dealWithSelectedScene && taskIds.isEmpty()) {
            // 选中多行时，当前单据之后没有可跳转的单据
            return null;
        }

        StringBuilder orderBy = new StringBuilder();
        // 获取待处理列表排序信息
        String orderByStr = toHandleListView.getPageCache().get("pc_filterSqlOrderBy");
        if(null != orderByStr && orderByStr.contains("handlestate")) {
            orderByStr = orderByStr.replace("handlestate", "taskstate");
        }
        // 拼装SQL排序字段，保障排序优先级与列表一致
        orderBy.append(WfUtils.isEmpty(orderByStr) ? "" : orderByStr + ",").append(" PRIORITY desc, CREATEDATE desc");
        // 查询下一单据信息
        List<Map<String, Object>> result = getApprovalInfo(orderBy.toString(), "pc", taskIds);

        if(null == result || result.isEmpty()) {
            return null;
        }

        Long taskId = (Long) result.get(0).get("taskId");
        // 获取下一张单据参数对象
        FormShowParameter formShowParameter = WorkflowTCDataPluginUtil.getApprovalParameter(taskId, this.getView().getFormShowParameter().getCloseCallBack(), this.getView());

        // A non-empty errorInfo means the parameters for the next task could not be built, so the
        // form closes normally.
        if (WfUtils.isNotEmptyString(formShowParameter.getCustomParam("errorInfo"))) {
            // 异常提示信息不为空，表示初始化参数异常
            return null;
        }

        // 下一单据以InCurrentForm方式打开
        formShowParameter.getOpenStyle().setShowType(ShowType.InCurrentForm);

        return formShowParameter;
    }
}
