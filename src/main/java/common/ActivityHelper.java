/*
 * Makes the given activity's window full screen by setting FLAG_FULLSCREEN in one static call.
 */
package common;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Window set-up shared by the editors: full screen, as the other screens run.
 */
public class ActivityHelper {
    public static void setup(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
