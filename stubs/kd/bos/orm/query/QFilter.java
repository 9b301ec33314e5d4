// Stands in for the host platform's query filter: "=", "!=" and "in", a reference compared by its id.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
    private final String property;
    private final String operator;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String operator, Object value) {
        this.property = property;
        this.operator = operator;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        ands.add(filter);
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public boolean test(DynamicObject row) {
        String field = key(row.get(property));
        // Any operator except "in" and "=" acts as not-equal in this stub, unlike the platform's
        // QFilter, which also handles ">" or "like".
        boolean hit = "in".equals(operator) ? ((Collection<?>) value).stream().anyMatch(v -> key(v).equals(field))
                : key(value).equals(field) == "=".equals(operator);
        return hit && ands.stream().allMatch(filter -> filter.test(row));
    }

    private static String key(Object value) {
        return String.valueOf(value instanceof DynamicObject ? ((DynamicObject) value).get("id") : value);
    }
}
