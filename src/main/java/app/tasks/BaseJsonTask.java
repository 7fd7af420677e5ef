/*
 * Extends AsyncJsonTask with three values fixed at construction: the target plugin id set, the
 * JSON payload and the request id. All three are public and final, so subclasses read them
 * directly.
 */
package app.tasks;

import java.util.HashSet;

import org.json.JSONObject;

/**
 * A JSON task addressed to the plugins whose ids it holds, with the request id it answers.
 */
public abstract class BaseJsonTask extends AsyncJsonTask {
    public final HashSet<String> ids;
    public final JSONObject json;
    public final long requestId;

    public BaseJsonTask(JsonSource source, HashSet<String> ids, JSONObject json, long requestId) {
        super(source);
        this.ids = ids;
        this.json = json;
        this.requestId = requestId;
    }
}
