/*
 * Edits one user's task-center preferences in a dialog: whether to open the next task
 * automatically after approving, and two display switches. afterCreateNewData loads the current
 * values into the model. propertyChanged hides the theme-colour field whenever the old-version
 * switch is on, and the OK button writes both rule records before closing. Each save reads the
 * user's rule of that type from wf_taskattributerule, creates it if absent, and clears the
 * matching feature cache so the new values are read back.
 */
package kd.bos.workflow.autogonext.plugin;

import java.util.Date;
import java.util.EventObject;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.Control;
import kd.bos.orm.query.QFilter;
import kd.bos.workflow.autogonext.util.TaskFeatureUtil;
import kd.bos.workflow.cache.WfFeaturesCacheHelper;
import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;
import kd.bos.workflow.engine.impl.persistence.entity.task.TaskCenterRuleEntity;
import kd.bos.workflow.engine.impl.persistence.entity.task.TaskCenterRuleEntityImpl;

public class WfFeatureTaskRuleListPlugin extends AbstractWorkflowPlugin {

	/**
	 * Key of the button that saves and then closes. Cancel only closes, discarding the edits.
	 */
	private static final String BTNOK = "btnexit";
	private static final String BTNCANCEL = "buttoncancel";
	private static final String AUTOEXENEXTTASK = "autoexenexttask";
	private static final String CHANGEOLDVERSION = "changeoldversion";
	private static final String USETHEMECOLOR = "usethemecolor";

	@Override
	public void initialize() {
		this.addClickListeners(BTNOK);
		this.addClickListeners(BTNCANCEL);
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		this.getModel().setValue(AUTOEXENEXTTASK, TaskFeatureUtil.isAutoExeNextTask());
		this.getModel().setValue(CHANGEOLDVERSION, TaskFeatureUtil.isConfigFeatureEnabled(CHANGEOLDVERSION));
		this.getModel().setValue(USETHEMECOLOR, TaskFeatureUtil.isConfigFeatureEnabled(USETHEMECOLOR));
		// Also run here, not only on change, so the initial visibility matches the loaded value.
		updateUseThemeColorVisibility();
	}

	@Override
	public void click(EventObject evt) {
		String key = ((Control) evt.getSource()).getKey();
		switch (key) {
		case BTNOK:
			this.advSetting();
			this.getView().close();
			break;
		case BTNCANCEL:
			this.getView().close();
			break;
		default:
			break;
		}
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		String propName = e.getProperty().getName();
		if (CHANGEOLDVERSION.equals(propName)) {
			updateUseThemeColorVisibility();
		}
	}

	private void updateUseThemeColorVisibility() {
		Boolean changeOldVer = (Boolean) this.getModel().getValue(CHANGEOLDVERSION);
		// Only TRUE hides the field; null or false shows it.
		this.getView().setVisible(!Boolean.TRUE.equals(changeOldVer), USETHEMECOLOR);
	}

	private void advSetting() {
		Object autoExe = this.getModel().getValue(AUTOEXENEXTTASK);
		Object changeOldVer = this.getModel().getValue(CHANGEOLDVERSION);
		Object useThemeColor = this.getModel().getValue(USETHEMECOLOR);
		// The two rule types are saved independently, so one may be written while the other is
		// left unchanged.
		this.saveAutoExeSetting(autoExe);
		this.saveConfigSettings(changeOldVer, useThemeColor);
	}

	private void saveAutoExeSetting(Object autoExe) {
		QFilter[] filters = new QFilter[] { new QFilter("userid", "=", RequestContext.get().getCurrUserId()),
				new QFilter("type", "=", "autoExe") };
		TaskCenterRuleEntity entity = null;
		List<TaskCenterRuleEntity> entities = getRepositoryService().findEntitiesByFilters("wf_taskattributerule",
				filters);
		// Only the first rule found for this user and type is used.
		if (null != entities && !entities.isEmpty()) {
			entity = entities.get(0);
		}
		// When the stored value already equals the chosen one, the method returns without saving
		// or clearing the cache.
		if (null != entity && autoExe.equals(entity.isAutoExeNextTask())) {
			// 无变化
			return;
		}
		if (null == entity) {
			// 新建规则
			Date date = new Date();
			entity = new TaskCenterRuleEntityImpl();
			entity.setName(new LocaleString(
					ResManager.loadKDString("自动执行下一条任务", "WfFeatureTaskRuleListPlugin_0", "bos-wf-feature")));
			entity.setUserid(RequestContext.get().getCurrUserId());
			entity.setType("autoExe");
			entity.setCreateDate(date);
			entity.setModifyDate(date);
		} else {
			// An existing rule keeps its creation date. Its modify date moves to now.
			entity.setModifyDate(new Date());
		}
		entity.setAutoExeNextTask((Boolean) autoExe);
		getRepositoryService().saveOrUpdateTaskCenterRule(entity);
		// The cache is cleared only after the save, so readers from this point reload the stored
		// value.
		WfFeaturesCacheHelper.removeAutoGoNextTask(RequestContext.get().getUserId());
	}

	private void saveConfigSettings(Object changeOldVer, Object useThemeColor) {
		QFilter[] filters = new QFilter[] { new QFilter("userid", "=", RequestContext.get().getCurrUserId()),
				new QFilter("type", "=", "configSetting") };
		TaskCenterRuleEntity entity = null;
		List<TaskCenterRuleEntity> entities = getRepositoryService().findEntitiesByFilters("wf_taskattributerule",
				filters);
		if (null != entities && !entities.isEmpty()) {
			entity = entities.get(0);
		}
		// The write is skipped only when both switches match the stored values. A change in either
		// one rewrites both.
		if (null != entity && changeOldVer.equals(entity.getConfigBoolean(CHANGEOLDVERSION))
				&& useThemeColor.equals(entity.getConfigBoolean(USETHEMECOLOR))) {
			// 无变化
			return;
		}
		if (null == entity) {
			// 新建规则
			Date date = new Date();
			entity = new TaskCenterRuleEntityImpl();
			entity.setName(
					new LocaleString(ResManager.loadKDString("显示设置", "WfFeatureTaskRuleListPlugin_1", "bos-wf-feature")));
			entity.setUserid(RequestContext.get().getCurrUserId());
			entity.setType("configSetting");
			entity.setCreateDate(date);
			entity.setModifyDate(date);
		} else {
			entity.setModifyDate(new Date());
		}
		entity.putConfigBoolean(CHANGEOLDVERSION, (Boolean) changeOldVer);
		entity.putConfigBoolean(USETHEMECOLOR, (Boolean) useThemeColor);

		getRepositoryService().saveOrUpdateTaskCenterRule(entity);
		WfFeaturesCacheHelper.removeChangeOldVersion(RequestContext.get().getUserId());
		WfFeaturesCacheHelper.removeUseThemeColor(RequestContext.get().getUserId());
	}

}
