/*
 * Drives the restore switch of ActSettings through a storage-permission round trip under
 * Robolectric. The test stores one player and writes one manual backup, so the restore has exactly
 * one backup to offer. It then checks three steps: tapping the switch only requests the
 * permission, a denial ends in the restore_failed toast with no dialog, and a grant opens the
 * chooser list.
 */
package nl.zaltevo.timestables3;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import nl.zaltevo.timestables.ActSettings;
import nl.zaltevo.timestables.R;
import nl.zaltevo.timestables3.managers.BackupRestoreManager;
import nl.zaltevo.timestables3.model.PlayerTimesTables;
import nl.zaltevo.timestables3.persistant.DatabaseManager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActSettingsBasisTest {

	/**
	 * The Robolectric application for this run, and the context that storage permission is granted
	 * on further down.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** The restore that has to ask for the storage permission lists the backups once it is granted. */
	@Test
	public void restoreAsksForStorageFirst() {
		// Both managers are set up and the database cleared before the activity is built, because
		// the DatabaseManager instance keeps data between tests.
		DatabaseManager.init(app);
		DatabaseManager.getInstance().clearAll();
		DatabaseManager.getInstance().updateOrCreatePlayer(new PlayerTimesTables("anna", "Anna"));
		BackupRestoreManager.init(app);
		// This single backup is why the chooser at the end must list exactly one entry.
		BackupRestoreManager.makeManualBackup();
		ActSettings settings = Robolectric.buildActivity(ActSettings.class).setup().get();

		settings.findViewById(R.id.switchRestore).performClick();
		// The recorded request code and permission array are passed back unchanged to
		// onRequestPermissionsResult, as the system would pass them.
		ShadowActivity.PermissionsRequest request = shadowOf(settings).getLastRequestedPermission();
		assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
		// No dialog yet: the backup list has to wait for the permission answer.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		settings.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
		assertEquals(app.getString(R.string.restore_failed), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Granting on the shadow application as well as passing PERMISSION_GRANTED lets a
		// permission check made by the activity agree with the result it is handed.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		settings.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		// One adapter entry, the backup made at the start.
		assertEquals(1, choose.getListView().getAdapter().getCount());
	}
}
