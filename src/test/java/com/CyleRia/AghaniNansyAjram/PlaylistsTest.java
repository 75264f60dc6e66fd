/*
 * Opens the launcher and compares its list's row count with the number of activities in the
 * package info whose parent activity is the launcher. The count comes from the manifest at run
 * time, so adding or removing a screen needs no change here.
 */
package com.CyleRia.AghaniNansyAjram;

import static org.junit.Assert.assertEquals;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaylistsTest {
    @Test
    public void listsEveryScreenTheManifestDeclares() throws Exception {
        Playlists launcher = Robolectric.buildActivity(Playlists.class).setup().get();
        int declared = 0;
        for (ActivityInfo info : launcher.getPackageManager().getPackageInfo(launcher.getPackageName(),
                PackageManager.GET_ACTIVITIES).activities) {
            if (Playlists.class.getName().equals(info.parentActivityName)) {
                declared++;
            }
        }
        assertEquals(declared, launcher.getListAdapter().getCount());
    }
}
