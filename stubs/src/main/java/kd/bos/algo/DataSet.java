/*
 * Stand-in for the host platform's query result: the rows read, in order.
 */
package kd.bos.algo;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DataSet {

    private final Iterator<Map<String, Object>> rows;

    public DataSet(List<Map<String, Object>> rows) {
        this.rows = rows.iterator();
    }

    public boolean hasNext() {
        return rows.hasNext();
    }

    public Row next() {
        return new Row(rows.next());
    }

    public void close() {
        // the rows are read in full when the query runs
    }
}
