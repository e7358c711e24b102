/*
 * Stand-in for the host platform's event raised before an F7 picker opens.
 */
package kd.bos.form.field.events;

import kd.bos.list.ListShowParameter;

public class BeforeF7SelectEvent {

    private final ListShowParameter formShowParameter;
    private boolean cancel;

    public BeforeF7SelectEvent(ListShowParameter formShowParameter) {
        this.formShowParameter = formShowParameter;
    }

    public ListShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
