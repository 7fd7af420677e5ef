// Stand-in for the spots progress dialog library (not served): a modal progress dialog.
package dmax.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.ProgressBar;

public class SpotsDialog extends AlertDialog {
    public SpotsDialog(Context context, int theme) {
        super(context, theme);
        setMessage("Please wait...");
        // A plain ProgressBar here; the library draws animated spots.
        setView(new ProgressBar(context));
    }
}
