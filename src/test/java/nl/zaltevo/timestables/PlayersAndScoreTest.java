/*
 * Robolectric tests that drive the players-and-score screen through real activities: the main menu
 * opens it, a game is played from it, and the result comes back into the score list and the
 * per-table detail viewer. Each step reads the intent the previous activity fired from its shadow
 * and builds the next activity from that intent, so the screens are connected only the way the app
 * wires them. The DatabaseManager singleton is the shared state: tests seed players and table
 * scores in it directly and check it afterwards. playToTheEnd answers every question with the
 * product it reads off the screen, and idle lets posted work and dialogs settle before each
 * assertion.
 */
package nl.zaltevo.timestables;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.zaltevo.timestables3.misc.Misc;
import nl.zaltevo.timestables3.model.PlayerTimesTables;
import nl.zaltevo.timestables3.model.TableScore;
import nl.zaltevo.timestables3.persistant.DatabaseManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayersAndScoreTest {

	@Before
	public void emptyDatabase() {
		// the DatabaseManager instance is static and outlives a test
		DatabaseManager.init(RuntimeEnvironment.getApplication());
		// clearAll must come after init, because it works on the instance init binds. The first
		// test depends on the empty database, since the new-player dialog opens only when there is
		// no player.
		DatabaseManager.getInstance().clearAll();
	}

	/** Add a player through the dialogs, play a game from the player's page, see the score. */
	@Test
	public void addPlayerPlayAndSeeTableScore() {
		Activity menu = Robolectric.buildActivity(ActMainMenu.class).setup().get();
		menu.findViewById(R.id.profile).performClick();
		// getNextStartedActivity pops the intent that the click fired. Building the next screen
		// from that intent tests the menu's wiring, extras included.
		Intent toPlayers = shadowOf(menu).getNextStartedActivity();
		ActivityController<ActPlayersAndScore> players = Robolectric.buildActivity(ActPlayersAndScore.class, toPlayers).setup();
		// Draining the main looper lets the new-player dialog open by itself before
		// getLatestDialog reads it.
		idle();

		// no player yet: the new-player dialog opens by itself
		Dialog newPlayer = ShadowDialog.getLatestDialog();
		((EditText) newPlayer.findViewById(R.id.eTxtName)).setText("Anna");
		newPlayer.findViewById(R.id.ButtonOk).performClick();
		// OK on the name dialog must come first. Only then is the age dialog the latest one;
		// otherwise getLatestDialog would return the name dialog again.
		Dialog age = ShadowDialog.getLatestDialog();
		((DatePicker) age.findViewById(R.id.dPckBirthday)).updateDate(2015, 0, 1);
		age.findViewById(R.id.ButtonOk).performClick();
		idle();
		// The player is looked up as "anna", the lower-cased form of the typed "Anna". The display
		// name on the page keeps the typed casing.
		assertEquals(2015, DatabaseManager.getInstance().getPlayerById("anna").getBirth().get(Calendar.YEAR));
		assertEquals("Anna", ((TextView) players.get().findViewById(R.id.tv_playername)).getText().toString());

		// play from the player's page
		players.get().findViewById(R.id.imgBtnPlay).performClick();
		// Play starts the game for a result, so its intent is read from the for-result queue. The
		// same intent is later passed to receiveResult so the result reaches the right request.
		Intent toGame = shadowOf(players.get()).getNextStartedActivityForResult().intent;
		// Pausing and stopping the players screen puts it in the background while the game runs,
		// the way a device would.
		players.pause().stop();
		ActGamePlay game = Robolectric.buildActivity(ActGamePlay.class, toGame).setup().get();
		idle();
		// btn_go starts the rounds. playToTheEnd needs a question on screen.
		game.findViewById(R.id.btn_go).performClick();
		playToTheEnd(game);
		game.findViewById(R.id.btnBack).performClick();
		// Back must end the game with RESULT_OK, which is the value delivered to the players
		// screen below.
		assertEquals(Activity.RESULT_OK, shadowOf(game).getResultCode());
		assertTrue(game.isFinishing());

		// The order restart, receiveResult, resume follows Android, where onActivityResult runs
		// before onResume. The list is then built with the new score in place.
		players.restart();
		shadowOf(players.get()).receiveResult(toGame, Activity.RESULT_OK, null);
		players.resume();
		idle();

		// One game on one table leaves exactly one TableScore for the player.
		List<TableScore> scores = DatabaseManager.getInstance().getTableScoresOfPlayer(DatabaseManager.getInstance().getPlayerById("anna"));
		assertEquals(1, scores.size());
		ListView list = players.get().findViewById(android.R.id.list);
		assertEquals(1, list.getAdapter().getCount());
		// getChildAt works only because idle has laid out the list. The row must show the stored
		// score as text.
		View row = list.getChildAt(0);
		assertEquals(String.valueOf(scores.get(0).getScore()), ((TextView) row.findViewById(R.id.li_score)).getText().toString());

		list.performItemClick(row, 0, 0);
		Intent toDetails = shadowOf(players.get()).getNextStartedActivity();
		Activity details = Robolectric.buildActivity(ActDetailScoreViewer.class, toDetails).setup().get();
		idle();
		ListView detailList = details.findViewById(R.id.list);
		// The detail has twelve rows, the first being 1 x 2. The game answered it correctly once,
		// so tv_correct reads "1".
		assertEquals(12, detailList.getAdapter().getCount());
		View first = detailList.getChildAt(0);
		assertEquals("1 x 2 = 2", ((TextView) first.findViewById(R.id.tv_keersom)).getText().toString());
		assertEquals("1", ((TextView) first.findViewById(R.id.tv_correct)).getText().toString());
	}

	/** Play on a table's detail: the score row's player plays that table, and the detail shows the new counts. */
	@Test
	public void playOnATablesDetailIsThatPlayersGameOnThatTable() {
		// Bram's last selection is table 2, but his only score is for table 7. The game must
		// therefore take its table from the detail screen, not from the player's last choice.
		PlayerTimesTables bram = new PlayerTimesTables("bram", "Bram");
		bram.setLastPlaySelected("2x");
		DatabaseManager.getInstance().updateOrCreatePlayer(bram);
		DatabaseManager.getInstance().updateOrCreateTableScore(new TableScore(7, "bram"));
		// Making Bram the active player means the profile button opens his page.
		Misc.setActivePlayer(RuntimeEnvironment.getApplication(), bram);
		Activity menu = Robolectric.buildActivity(ActMainMenu.class).setup().get();
		menu.findViewById(R.id.profile).performClick();
		Activity players = Robolectric.buildActivity(ActPlayersAndScore.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		idle();
		ListView list = players.findViewById(android.R.id.list);
		list.performItemClick(list.getChildAt(0), 0, 0);
		Activity details = Robolectric.buildActivity(ActDetailScoreViewer.class, shadowOf(players).getNextStartedActivity()).setup().get();
		idle();

		ArrayList<View> play = new ArrayList<>();
		// The Play control is found by its visible text, not by an id. A changed label would break
		// this lookup.
		details.getWindow().getDecorView().findViewsWithText(play, "Play", View.FIND_VIEWS_WITH_TEXT);
		play.get(0).performClick();
		Intent toGame = shadowOf(details).getNextStartedActivityForResult().intent;
		ActGamePlay game = Robolectric.buildActivity(ActGamePlay.class, toGame).setup().get();
		idle();
		// The readytoplay text formatted with "Bram" shows that the game runs for the score row's
		// player.
		assertEquals(game.getString(R.string.readytoplay, "Bram"), ((TextView) game.findViewById(R.id.tv_readytoplay)).getText().toString());
		game.findViewById(R.id.btn_go).performClick();
		playToTheEnd(game);
		game.findViewById(R.id.btnBack).performClick();
		// The game's own result code is forwarded, not a constant, so the detail reacts to what
		// the game really returned.
		shadowOf(details).receiveResult(toGame, shadowOf(game).getResultCode(), null);
		idle();

		ListView detailList = details.findViewById(R.id.list);
		// getView(0, null, …) builds a new row from the adapter's current data, not from a
		// laid-out child that could still show old counts.
		View first = detailList.getAdapter().getView(0, null, detailList);
		assertEquals("1 x 7 = 7", ((TextView) first.findViewById(R.id.tv_keersom)).getText().toString());
		assertEquals("1", ((TextView) first.findViewById(R.id.tv_correct)).getText().toString());
	}

	/** A table's detail shows a count only where there is one, and after recreation still plays and refreshes that table. */
	@Test
	public void aRecreatedTablesDetailShowsItsCountsAndPlaysThatTable() {
		DatabaseManager.getInstance().updateOrCreatePlayer(new PlayerTimesTables("bram", "Bram"));
		TableScore table7 = new TableScore(7, "bram");
		// One right answer at 2 and one fault at 3. detailCounts for rows 1 and 2 (that is, 2 x 7
		// and 3 x 7) gives ["1","-","-","1"], which shows that a zero count appears as "-".
		table7.incCorrectAt(2);
		table7.incFaultsAt(3);
		DatabaseManager.getInstance().updateOrCreateTableScore(table7);
		Intent toDetails = new Intent(RuntimeEnvironment.getApplication(), ActDetailScoreViewer.class).putExtra("id", table7.getId()).putExtra("table", 7);
		// recreate() destroys the activity and builds it again, so the "id" and "table" extras
		// must carry the state through.
		Activity details = Robolectric.buildActivity(ActDetailScoreViewer.class, toDetails).setup().recreate().get();
		idle();
		assertEquals(List.of("1", "-", "-", "1"), detailCounts(details, 1, 2));

		ArrayList<View> play = new ArrayList<>();
		details.getWindow().getDecorView().findViewsWithText(play, "Play", View.FIND_VIEWS_WITH_TEXT);
		play.get(0).performClick();
		Intent toGame = shadowOf(details).getNextStartedActivityForResult().intent;
		// The game selection uses the same "7x" form that setLastPlaySelected takes.
		assertEquals("7x", toGame.getStringExtra("game_selection"));
		// The database is changed directly instead of playing a game. After RESULT_OK the counts
		// read ["1","1","-","1"], which proves that the detail read table 7 again.
		table7.incFaultsAt(2);
		DatabaseManager.getInstance().updateOrCreateTableScore(table7);
		shadowOf(details).receiveResult(toGame, Activity.RESULT_OK, null);
		idle();
		assertEquals(List.of("1", "1", "-", "1"), detailCounts(details, 1, 2));
	}

	/** Correct and fault column of the detail rows at these indexes. */
	private static List<String> detailCounts(Activity details, int... indexes) {
		ListView list = details.findViewById(R.id.list);
		List<String> counts = new ArrayList<>();
		for (int index : indexes) {
			View row = list.getAdapter().getView(index, null, list);
			counts.add(((TextView) row.findViewById(R.id.tv_correct)).getText().toString());
			counts.add(((TextView) row.findViewById(R.id.tv_fault)).getText().toString());
		}
		return counts;
	}

	/**
	 * SUM takes the first two runs of digits. For "3 x 7 is " the groups are 3 and 7, and the
	 * answer is "21".
	 */
	private static final Pattern SUM = Pattern.compile("(\\d+)\\D+(\\d+)");

	/** Answers every question with the right choice until the back button shows. */
	private void playToTheEnd(ActGamePlay game) {
		int[] choices = {R.id.btnChoice1, R.id.btnChoice2, R.id.btnChoice3, R.id.btnChoice4};
		idle();
		// The 100-round cap makes a game that never shows btnBack fail at the assertion below
		// instead of looping forever.
		for (int i = 0; i < 100 && game.findViewById(R.id.btnBack).getVisibility() != View.VISIBLE; i++) {
			Matcher m = SUM.matcher(((TextView) game.findViewById(R.id.txtSom)).getText());
			// When no question is shown, nothing is clicked that round; the clock still moves on.
			if (m.find()) {
				String answer = String.valueOf(Integer.parseInt(m.group(1)) * Integer.parseInt(m.group(2)));
				for (int id : choices) {
					View choice = game.findViewById(id);
					// The right button is the one whose tag equals the product string. The null
					// check skips choice ids that are missing from the layout.
					if (choice != null && answer.equals(choice.getTag())) {
						choice.performClick();
						break;
					}
				}
			}
			// Each round moves the clock one second, so timed steps such as feedback and the next
			// question can run.
			ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		}
		assertEquals(View.VISIBLE, game.findViewById(R.id.btnBack).getVisibility());
	}

	private static void idle() {
		// idle runs only the tasks that are due now; it does not move the clock forward the way
		// idleMainLooper with a duration does.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
