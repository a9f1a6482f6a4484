/*
 * Lists installed non-system apps with their label, APK size, icon and a checkbox, without
 * sorting, search or backup. onCreate binds the views and, once storage write permission is held,
 * starts a background task that builds appList. The task's onPostExecute hides the progress bar
 * and calls updateList, which creates the adapter on first use. The menu callbacks only defer to
 * the superclass.
 */
package com.galvavio.apkbackup;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {
    /**
     * Null until the load task runs. The RecyclerView gets no adapter before that task's
     * onPostExecute, so nothing reads this list earlier.
     */
    List<AppItem> appList;
    List<ApplicationInfo> installedApps;
    ProgressBar progressBar;
    RecyclerView recyclerView;
    MainAppAdapter adapter;

    private final int permissionRequestCode = 1;

    /**
     * Uses strict thresholds: 3,221,225,472 bytes / 1,073,741,824 = 3 gives 3.00GB, while 1024
     * bytes or less returns null.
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
     * Loads the label from the APK at filePath, pointing sourceDir and publicSourceDir at it so
     * loadLabel finds its resources. Any failure is logged and gives null, and that null becomes
     * the item's name because no fallback follows.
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

    void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        recyclerView.setLayoutManager(new LinearLayoutManager(MainActivity.this));
    }

    /**
     * Starts loading only with write permission. Otherwise, on API 23 and later, it requests the
     * permission, and onRequestPermissionsResult calls back here after a grant.
     */
    void checkPermissionAndLoad() {
        if (ContextCompat.checkSelfPermission(MainActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            new MainLoadAppsTask().execute();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                return;
            }
        }

    }

    /**
     * The first call creates and attaches the adapter; later calls point it at the current appList
     * and redraw.
     */
    void updateList() {
        if (adapter == null) {
            adapter = new MainAppAdapter(appList);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setItems(appList);
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initViews();
        checkPermissionAndLoad();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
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
                    Toast.makeText(MainActivity.this, "permission denied for storage access", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    public class MainLoadAppsTask extends AsyncTask<Void, Void, Void> {
        protected Void loadInstalledApps(Void... params) {
            // A new list is assigned before filling and then grown in place on the worker thread.
            // The adapter receives it only in onPostExecute, after the loop is done.
            appList = new ArrayList<>();
            installedApps = getPackageManager().getInstalledApplications(0);
            for (int i = 0; i < installedApps.size(); i++) {
                // skip system apps
                if ((installedApps.get(i).flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM) {
                    AppItem item = new AppItem();
                    // Size in bytes of the base APK at sourceDir, or 0 if it cannot be read.
                    Double apkSize = Double.valueOf(new File(installedApps.get(i).sourceDir).length());

                    // Without a fallback, an unreadable label leaves the name null.
                    item.setName(getAppName(installedApps.get(i).sourceDir));
                    item.setPath(installedApps.get(i).sourceDir);
                    item.setIcon(installedApps.get(i).loadIcon(getPackageManager()));
                    item.setSize(apkSize);
                    appList.add(item);
                }

            }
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

    /**
     * Holds a reference to the list it shows, which setItems swaps. Each bind sets every field,
     * the checkbox too, since holders are reused.
     */
    class MainAppAdapter extends RecyclerView.Adapter<MainAppAdapter.MainAppViewHolder> {
        List<AppItem> items;

        public MainAppAdapter(List<AppItem> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(MainAppViewHolder holder, int position) {
            holder.nameView.setText(items.get(position).getName());
            holder.sizeView.setText(formatSize(items.get(position).getSize()));
            holder.iconView.setImageDrawable(items.get(position).getIcon());
            holder.checkBox.setChecked(items.get(position).isChecked());
        }

        public void setItems(List<AppItem> items) {
            this.items = items;
        }

        @Override
        public MainAppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item, parent, false);
            return new MainAppViewHolder(v);
        }

        class MainAppViewHolder extends RecyclerView.ViewHolder {
            TextView nameView;
            TextView sizeView;
            CheckBox checkBox;
            ImageView iconView;


            public MainAppViewHolder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.txt_appname);
                sizeView = (TextView) itemView.findViewById(R.id.txt_appsize);
                checkBox = (CheckBox) itemView.findViewById(R.id.chkbox);
                iconView = (ImageView) itemView.findViewById(R.id.img_icon);

                // Writes the click into appList at the holder's current position. A click listener
                // is used so that setChecked during binding writes nothing back.
                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        appList.get(MainAppViewHolder.this.getAdapterPosition()).setChecked(checkBox.isChecked());
                    }
                });

            }
        }
    }
}
