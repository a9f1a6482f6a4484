package com.galvavio.apkbackup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The start: the storage permission flow on both screens, the toolbar and the ad banner (jobs 1, 10 and 11). */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void startAsksForStorageThenLoadsOrToastsDenial() {
        HomeActivity denied = Apps.start(null, false);
        assertEquals("App Backup", denied.getActionBar().getTitle());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(denied).getLastRequestedPermission().requestedPermissions[0]);
        denied.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("permission denied for storage access", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, denied.findViewById(R.id.progressbar).getVisibility());

        HomeActivity granted = Apps.start(null, false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        granted.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Apps.idle();
        assertEquals(View.GONE, granted.findViewById(R.id.progressbar).getVisibility());
        assertEquals(1, Apps.rows(granted).size());

        MainActivity main = Apps.start(MainActivity.class, false);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Apps.idle();
        assertEquals(1, Apps.rows(main).size());
    }

    @Test
    public void adBannerShowsOnceLoaded() {
        HomeActivity activity = Apps.start(null, true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adview).getVisibility());
    }
}
