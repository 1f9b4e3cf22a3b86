/*
 * Backs up and restores one shared preferences file through a SharedPreferencesBackupHelper, but
 * only below Android 6.0 (M). From M on, onCreate registers no helper and onBackup and onRestore
 * return without calling the base class, so this agent writes and reads nothing.
 */
package com.prilelix.oc.transpo.backup;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.SharedPreferencesBackupHelper;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import java.io.IOException;

public class MyBackupAgent extends BackupAgentHelper {

    // Helper key for the backed-up default SharedPreferences file.
    private static final String PREFS_BACKUP_KEY = "my_pref";

    @Override
    public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data,
                         ParcelFileDescriptor newState) throws IOException {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            super.onBackup(oldState, data, newState);
        }
    }

    @Override
    public void onCreate() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // The name has the form of the default preferences file: the package name with
            // _preferences appended.
            SharedPreferencesBackupHelper my_pref =
                    new SharedPreferencesBackupHelper(this, "com.prilelix.oc.transpo_preferences");
            // The key tags this helper's entities in the backup data set, so changing it would
            // stop earlier backups from restoring into this helper.
            addHelper(PREFS_BACKUP_KEY, my_pref);
        }
    }

    @Override
    public void onRestore(BackupDataInput data, int appVersionCode,
                          ParcelFileDescriptor newState) throws IOException {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            super.onRestore(data, appVersionCode, newState);
        }
    }
}
