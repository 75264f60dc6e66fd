/*
 * A command-line driver: main packs the arguments into a system property and runs the nested Run
 * class through JUnit, so Robolectric's runner can host the app. Run keeps a stack of opened
 * activities, the top one being the current screen. Each step acts on that screen, lets the
 * device's clock run and follows any activity the action started or pops one that finished. It
 * then prints the rows, views, any new toast and a showing dialog.
 */
package com.CyleRia.AghaniNansyAjram;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Starts the app in Robolectric, its host, and uses it as a person would: opens the launcher, prints what the
 * screen shows, then takes the actions given as arguments, printing the screen after each:
 * {@code tap:N} taps list row N, {@code long:N:Title} long-presses row N and picks that context-menu item (a wrong
 * title ends the run with the items the menu has),
 * {@code click:id} clicks the view of that id name, {@code menu:id} picks that options-menu item,
 * {@code seek:N} drags the seek bar to N ms, {@code back} closes a showing dialog or else goes back,
 * {@code wait:N} waits N ms. Not a test: surefire does not run it.
 */
public class AppRunner {
    public static void main(String[] args) {
        // A JUnit test method takes no arguments, so the steps travel through a system property,
        // one per line.
        System.setProperty("app.steps", String.join("\n", args));
        Result result = new JUnitCore().run(Run.class);
        // Every failure prints its trace; the exit code is 0 only when the whole run succeeded.
        for (Failure failure : result.getFailures()) {
            System.out.println("FAILED: " + failure.getTrace());
        }
        // Robolectric leaves a non-daemon thread behind.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        private final Deque<Activity> screens = new ArrayDeque<Activity>();
        private Device device;
        /**
         * The last toast text printed, so print reports a toast only when its text differs.
         */
        private CharSequence lastToast;

        @Test
        public void run() {
            device = new Device().withAppServices();
            // The launcher is built and taken through create, start and resume before any step
            // runs.
            screens.push(Robolectric.buildActivity(Playlists.class).setup().get());
            device.run(500);
            print("start");
            // With no arguments the property is empty and split gives one empty string, which the
            // check below skips.
            for (String step : System.getProperty("app.steps", "").split("\n")) {
                if (step.isEmpty()) continue;
                // A limit of 3 keeps a menu title that holds colons whole: long:2:A:B gives long,
                // 2 and A:B.
                act(step.split(":", 3));
                print(step);
            }
        }

        private void act(String[] step) {
            Activity screen = screens.peek();
            switch (step[0]) {
                case "tap":
                    ScreensTest.tapRow(screen, Integer.parseInt(step[1]));
                    break;
                case "long":
                    ScreensTest.pickContextItem(screen, Integer.parseInt(step[1]), step[2]);
                    break;
                case "click":
                    // The id is looked up by its name when the step runs, so an id of the app or
                    // of the android package can be clicked.
                    screen.findViewById(id(screen, step[1])).performClick();
                    break;
                case "menu":
                    shadowOf(screen).clickMenuItem(id(screen, step[1]));
                    break;
                case "seek":
                    drag((SeekBar) screen.findViewById(R.id.seekbar), Integer.parseInt(step[1]));
                    break;
                case "back":
                    Dialog dialog = shownDialog(screen);
                    // A showing dialog is cancelled rather than dismissed, so its cancel listener
                    // runs, as it does for the back key.
                    if (dialog != null) {
                        dialog.cancel();
                    } else {
                        screen.onBackPressed();
                    }
                    break;
                case "wait":
                    device.run(Long.parseLong(step[1]));
                    // Returns before the fixed 300 ms and the follow step, so wait moves the clock
                    // by exactly N ms and looks for no new screen.
                    return;
                default:
                    throw new IllegalArgumentException("unknown action " + step[0]);
            }
            // Every other action gets 300 ms for its results, then any screen change is followed.
            device.run(300);
            follow(screen);
        }

        /** Moves the bar to the progress as a finger does: its listener hears the touch, the user's progress, the release. */
        private static void drag(SeekBar bar, int progress) {
            SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
            listener.onStartTrackingTouch(bar);
            // The bar takes the progress without telling the listener, which then hears it as the user's.
            bar.setOnSeekBarChangeListener(null);
            bar.setProgress(progress);
            bar.setOnSeekBarChangeListener(listener);
            listener.onProgressChanged(bar, progress, true);
            listener.onStopTrackingTouch(bar);
        }

        /** The dialog of this screen that is showing, or null. */
        private static Dialog shownDialog(Activity screen) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The latest dialog may belong to an earlier screen; it counts only when it is showing
            // and is either ownerless or owned by this screen.
            boolean shown = dialog != null && dialog.isShowing()
                    && (dialog.getOwnerActivity() == null || dialog.getOwnerActivity() == screen);
            return shown ? dialog : null;
        }

        /** Opens the screen that an action started, as the device would, or says what else it started. */
        private void follow(Activity screen) {
            // Taking the next started intent removes it from the shadow's queue, so each start is
            // followed once.
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next == null) {
                // With nothing started, a finishing screen is popped and the one below becomes
                // current again.
                if (screen.isFinishing()) {
                    screens.pop();
                }
                return;
            }
            // An intent with no component, such as a share, is printed rather than opened.
            if (next.getComponent() == null) {
                System.out.println("  started " + next.getAction() + " " + next.getExtras());
                return;
            }
            try {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                // Starting the screen just below the top counts as going back to it: with the
                // player on top of Playlists, starting Playlists pops the player instead of
                // building a second launcher.
                if (screens.size() > 1 && type == screens.toArray()[1].getClass()) {
                    screens.pop();
                    return;
                }
                // The new screen is built with the intent, so it sees its extras, then gets 1000
                // ms to load.
                screens.push(Robolectric.buildActivity(type, next).setup().get());
                device.run(1000);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }

        private static int id(Activity screen, String name) {
            // The app's own ids are tried first. A result of 0 means the name is not there, so
            // android ids such as home are tried next.
            int id = screen.getResources().getIdentifier(name, "id", screen.getPackageName());
            return id != 0 ? id : screen.getResources().getIdentifier(name, "id", "android");
        }

        private void print(String step) {
            Activity screen = screens.peek();
            System.out.println("== after " + step + ": " + screen.getClass().getSimpleName() + " \"" + screen.getTitle() + "\"");
            // Rows print only for a list under android's list id; each row view is built fresh
            // from the adapter.
            ListView list = (ListView) screen.findViewById(android.R.id.list);
            ListAdapter adapter = list == null ? null : list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                System.out.println("  row " + i + ": " + texts(adapter.getView(i, null, list)));
            }
            View content = screen.findViewById(android.R.id.content);
            System.out.println("  views: " + texts(content));
            CharSequence toast = ShadowToast.getTextOfLatestToast();
            // A toast stays the latest across later steps but prints once; a new toast with the
            // same text as the last printed one is not printed either.
            if (toast != null && !toast.equals(lastToast)) {
                System.out.println("  toast: " + toast);
                lastToast = toast;
            }
            Dialog dialog = shownDialog(screen);
            if (dialog != null) {
                CharSequence dialogTitle = dialog instanceof AlertDialog ? shadowOf((AlertDialog) dialog).getTitle() : "";
                System.out.println("  dialog \"" + dialogTitle + "\": " + texts(dialog.getWindow().getDecorView()));
            }
        }

        /** The texts and buttons that a view shows, with the id names of views that have one. */
        private static String texts(View view) {
            StringBuilder out = new StringBuilder();
            collect(view, out);
            return out.toString().trim();
        }

        private static void collect(View view, StringBuilder out) {
            // Hidden and gone views are skipped with their children, and list views are left out,
            // since print shows their rows one by one.
            if (view == null || view.getVisibility() != View.VISIBLE || view instanceof ListView) return;
            // A view with no positive id gets no name; otherwise its entry name is used, such as
            // track_title.
            String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : null;
            // Text views print as name="text", or only "text" when unnamed; empty ones print
            // nothing.
            if (view instanceof TextView && ((TextView) view).length() > 0) {
                out.append(name == null ? "" : name + "=").append('"').append(((TextView) view).getText()).append("\" ");
            } else if (view instanceof ImageButton && name != null) {
                out.append('[').append(name).append("] ");
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    collect(((ViewGroup) view).getChildAt(i), out);
                }
            }
        }
    }
}
