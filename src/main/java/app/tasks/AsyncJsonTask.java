/*
 * Base class for background tasks that turn JSON into a message string and then, once finished on
 * the main thread, report to a single listener; TaskQueue uses that report to start the next task.
 * Subclasses that override onPostExecute must call super, or the queue stops advancing.
 */
package app.tasks;

import android.os.AsyncTask;

import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;

public abstract class AsyncJsonTask extends AsyncTask<Object, Void, String>
{
    public interface JsonSource {
        JSONObject getJson();
        void setJson(JSONObject json);
    }

    public final JsonSource source;

    public interface TaskListener {
        void onTaskFinished(AsyncJsonTask task);
    }

    public TaskListener listener;

    public AsyncJsonTask(JsonSource source) {
        this.source = source;
    }

    @Override
    public void onPostExecute(String smessage) {
        if (listener != null) {
            listener.onTaskFinished(this);
        }
    }

    public void runOn(ThreadPoolExecutor executor) {
        // AsyncTask allows only one execution per instance, so the same task object cannot be run
        // twice.
        executeOnExecutor(executor);
    }

    public void setListener(TaskListener listener) {
        this.listener = listener;
    };
}
