/*
 * Builds real APKs with the aapt tool, parses them with the package manager and registers them in
 * Robolectric's shadow package manager. Tests install apps before calling start, which sets the
 * storage permission and runs AsyncTask work inline so results are posted by the time it returns.
 * The row helpers read the RecyclerView's single column of row views and find rows by the text in
 * txt_appname, while menu runs toolbar items directly.
 */
package com.galvavio.apkbackup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toolbar;

import com.galvavio.apkbackup.model.AppItem;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** Test helper: real APKs made by aapt and installed as apps, and the screens started as users start them. */
final class Apps {
    /**
     * Each install increments this, giving every app its own package name: test.app1, test.app2
     * and so on. It is never reset.
     */
    private static int count;

    /**
     * Installs an app from an APK that carries the label, as the package manager does: the parsed
     * APK is the installed package. Random padding sets its size apart.
     */
    static File install(String label, int padding, int flags) throws Exception {
        String pkg = "test.app" + (++count);
        Path dir = RuntimeEnvironment.getTempDirectory().create(pkg);
        // padding × 8 random bits, from a Random seeded with padding and written in base 36, fill
        // the meta-data value. For example, 3000 gives 24000 bits, about 4640 characters, so a
        // larger padding gives a larger APK and the same padding gives the same text.
        Path manifest = Files.writeString(dir.resolve("AndroidManifest.xml"),
                "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"" + pkg
                        + "\"><application android:label=\"" + label + "\"><meta-data android:name=\"pad\" android:value=\""
                        + new BigInteger(padding * 8, new Random(padding)).toString(36) + "\"/></application></manifest>");
        File apk = dir.resolve("base.apk").toFile();
        // -I links against the framework resources so the android: attributes resolve; the build
        // fails if that file is absent.
        Process aapt = new ProcessBuilder("aapt", "package", "-M", manifest.toString(),
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()).inheritIO().start();
        // A non-zero exit from aapt fails the test here rather than later, when the archive is
        // parsed.
        assertEquals(0, aapt.waitFor());
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(apk.getPath(), 0);
        // sourceDir points the installed app at the built file, whose size and bytes the tests
        // compare against.
        info.applicationInfo.sourceDir = apk.getPath();
        // These flags replace the parsed ones, so the argument alone decides whether the app is a
        // system app: FLAG_SYSTEM or 0.
        info.applicationInfo.flags = flags;
        shadowOf(pm).installPackage(info);
        return apk;
    }

    /** Starts the launcher's activity, or the one named, with the storage permission granted or not. */
    static <T extends Activity> T start(Class<T> named, boolean granted) {
        Application app = RuntimeEnvironment.getApplication();
        // AsyncTask background work then runs on the calling thread, leaving only its main-looper
        // follow-up for idle to run.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        if (granted)
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        else
            shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With no class named, the app's launcher intent picks the activity, as a start from the
        // launcher would.
        Intent intent = named == null ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent(app, named);
        try {
            // The cast is unchecked, so if the launched class is not the caller's T, the
            // ClassCastException appears at the caller's assignment.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup() takes the activity through create, start, post-create, resume and visible;
            // idle then runs what those steps posted.
            T activity = Robolectric.buildActivity(type, intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Selects the toolbar menu's item as a user does. */
    static void menu(Activity activity, int id) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
    }

    /** The rows the list shows. */
    static List<View> rows(Activity activity) {
        // The RecyclerView here is a ScrollView whose only child is the column of rows, so the
        // rows are that column's children in display order.
        ViewGroup column = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.recyclerview)).getChildAt(0);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < column.getChildCount(); i++)
            rows.add(column.getChildAt(i));
        return rows;
    }

    static List<String> labels(Activity activity) {
        List<String> labels = new ArrayList<>();
        for (View row : rows(activity))
            labels.add(text(row, R.id.txt_appname));
        return labels;
    }

    /** Taps the check box of the row with the label. */
    static void tap(Activity activity, String label) {
        for (View row : rows(activity)) {
            // Every row with that label is tapped, not only the first.
            if (text(row, R.id.txt_appname).equals(label))
                row.findViewById(R.id.chkbox).performClick();
        }
    }

    static AppItem item(List<AppItem> items, String name) {
        for (AppItem item : items) {
            // Calling equals on name skips items with a null name instead of throwing.
            if (name.equals(item.getName()))
                return item;
        }
        throw new AssertionError("no app " + name);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
