/*
 * Stand-in for the host platform's SQL builder: keeps appended pieces apart (joined by a space)
 * with their parameters; appendIn adds "in (?, ...)", or "in (null)" for no values.
 */
package kd.bos.db;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SqlBuilder {

    private final List<String> pieces = new ArrayList<>();
    private final List<Object> params = new ArrayList<>();

    public SqlBuilder append(String sql, Object... sqlParams) {
        pieces.add(sql);
        params.addAll(Arrays.asList(sqlParams));
        return this;
    }

    public SqlBuilder appendIn(String sql, Object[] values) {
        String marks = values.length == 0 ? "null" : String.join(", ", Collections.nCopies(values.length, "?"));
        return append(sql + " in (" + marks + ")", values);
    }

    public SqlBuilder appendSqlBuilder(SqlBuilder other) {
        pieces.addAll(other.pieces);
        params.addAll(other.params);
        return this;
    }

    public List<Object> getParams() {
        return params;
    }

    @Override
    public String toString() {
        return String.join(" ", pieces);
    }
}
