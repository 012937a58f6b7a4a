/*
 * Robolectric tests of the settings screen: backing up, clearing and restoring the database
 * through confirmation dialogs, and a toggle whose value is written to shared preferences. The
 * DatabaseManager singleton is cleared before each test and held in db, so tests seed data and
 * check it directly around the UI steps. Each switch click opens a dialog, so confirm must follow
 * before a result is checked. confirm presses the positive button of the latest alert dialog and
 * drains the main looper.
 */
package nl.zaltevo.timestables;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import nl.zaltevo.timestables3.model.PlayerTimesTables;
import nl.zaltevo.timestables3.model.TableScore;
import nl.zaltevo.timestables3.persistant.DatabaseManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private DatabaseManager db;

	@Before
	public void emptyDatabase() {
		// the DatabaseManager instance is static and outlives a test
		DatabaseManager.init(app);
		db = DatabaseManager.getInstance();
		db.clearAll();
	}

	/** Back up, clear and change the data, restore the backup: the old data is back. */
	@Test
	public void backupClearAndRestore() {
		// The storage permission is granted before the backup runs, so the backup is not held up
		// by a permission request.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		db.updateOrCreatePlayer(new PlayerTimesTables("anna", "Anna"));
		TableScore score = new TableScore(3, "anna");
		// Table 3 with score 150 is the value the restore must bring back.
		score.setScore(150);
		db.updateOrCreateTableScore(score);

		Activity menu = Robolectric.buildActivity(ActMainMenu.class).setup().get();
		menu.findViewById(R.id.btnSettings).performClick();
		Intent toSettings = shadowOf(menu).getNextStartedActivity();
		ActSettings settings = Robolectric.buildActivity(ActSettings.class, toSettings).setup().get();

		settings.findViewById(R.id.switchBackup).performClick();
		confirm();
		assertEquals(app.getString(R.string.backup_successful), ShadowToast.getTextOfLatestToast());

		settings.findViewById(R.id.switchClear).performClick();
		confirm();
		assertTrue(db.getAllPlayers().isEmpty());
		// Bram is added after the clear and must be gone after the restore. That proves the
		// restore replaces the data instead of merging with it.
		db.updateOrCreatePlayer(new PlayerTimesTables("bram", "Bram"));

		settings.findViewById(R.id.switchRestore).performClick();
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		// Only one backup exists, and its label ends with ": Anna", the player it holds.
		assertEquals(1, choose.getListView().getAdapter().getCount());
		assertTrue(choose.getListView().getAdapter().getItem(0).toString().endsWith(": Anna"));
		shadowOf(choose).clickOnItem(0);
		confirm();
		assertEquals(app.getString(R.string.restore_successful), ShadowToast.getTextOfLatestToast());

		assertNull(db.getPlayerById("bram"));
		List<TableScore> scores = db.getTableScoresOfPlayer(db.getPlayerById("anna"));
		assertEquals(1, scores.size());
		assertEquals(3, scores.get(0).getTable());
		assertEquals(150, scores.get(0).getScore());
	}

	/** A toggle flipped before a tap on the title is the value kept when leaving the screen. */
	@Test
	public void aToggleSurvivesATapOnTheTitle() {
		ActivityController<ActSettings> screen = Robolectric.buildActivity(ActSettings.class).setup();
		ToggleButton sound = screen.get().findViewById(R.id.switchSound);
		assertTrue(sound.isChecked());
		sound.performClick();
		screen.get().findViewById(R.id.tv_titlesettings).performClick();
		// pause().stop() is what saves the toggle. Without it the preference check below would
		// read the old value.
		screen.pause().stop();
		assertFalse(sound.isChecked());
		// The default of true means a missing "sound_enable" key also fails this check, so only a
		// saved false passes.
		assertFalse(app.getSharedPreferences("TimesTablesSettings", Context.MODE_PRIVATE).getBoolean("sound_enable", true));
	}

	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
