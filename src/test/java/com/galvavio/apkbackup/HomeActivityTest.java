/*
 * Starts screens with the storage permission denied, answers the request through answer, and
 * checks what each answer leaves behind. It checks the toast, the progress bar, the rows, and how
 * the FAB and check all behave. A second test expects the ad banner to be visible right after
 * start.
 */
package com.galvavio.apkbackup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The start: the storage permission flow on both screens, the toolbar and the ad banner. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /** Checks the permission request, then answers it as the user does. */
    private static void answer(Activity activity, boolean grant) {
        // The first requested permission must be the storage one, which proves the screen asked.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        if (grant)
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The result arrives with request code 1; idle then lets any loading it starts finish.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        Apps.idle();
    }

    @Test
    public void startAsksForStorageThenLoadsOrToastsDenial() {
        HomeActivity denied = Apps.start(null, false);
        assertEquals("App Backup", denied.getActionBar().getTitle());
        answer(denied, false);
        assertEquals("permission denied for storage access", ShadowToast.getTextOfLatestToast());
        // After a denial nothing loads, so the progress bar stays visible and the FAB and check
        // all act on an empty list.
        assertEquals(View.VISIBLE, denied.findViewById(R.id.progressbar).getVisibility());
        denied.findViewById(R.id.fab).performClick();
        Apps.idle();
        assertEquals("No application selected!", ShadowToast.getTextOfLatestToast());
        Apps.menu(denied, R.id.action_check_all);
        assertEquals(0, Apps.rows(denied).size());

        HomeActivity granted = Apps.start(null, false);
        answer(granted, true);
        assertEquals(View.GONE, granted.findViewById(R.id.progressbar).getVisibility());
        // This test installs no apps, so the single row is the app under test.
        assertEquals(1, Apps.rows(granted).size());

        MainActivity main = Apps.start(MainActivity.class, false);
        answer(main, true);
        assertEquals(1, Apps.rows(main).size());
    }

    @Test
    public void adBannerShowsOnceLoaded() {
        HomeActivity activity = Apps.start(null, true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adview).getVisibility());
    }
}
