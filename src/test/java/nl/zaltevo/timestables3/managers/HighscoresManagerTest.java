/*
 * Checks how HighscoresManager.getByKey picks a downloaded list by day count or by group index.
 * StandInServer is started on its PORT, and Eva, with group key Klas8 and score 300, is stored and
 * uploaded. Highscores are then downloaded twice, first with no group names and then with Klas8.
 * The shared manager instance and its public fields carry the state from step to step. waitFor
 * polls them while the asynchronous work runs.
 */
package nl.zaltevo.timestables3.managers;

import android.content.Context;
import android.os.Looper;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.function.BooleanSupplier;

import nl.zaltevo.standin.StandInServer;
import nl.zaltevo.timestables3.model.PlayerTimesTables;
import nl.zaltevo.timestables3.persistant.DatabaseManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HighscoresManagerTest {

	/**
	 * Up to 500 rounds of running main-looper tasks and sleeping 10 ms (about 5 s) before the
	 * final assertion fails the test.
	 */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void daysAndGroupReferencesChooseTheirList() throws Exception {
		StandInServer.start(StandInServer.PORT);
		Context app = RuntimeEnvironment.getApplication();
		DatabaseManager.init(app);
		PlayerTimesTables eva = new PlayerTimesTables("eva", "Eva");
		eva.setBirth(Calendar.getInstance());
		eva.setPlayerGroupKey("Klas8");
		eva.setScore(300);
		DatabaseManager.getInstance().updateOrCreatePlayer(eva);
		HighscoresManager manager = HighscoresManager.getInstance();
		HighscoresManager.setup(app, null, null);
		manager.doUploadHighscores(eva);
		// Waiting for the upload's answer before the first download keeps the requests in order.
		waitFor(() -> manager.getServerResponse() != null);

		// players without a group key: a download without group lists has no group list to give
		HighscoresManager.setup(app, null, new String[0]);
		manager.startHighscoresAsync(app);
		waitFor(() -> manager.isAvailableHighscoresGlobal);
		assertNull(manager.getByKey(-1));

		HighscoresManager.setup(app, null, new String[] {"Klas8"});
		manager.startHighscoresAsync(app);
		waitFor(() -> manager.isAvailableHighscoresGlobal);

		// Day counts 1 and 31 have their own lists, while 0 and 7 both return jsonhighscorelist.
		assertSame(manager.getByKeyString("highscorelist1day"), manager.getByKey(1));
		assertSame(manager.getByKeyString("highscorelist31day"), manager.getByKey(31));
		assertSame(manager.getByKeyString("jsonhighscorelist"), manager.getByKey(0));
		assertSame(manager.getByKeyString("jsonhighscorelist"), manager.getByKey(7));
		assertTrue(manager.isAvailableHighscoresGroup);
		assertEquals("Klas8", manager.mGroupNames[0]);
		// Negative keys select group lists. -1 is the first group name, Klas8, whose list holds
		// only Eva, and -2 has no group and gives null.
		JSONArray group = manager.getByKey(-1);
		assertEquals(1, group.size());
		assertEquals("Eva", ((JSONObject) group.get(0)).get("player_name"));
		assertNull(manager.getByKey(-2));
	}
}
