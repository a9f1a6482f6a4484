/*
 * Lists the installed non-system apps with name, APK size, icon and a checkbox, and copies the APK
 * files of checked apps into the ApkBackup folder on external storage. onCreate sets up the
 * toolbar, drawer and views. Once storage write permission is held, a background task builds
 * appList, which updateList hands to the adapter. The options menu sorts appList in place or
 * toggles every checkbox, and a submitted search shows a filtered list that shares the same item
 * objects, so checks made there reach appList. The floating button starts a second background task
 * that copies each checked item's file, counts saved and failed copies, and reports them in a
 * toast.
 */
package com.galvavio.apkbackup;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galvavio.apkbackup.model.AppItem;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HomeActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Starts empty rather than null, so the first updateList and the menu actions work before
     * loading ends. The load task replaces the whole list instead of filling this one.
     */
    List<AppItem> appList = new ArrayList<>();
    List<ApplicationInfo> installedApps;
    ProgressBar progressBar;
    RecyclerView recyclerView;
    HomeAppAdapter adapter;
    /**
     * Set to true only by the check-all menu item, and then the floating button asks for
     * confirmation first. A checkbox click, a second check-all or a backup with no failures clears
     * it.
     */
    boolean selectAll = false;
    /**
     * Final and set from a constant, so it is a constant variable and can serve as the case label
     * in onRequestPermissionsResult.
     */
    private final int permissionRequestCode = 1;
    private ProgressDialog progressDialog;
    private int savedCount;
    private int failedCount;
    /**
     * Set in onCreate with a trailing separator, so copyApk can append a file name directly.
     */
    String backupPath;
    File backupDir;
    AdView adView;

    /**
     * Picks the largest unit whose quotient exceeds 1 and formats it with two decimals in the
     * default locale. For example, 1,572,864 bytes / 1,048,576 = 1.5 gives 1.50MB. Because every
     * test is strict, exactly 1,048,576 bytes shows as 1024.00KB, and 1024 bytes or less,
     * including 0 for an unreadable file, returns null.
     */
    public String formatSize(Double size) {
        Double value;

        // for GB
        if (size / (1024 * 1024 * 1024) > 1) {
            value = size / (1024 * 1024 * 1024);
            return String.format("%.2f", value) + "GB";
        } else if (size / (1024 * 1024) > 1) { // for MB
            value = size / (1024 * 1024);
            return String.format("%.2f", value) + "MB";
        } else if (size / 1024 > 1) { // for KB
            value = size / 1024;
            return String.format("%.2f", value) + "KB";
        }

        return null;

    }

    /**
     * Reads the label from the APK file itself. sourceDir and publicSourceDir are pointed at the
     * file so loadLabel loads resources from there. Any exception, including the one raised when
     * the archive cannot be parsed and no info is returned, is logged and yields null.
     */
    public String getAppName(String filePath) {
        try {
            final ApplicationInfo appInfo = getPackageManager().getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES).applicationInfo;
            appInfo.sourceDir = filePath;
            appInfo.publicSourceDir = filePath;
            return appInfo.loadLabel(getPackageManager()).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Copies srcFile to destPath + fileName + ".apk", replacing any file of that name. It creates
     * the folder named by backupPath, one level only, and callers pass backupPath as destPath too.
     * A rejected name, a missing folder and a read or write error all surface as IOException for
     * the caller to count.
     */
    public void copyApk(String srcFile, String destPath, String fileName) throws IOException {
        backupDir = new File(backupPath);
        if (!backupDir.exists())
            backupDir.mkdir();

        File destFile = new File(destPath + fileName + ".apk");
        // Compares canonical paths so a name cannot leave the folder. With base /sdcard/ApkBackup,
        // the name ../x resolves to /sdcard/x.apk and is rejected. The added separator keeps
        // ../ApkBackupOld/x, which resolves to /sdcard/ApkBackupOld/x.apk, from passing on a bare
        // prefix match.
        String baseCanonical = new File(destPath).getCanonicalPath();
        if (!destFile.getCanonicalPath().startsWith(baseCanonical + File.separator)) {
            throw new IOException("Invalid backup file name: " + fileName);
        }

        // try-with-resources closes both streams even when a read or write throws. read returns -1
        // at end of file, which ends the loop.
        try (InputStream in = new FileInputStream(srcFile);
             OutputStream out = new FileOutputStream(destFile)) {
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        Intent intent;
        if (id == R.id.nav_manage) {
            intent = new Intent(this, BackupActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_share) {
            intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, "Take apps backup offline & fast with Apk back. Checkout here at: https://apps.example/apk-backup");
            intent.setType("text/plain");
            startActivity(intent);


        }
        else if (id == R.id.nav_rate) {
            // NO_HISTORY drops the store screen once the user leaves it, and NEW_DOCUMENT with
            // MULTIPLE_TASK opens it in a task of its own.
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                // No store app installed, open the web page instead
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
            }
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        return true;
    }


    /**
     * Must run after setContentView. It also fills adView, which onCreate loads after this call.
     */
    void initViews() {
        adView = (AdView) findViewById(R.id.adview);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        recyclerView.setLayoutManager(new LinearLayoutManager(HomeActivity.this));
        // An empty list is attached until a load replaces it, so the menu and fab work before it.
        updateList();
    }

    /**
     * Starts the load only when write access to external storage is granted. Otherwise, on API 23
     * and later, it asks the user, and the answer arrives in onRequestPermissionsResult, which
     * calls this method again.
     */
    void checkPermissionAndLoad() {
        if (ContextCompat.checkSelfPermission(HomeActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            new HomeLoadAppsTask().execute();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                return;
            }
        }

    }

    /**
     * The first call creates and attaches the adapter, and later calls point it at the current
     * appList and redraw. Re-pointing is needed because the load task and search replace the list
     * object, and it also clears any search filter on screen.
     */
    void updateList() {
        if (adapter == null) {
            adapter = new HomeAppAdapter(appList);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setItems(appList);
            adapter.notifyDataSetChanged();
        }


    }

    public void confirmBackupAll() {
        AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
        builder.setMessage("Are you sure you want to take backup of all applications?");
        // Add the buttons
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                new HomeBackupTask().execute();
            }
        });
        // Create and show the AlertDialog
        builder.show();
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle("App Backup");

        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        // With selectAll set, the user confirms before every app is copied. Otherwise only items
        // checked one by one are copied, and an empty selection ends in a toast.
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectAll)
                    confirmBackupAll();
                else
                    new HomeBackupTask().execute();
            }
        });


        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Same path as BackupPaths.BACKUP_DIR, ending in the separator copyApk relies on.
        backupPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ApkBackup/";

        // initViews must come first, because the load task's onPostExecute uses progressBar and
        // updateList uses recyclerView.
        initViews();
        checkPermissionAndLoad();


        adView.loadAd(new AdRequest.Builder().build());
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);

            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_search:
            case R.id.action_sort:
                break;
            case R.id.sort_name_ascending:
                Collections.sort(appList, new Comparator<AppItem>() {
                    public int compare(AppItem app1, AppItem app2) {
                        return app1.getName().compareToIgnoreCase(app2.getName());
                    }
                });
                updateList();
                break;

            case R.id.sort_name_descending:
                Collections.sort(appList, new Comparator<AppItem>() {
                    public int compare(AppItem app1, AppItem app2) {
                        return app2.getName().compareToIgnoreCase(app1.getName());
                    }
                });
                updateList();
                break;

            case R.id.sort_size_ascending:
                Collections.sort(appList, new Comparator<AppItem>() {
                    public int compare(AppItem app1, AppItem app2) {
                        return app1.getSize().compareTo(app2.getSize());
                    }
                });
                updateList();
                break;

            case R.id.sort_size_descending:
                Collections.sort(appList, new Comparator<AppItem>() {
                    public int compare(AppItem app1, AppItem app2) {
                        return app2.getSize().compareTo(app1.getSize());
                    }
                });
                updateList();
                break;
            // Toggles every item in appList, not just a filtered view, and reshows the full list.
            // The new selectAll value decides whether the floating button asks for confirmation.
            case R.id.action_check_all:
                if (selectAll) {
                    for (int i = 0; i < appList.size(); i++) {
                        appList.get(i).setChecked(false);
                    }
                    adapter.setItems(appList);
                    adapter.notifyDataSetChanged();
                    selectAll = false;
                } else {
                    for (int i = 0; i < appList.size(); i++) {
                        appList.get(i).setChecked(true);
                    }
                    adapter.setItems(appList);
                    adapter.notifyDataSetChanged();
                    selectAll = true;
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private SearchView searchView;

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                Log.e("TAG", newText);
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // get adapted filtered list
                Log.e("TAG", query);
                // Matches a case-insensitive substring by upper-casing both sides, so the query ot
                // matches Notes and Photos. The filtered list holds the same AppItem objects, so
                // checks made in it reach appList, which the backup reads, while appList itself
                // stays whole.
                if (query.length() > 0) {
                    List<AppItem> list = new ArrayList<AppItem>();
                    for (int i = 0; i < appList.size(); i++) {
                        if (appList.get(i).getName().toUpperCase().contains(query.toUpperCase())) {
                            list.add(appList.get(i));
                        }
                    }
                    adapter.setItems(list);
                    adapter.notifyDataSetChanged();
                } else {
                    updateList();
                }
                return false;
            }
        });
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case permissionRequestCode: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkPermissionAndLoad();
                } else {
                    Toast.makeText(HomeActivity.this, "permission denied for storage access", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }


    public class HomeLoadAppsTask extends AsyncTask<Void, Void, Void> {
        protected Void loadInstalledApps(Void... params) {
            // Filled locally and published when done, so the UI never sees a partial list.
            List<AppItem> list = new ArrayList<>();
            installedApps = getPackageManager().getInstalledApplications(0);
            for (int i = 0; i < installedApps.size(); i++) {
                // skip system apps
                if ((installedApps.get(i).flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM) {
                    AppItem item = new AppItem();
                    // Size is the length of the base APK at sourceDir. File.length gives 0 when
                    // the file cannot be read, and formatSize returns null for that.
                    Double apkSize = Double.valueOf(new File(installedApps.get(i).sourceDir).length());

                    String name = getAppName(installedApps.get(i).sourceDir);
                    // Falling back to the package name gives every item a non-null name for
                    // sorting, search and the backup file name.
                    item.setName(name != null ? name : installedApps.get(i).packageName);
                    item.setPath(installedApps.get(i).sourceDir);
                    item.setIcon(installedApps.get(i).loadIcon(getPackageManager()));
                    item.setSize(apkSize);
                    list.add(item);
                }
            }
            // The AsyncTask contract makes this single assignment visible to onPostExecute, which
            // hands the list to the adapter on the main thread.
            appList = list;
            return null;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return loadInstalledApps(params);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // updating ui
            progressBar.setVisibility(View.GONE);
            updateList();
        }
    }

    public class HomeBackupTask extends AsyncTask<Void, Void, Void> {

        protected Void backupSelected(Void... voids) {
            // Walks the full appList, not a filtered view, so items checked before a search and
            // hidden by it are copied too.
            for (int i = 0; i < appList.size(); i++) {
                if (appList.get(i).isChecked()) {
                    // Only a finished copy counts as saved; a failed one is reported instead.
                    try {
                        // The label becomes the file name, so apps with the same label write to
                        // the same file and the later copy replaces the earlier one.
                        copyApk(appList.get(i).getPath(), backupPath, appList.get(i).getName());
                        savedCount++;
                    } catch (IOException e) {
                        e.printStackTrace();
                        failedCount++;
                    }
                }
            }
            return null;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return backupSelected(voids);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Counts are reset on the main thread before the worker starts, so each run reports
            // only its own copies.
            savedCount = 0;
            failedCount = 0;
            progressDialog = new ProgressDialog(HomeActivity.this);
            progressDialog.setMessage("Processing..");
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // For 3 checked apps, 3 saved shows the path and clears every check. 2 saved and 1
            // failed shows only the failure toast and keeps all 3 checked, so a retry copies the 2
            // again.
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();

            // A failed copy keeps the checks for another try. Zero saved means nothing was checked;
            // after a backup every item is unchecked and selectAll is cleared.
            if (failedCount > 0)
                Toast.makeText(HomeActivity.this, "Backup failed for " + failedCount + " application(s)!", Toast.LENGTH_LONG).show();
            else if (savedCount > 0) {
                Toast.makeText(HomeActivity.this, "Backup saved to " + backupPath, Toast.LENGTH_LONG).show();

                for (int i = 0; i < appList.size(); i++) {
                    appList.get(i).setChecked(false);
                }
                adapter.setItems(appList);
                adapter.notifyDataSetChanged();
                selectAll = false;
                adapter.notifyDataSetChanged();
            } else
                Toast.makeText(HomeActivity.this, "No application selected!", Toast.LENGTH_SHORT).show();


        }
    }

    /**
     * Shows whatever list it is given, the full appList or a search result. It keeps a reference
     * rather than a copy, so changes to those items show after the next redraw.
     */
    private class HomeAppAdapter extends RecyclerView.Adapter<HomeAppAdapter.HomeAppViewHolder> {
        List<AppItem> items;

        public HomeAppAdapter(List<AppItem> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(HomeAppViewHolder holder, int position) {
            holder.nameView.setText(items.get(position).getName());
            holder.sizeView.setText(formatSize(items.get(position).getSize()));
            holder.iconView.setImageDrawable(items.get(position).getIcon());
            holder.checkBox.setChecked(items.get(position).isChecked());
        }

        /**
         * Only swaps the reference, so callers must call notifyDataSetChanged afterwards.
         */
        public void setItems(List<AppItem> items) {
            this.items = items;
        }

        @Override
        public HomeAppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item, parent, false);
            return new HomeAppViewHolder(v);
        }

        class HomeAppViewHolder extends RecyclerView.ViewHolder {
            TextView nameView;
            TextView sizeView;
            CheckBox checkBox;
            ImageView iconView;


            public HomeAppViewHolder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.txt_appname);
                sizeView = (TextView) itemView.findViewById(R.id.txt_appsize);
                checkBox = (CheckBox) itemView.findViewById(R.id.chkbox);
                iconView = (ImageView) itemView.findViewById(R.id.img_icon);

                // A click listener rather than a checked-change listener, so the setChecked in
                // onBindViewHolder writes nothing back to the model. A click also clears
                // selectAll, so the floating button then copies without asking.
                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectAll = false;
                        // the shown list may be a search result, so look the item up there
                        HomeAppAdapter.this.items.get(HomeAppViewHolder.this.getAdapterPosition()).setChecked(checkBox.isChecked());
                    }
                });

            }
        }
    }
}
