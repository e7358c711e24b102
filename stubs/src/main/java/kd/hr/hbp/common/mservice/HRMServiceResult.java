/*
 * Stand-in for the host platform's service result: success with data, or failure with a message.
 */
package kd.hr.hbp.common.mservice;

public class HRMServiceResult {

    private final boolean success;
    private final String message;
    private final Object data;

    private HRMServiceResult(boolean success, String message, Object data) {
        this.success = success;
        this.message = message;
        this.data = data;
    }

    public static HRMServiceResult success(Object data) {
        return new HRMServiceResult(true, null, data);
    }

    public static HRMServiceResult fail(String message) {
        return new HRMServiceResult(false, message, null);
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }

    @Override
    public String toString() {
        return success ? "success:" + data : "fail:" + message;
    }
}
