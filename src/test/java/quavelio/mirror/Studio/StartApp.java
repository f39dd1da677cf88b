/*
 * Runs the app's startup chain under Robolectric and prints the visible text of the screen it ends
 * on. On each pass, start() builds and sets up the activity named by the pending intent. It then
 * sleeps, drains the main looper so posted work and delayed starts run, and takes the next intent
 * the application recorded as started. Once the loop ends, print() walks the last activity's view
 * tree depth first.
 */
package quavelio.mirror.Studio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import quavelio.mirror.Studio.activities.MainActivity;

/**
 * The start command's host part (not one of the tests): starts the app from its launcher intent,
 * starts each activity it asks for until MainActivity shows, and prints that screen's texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        // The loop stops at the first MainActivity or after 200 passes, about 10 seconds of 50 ms
        // sleeps. If MainActivity never comes, the last activity built is the one printed.
        for (int tries = 0; !(activity instanceof MainActivity) && tries < 200; tries++) {
            if (intent != null) {
                activity = Robolectric.buildActivity(
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
                System.out.println("Started " + activity.getClass().getSimpleName());
            }
            // The sleep lets wall-clock work such as a splash timer come due before idle() runs
            // whatever the main looper has queued.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(app).getNextStartedActivity();
        }
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A view that is invisible or gone skips its whole subtree, so text inside hidden
        // containers is never printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
