// Stand-in for the host platform: a query condition, see README.
package kd.bos.orm.query;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

/** A condition on one field; "=" is the only comparison that the stand-in knows. */
public class QFilter {
    private final String field;
    private final Object value;

    public QFilter(String field, String compare, Object value) {
        this.field = field;
        this.value = value;
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    public boolean test(DynamicObject record) {
        return Objects.equals(String.valueOf(record.get(field)), String.valueOf(value));
    }
}
