/*
 * Writes new JSON into a shared source and, only when the content changed, logs it to the plugins
 * whose ids are in the task's id set. The comparison and the write run in the background. Plugin
 * delivery runs in onPostExecute, before super hands control back to the queue.
 */
package app.tasks;

import android.text.TextUtils;

import java.util.Collection;
import java.util.HashSet;

import json.JsonCompare;
import plugins.Plugin;
import plugins.PluginRegistry;

import org.json.JSONObject;

public class PluginLogTask extends BaseJsonTask
{
    public PluginLogTask(AsyncJsonTask.JsonSource source, HashSet<String> wl, JSONObject obj, long requestId )
    {
        super(source, wl, obj, requestId);
    }

    @Override
    public void onPostExecute(String smessage) {
        // A null or empty result means the content matched, so no plugin hears about it.
        if(!TextUtils.isEmpty(smessage)) {
            notifyPlugins(smessage);
        }
        // Called last so the listener moves on only after the plugins are notified.
        super.onPostExecute(smessage);
    }

    @Override
    public String doInBackground(Object... Params)
    {
        // When both hold the same content, null is returned: the source keeps its JSON and
        // onPostExecute skips notifying.
        if(JsonCompare.sameContent( json, source.getJson())) {
            return null;
        }
        source.setJson(json);
        return json.toString();
    }

    public final void notifyPlugins(String message) {
        PluginRegistry pluginRegistry = PluginRegistry.getInstance();
        if(pluginRegistry != null) {
            Collection<Plugin> plugins = pluginRegistry.getPlugins();
            for(Plugin p: plugins ) {
                // Plugins whose ids are not in ids are skipped; requestId is sent with each
                // message.
                if(ids.contains(p.getId())) {
                    p.getReceiver().onLog(message, requestId);
                }
            }
        }
    }
}
