/*
 * Dialog button listener whose onClick ignores both the dialog and which button was pressed.
 */
package com.renmemex.facenhancer.beautyeditor;

import android.content.DialogInterface;

public class ClickConfirmListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
