/*
 * Robolectric tests of the main menu, each built by launchMenu from the package's launch intent
 * and then driven by clicks, checking the intents, dialog, toast and backup file that result. The
 * first test opens every menu entry in turn, then quits and checks the written backup and the
 * monthly backup flag. The second swaps the static CalendarVariant date source and must restore it
 * afterwards. The third checks that an upgrade without billing leaves the app unpaid.
 */
package nl.zaltevo.timestables;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import nl.zaltevo.timestables3.misc.CalendarVariant;
import nl.zaltevo.timestables3.misc.Misc;
import nl.zaltevo.timestables3.misc.Versioning;
import nl.zaltevo.timestables3.model.PlayerTimesTables;
import nl.zaltevo.timestables3.persistant.DatabaseManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActMainMenuTest {

	/**
	 * Building from the launch intent gives the menu the intent a real launch would; setup runs
	 * create, start and resume, and the idle runs the tasks posted meanwhile so the views are in
	 * their settled state.
	 */
	private static Activity launchMenu() {
		Context context = RuntimeEnvironment.getApplication();
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity menu = Robolectric.buildActivity(ActMainMenu.class, launcher).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return menu;
	}

	@Test
	public void everyEntryOpensItsScreenAndQuitMakesTheMonthlyBackup() throws Exception {
		Activity menu = launchMenu();
		View moreGames = menu.findViewById(R.id.btnMoreGames);
		// The more-games button starts GONE and only turns VISIBLE once the looper clock has
		// advanced 13 s, so a delayed task posted at launch shows it; the entry loop below needs
		// it visible before clicking it.
		assertEquals(View.GONE, moreGames.getVisibility());
		ShadowLooper.idleMainLooper(13000);
		assertEquals(View.VISIBLE, moreGames.getVisibility());

		// entries and screens are parallel arrays: a click on entries[i] must start screens[i],
		// e.g. index 6, btnSettings, must start ActSettings, so a new entry needs a matching
		// screen at the same index.
		int[] entries = {R.id.quickgame, R.id.challengegame, R.id.select, R.id.profile, R.id.hallfame,
				R.id.btnInfo, R.id.btnSettings, R.id.btnMoreGames};
		Class<?>[] screens = {ActGamePlay.class, ActChallenges.class, ActSelect.class, ActPlayersAndScore.class,
				ActHighscores.class, ActShowInfo.class, ActSettings.class, ActPromo.class};
		for (int i = 0; i < entries.length; i++) {
			menu.findViewById(entries[i]).performClick();
			// getNextStartedActivity takes the started intent off the queue, so each pass sees
			// only what its own click started; a click that starts nothing gives null and fails on
			// the next line.
			Intent started = shadowOf(menu).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			// Each target screen is built with the intent that started it, so its create path runs
			// with the real extras.
			Robolectric.buildActivity(screens[i].asSubclass(Activity.class), started).setup();
			shadowOf(Looper.getMainLooper()).idle();
		}

		// A stored player named Ann gives the backup content that the file check below can find.
		DatabaseManager.getInstance().updateOrCreatePlayer(new PlayerTimesTables("p1", "Ann"));
		menu.findViewById(R.id.btnQuit).performClick();
		AlertDialog quit = (AlertDialog) ShadowDialog.getLatestDialog();
		quit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive button's work runs on posted tasks, so the looper is drained before the
		// activity state and the file are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(menu.isFinishing());
		File backup = new File(Environment.getExternalStorageDirectory(), "backup/timestables-playersandscores-backup-auto1.json");
		assertTrue(new String(Files.readAllBytes(backup.toPath()), StandardCharsets.UTF_8).contains("Ann"));
		// Writing the backup marks this month as done, so Misc reports no backup due.
		assertFalse(Misc.isTimeForMontlyBackup(menu));
	}

	@Test
	public void onEasterDayTheSeasonalIconShowsAnImage() {
		// The delegate supplies one fixed day before the menu is built, so the seasonal icon's
		// choice depends on that day and not on the clock.
		CalendarVariant.setDelegate(() -> new LocalDate(2025, 4, 20));
		try {
			ImageView icon = launchMenu().findViewById(R.id.seasonsicon);
			assertEquals(View.VISIBLE, icon.getVisibility());
			assertNotNull(icon.getDrawable());
		} finally {
			// The delegate is static and outlives the test, so it is reset in finally even when an
			// assertion fails.
			CalendarVariant.setDelegate(null);
		}
	}

	@Test
	public void upgradeThroughTheBillingStandInStaysUnpaid() {
		Activity menu = launchMenu();
		menu.findViewById(R.id.btnUpgrade).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The test expects the purchase to fail with exactly this toast text.
		assertEquals("Error purchasing: Billing is not available on this device.", ShadowToast.getTextOfLatestToast());
		assertFalse(Versioning.isPVersion(menu));
	}
}
