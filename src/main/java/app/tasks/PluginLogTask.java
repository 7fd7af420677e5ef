package app.tasks;

import android.text.TextUtils;

import java.util.Collection;
import java.util.HashSet;

import n5.o_2;

import org.json.JSONObject;

public class PluginLogTask extends BaseJsonTask
{
    public PluginLogTask(AsyncJsonTask.JsonSource source, HashSet<String> wl, JSONObject obj, long requestId )
    {
        super(source, wl, obj, requestId);
    }

    @Override
    public void onPostExecute(String smessage) {
        // Null or empty means the background step skipped this JSON; the listener still fires
        // below.
        if(!TextUtils.isEmpty(smessage)) {
            notifyPlugins(smessage);
        }
        super.onPostExecute(smessage);
    }

    @Override
    public String doInBackground(Object... Params)
    {
        // When u(...) holds, null is returned: the source keeps its JSON and onPostExecute skips
        // notifying.
        if(s5.c_2.u( json, source.getJson())) {
            return null;
        }
        // Stored before returning, so the next log task compares against this JSON.
        source.setJson(json);
        return json.toString();
    }

    public final void notifyPlugins(String message) {
        p5.c_2 pluginRegistry = p5.c_2.e();
        if(pluginRegistry != null) {
            Collection<o_2> plugins = pluginRegistry.c();
            for(o_2 p: plugins ) {
                if(ids.contains(p.o())) {
                    p.p().l(message, requestId);
                }
            }
        }
    }
}
