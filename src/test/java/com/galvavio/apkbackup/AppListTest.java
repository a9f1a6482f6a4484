/*
 * Installs real APKs through Apps and starts both the launcher screen and MainActivity. It checks
 * the rows they build from the installed packages, how tapping a check box changes their AppItem
 * lists, and how sizes are formatted.
 */
package com.galvavio.apkbackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** The app list and checking a row, on both screens. */
@RunWith(RobolectricTestRunner.class)
public class AppListTest {

    @Test
    public void bothScreensListNonSystemAppsWithLabelSizeIconAndUncheckedBox() throws Exception {
        Map<String, File> apks = new HashMap<>();
        apks.put("Alpha", Apps.install("Alpha", 3000, 0));
        apks.put("beta", Apps.install("beta", 1500, 0));
        Apps.install("System", 2000, ApplicationInfo.FLAG_SYSTEM);

        // Both screens start in the same test, so each sees the same three installed apps plus the
        // app under test.
        for (Activity activity : new Activity[]{Apps.start(null, true), Apps.start(MainActivity.class, true)}) {
            // Robolectric installs the app itself too, a non-system app.
            assertEquals(Set.of("App Backup", "Alpha", "beta"), new HashSet<>(Apps.labels(activity)));
            assertEquals(View.GONE, activity.findViewById(R.id.progressbar).getVisibility());
            for (View row : Apps.rows(activity)) {
                File apk = apks.get(Apps.text(row, R.id.txt_appname));
                // The app's own row has no entry in the map, so only its icon and check box are
                // tested.
                if (apk != null)
                    assertEquals(new HomeActivity().formatSize((double) apk.length()), Apps.text(row, R.id.txt_appsize));
                assertTrue(((ImageView) row.findViewById(R.id.img_icon)).getDrawable() != null);
                assertFalse(((CheckBox) row.findViewById(R.id.chkbox)).isChecked());
            }
        }
    }

    @Test
    public void tappingACheckBoxChecksThatAppOnBothScreens() throws Exception {
        Apps.install("Alpha", 3000, 0);
        Apps.install("beta", 1500, 0);

        HomeActivity home = Apps.start(null, true);
        // selectAll is set first so the test can show that a single row tap clears it.
        home.selectAll = true;
        Apps.tap(home, "beta");
        assertTrue(Apps.item(home.appList, "beta").isChecked());
        assertFalse(Apps.item(home.appList, "Alpha").isChecked());
        assertFalse(home.selectAll);

        // The installs from above are still present, so MainActivity lists the same apps with
        // every box unchecked.
        MainActivity main = Apps.start(MainActivity.class, true);
        Apps.tap(main, "Alpha");
        assertTrue(Apps.item(main.appList, "Alpha").isChecked());
        assertFalse(Apps.item(main.appList, "beta").isChecked());
    }

    @Test
    public void formatSizePicksTheLargestUnitAboveOne() {
        HomeActivity activity = new HomeActivity();
        // 2147483648 is 2 × 1024³, 1572864 is 1.5 × 1024² and 2048 is 2 × 1024, each printed with
        // two decimals and the unit.
        assertEquals("2.00GB", activity.formatSize(2147483648.0));
        assertEquals("1.50MB", activity.formatSize(1572864.0));
        assertEquals("2.00KB", activity.formatSize(2048.0));
        // Exactly 1024 bytes is 1.00 KB, which is not above one, and with no smaller unit the
        // expected result is null.
        assertNull(activity.formatSize(1024.0));
    }
}
