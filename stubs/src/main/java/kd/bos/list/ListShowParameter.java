/*
 * Stand-in for the host platform's parameters to open a list (an F7 picker).
 */
package kd.bos.list;

public class ListShowParameter {

    private final ListFilterParameter listFilterParameter = new ListFilterParameter();

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }
}
