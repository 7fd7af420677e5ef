/*
 * Runs the app from the command line. main runs the nested Run class through JUnit so the
 * Robolectric runner sets up the Android environment, prints failure traces, and exits 0 on
 * success and 1 otherwise. Run starts the host, opens the launch activity, waits for the terms
 * dialog and records it, taps Start, then records the next screen. Each screen is saved as a PNG
 * and printed as its visible texts.
 */
package com.renmemex.facenhancer;

import android.app.Dialog;
import android.view.View;

import com.renmemex.facenhancer.beautyeditor.LaunchActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * The start command: opens the app under Robolectric as a user would, taps Start on the terms
 * screen, and prints and screenshots (under target/screens) each screen it reaches.
 */
public class StartApp {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Run.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        // The exit status lets a calling script tell success from failure.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        @Test
        public void run() throws Exception {
            AppHost.start();
            LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
            AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null);
            Dialog terms = ShadowDialog.getLatestDialog();
            // Only the dialog's views are printed, while the screenshot draws the window with the
            // dialog on top.
            show("terms", activity, terms.getWindow().getDecorView());

            terms.findViewById(R.id.startbutton).performClick();
            // Stops at whichever comes first, the loading layout hiding or the language layout
            // showing; that screen is the one recorded as "home".
            AppHost.waitFor(() -> activity.findViewById(R.id.ad_loading_layout).getVisibility() != View.VISIBLE
                    || activity.findViewById(R.id.langLay).getVisibility() == View.VISIBLE);
            show("home", activity, activity.getWindow().getDecorView());
        }

        private static void show(String name, LaunchActivity activity, View root) throws Exception {
            // A relative path, so it resolves against the working directory.
            File file = new File("target/screens/" + name + ".png");
            AppHost.screenshot(activity, file);
            System.out.println("== " + name + " screen (" + file + ")");
            System.out.print(AppHost.describe(root));
        }
    }
}
