/*
 * Stand-in for the host platform's query condition: a property path, an operator (=, !=, in, <=,
 * >=) and a value, evaluated on a DynamicObject; a reference compares by its id.
 */
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public String getProperty() {
        return property;
    }

    public boolean test(DynamicObject row) {
        Object actual = row.get(property);
        // Only =, !=, <>, in, <= and >= are handled, and any other operator throws; the platform's
        // QFilter also accepts operators such as like, > and <.
        switch (cp.trim().toLowerCase()) {
            case "=":
                return same(actual, value);
            case "!=":
            case "<>":
                return !same(actual, value);
            case "in":
                return values().stream().anyMatch(item -> same(actual, item));
            case "<=":
                return actual != null && compareValues(actual, value) <= 0;
            case ">=":
                return actual != null && compareValues(actual, value) >= 0;
            default:
                throw new IllegalArgumentException("unsupported operator " + cp);
        }
    }

    private Collection<?> values() {
        if (value == null) {
            return Collections.emptyList();
        }
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        return value instanceof Object[] ? Arrays.asList((Object[]) value) : Collections.singletonList(value);
    }

    private static boolean same(Object first, Object second) {
        if (first == null || second == null) {
            return key(first) == key(second);
        }
        return compareValues(first, second) == 0;
    }

    private static Object key(Object value) {
        return value instanceof DynamicObject ? (Object) ((DynamicObject) value).getLong("id") : value;
    }

    /**
     * Numbers compare by value, other values of one class by their order, the rest as text.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static int compareValues(Object first, Object second) {
        Object a = key(first);
        Object b = key(second);
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        }
        if (a != null && b != null && a.getClass() == b.getClass() && a instanceof Comparable) {
            return ((Comparable) a).compareTo(b);
        }
        return String.valueOf(a).compareTo(String.valueOf(b));
    }

    @Override
    public String toString() {
        return property + " " + cp + " " + value;
    }
}
