/*
 * Sends the task's JSON as a string to each registered plugin whose id is in the task's id set,
 * with no check for change. The string is built in the background and delivered in onPostExecute,
 * before super lets the queue move on.
 */
package app.tasks;

import java.util.Collection;
import java.util.HashSet;

import plugins.Plugin;
import plugins.PluginRegistry;

import org.json.JSONObject;

public class PluginNotifyTask extends BaseJsonTask
{
    public PluginNotifyTask(AsyncJsonTask.JsonSource source, HashSet<String> wl, JSONObject obj, long requestId )
    {
        super(source, wl, obj, requestId);
    }

    @Override
    public void onPostExecute(String smessage)
    {
        notifyPlugins(smessage);
        super.onPostExecute(smessage);
    }

    @Override
    public String doInBackground(Object... Params)
    {
        return json.toString();
    }

    public final void notifyPlugins(String message) {
        PluginRegistry pluginRegistry = PluginRegistry.getInstance();
        // With no registry instance, nothing is delivered, but the task still finishes and the
        // queue advances.
        if(pluginRegistry != null) {
            Collection<Plugin> plugins = pluginRegistry.getPlugins();
            for(Plugin p: plugins ) {
                if(ids.contains(p.getId())) {
                    p.getReceiver().onNotify(message, requestId);
                }
            }
        }
    }
}
