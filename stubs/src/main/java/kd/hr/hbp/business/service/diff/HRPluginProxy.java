/*
 * Stand-in for the HR platform's plug-in proxy: calls each found plug-in in turn.
 */
package kd.hr.hbp.business.service.diff;

import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

public class HRPluginProxy<T> {

    private final List<T> plugins;

    HRPluginProxy(List<T> plugins) {
        this.plugins = plugins;
    }

    public <R> List<R> callAfter(Function<T, R> function) {
        return plugins.stream().map(function).collect(Collectors.toList());
    }
}
