// Stand-in for Firebase Remote Config as RemoteConfigManager calls it (not served): j() the
// instance, t() settings, u() defaults from an XML resource, i() fetch and activate, l() a value.
// There is no server: the backend's published values are kept here (none by default; publish
// sets them, as the tests do), and the fetch activates them over the defaults.
package o4;

import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class g_2 {
    private static g_2 instance;
    private static final Map<String, String> published = new HashMap<>();
    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> active = new HashMap<>();
    public l_2 settings;

    public static synchronized g_2 j() {
        if (instance == null) {
            instance = new g_2();
        }
        return instance;
    }

    /**
     * What the backend publishes from now on, replacing what it published before.
     */
    public static void publish(Map<String, String> values) {
        published.clear();
        published.putAll(values);
    }

    public void t(l_2 settings) {
        this.settings = settings;
    }

    /**
     * Reads a defaultsMap of entry elements, each with a key and a value.
     */
    public void u(int xmlResId) {
        try (XmlResourceParser parser = m3.d_2.context().getResources().getXml(xmlResId)) {
            String key = null;
            String tag = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
                    key = parser.getText().trim();
                } else if (event == XmlPullParser.TEXT && "value".equals(tag) && key != null) {
                    defaults.put(key, parser.getText().trim());
                } else if (event == XmlPullParser.END_TAG) {
                    tag = null;
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot read remote config defaults", e);
        }
    }

    public Task<Boolean> i() {
        Map<String, String> fetched = new HashMap<>(defaults);
        fetched.putAll(published);
        boolean changed = !active.equals(fetched);
        active.clear();
        active.putAll(fetched);
        return Tasks.forResult(changed);
    }

    public String l(String key) {
        String value = active.get(key);
        if (value == null) {
            value = defaults.get(key);
        }
        return value == null ? "" : value;
    }
}
