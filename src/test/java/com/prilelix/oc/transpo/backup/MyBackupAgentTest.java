/*
 * Builds the backup agent named in the manifest and calls onBackup and onRestore with null
 * arguments; the test passes only if neither call throws.
 */
package com.prilelix.oc.transpo.backup;

import android.app.backup.BackupAgent;
import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyBackupAgentTest {

    @Test
    public void manifestAgentWritesNothingFromApi23() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        Class<? extends BackupAgent> agentClass =
                Class.forName(context.getApplicationInfo().backupAgentName).asSubclass(BackupAgent.class);
        // Fails if the manifest names no agent, or names a class that is not a BackupAgent.
        BackupAgent agent = Robolectric.buildBackupAgent(agentClass).create().get();
        // With no helper registered and super not called, no output is touched.
        agent.onBackup(null, null, null);
        agent.onRestore(null, 1, null);
    }
}
