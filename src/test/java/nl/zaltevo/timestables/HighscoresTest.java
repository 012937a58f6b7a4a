/*
 * Tests of the highscores flow against a StandInServer started before each test on
 * StandInServer.PORT. player stores a player with a given age and group, and playAndUpload also
 * stores a score and uploads it through HighscoresManager. Uploads and list loads finish off the
 * main thread, so waitFor alternates draining the main looper with short real sleeps until a
 * condition holds. The tests check the rank caption after a game, the period, group, age and local
 * filters of the highscores screen, that a period passed in the intent survives recreation, the
 * local ranking order, and the error shown when the server does not answer.
 */
package nl.zaltevo.timestables;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import nl.zaltevo.standin.StandInServer;
import nl.zaltevo.timestables3.managers.HighscoresManager;
import nl.zaltevo.timestables3.misc.Misc;
import nl.zaltevo.timestables3.model.DataWrappers;
import nl.zaltevo.timestables3.model.PlayerTimesTables;
import nl.zaltevo.timestables3.persistant.Constants;
import nl.zaltevo.timestables3.persistant.DatabaseManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HighscoresTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private StandInServer server;

	@Before
	public void setUp() {
		server = StandInServer.start(StandInServer.PORT);
		DatabaseManager.init(app);
	}

	/**
	 * Tries up to 500 times, draining the looper and sleeping 10 ms each time, about 5 s of real
	 * time, then asserts the condition once more so a timeout fails the test.
	 */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	private static PlayerTimesTables player(String name, int age, String groupKey) {
		// The id is the lowercased name, e.g. "Cor" becomes "cor", which the active-player check
		// below relies on.
		PlayerTimesTables player = new PlayerTimesTables(name.toLowerCase(), name);
		Calendar birth = Calendar.getInstance();
		birth.add(Calendar.YEAR, -age);
		// The extra day puts the birthday in the past, so the age counted from it is already
		// `age`, e.g. 8 for Cor, and not one less.
		birth.add(Calendar.DAY_OF_YEAR, -1);
		player.setBirth(birth);
		player.setPlayerGroupKey(groupKey);
		DatabaseManager.getInstance().updateOrCreatePlayer(player);
		return player;
	}

	/** A player who just played a game with this score, uploaded as GameEngineFragment does. */
	private PlayerTimesTables playAndUpload(String name, int age, String groupKey, int score) throws InterruptedException {
		PlayerTimesTables player = player(name, age, groupKey);
		player.setScore(score);
		DatabaseManager.getInstance().updateOrCreatePlayer(player);
		// The manager is set up before the upload because doUploadHighscores is called on
		// getInstance().
		HighscoresManager.setup(app, null, null);
		HighscoresManager.getInstance().doUploadHighscores(player);
		// Any server response ends the wait, whether success or failure, so the failing-server
		// test can use this too.
		waitFor(() -> HighscoresManager.getInstance().getServerResponse() != null);
		return player;
	}

	/**
	 * Builds each row through the adapter with no recycled view, so rows not on screen are read as
	 * well; column is the id of a TextView in the row.
	 */
	private static List<String> rows(ListView list, int column) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(column)).getText().toString());
		}
		return rows;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void scoreOfAGameIsUploadedAndShownRankedOnTheHighscoresScreen() throws Exception {
		PlayerTimesTables anna = player("Anna", 8, null);
		Misc.setActivePlayer(app, anna);
		Activity menu = Robolectric.buildActivity(ActMainMenu.class).setup().get();
		menu.findViewById(R.id.quickgame).performClick();
		// A quick game is started so the caption view of the game screen exists to receive the
		// upload's result.
		Activity game = Robolectric.buildActivity(ActGamePlay.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		game.findViewById(R.id.btn_go).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// the end of the game: score stored and uploaded as GameEngineFragment.uploadForHighscore does
		anna.setScore(987654);
		DatabaseManager.getInstance().updateOrCreatePlayer(anna);
		HighscoresManager.getInstance().doUploadHighscores(anna);
		TextView caption = game.findViewById(R.id.tstCaption);
		// The caption is filled only when the server's response arrives.
		waitFor(() -> caption.getText().length() > 0);
		DataWrappers.ServerResponse response = HighscoresManager.getInstance().getServerResponse();
		// response.info becomes the failure message if the upload did not succeed.
		assertTrue(response.info, response.success);
		// A rank above 1 shows the ranked text with its number, e.g. 3 gives highscore_ranked with
		// 3; rank 1 shows highscore_first.
		assertEquals(response.todays_rank > 1 ? app.getString(R.string.highscore_ranked, response.todays_rank)
				: app.getString(R.string.highscore_first), caption.getText().toString());

		menu.findViewById(R.id.hallfame).performClick();
		Activity screen = Robolectric.buildActivity(ActHighscores.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		ListView list = screen.findViewById(R.id.hfScores);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);

		// The screen opens on the monthly list, so the rank shown for Anna's row is her monthly
		// rank.
		assertEquals("This month", text(screen, R.id.tv_daysago));
		// indexOf gives -1 when Anna is missing, and the getView call that follows then fails.
		int position = rows(list, R.id.hs_playername).indexOf("Anna");
		View own = list.getAdapter().getView(position, null, list);
		assertEquals(String.valueOf(response.monthly_rank), ((TextView) own.findViewById(R.id.hs_rank)).getText().toString());
		assertEquals("987654", ((TextView) own.findViewById(R.id.hs_playerscore)).getText().toString());
		// Anna, the active player, has her name drawn in this fixed color.
		assertEquals(0xfffff200, ((TextView) own.findViewById(R.id.hs_playername)).getCurrentTextColor());
	}

	@Test
	public void daysAgeGroupAndLocalChooseTheListShown() throws Exception {
		playAndUpload("Bram", 12, "klas7", 2000);
		playAndUpload("Cor", 8, null, 1000);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);   // the group logo needs it
		Activity screen = Robolectric.buildActivity(ActHighscores.class).setup().get();
		ListView list = screen.findViewById(R.id.hfScores);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		List<String> names = rows(list, R.id.hs_playername);
		assertTrue(names.containsAll(List.of("Bram", "Cor")));

		// a tap on a row of this device's players makes that player active and opens the players
		assertEquals("", Misc.getActivePlayerId(app));
		list.getAdapter().getView(names.indexOf("Cor"), null, list).performClick();
		assertEquals("cor", Misc.getActivePlayerId(app));
		// The row tap opens the players screen.
		assertEquals(ActPlayersAndScore.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		// every 5 s the next period, then the group list; a tap on the title steps and stops that
		ShadowLooper.idleMainLooper(5000);
		// After 5 s the period steps from "This month" to "All time".
		assertEquals("All time", text(screen, R.id.tv_daysago));
		// A tap on the title jumps to the group list, which holds only Bram, the one player
		// uploaded with group "klas7".
		screen.findViewById(R.id.pf_titlesettings).performClick();
		assertEquals("klas7", text(screen, R.id.tv_daysago));
		assertEquals(List.of("Bram"), rows(list, R.id.hs_playername));
		ImageView logo = screen.findViewById(R.id.logo);
		// The group logo is loaded off the main thread, so the test waits for it to appear.
		waitFor(() -> logo.getVisibility() == View.VISIBLE && logo.getDrawable() != null);
		ShadowLooper.idleMainLooper(5000);
		// Another 5 s leaves the group list shown, so cycling has stopped.
		assertEquals("klas7", text(screen, R.id.tv_daysago));
		// A tap on the period text steps on to "Today".
		screen.findViewById(R.id.tv_daysago).performClick();
		assertEquals("Today", text(screen, R.id.tv_daysago));

		// the age button steps through R.array.agelist: *, 4 .. 9, 10+, 18+
		ImageButton age = screen.findViewById(R.id.imgBtnAge);
		for (int i = 1; i <= 5; i++) {
			// Five clicks from index 0 reach index 5 of the age list, "8", the age of Cor.
			age.performClick();
		}
		assertEquals(Constants.agefiltericons[5], shadowOf(age.getDrawable()).getCreatedFromResId());
		// The wait ends once the list has been reloaded for the filter: Cor is in it and no row is
		// 10+.
		waitFor(() -> rows(list, R.id.hs_playername).contains("Cor") && !rows(list, R.id.hs_playerage).contains("10+"));
		assertEquals(List.of("8"), rows(list, R.id.hs_playerage).stream().distinct().toList());
		age.performClick();
		// Two more clicks reach index 7, "10+", where Bram, aged 12, is listed.
		age.performClick();
		waitFor(() -> rows(list, R.id.hs_playername).contains("Bram"));
		assertEquals(List.of("10+"), rows(list, R.id.hs_playerage).stream().distinct().toList());

		// Local shows this device's players from the database, Global the server's list again
		screen.findViewById(R.id.imgBtnLocal).performClick();
		// The age filter is hidden in the local view.
		assertEquals(View.INVISIBLE, age.getVisibility());
		List<String> local = new ArrayList<>();
		for (PlayerTimesTables player : DatabaseManager.getInstance().getAllPlayers(false)) {
			local.add(player.getPlayerName());
		}
		assertTrue(local.containsAll(List.of("Bram", "Cor")));
		// Both lists are sorted before comparing, so only the names count and not their order.
		assertEquals(local.stream().sorted().toList(), rows(list, R.id.hs_playername).stream().sorted().toList());
		screen.findViewById(R.id.imgBtnGlobal).performClick();
		assertEquals(View.VISIBLE, age.getVisibility());
		// Switching back to global restores the period and the age filter in use before, index 7.
		assertEquals("Today", text(screen, R.id.tv_daysago));
		assertEquals(Constants.agefiltericons[7], shadowOf(age.getDrawable()).getCreatedFromResId());
	}

	/** The period chosen by the caller stays chosen, and the cycling stopped, when the screen is recreated. */
	@Test
	public void theCallersPeriodOutlivesARecreation() throws Exception {
		playAndUpload("Eef", 9, null, 800);
		// showdailyscores 0 asks for the "Today" list; recreate() destroys and rebuilds the
		// screen, so the choice must survive that.
		Intent toToday = new Intent(app, ActHighscores.class).putExtra("showdailyscores", 0);
		Activity screen = Robolectric.buildActivity(ActHighscores.class, toToday).setup().recreate().get();
		ListView list = screen.findViewById(R.id.hfScores);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		assertEquals("Today", text(screen, R.id.tv_daysago));
		// Another 5 s leaves "Today" shown, so cycling stays stopped after recreation.
		ShadowLooper.idleMainLooper(5000);
		assertEquals("Today", text(screen, R.id.tv_daysago));
	}

	@Test
	public void localRanksThisDevicesPlayersHighestScoreFirst() throws Exception {
		DatabaseManager.getInstance().clearAll();
		// Three players, all aged 8, with scores that are not in name order.
		for (String[] nameAndScore : new String[][]{{"Anna", "700"}, {"Bram", "450"}, {"Cees", "900"}}) {
			PlayerTimesTables player = player(nameAndScore[0], 8, null);
			player.setScore(Integer.parseInt(nameAndScore[1]));
			DatabaseManager.getInstance().updateOrCreatePlayer(player);
		}
		Activity screen = Robolectric.buildActivity(ActHighscores.class).setup().get();
		ListView list = screen.findViewById(R.id.hfScores);
		// The local list comes from the database, so the test waits only for an adapter and not
		// for the server's rows.
		waitFor(() -> list.getAdapter() != null);
		screen.findViewById(R.id.imgBtnLocal).performClick();
		// Highest score first: Cees 900, Anna 700 and Bram 450 get ranks 1, 2 and 3.
		assertEquals(List.of("Cees", "Anna", "Bram"), rows(list, R.id.hs_playername));
		assertEquals(List.of("1", "2", "3"), rows(list, R.id.hs_rank));
	}

	@Test
	public void aServerThatDoesNotAnswerShowsTheCommunicationError() throws Exception {
		// With the server stopped the upload fails, which the next assertion checks through the
		// response's success flag.
		server.stop();
		try {
			playAndUpload("Dirk", 9, null, 500);
			assertFalse(HighscoresManager.getInstance().getServerResponse().success);

			Activity screen = Robolectric.buildActivity(ActHighscores.class).setup().get();
			waitFor(() -> text(screen, R.id.tv_servermessage).equals(app.getString(R.string.server_communicationerror)));
			// When the server gives no list, the screen sets no adapter and shows only the error
			// message.
			assertNull(((ListView) screen.findViewById(R.id.hfScores)).getAdapter());
		} finally {
			server = StandInServer.start(StandInServer.PORT);
		}
	}
}
