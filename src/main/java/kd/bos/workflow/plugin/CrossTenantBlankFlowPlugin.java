/*
 * Opens the flowchart of a process instance in a new main tab, finding the process instance from
 * the form's custom parameters. A procInstId parameter is used directly. Otherwise a
 * callExecutionId is resolved to its process instance through the third-party data source record
 * of type "sub". Each way of failing to get an id shows a three-second tip and stops.
 */
package kd.bos.workflow.plugin;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.persistence.entity.history.HistoricTrdDataSourceRecordEntity;
import kd.bos.workflow.engine.impl.util.TrdDataSourceProcessUtil;
import kd.bos.workflow.service.WorkFlowFormServiceHelper;

public class CrossTenantBlankFlowPlugin extends AbstractFormPlugin {
	
	private static Log log = LogFactory.getLog(CrossTenantBlankFlowPlugin.class);
	
	@Override
	public void afterCreateNewData(EventObject e) {
		Map<String, Object> params = this.getView().getFormShowParameter().getCustomParams();
		// At least one of the two ids must be present; procInstId is used when both are.
		if(params.get("procInstId") == null && params.get("callExecutionId") == null){
			this.getView().showTipNotification(ResManager.loadKDString("传入参数为空, 请检查参数。", "CrossTenantBlankFlowPlugin_1", "bos-wf-feature", new Object[0]), 3000);
			return;
		}
		Long procInstId = null;
		if(params.get("procInstId") != null){
			// Ids arrive as strings; a value that is not a decimal long makes parseLong throw
			// NumberFormatException.
			procInstId = Long.parseLong((String)params.get("procInstId"));
		}else if(params.get("callExecutionId") != null){
			HistoricTrdDataSourceRecordEntity trdSource = TrdDataSourceProcessUtil.getTrdDataSourceProcessInfoByCallExecutionId(Long.parseLong((String)params.get("callExecutionId")), "sub");
			if(trdSource == null){
				this.getView().showTipNotification(String.format(ResManager.loadKDString("第三方资源记录表未找到流程实例，callExecutionId=%s。", "CrossTenantBlankFlowPlugin_3", "bos-wf-feature", new Object[0]), params.get("callExecutionId")), 3000);
				return;
			}
			// The record can exist yet hold no process instance id, which the check below catches.
			procInstId = trdSource.getProcessInstanceId();
		}
		if(WfUtils.isEmpty(procInstId)){
			this.getView().showTipNotification(ResManager.loadKDString("未找到流程实例。", "CrossTenantBlankFlowPlugin_2", "bos-wf-feature", new Object[0]), 3000);
			log.info(String.format("procInstId is null, params.procInstId=%s,params.superExecutionId=%s", params.get("procInstId"), params.get("superExecutionId")));
			return;
		}
		OpenStyle openStyle = new OpenStyle();
		openStyle.setShowType(ShowType.MainNewTabPage);
		Map<String, String> param = new HashMap<>(2);
		// originalTenant is copied from the incoming parameters as a string; when it is absent,
		// null is stored.
		param.put("isIframe", "1");
		param.put("originalTenant", (String)params.get("originalTenant"));
		openStyle.setCustParam(param);
		// The flowchart is opened relative to this page id, with the new-tab style and the custom
		// parameters above.
		WorkFlowFormServiceHelper.viewFlowchartWithProcInstId(this.getView().getPageId(), openStyle, procInstId);
	}
}
