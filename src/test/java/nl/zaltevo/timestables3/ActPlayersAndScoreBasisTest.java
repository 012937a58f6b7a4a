/*
 * Robolectric tests for rules the players screen enforces itself: checking a new player's name,
 * deleting a player only after confirmation, and paging after another instance of the screen has
 * been destroyed. Each test builds ActPlayersAndScore directly on an emptied DatabaseManager. It
 * checks results both in the database and in the dialogs and toasts the screen shows. typeAndOk
 * fills in and confirms the same dialog instance, so a dialog left open after a rejected name can
 * be tried again.
 */
package nl.zaltevo.timestables3;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import nl.zaltevo.timestables.ActPlayersAndScore;
import nl.zaltevo.timestables.R;
import nl.zaltevo.timestables3.adapters.PlayerLoaderAdapter;
import nl.zaltevo.timestables3.dialog.EditPlayerAgeDialog;
import nl.zaltevo.timestables3.model.PlayerTimesTables;
import nl.zaltevo.timestables3.persistant.DatabaseManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActPlayersAndScoreBasisTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void emptyDatabase() {
		// the DatabaseManager instance is static and outlives a test
		DatabaseManager.init(app);
		DatabaseManager.getInstance().clearAll();
	}

	@Test
	public void newPlayerNameIsChecked() {
		ActivityController<ActPlayersAndScore> screen = Robolectric.buildActivity(ActPlayersAndScore.class).setup();
		idle();
		// asked for a player on the first resume only
		Dialog asked = ShadowDialog.getLatestDialog();
		assertTrue(asked.isShowing());
		asked.cancel();
		// After the cancel, a pause and resume leave the same dialog as the latest. That proves no
		// second ask was opened.
		screen.pause().resume();
		assertSame(asked, ShadowDialog.getLatestDialog());

		screen.get().findViewById(R.id.imgBtnAdd).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		typeAndOk(dialog, "");
		assertEquals(app.getString(R.string.pf_dialog_errornoname), ShadowToast.getTextOfLatestToast());
		// A rejected name leaves the dialog open and stores no player.
		typeAndOk(dialog, "Ann");
		assertEquals("Ann " + app.getString(R.string.pf_dialog_errorname), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		assertTrue(DatabaseManager.getInstance().getAllPlayersSorted(false).isEmpty());

		// The accepted name is stored under the lower-cased id "anna" with the typed casing as its
		// display name. The age dialog follows.
		typeAndOk(dialog, "Anna");
		assertFalse(dialog.isShowing());
		assertEquals("Anna", DatabaseManager.getInstance().getPlayerById("anna").getPlayerName());
		Dialog age = ShadowDialog.getLatestDialog();
		assertTrue(age instanceof EditPlayerAgeDialog);
		age.findViewById(R.id.ButtonCancel).performClick();

		// a known name is not stored a second time and asks no age
		screen.get().findViewById(R.id.imgBtnAdd).performClick();
		Dialog again = ShadowDialog.getLatestDialog();
		// "ANNA" matches the existing id once lower-cased. The dialog closes without storing a
		// second player or opening an age dialog, and the stored display name stays "Anna".
		typeAndOk(again, "ANNA");
		assertFalse(again.isShowing());
		assertSame(again, ShadowDialog.getLatestDialog());
		assertEquals(1, DatabaseManager.getInstance().getAllPlayersSorted(false).size());
		assertEquals("Anna", DatabaseManager.getInstance().getPlayerById("anna").getPlayerName());
	}

	@Test
	public void deletePlayerAfterConfirm() {
		DatabaseManager.getInstance().updateOrCreatePlayer(new PlayerTimesTables("anna", "Anna"));
		DatabaseManager.getInstance().updateOrCreatePlayer(new PlayerTimesTables("bram", "Bram"));
		ActPlayersAndScore screen = Robolectric.buildActivity(ActPlayersAndScore.class).setup().get();
		idle();
		ViewPager pager = screen.findViewById(R.id.pager);
		// The player on the current page is the one delete must act on.
		PlayerTimesTables shown = PlayerLoaderAdapter.getPlayerAtNumber(pager.getCurrentItem());
		assertEquals(2, pager.getAdapter().getCount());

		screen.findViewById(R.id.imgBtnDelete).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(ask).getTitle().toString().contains(shown.getPlayerName()));
		// The negative button must leave the player stored.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertNotNull(DatabaseManager.getInstance().getPlayerById(shown.getId()));

		screen.findViewById(R.id.imgBtnDelete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertNull(DatabaseManager.getInstance().getPlayerById(shown.getId()));
		assertEquals(1, DatabaseManager.getInstance().getAllPlayersSorted(false).size());
		assertEquals(1, ((ViewPager) screen.findViewById(R.id.pager)).getAdapter().getCount());
		// Deleting also removes the stored "playerid" from the settings.
		assertFalse(screen.getSharedPreferences("TimesTablesSettings", Context.MODE_PRIVATE).contains("playerid"));
	}

	/** A second players screen that closes clears the shared player list; paging on the first one does not crash. */
	@Test
	public void pagingAfterAnotherPlayersScreenClosed() {
		for (String name : new String[]{"Anna", "Bram", "Cees"}) {
			DatabaseManager.getInstance().updateOrCreatePlayer(new PlayerTimesTables(name.toLowerCase(), name));
		}
		ActPlayersAndScore first = Robolectric.buildActivity(ActPlayersAndScore.class).setup().get();
		// The second screen runs its whole lifecycle through destroy while the first one is still
		// live. Item 2 is the third of the three players.
		Robolectric.buildActivity(ActPlayersAndScore.class).setup().pause().stop().destroy();
		ViewPager pager = first.findViewById(R.id.pager);
		pager.setCurrentItem(2, false);
		idle();
		assertEquals(2, pager.getCurrentItem());
	}

	private static void typeAndOk(Dialog dialog, String name) {
		((EditText) dialog.findViewById(R.id.eTxtName)).setText(name);
		dialog.findViewById(R.id.ButtonOk).performClick();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
