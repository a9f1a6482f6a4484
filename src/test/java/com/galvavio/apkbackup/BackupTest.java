/*
 * Drives the floating action button and the check-all menu item on the launcher screen. It then
 * inspects the backup folder through HomeActivity.backupPath, the dialogs shown and the latest
 * toast. Each test installs apps, starts with the permission granted and checks rows by tapping
 * them. It calls Apps.idle after each button press so the backup and its main-looper follow-up
 * finish before the asserts.
 */
package com.galvavio.apkbackup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;

import com.galvavio.apkbackup.model.AppItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** Backing up the checked apps with the FAB, and check all. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    /**
     * File.list gives null while the folder does not exist yet, which counts as no backups; names
     * form a set since their order is unspecified.
     */
    private static Set<String> backups(HomeActivity activity) {
        String[] names = new File(activity.backupPath).list();
        return names == null ? Set.of() : new HashSet<>(Arrays.asList(names));
    }

    @Test
    public void fabCopiesCheckedApksThenUnchecksAll() throws Exception {
        File alpha = Apps.install("Alpha", 3000, 0);
        File beta = Apps.install("beta", 1500, 0);
        Apps.install("Gamma", 2000, 0);
        HomeActivity activity = Apps.start(null, true);
        Apps.tap(activity, "Alpha");
        Apps.tap(activity, "beta");

        activity.findViewById(R.id.fab).performClick();
        // The progress dialog is read before idle, while the copy has not yet reported back.
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Processing..", shadowOf(dialog).getMessage());
        Apps.idle();

        // After idle the dialog is dismissed and the toast names the ApkBackup folder under
        // external storage.
        assertFalse(dialog.isShowing());
        assertEquals("Backup saved to " + Environment.getExternalStorageDirectory() + "/ApkBackup/",
                ShadowToast.getTextOfLatestToast());
        // Only the two tapped apps are copied; each file is the label plus .apk and holds exactly
        // the installed APK's bytes.
        assertEquals(Set.of("Alpha.apk", "beta.apk"), backups(activity));
        assertArrayEquals(Files.readAllBytes(alpha.toPath()), Files.readAllBytes(new File(activity.backupPath, "Alpha.apk").toPath()));
        assertArrayEquals(Files.readAllBytes(beta.toPath()), Files.readAllBytes(new File(activity.backupPath, "beta.apk").toPath()));
        // Every item is expected to be unchecked once the backup ends.
        for (AppItem item : activity.appList)
            assertFalse(item.isChecked());
    }

    @Test
    public void checkAllTogglesEveryRowAndItsBackupAsksFirst() throws Exception {
        Apps.install("Alpha", 3000, 0);
        Apps.install("beta", 1500, 0);
        HomeActivity activity = Apps.start(null, true);

        // Each press flips every row and every AppItem: on, off, then on, leaving all checked for
        // the FAB steps below.
        for (boolean checked : new boolean[]{true, false, true}) {
            Apps.menu(activity, R.id.action_check_all);
            for (View row : Apps.rows(activity))
                assertEquals(checked, ((CheckBox) row.findViewById(R.id.chkbox)).isChecked());
            for (AppItem item : activity.appList)
                assertEquals(checked, item.isChecked());
        }

        // With every app checked, the FAB asks for confirmation instead of starting at once.
        activity.findViewById(R.id.fab).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to take backup of all applications?", shadowOf(confirm).getMessage());
        // Cancelling must leave the folder empty.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Apps.idle();
        assertEquals(Set.of(), backups(activity));

        activity.findViewById(R.id.fab).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Apps.idle();
        // Confirming copies every listed app, including the app under test that Robolectric
        // installs.
        assertEquals(Set.of("App Backup.apk", "Alpha.apk", "beta.apk"), backups(activity));
    }

    @Test
    public void refusesWithNothingCheckedAndALabelOutsideTheFolder() throws Exception {
        // Used as a file name, this label would place the copy one folder up, beside the backup
        // folder.
        Apps.install("../x", 1500, 0);
        HomeActivity activity = Apps.start(null, true);

        // Nothing is checked yet, so the FAB only shows a toast.
        activity.findViewById(R.id.fab).performClick();
        Apps.idle();
        assertEquals("No application selected!", ShadowToast.getTextOfLatestToast());
        assertEquals(Set.of(), backups(activity));

        Apps.tap(activity, "../x");
        activity.findViewById(R.id.fab).performClick();
        Apps.idle();
        // The copy is expected to count as one failure, with no x.apk written one folder up and
        // nothing written inside the backup folder.
        assertEquals("Backup failed for 1 application(s)!", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "x.apk").exists());
        assertEquals(Set.of(), backups(activity));
    }
}
