// Stand-in for the plugin registry that app.tasks reads (outside code, not served): e() is the
// registry installed now, or null, and c() its plugins.
package p5;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import n5.o_2;

public class c_2 {
    private static c_2 current;
    private final List<o_2> plugins = new ArrayList<>();

    public static c_2 e() {
        return current;
    }

    public static void install(c_2 registry) {
        current = registry;
    }

    public c_2 add(o_2 plugin) {
        plugins.add(plugin);
        return this;
    }

    public Collection<o_2> c() {
        return plugins;
    }
}
