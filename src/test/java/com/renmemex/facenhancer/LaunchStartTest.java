/*
 * Checks the first-run path. The launch screen shows a terms dialog that mentions the Privacy
 * Policy. Tapping its start button leads, once the ad loading layout is hidden, to a home screen
 * with visible Camera and Gallery labels.
 */
package com.renmemex.facenhancer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.renmemex.facenhancer.beautyeditor.LaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchStartTest {
    @Test
    public void startShowsTermsThenHomeButtons() throws Exception {
        AppHost.start();
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // The dialog appears through posted work after setup, so the test waits for it instead of
        // checking right away.
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog terms = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) terms.findViewById(R.id.termstext)).getText().toString().contains("Privacy Policy"));

        terms.findViewById(R.id.startbutton).performClick();
        // The loading layout leaving view is the sign that the screen after the terms is ready.
        AppHost.waitFor(() -> activity.findViewById(R.id.ad_loading_layout).getVisibility() != View.VISIBLE);
        assertEquals("Camera", ((TextView) activity.findViewById(R.id.txt_camera)).getText().toString());
        assertEquals("Gallery", ((TextView) activity.findViewById(R.id.txt_gallery)).getText().toString());
        assertTrue(activity.findViewById(R.id.txt_camera).isShown());
        assertTrue(activity.findViewById(R.id.txt_gallery).isShown());
    }
}
