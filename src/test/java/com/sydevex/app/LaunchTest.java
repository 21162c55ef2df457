/*
 * launch resolves the MAIN/LAUNCHER activity through the package manager, runs it, and polls until
 * it starts another activity. It then builds that activity from the same intent, which gives the
 * other tests their starting point. texts walks a view tree and collects its visible text, for the
 * printout and for assertions.
 */
package com.sydevex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as a phone's launcher does: the MAIN/LAUNCHER activity from the manifest, its start-up task, then the
 * main screen it opens. Prints what the main screen shows (the README's start command runs this test alone).
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /** Starts the launcher activity and returns the main screen it hands on to. */
    public static Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // setPackage limits resolution to this app's own activities.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        ResolveInfo launcher = context.getPackageManager().resolveActivity(main, 0);
        assertNotNull("no launcher activity in the manifest", launcher);
        // The launcher activity is built by the class name the manifest gives, so the test follows
        // whatever the manifest declares.
        Activity startup = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main)
                .setup().get();
        Intent next = null;
        // Polls at most 600 rounds of 50 ms, about 30 s; start-up work can post back to the main
        // thread, so each round idles the main looper before looking for a started activity.
        for (int i = 0; i < 600 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(startup).getNextStartedActivity();
        }
        assertNotNull("the start-up task opened no screen", next);
        // The start-up activity must finish itself once it hands on.
        assertTrue(startup.isFinishing());
        // The next screen is built from the exact intent, so its action and extras are kept.
        Activity shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        // Runs whatever the new screen posted during setup, so callers see it settled.
        shadowOf(Looper.getMainLooper()).idle();
        return shown;
    }

    static List<String> texts(View view, List<String> out) {
        // A visible TextView with text is recorded and not descended into; views that are not
        // VISIBLE are skipped together with all their children.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Recurses depth-first in child order, so the list follows the layout's order.
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    @Test
    public void launcherOpensTheMainScreen() throws Exception {
        Activity shown = launch();
        assertEquals(SydeVexActivity.class, shown.getClass());
        Toolbar toolbar = (Toolbar) shown.findViewById(R.id.action_toolbar);
        View tabs = shown.findViewById(R.id.tabs);
        List<String> drawer = texts(shown.findViewById(R.id.left_drawer), new ArrayList<String>());
        System.out.println("Main screen: " + shown.getClass().getName());
        // Falls back to the activity title when the layout has no toolbar.
        System.out.println("  title:  " + (toolbar != null ? toolbar.getTitle() : shown.getTitle()));
        System.out.println("  tabs:   " + (tabs != null ? texts(tabs, new ArrayList<String>()) : "none"));
        System.out.println("  drawer: " + drawer);
        assertTrue(StartupPage.databaseReady);
        assertFalse(drawer.isEmpty());
    }
}
