/*
 * Stand-in for the host platform's remote service call: the service "IXxxService" of app "app"
 * is the class kd.hr.app.mservice.XxxService, and the method is found by name and argument count.
 */
package kd.hr.hbp.business.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

public class HRMServiceHelper {

    public static Object invokeHRMPService(String appId, String serviceName, String methodName, Object[] args) {
        try {
            Class<?> serviceClass = Class.forName("kd.hr." + appId + ".mservice." + serviceName.substring(1));
            Method method = Arrays.stream(serviceClass.getMethods())
                    .filter(candidate -> candidate.getName().equals(methodName) && candidate.getParameterCount() == args.length)
                    .findFirst()
                    .orElseThrow(() -> new IllegalArgumentException("no method " + serviceName + "." + methodName));
            return method.invoke(serviceClass.getDeclaredConstructor().newInstance(), args);
        } catch (InvocationTargetException exp) {
            throw exp.getCause() instanceof RuntimeException ? (RuntimeException) exp.getCause() : new IllegalStateException(exp.getCause());
        } catch (ReflectiveOperationException exp) {
            throw new IllegalStateException(exp);
        }
    }
}
