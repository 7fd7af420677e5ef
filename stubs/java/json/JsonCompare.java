// Stand-in for the JSON comparison that app.tasks calls (outside code, not served): sameContent
// tells whether two JSON objects hold the same content, whatever the order of their keys.
package json;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

public class JsonCompare {
    public static boolean sameContent(JSONObject a, JSONObject b) {
        return same(a, b);
    }

    private static boolean same(Object a, Object b) {
        if (a == null || b == null || a == JSONObject.NULL || b == JSONObject.NULL) {
            return (a == null || a == JSONObject.NULL) && (b == null || b == JSONObject.NULL);
        }
        if (a instanceof JSONObject && b instanceof JSONObject) {
            JSONObject x = (JSONObject) a, y = (JSONObject) b;
            if (x.length() != y.length()) {
                return false;
            }
            for (Iterator<String> keys = x.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (!y.has(key) || !same(x.opt(key), y.opt(key))) {
                    return false;
                }
            }
            return true;
        }
        if (a instanceof JSONArray && b instanceof JSONArray) {
            JSONArray x = (JSONArray) a, y = (JSONArray) b;
            if (x.length() != y.length()) {
                return false;
            }
            for (int i = 0; i < x.length(); i++) {
                if (!same(x.opt(i), y.opt(i))) {
                    return false;
                }
            }
            return true;
        }
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        return a.equals(b);
    }
}
