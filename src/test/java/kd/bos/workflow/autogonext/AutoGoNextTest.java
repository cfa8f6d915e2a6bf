/*
 * Tests the open-next-task-on-close feature and its settings page on top of HostFixture, always
 * signed in as user 100. Settings tests drive WfFeatureTaskRuleListPlugin through initialize,
 * afterCreateNewData, propertyChanged and click. They then check the wf_taskattributerule rows,
 * TaskFeatureUtil and the cached flags. Close tests build an approval page, on PC nested under a
 * message centre with a to-do list and navigation bar. They call
 * ApprovalBeforeClosedPlugin.beforeClosed and check whether the close was cancelled and which form
 * was shown. Each test starts with reset, and system properties are cleared after each one.
 */
package kd.bos.workflow.autogonext;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.metadata.DataEntityProperty;
import kd.bos.db.DB;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.mvc.base.BaseView;
import kd.bos.mvc.list.ListView;
import kd.bos.workflow.HostFixture;
import kd.bos.workflow.autogonext.plugin.ApprovalBeforeClosedPlugin;
import kd.bos.workflow.autogonext.plugin.WfFeatureTaskRuleListPlugin;
import kd.bos.workflow.autogonext.util.TaskFeatureUtil;
import kd.bos.workflow.cache.WfFeaturesCacheHelper;
import kd.bos.workflow.component.WFNavigationBar;

class AutoGoNextTest {
    /**
     * User 100 as text, the key under which WfFeaturesCacheHelper caches its flags.
     */
    private static final String U = "100";
    private BaseView page;
    private ListView todo;
    private WFNavigationBar bar;

    /** Empty tables, no cached flags; tasks 1..n are the user's to-dos. */
    private static void reset(int tasks) {
        HostFixture.reset(100L);
        // The cached flags are static and outlive each test, so they are removed here; otherwise a
        // value cached by an earlier test would be read instead of the rows.
        WfFeaturesCacheHelper.removeAutoGoNextTask(U);
        WfFeaturesCacheHelper.removeChangeOldVersion(U);
        WfFeaturesCacheHelper.removeUseThemeColor(U);
        for (long t = 1; t <= tasks; t++) {
            // Task t has business key bt, category audit and batch op 1, so reset(3) creates tasks
            // 1, 2 and 3.
            HostFixture.task(t, "b" + t, 100L, "audit", "1");
        }
    }

    @AfterEach
    void clearSettings() {
        System.clearProperty("wf.feature.autoGoNextTask");
        System.clearProperty("wf.updateTaskToParticipantComplete");
    }

    /**
     * Saved rules get fixed timestamps, so a later save can be seen to keep createdate and renew
     * modifydate. The row's name is its type.
     */
    private static void rule(String type, String autoExe, String config) {
        HostFixture.sql("insert into wf_taskattributerule (userid, type, autoexenexttask, config, name, createdate, modifydate)"
                + " values (100, ?, ?, ?, ?, timestamp '2020-01-01 00:00:00', timestamp '2020-01-01 00:00:00')",
                type, autoExe, config, type);
    }

    private static List<Map<String, Object>> rules() {
        // Sorting by type puts the autoExe row at index 0 and the configSetting row at index 1.
        return DB.query("select type, autoexenexttask, config, userid, name from wf_taskattributerule order by type");
    }

    private WfFeatureTaskRuleListPlugin settings() {
        page = new BaseView(new FormShowParameter());
        WfFeatureTaskRuleListPlugin plugin = new WfFeatureTaskRuleListPlugin();
        plugin.setView(page);
        // initialize runs before afterCreateNewData, as on a real form, so listeners are
        // registered before the model is filled from the saved rows.
        plugin.initialize();
        plugin.afterCreateNewData(new EventObject(page));
        return plugin;
    }

    private static void set(WfFeatureTaskRuleListPlugin plugin, String field, Object value) {
        // The model gets the value and the change event is raised by hand, the two things a user
        // edit produces.
        plugin.getModel().setValue(field, value);
        plugin.propertyChanged(new PropertyChangedArgs(new DataEntityProperty(field), new ChangeData(value)));
    }

    private ApprovalBeforeClosedPlugin approvalPage(FormShowParameter parameter, IFormView parent, long taskId) {
        page = new BaseView(parameter);
        page.setParentView(parent);
        // The page cache marks the page as opened for approval of this task. A test below shows
        // the plugin sets approvalScene to false once it has opened the next task.
        page.pageCache.put("approvalScene", "true");
        page.pageCache.put("taskid", String.valueOf(taskId));
        ApprovalBeforeClosedPlugin plugin = new ApprovalBeforeClosedPlugin();
        plugin.setView(page);
        return plugin;
    }

    /** Opened from the PC message centre, whose to-do list shows and selects these rows. */
    private ApprovalBeforeClosedPlugin pcPage(long taskId, String orderBy, List<Long> selected, long... rows) {
        // The message centre page holds the navigation bar, and its menupageid cache entry points
        // at the to-do list.
        BaseView center = new BaseView(new FormShowParameter());
        bar = new WFNavigationBar("wfnavigationbarap");
        center.addControl(bar);
        todo = new ListView(new FormShowParameter());
        center.pageCache.put("menupageid", todo.getPageId());
        // The list's sort clause; null leaves the default order.
        todo.pageCache.put("pc_filterSqlOrderBy", orderBy);
        selected.forEach(id -> todo.selectedRows.add(new ListSelectedRow(id, null, null)));
        for (long id : rows) {
            todo.allRows.add(new ListSelectedRow(id, null, null));
        }
        FormShowParameter parameter = new FormShowParameter();
        parameter.setParentFormId("wf_msg_center");
        parameter.setParentPageId(center.getPageId());
        // The close callback that a test below expects the next page to inherit unchanged.
        parameter.setCloseCallBack(new CloseCallBack("kd.bos.workflow.taskcenter.CloseCallBack", "approval"));
        return approvalPage(parameter, center, taskId);
    }

    private boolean close(ApprovalBeforeClosedPlugin plugin) {
        BeforeClosedEvent event = new BeforeClosedEvent(page);
        plugin.beforeClosed(event);
        // A cancelled close means the plugin kept the page and opened the next task instead.
        return event.isCancel();
    }

    /**
     * Saved rules load into the form: autoExe 1 shows as true, and the config JSON fills the two
     * checkboxes. The theme colour is visible because old version is off. After edits, btnexit
     * saves and closes, and the updated rows come back through TaskFeatureUtil.
     */
    @Test
    void settingsShowTheSavedRuleAndOkSavesTheChange() {
        reset(0);
        rule("autoExe", "1", "{}");
        rule("configSetting", "0", "{\"changeoldversion\":false,\"usethemecolor\":true}");
        WfFeatureTaskRuleListPlugin plugin = settings();
        assertEquals(List.of("btnexit", "buttoncancel"), plugin.clickListeners);
        assertEquals(true, plugin.getModel().getValue("autoexenexttask"));
        assertEquals(false, plugin.getModel().getValue("changeoldversion"));
        assertEquals(true, plugin.getModel().getValue("usethemecolor"));
        assertEquals(Map.of("usethemecolor", true), page.visibility);

        set(plugin, "usethemecolor", false);
        set(plugin, "autoexenexttask", false);
        plugin.click(new EventObject(new Control("btnexit")));
        assertTrue(page.closed);
        assertFalse(TaskFeatureUtil.isConfigFeatureEnabled("usethemecolor"));
        assertFalse(TaskFeatureUtil.isAutoExeNextTask());
        // The config is rewritten with the keys in the same order, and the row count stays 2, so
        // the rows are updated rather than inserted.
        assertEquals("{\"changeoldversion\":false,\"usethemecolor\":false}", rules().get(1).get("config"));
        assertEquals(2, rules().size());
        for (Map<String, Object> row : DB.query("select createdate, modifydate from wf_taskattributerule")) {
            assertEquals(Timestamp.valueOf("2020-01-01 00:00:00"), row.get("createdate"));
            // The save keeps createdate and sets modifydate within the last minute.
            assertTrue(((Timestamp) row.get("modifydate")).getTime() > System.currentTimeMillis() - 60_000);
        }
    }

    @Test
    void firstSaveCreatesRowsThenNothingChangedWritesNothingAndCancelCloses() {
        reset(0);
        WfFeatureTaskRuleListPlugin plugin = settings();
        set(plugin, "autoexenexttask", true);
        plugin.click(new EventObject(new Control("btnexit")));
        List<Map<String, Object>> rows = rules();
        assertEquals(List.of("autoExe", "1", 100L, "自动执行下一条任务"), List.of(rows.get(0).get("type"), rows.get(0).get("autoexenexttask"),
                rows.get(0).get("userid"), rows.get(0).get("name")));
        assertEquals(List.of("configSetting", "显示设置"), List.of(rows.get(1).get("type"), rows.get(1).get("name")));
        assertFalse(TaskFeatureUtil.isConfigFeatureEnabled("changeoldversion"));
        assertTrue(TaskFeatureUtil.isAutoExeNextTask());

        plugin = settings();
        plugin.click(new EventObject(new Control("btnexit")));
        assertTrue(page.closed);
        assertNotNull(WfFeaturesCacheHelper.isAutoGoNextTask(U));
        assertNotNull(WfFeaturesCacheHelper.isChangeOldVersion(U));

        plugin = settings();
        set(plugin, "autoexenexttask", false);
        plugin.click(new EventObject(new Control("buttoncancel")));
        assertTrue(page.closed);
        assertEquals("1", rules().get(0).get("autoexenexttask"));
        assertEquals(2, rules().size());
    }

    @Test
    void themeColourHiddenWhileOldVersionIsOn() {
        reset(0);
        rule("configSetting", "0", "{\"changeoldversion\":true,\"usethemecolor\":true}");
        WfFeatureTaskRuleListPlugin plugin = settings();
        assertEquals(false, page.visibility.get("usethemecolor"));
        set(plugin, "changeoldversion", false);
        assertEquals(true, page.visibility.get("usethemecolor"));
        set(plugin, "changeoldversion", true);
        assertEquals(false, page.visibility.get("usethemecolor"));
    }

    @Test
    void switchOffUnknownKeyAndBadConfig() {
        reset(0);
        rule("autoExe", "1", "{}");
        rule("configSetting", "0", "{bad");
        System.setProperty("wf.feature.autoGoNextTask", "false");
        assertFalse(TaskFeatureUtil.isAutoExeNextTask());
        assertNull(WfFeaturesCacheHelper.isAutoGoNextTask(U));
        System.clearProperty("wf.feature.autoGoNextTask");
        assertTrue(TaskFeatureUtil.isAutoExeNextTask());
        assertFalse(TaskFeatureUtil.isConfigFeatureEnabled("other"));
        assertFalse(TaskFeatureUtil.isConfigFeatureEnabled("changeoldversion"));
        assertEquals(false, WfFeaturesCacheHelper.isChangeOldVersion(U));
    }

    @Test
    void pcClosingTheSecondOfThreeOpensTheThird() {
        reset(3);
        rule("autoExe", "1", "{}");
        ApprovalBeforeClosedPlugin plugin = pcPage(2, null, List.of(2L), 1, 2, 3);
        assertTrue(close(plugin));
        FormShowParameter next = page.shownForms.get(0);
        assertEquals("wf_approvalpage", next.getFormId());
        assertEquals(3L, next.getCustomParam("taskId"));
        assertEquals(ShowType.InCurrentForm, next.getOpenStyle().getShowType());
        assertEquals(page.getFormShowParameter().getCloseCallBack(), next.getCloseCallBack());
        assertEquals(List.of(ApprovalBeforeClosedPlugin.PLUGIN_NAME), next.getCustPlugins());
        assertEquals("wf_msg_center", next.getParentFormId());
        assertEquals("false", page.pageCache.get("approvalScene"));
        assertEquals(1, bar.refreshed);
        assertEquals(1, todo.refreshed);
        assertTrue(todo.selectedRows.isEmpty());
        assertEquals(List.of(todo), ((BaseView) page.getParentView()).sentActions);
        assertFalse(close(plugin));
    }

    @Test
    void pcSelectedRowsAndTheListSort() {
        reset(4);
        rule("autoExe", "1", "{}");
        HostFixture.sql("update t_wf_task set fpriority = 5 where fid = 4");
        HostFixture.sql("update t_wf_task set ftaskstate = 'a' where fid = 3");
        assertFalse(close(pcPage(3, null, List.of(1L, 3L), 1, 2, 3, 4)));
        assertTrue(page.shownForms.isEmpty());
        assertEquals(0, bar.refreshed + todo.refreshed);

        assertTrue(close(pcPage(1, null, List.of(1L, 2L), 1, 2, 3, 4)));
        assertEquals(2L, page.shownForms.get(0).getCustomParam("taskId"));
        assertTrue(close(pcPage(1, null, List.of(), 1, 2, 3, 4)));
        assertEquals(4L, page.shownForms.get(0).getCustomParam("taskId"));
        assertTrue(close(pcPage(1, "handlestate asc", List.of(1L), 1, 2, 3, 4)));
        assertEquals(3L, page.shownForms.get(0).getCustomParam("taskId"));

        System.setProperty("wf.updateTaskToParticipantComplete", "false");
        assertFalse(close(pcPage(1, null, List.of(), 1, 2, 3, 4)));
        assertTrue(page.shownForms.isEmpty());
    }

    @Test
    void mobileOpensTheNextListedTaskThenTheAssistantPage() {
        reset(3);
        rule("autoExe", "1", "{}");
        FormShowParameter parameter = new FormShowParameter();
        parameter.setParentFormId("wf_mobilelist_mob");
        parameter.getOpenStyle().setShowType(ShowType.ReplaceHomePage);
        parameter.setCustomParam("autoExeNextTaskList", new ArrayList<Object>(List.of(1L, 2L)));
        assertTrue(close(approvalPage(parameter, null, 1)));
        FormShowParameter next = page.shownForms.get(0);
        assertTrue(next instanceof MobileFormShowParameter);
        assertEquals("wf_approvalpage", next.getFormId());
        assertEquals(2L, next.getCustomParam("taskId"));
        assertEquals(ShowType.ReplaceHomePage, next.getOpenStyle().getShowType());
        assertEquals(List.of(ApprovalBeforeClosedPlugin.PLUGIN_NAME), next.getCustPlugins());
        assertEquals(List.of(2L), next.getCustomParam("autoExeNextTaskList"));

        assertTrue(close(approvalPage(next, null, 2)));
        assertEquals("wf_processassistant_mob", page.shownForms.get(0).getFormId());

        System.setProperty("wf.feature.autoGoNextTask", "false");
        parameter.setCustomParam("autoExeNextTaskList", new ArrayList<Object>(List.of(1L, 3L)));
        assertTrue(close(approvalPage(parameter, null, 1)));
        assertEquals(List.of("wf_processassistant_mob"), page.shownForms.stream().map(FormShowParameter::getFormId).toList());
    }
}
