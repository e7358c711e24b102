/*
 * Stand-in for the host platform's result row: named column values.
 */
package kd.bos.algo;

import java.util.Map;

public class Row {

    private final Map<String, Object> values;

    Row(Map<String, Object> values) {
        this.values = values;
    }

    public Long getLong(String name) {
        Object value = values.get(name.toLowerCase());
        return value == null ? null : ((Number) value).longValue();
    }

    public String getString(String name) {
        Object value = values.get(name.toLowerCase());
        return value == null ? null : value.toString();
    }
}
