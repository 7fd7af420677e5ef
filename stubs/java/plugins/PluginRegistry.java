// Stand-in for the plugin registry that app.tasks reads (outside code, not served): getInstance()
// is the registry installed now, or null.
package plugins;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PluginRegistry {
    private static PluginRegistry current;
    private final List<Plugin> plugins = new ArrayList<>();

    public static PluginRegistry getInstance() {
        return current;
    }

    public static void install(PluginRegistry registry) {
        current = registry;
    }

    public PluginRegistry add(Plugin plugin) {
        plugins.add(plugin);
        return this;
    }

    public Collection<Plugin> getPlugins() {
        return plugins;
    }
}
