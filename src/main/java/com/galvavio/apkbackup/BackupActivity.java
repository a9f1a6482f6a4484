/*
 * Reads the backup folder's file names once, in onCreate, and shows them as plain text rows in the
 * order File.list returns them.
 */
package com.galvavio.apkbackup;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;

/**
 * Lists the backups, one row per file name in BackupPaths.BACKUP_DIR. An absent folder lists
 * nothing.
 */
public class BackupActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup);

        // File.list gives null instead of an empty array when the path is not a readable
        // directory, so an empty array is used and the adapter never gets null.
        String[] backups = new File(BackupPaths.BACKUP_DIR).list();
        if (backups == null)
            backups = new String[0];
        ListView listView = (ListView) findViewById(R.id.backup_list);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, backups));
    }
}
