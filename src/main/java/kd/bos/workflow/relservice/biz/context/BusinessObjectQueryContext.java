package kd.bos.workflow.relservice.biz.context;

import java.util.HashMap;
import java.util.Map;

/**
 * Where a business object is looked for: the data-source type ("CT" for another tenant) and extra
 * query parameters (for example crossTenantInfo, the other tenant's info as JSON).
 */
public class BusinessObjectQueryContext {

    private final String dataSourceType;
    private final Map<String, Object> extraQueryParams;

    public BusinessObjectQueryContext(String dataSourceType, Map<String, Object> extraQueryParams) {
        this.dataSourceType = dataSourceType;
        this.extraQueryParams = extraQueryParams == null ? new HashMap<>() : extraQueryParams;
    }

    public String getDataSourceType() {
        return dataSourceType;
    }

    public Object getExtraQueryParam(String key) {
        return extraQueryParams.get(key);
    }
}
