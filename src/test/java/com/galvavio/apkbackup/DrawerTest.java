/*
 * Opens the drawer through the toolbar's navigation button, found by its content description. It
 * taps drawer rows by title and reads the intent each tap started from the activity's shadow. The
 * tests cover opening and closing with back presses, the Backups, Share and Rate intents, and
 * BackupActivity's list of the backup folder.
 */
package com.galvavio.apkbackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/** The navigation drawer and the Backups screen. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    /**
     * While the drawer is closed, the toggle describes its button with the open string, so this
     * finds the button only then; get(0) throws if it is missing.
     */
    private static void openDrawer(HomeActivity activity) {
        ArrayList<View> buttons = new ArrayList<>();
        activity.findViewById(R.id.toolbar).findViewsWithText(buttons, "Open navigation drawer",
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        buttons.get(0).performClick();
    }

    /** Taps the drawer's row with the title and returns the intent it started. */
    private static Intent tapDrawerRow(HomeActivity activity, String title) {
        openDrawer(activity);
        ArrayList<View> rows = new ArrayList<>();
        activity.findViewById(R.id.nav_view).findViewsWithText(rows, title, View.FIND_VIEWS_WITH_TEXT);
        rows.get(0).performClick();
        // getNextStartedActivity removes the intent it returns, so each call sees only what its
        // own tap started, or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void toggleOpensBackClosesAndAnItemCloses() {
        HomeActivity activity = Apps.start(null, true);
        View drawer = activity.findViewById(R.id.nav_view);
        // The drawer starts hidden; GONE and VISIBLE mean closed and open.
        assertEquals(View.GONE, drawer.getVisibility());

        openDrawer(activity);
        assertEquals(View.VISIBLE, drawer.getVisibility());
        // Back with the drawer open only closes it, and the activity must not finish.
        activity.onBackPressed();
        assertEquals(View.GONE, drawer.getVisibility());
        assertFalse(activity.isFinishing());

        // Tapping an item also closes the drawer.
        tapDrawerRow(activity, "Share");
        assertEquals(View.GONE, drawer.getVisibility());

        // With the drawer closed, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void drawerItemsOpenBackupsShareAndRate() {
        HomeActivity activity = Apps.start(null, true);
        assertEquals(BackupActivity.class.getName(), tapDrawerRow(activity, "Backups").getComponent().getClassName());

        Intent share = tapDrawerRow(activity, "Share");
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Take apps backup"));

        Uri market = Uri.parse("market://details?id=com.galvavio.apkbackup");
        Uri web = Uri.parse("http://play.google.com/store/apps/details?id=com.galvavio.apkbackup");
        // With activity checking on, starting an intent that nothing resolves throws, so which
        // URIs resolve decides where Rate goes.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.View";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
        // Only the web URI resolves here, so Rate is expected to fall back to it.
        assertEquals(web, tapDrawerRow(activity, "Rate").getData());
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, market), browser);
        // Once the market URI resolves too, Rate is expected to open it instead.
        assertEquals(market, tapDrawerRow(activity, "Rate").getData());
    }

    @Test
    public void backupsScreenListsTheBackupFolderFiles() throws Exception {
        // Files left by earlier tests would show in the list, so the folder is removed first and
        // the first screen must treat an absent folder as zero rows.
        File folder = new File(BackupPaths.BACKUP_DIR);
        if (folder.exists()) {
            for (File file : folder.listFiles())
                file.delete();
            folder.delete();
        }
        ListView empty = Robolectric.buildActivity(BackupActivity.class).setup().get().findViewById(R.id.backup_list);
        assertEquals(0, empty.getCount());

        folder.mkdirs();
        new File(folder, "Alpha.apk").createNewFile();
        new File(folder, "beta.apk").createNewFile();
        ListView list = Robolectric.buildActivity(BackupActivity.class).setup().get().findViewById(R.id.backup_list);
        // The rows are gathered as a set because File.list gives no fixed order.
        Set<Object> shown = new HashSet<>();
        for (int i = 0; i < list.getCount(); i++)
            shown.add(list.getItemAtPosition(i));
        assertEquals(Set.of("Alpha.apk", "beta.apk"), shown);
    }
}
