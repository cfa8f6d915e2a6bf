// Stand-in for the host platform's third-party data-source helper: reads wf_trddatasource.
package kd.bos.workflow.engine.impl.util;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.workflow.engine.crosstenant.CrossTenantInformationHelper;
import kd.bos.workflow.engine.impl.persistence.entity.history.HistoricTrdDataSourceRecordEntity;

public class TrdDataSourceProcessUtil {

    public static HistoricTrdDataSourceRecordEntity getTrdDataSourceProcessInfoByCallExecutionId(Long callExecutionId, String type) {
        return find(new QFilter("callexecutionid", "=", callExecutionId), type);
    }

    /**
     * When the process was started from a parent in another tenant (a "sub" record of the process),
     * hands that record to the cross-tenant handler of its source type to set the parent; answers whether it did.
     */
    public static boolean loadTrdDataParentProcess(IFormView view, Map<String, Object> params, Long procInstId, String superProcInstIdStr) {
        HistoricTrdDataSourceRecordEntity record = find(new QFilter("processinstanceid", "=", procInstId), "sub");
        if (record == null) {
            return false;
        }
        CrossTenantInformationHelper.getCrossTenantViewFlowChartHandler(view, record.getSourceType())
                .setSuperProcInstId(params, record, view);
        return true;
    }

    private static HistoricTrdDataSourceRecordEntity find(QFilter filter, String type) {
        DynamicObject row = BusinessDataServiceHelper.loadSingleFromCache("wf_trddatasource", "*",
                new QFilter[]{filter, new QFilter("type", "=", type)});
        return row == null ? null : new HistoricTrdDataSourceRecordEntity(row);
    }
}
