// Stand-in for the Firebase app initializer that RemoteConfigManager calls (not served): it keeps
// the application context for the remote config stand-in.
package m3;

import android.content.Context;

public class d_2 {
    static Context appContext;

    public static d_2 p(Context context) {
        appContext = context.getApplicationContext();
        return new d_2();
    }

    public static Context context() {
        return appContext;
    }
}
