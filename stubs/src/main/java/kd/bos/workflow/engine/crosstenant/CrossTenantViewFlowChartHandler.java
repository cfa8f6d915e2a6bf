// Stand-in for the host platform's interface of the cross-tenant flow-chart handler, which the module implements.
package kd.bos.workflow.engine.crosstenant;

import java.util.Map;

import kd.bos.form.IFormView;
import kd.bos.workflow.engine.impl.persistence.entity.history.HistoricTrdDataSourceRecordEntity;

public interface CrossTenantViewFlowChartHandler {
    void getTrdApprovalRecordsForApi(Map<String, Object> params, Map<String, Object> cusParams);

    void setSuperProcInstId(Map<String, Object> param, HistoricTrdDataSourceRecordEntity trdSource, IFormView view);
}
