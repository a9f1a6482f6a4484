/*
 * Fixes the backup folder as ApkBackup under the external storage root.
 */
package com.galvavio.apkbackup;

import android.os.Environment;

public class BackupPaths {

    public static final String BACKUP_DIR =
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/ApkBackup/";
}
