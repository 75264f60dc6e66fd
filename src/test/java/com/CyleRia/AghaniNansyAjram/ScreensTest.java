/*
 * Each parameter is a screen class. The test builds a Device with the app's services bindable,
 * reaches the screen through open, taps row 0 and runs 1200 ms before reading lastState and the
 * screen's time view. open, tapRow and pickContextItem are static and shared with
 * FileTrackInfoTest, and all three find the list under android.R.id.list.
 */
package com.CyleRia.AghaniNansyAjram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/**
 * Each playlist screen as the app starts it: the launcher opens it, its first track plays, and the service's
 * broadcast state and the screen's time view follow.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ScreensTest {
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> screens() {
        return Arrays.asList(new Object[][] {
                { Audio143101.class },
                { Audio143137.class },
                { Audio143139.class },
                { Audio143862.class },
                { Audio143863.class },
                { Audio143091.class },
                { Audio143090.class },
                { Audio143089.class },
                { Audio143094.class },
                { Audio143095.class },
                { Audio143097.class },
                { Audio143104.class },
                { Audio143105.class },
                { Audio143087.class },
                { Audio143092.class },
                { Audio143107.class },
                { Audio143098.class },
                { Audio143140.class },
                { Audio143088.class },
                { Audio143141.class },
                { Audio143867.class },
                { Audio143869.class },
                { Audio143872.class },
                { Audio143146.class },
                { Audio143866.class },
                { Audio143878.class },
                { Audio143870.class },
                { Audio143148.class },
                { Audio143147.class },
        });
    }

    private final Class<? extends Activity> screen;

    public ScreensTest(Class<? extends Activity> screen) {
        this.screen = screen;
    }

    @Test
    public void opensFromTheLauncherAndPlaysItsFirstTrack() throws Exception {
        Device device = new Device().withAppServices();
        Activity activity = open(device, screen);
        assertEquals(screen, activity.getClass());

        tapRow(activity, 0);
        // run(1200) is 25 steps of 50 ms, or 1250 ms of clock, against the 2000 ms every track
        // reports, so playback is still running when the time is read.
        device.run(1200);

        assertEquals("Playing", lastState());
        assertEquals("0:01", ((TextView) activity.findViewById(R.id.time_current)).getText().toString());
    }

    /** Opens a screen as a person does: taps its row in the launcher, and runs the screen the tap starts. */
    static Activity open(Device device, Class<? extends Activity> screen) throws Exception {
        Playlists launcher = Robolectric.buildActivity(Playlists.class).setup().get();
        // Counts the launcher's screens that come before this one in package-info order, relying
        // on the launcher listing them in that same order. A class not declared under the launcher
        // ends up one past the last row.
        int row = 0;
        for (ActivityInfo info : launcher.getPackageManager().getPackageInfo(launcher.getPackageName(),
                PackageManager.GET_ACTIVITIES).activities) {
            if (Playlists.class.getName().equals(info.parentActivityName)) {
                if (info.name.equals(screen.getName())) break;
                row++;
            }
        }
        tapRow(launcher, row);
        // The tap only records the start; the screen is then built from that intent, extras
        // included.
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertNotNull(intent);
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        // The playlist manager works on its own thread: the list comes when it has loaded or expanded the playlist.
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // Polls up to 100 times, stopping once the list has an adapter; each run(100) is 3 steps,
        // or 150 ms of clock.
        for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
            device.run(100);
        }
        // run(500) adds 550 ms of clock, so work started when the list arrived can finish before
        // the caller acts.
        device.run(500);
        return activity;
    }

    static void tapRow(Activity activity, int row) {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // The row view is made from the adapter and passed, with its position and id, to the
        // list's click handling.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getItemIdAtPosition(row));
    }

    /** Long-presses a list row and picks the context-menu item of that title. */
    static void pickContextItem(Activity activity, int row, String title) {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // Carries the row view, position and id, so the screen's menu handlers know which row was
        // pressed.
        android.widget.AdapterView.AdapterContextMenuInfo info = new android.widget.AdapterView.AdapterContextMenuInfo(
                list.getAdapter().getView(row, null, list), row, list.getItemIdAtPosition(row));
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        // The screen fills the menu itself; items are then matched by their visible title.
        activity.onCreateContextMenu(menu, list, info);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getTitle().toString().equals(title)) {
                activity.onContextItemSelected(item);
                return;
            }
            // Collects the titles seen, so a failure shows what the menu offered.
            titles.append(" \"").append(item.getTitle()).append('"');
        }
        throw new AssertionError("no context-menu item " + title + "; the menu has" + titles);
    }

    /** The STATE of the last STATE_CHANGED broadcast the service sent. */
    static String lastState() {
        String state = null;
        // Scans every broadcast sent so far and keeps the state of the last STATE_CHANGED one; the
        // result is null when none was sent.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.CyleRia.AghaniNansyAjram.broadcast.STATE_CHANGED".equals(intent.getAction())) {
                state = intent.getStringExtra("com.CyleRia.AghaniNansyAjram.extra.STATE");
            }
        }
        return state;
    }
}
