/*
 * Installs three apps whose labels differ in case and whose padding orders their APK sizes. It
 * then picks each sort from the toolbar menu, or submits queries to the toolbar's SearchView, and
 * reads the rows after each.
 */
package com.galvavio.apkbackup;

import static org.junit.Assert.assertEquals;

import android.widget.SearchView;
import android.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

/** Sort and search from the toolbar menu. */
@RunWith(RobolectricTestRunner.class)
public class SortSearchTest {

    private static HomeActivity startWithThreeApps() throws Exception {
        // Installed out of name order so every sort must move rows; padding 1200, 2000 and 3000
        // makes beta the smallest APK and Alpha the largest.
        Apps.install("beta", 1200, 0);
        Apps.install("Alpha", 3000, 0);
        Apps.install("Gamma", 2000, 0);
        return Apps.start(null, true);
    }

    /** The rows' labels but the app's own entry, which Robolectric installs. */
    private static List<String> testLabels(HomeActivity activity) {
        List<String> labels = Apps.labels(activity);
        // The app's own row is dropped because its place depends on a size and name the test does
        // not control.
        labels.remove("App Backup");
        return labels;
    }

    @Test
    public void eachSortReordersTheRows() throws Exception {
        HomeActivity activity = startWithThreeApps();
        Apps.menu(activity, R.id.sort_name_ascending);
        // beta before Gamma shows the name sort ignores case; plain String order would put Gamma
        // first.
        assertEquals(List.of("Alpha", "beta", "Gamma"), testLabels(activity));
        Apps.menu(activity, R.id.sort_name_descending);
        assertEquals(List.of("Gamma", "beta", "Alpha"), testLabels(activity));
        Apps.menu(activity, R.id.sort_size_ascending);
        assertEquals(List.of("beta", "Gamma", "Alpha"), testLabels(activity));
        Apps.menu(activity, R.id.sort_size_descending);
        assertEquals(List.of("Alpha", "Gamma", "beta"), testLabels(activity));
    }

    @Test
    public void submittedQueryShowsMatchingAppsWhoseCheckIsBackedUp() throws Exception {
        HomeActivity activity = startWithThreeApps();
        SearchView search = (SearchView) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.action_search).getActionView();

        // true submits the query; no label contains zzz, so even the app's own row disappears.
        search.setQuery("zzz", true);
        assertEquals(List.of(), Apps.labels(activity));

        search.setQuery("ET", true);
        // ET matches only beta, so the search ignores case and matches inside the label.
        assertEquals(List.of("beta"), Apps.labels(activity));
        Apps.tap(activity, "beta");
        activity.findViewById(R.id.fab).performClick();
        Apps.idle();
        // Only the row that was checked in the filtered list is backed up.
        assertEquals(List.of("beta.apk"), List.of(new File(activity.backupPath).list()));
    }
}
