/*
 * Stand-in for the HR platform's plug-in proxy factory: finds the implementations of the
 * extension interface with java.util.ServiceLoader.
 */
package kd.hr.hbp.business.service.diff;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

public class HRPlugInProxyFactory {

    public static <T> HRPluginProxy<T> create(Object defaultPlugin, Class<T> extensionType, String extensionName,
                                              Object filter) {
        List<T> plugins = new ArrayList<>();
        ServiceLoader.load(extensionType).forEach(plugins::add);
        return new HRPluginProxy<>(plugins);
    }
}
