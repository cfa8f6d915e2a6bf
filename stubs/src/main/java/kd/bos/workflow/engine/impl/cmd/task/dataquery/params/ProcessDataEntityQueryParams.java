// Stand-in for the host platform's task-list query parameters: user, page, list type, order-by text,
// client type and filters. The stand-in task service lists the user's to-do tasks whatever the type and client.
package kd.bos.workflow.engine.impl.cmd.task.dataquery.params;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class ProcessDataEntityQueryParams {
    private final Long userId;
    private final int start;
    private final int limit;
    private final String type;
    private final String orderBy;
    private String endType;
    private List<QFilter> qFilters = new ArrayList<>();

    public ProcessDataEntityQueryParams(Long userId, int start, int limit, String type, String orderBy) {
        this.userId = userId;
        this.start = start;
        this.limit = limit;
        this.type = type;
        this.orderBy = orderBy;
    }

    public Long getUserId() {
        return userId;
    }

    public int getStart() {
        return start;
    }

    public int getLimit() {
        return limit;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setEndType(String endType) {
        this.endType = endType;
    }

    public List<QFilter> getqFilters() {
        return qFilters;
    }

    public void setqFilters(List<QFilter> qFilters) {
        this.qFilters = qFilters;
    }
}
