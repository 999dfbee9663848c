/*
 * Boots the app under Robolectric the way a device would and prints the launcher screen. The
 * ProcessLifecycleOwner initializer provider is set up first, then the launcher activity named by
 * the manifest's launch intent is built through its full lifecycle, and queued main-thread work is
 * drained. print then walks the decor view depth first, listing each visible text and each
 * clickable view that has an id, and skips hidden subtrees.
 */
package com.mellarix.photo.edit;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start, as the README's start command runs it: Robolectric starts ThisApplication from
 * the manifest, the startup the device would run (ProcessLifecycleOwner) runs, the launcher
 * activity opens, and what its screen shows is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Must come before the activity is built: this provider starts the process-wide lifecycle
        // owner, and without it ProcessLifecycleOwner receives no process events.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // The launcher is read from the manifest instead of being named here, so a new launcher
        // activity is picked up without editing the test.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs work posted during setup, so the printed screen shows its effect.
        ShadowLooper.idleMainLooper();
        System.out.println("Screen of " + launcher.getSimpleName() + ":");
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // Returning here skips the whole subtree, so a visible child of a GONE or INVISIBLE group
        // is never printed.
        if (view.getVisibility() != View.VISIBLE) return;
        // A clickable TextView with text is printed as text; only views without text, with a click
        // listener and an id, are listed as buttons by resource entry name.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view.hasOnClickListeners() && view.getId() != View.NO_ID) {
            System.out.println("  button: " + view.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
