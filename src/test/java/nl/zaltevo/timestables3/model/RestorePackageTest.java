/*
 * Checks how RestorePackage judges a backup file written by BackupRestoreManager. The read helper
 * calls checkRestoreFile first and hands its result to parseAndVerifyRestoreJson. The test then
 * compares the status left on the package and, for refusals, getFailedMessage. The untouched file
 * is VERIFIED with player Anna. An edited name, text that is not a backup, and a deleted file each
 * end in their own status and message.
 */
package nl.zaltevo.timestables3.model;

import android.content.Context;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import nl.zaltevo.timestables.R;
import nl.zaltevo.timestables3.managers.BackupRestoreManager;
import nl.zaltevo.timestables3.persistant.DatabaseManager;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RestorePackageTest {

	private final Context app = RuntimeEnvironment.getApplication();

	/** Only an untouched backup is verified; a tampered, missing or unreadable one is refused. */
	@Test
	public void onlyAnUntouchedBackupIsVerified() throws Exception {
		DatabaseManager.init(app);
		DatabaseManager.getInstance().clearAll();
		DatabaseManager.getInstance().updateOrCreatePlayer(new PlayerTimesTables("anna", "Anna"));
		BackupRestoreManager.init(app);
		BackupRestoreManager.makeManualBackup();
		// The test expects makeManualBackup to have written the backup to this path under external
		// storage.
		File backup = new File(Environment.getExternalStorageDirectory(), "backup/timestables-playersandscores-backup.json");
		String json = new String(Files.readAllBytes(backup.toPath()), StandardCharsets.UTF_8);

		RestorePackage untouched = read(backup);
		assertEquals(RestorePackage.RestoreStatus.VERIFIED, untouched.status);
		assertEquals("Anna", untouched.getNewPlayerNames());

		// Only the player name changes, so the JSON still parses and the CORRUPT refusal comes
		// from verification.
		Files.write(backup.toPath(), json.replace("Anna", "Hans").getBytes(StandardCharsets.UTF_8));
		assertRefused(read(backup), RestorePackage.RestoreStatus.CORRUPT, R.string.restore_notverified);

		// Text that cannot be parsed gives ERROR, not CORRUPT.
		Files.write(backup.toPath(), "{ no backup }".getBytes(StandardCharsets.UTF_8));
		assertRefused(read(backup), RestorePackage.RestoreStatus.ERROR, R.string.restore_failed);

		backup.delete();
		// A file that no longer exists ends as BROKEN with the restore_incorrect message.
		assertRefused(read(backup), RestorePackage.RestoreStatus.BROKEN, R.string.restore_incorrect);
	}

	private static RestorePackage read(File file) {
		RestorePackage restore = new RestorePackage();
		// checkRestoreFile has to run first, because its result is what parseAndVerifyRestoreJson
		// verifies.
		restore.parseAndVerifyRestoreJson(restore.checkRestoreFile(file.getPath()));
		return restore;
	}

	private void assertRefused(RestorePackage restore, RestorePackage.RestoreStatus status, int message) {
		assertEquals(status, restore.status);
		assertEquals(app.getString(message), restore.getFailedMessage(app));
	}
}
