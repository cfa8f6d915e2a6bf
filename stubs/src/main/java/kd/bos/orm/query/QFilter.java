// Stand-in for the host platform's query filter: one condition on a field, bound as a parameter.
package kd.bos.orm.query;

import java.util.Collection;
import java.util.List;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    /** The condition as SQL on the column named like the field; its values are added to params. */
    public String toSql(List<Object> params) {
        if (!"in".equalsIgnoreCase(cp)) {
            params.add(value);
            return property + " " + cp + " ?";
        }
        Collection<?> values = value instanceof Collection ? (Collection<?>) value : List.of(value);
        if (values.isEmpty()) {
            return "1 = 0";
        }
        params.addAll(values);
        return property + " in (" + String.join(",", java.util.Collections.nCopies(values.size(), "?")) + ")";
    }

    /** The conditions joined with and, or "1 = 1" when there are none. */
    public static String toSql(QFilter[] filters, List<Object> params) {
        StringBuilder where = new StringBuilder("1 = 1");
        for (QFilter filter : filters == null ? new QFilter[0] : filters) {
            where.append(" and ").append(filter.toSql(params));
        }
        return where.toString();
    }
}
