/*
 * Static helpers that each playlist screen calls from its own lifecycle and menu callbacks;
 * nothing is kept between calls. Manifest data comes from getActivityInfo, which gives null when
 * the package manager does not know the screen, and each caller then falls back to the application
 * theme, no parent, or an unhandled Home item. Theming reads the theme's actionBarStyle and then
 * that style's background, and sets it only when both exist.
 */
package com.CyleRia.AghaniNansyAjram;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.app.NavUtils;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * The action bar and options menu parts that every playlist screen shares: the screen's theme,
 * Up to the parent screen that the manifest names, the About dialog, and the title that a share
 * text falls back to.
 */
final class MenuHelper {

    /**
     * The id under which every screen creates the About dialog in onCreateDialog.
     */
    private static final int ABOUT_DIALOG_ID = 0;

    private MenuHelper() {
    }

    /**
     * Returns the theme that the manifest gives the screen: its own, else the application's.
     */
    static int getThemeId(Context context) {
        // Only an Activity has a manifest entry of its own; other contexts go straight to the
        // application theme.
        if (context instanceof Activity) {
            final ActivityInfo info = getActivityInfo((Activity) context);

            if (info != null) {
                // getThemeResource gives the activity's own theme, or the application's when the
                // activity sets none.
                return info.getThemeResource();
            }
        }
        return context.getApplicationInfo().theme;
    }

    /**
     * Sets the action bar's home part up; homeAsUp shows the Up caret that leads to the parent
     * screen.
     */
    static void setupActionBar(ActionBar actionBar, boolean useLogo, boolean homeAsUp) {
        actionBar.setDisplayUseLogoEnabled(useLogo);
        actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
    }

    /**
     * Applies the theme to the screen's action bar when the screen is created.
     */
    static void applyTheme(Activity activity, ActionBar actionBar, int themeId) {
        setActionBarBackground(activity, actionBar, themeId);
    }

    /**
     * Applies the theme to the action bar again when the screen starts.
     */
    static void updateActionBar(ActionBar actionBar, int themeId) {
        if (actionBar != null) {
            setActionBarBackground(actionBar.getThemedContext(), actionBar, themeId);
        }
    }

    /**
     * Handles the options items that all screens share: Home goes up to the parent screen and
     * About opens the About dialog.
     *
     * @return true if the item was handled.
     */
    static boolean handleOptionsItem(Activity activity, MenuItem item) {
        final int itemId = item.getItemId();

        if (itemId == android.R.id.home) {
            final String parentActivityName = getParentActivityName(activity);

            // With no declared parent, Home is reported as unhandled so the screen's own code can
            // act on it.
            if (parentActivityName == null) {
                return false;
            }
            // navigateUpTo starts the parent with the screens above it cleared and finishes this
            // screen.
            NavUtils.navigateUpTo(activity, new Intent().setClassName(activity, parentActivityName));
            return true;
        }
        if (itemId == R.id.about) {
            activity.showDialog(ABOUT_DIALOG_ID);
            return true;
        }
        return false;
    }

    /**
     * Returns the title that a share text names when there is no track to describe: the
     * screen's title, else the app's name.
     */
    static String getAppTitle(Activity activity, int themeId) {
        final CharSequence title = activity.getTitle();

        // A null title and an empty one both fall back to app_name.
        if (title != null && title.length() > 0) {
            return title.toString();
        }
        return activity.getString(R.string.app_name);
    }

    /**
     * Returns the class name of the screen's parent as the manifest declares it, or null if it
     * has none.
     */
    static String getParentActivityName(Activity activity) {
        final ActivityInfo info = getActivityInfo(activity);

        if (info == null || info.parentActivityName == null) {
            return null;
        }
        // A name given relative to the package starts with a dot.
        if (info.parentActivityName.startsWith(".")) {
            // For example, package com.CyleRia.AghaniNansyAjram and name .Parent give
            // com.CyleRia.AghaniNansyAjram.Parent.
            return activity.getPackageName() + info.parentActivityName;
        }
        return info.parentActivityName;
    }

    private static ActivityInfo getActivityInfo(Activity activity) {
        try {
            return activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // A component that the manifest lacks yields null, which each caller treats as no
            // data.
            return null;
        }
    }

    /**
     * Gives the action bar the background of the theme's action bar style.
     */
    private static void setActionBarBackground(Context context, ActionBar actionBar, int themeId) {
        // First lookup: the action bar style that the theme names, read as a resource id, where 0
        // means none.
        final TypedArray theme = context.obtainStyledAttributes(themeId,
                new int[] { android.R.attr.actionBarStyle });
        final int actionBarStyle = theme.getResourceId(0, 0);
        // Recycled as soon as the value is read; a TypedArray must not be used after recycle.
        theme.recycle();

        if (actionBarStyle != 0) {
            final TypedArray style = context.obtainStyledAttributes(actionBarStyle,
                    new int[] { android.R.attr.background });
            // Second lookup: that style's background attribute; the drawable stays usable after
            // its array is recycled.
            final Drawable background = style.getDrawable(0);
            style.recycle();

            // A style with no background leaves the action bar's current background in place.
            if (background != null) {
                actionBar.setBackgroundDrawable(background);
            }
        }
    }
}
