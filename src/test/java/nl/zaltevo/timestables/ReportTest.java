/*
 * Robolectric tests of player reports: table scores are uploaded to a StandInServer on a fixed
 * local port, the returned report metadata is stored on the player, its page is shown in a
 * WebView, and its link is shared. setUp starts the server and makes AsyncTasks run at once on the
 * caller, so an upload finishes inside the click that starts it. playerWithScores seeds one player
 * with known table 3 counts, and openReportFromPlayersScreen walks from the menu through the
 * players screen to the reporting screen using the fired intents. storedReport reads the saved
 * metadata back. The failure test stops the server and starts it again in finally.
 */
package nl.zaltevo.timestables;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.webkit.WebViewClient;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import nl.zaltevo.standin.StandInServer;
import nl.zaltevo.timestables3.misc.Misc;
import nl.zaltevo.timestables3.model.DataWrappers;
import nl.zaltevo.timestables3.model.PlayerTimesTables;
import nl.zaltevo.timestables3.model.TableScore;
import nl.zaltevo.timestables3.persistant.DatabaseManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private StandInServer server;

	@Before
	public void setUp() {
		server = StandInServer.start(StandInServer.PORT);
		// the uploads run when started; their results arrive when the main looper idles
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		DatabaseManager.init(app);
	}

	/** A player who played table 3 (4 x 3 right twice, 7 x 3 wrong once), the active player. */
	private PlayerTimesTables playerWithScores(String report) {
		// storedReport looks the player up by the id "gijs".
		PlayerTimesTables player = new PlayerTimesTables("gijs", "Gijs");
		// The report key holds the Gson JSON of a ReportMetaData. Tests pass "" for a player
		// without a report, or the serialised metadata to seed one.
		player.setReportKey(report);
		DatabaseManager.getInstance().updateOrCreatePlayer(player);
		TableScore table3 = new TableScore(3, "gijs");
		// Two right answers at 4 and one fault at 7. The served page title must therefore read "2
		// correct, 1 faults".
		table3.incCorrectAt(4);
		table3.incCorrectAt(4);
		table3.incFaultsAt(7);
		DatabaseManager.getInstance().updateOrCreateTableScore(table3);
		Misc.setActivePlayer(app, player);
		return player;
	}

	private Activity openReportFromPlayersScreen() {
		Activity menu = Robolectric.buildActivity(ActMainMenu.class).setup().get();
		menu.findViewById(R.id.profile).performClick();
		Activity players = Robolectric.buildActivity(ActPlayersAndScore.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		View report = players.findViewById(R.id.imgBtnReport);
		// The report button is checked for visibility first, so a hidden button fails here rather
		// than at the started-activity lookup.
		assertEquals(View.VISIBLE, report.getVisibility());
		report.performClick();
		Activity reporting = Robolectric.buildActivity(ActReporting.class, shadowOf(players).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return reporting;
	}

	private static void confirmCreate() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The OK button is pressed with an ACTION_DOWN touch, not performClick. Because the
		// executor runs the upload at once, the idle that follows delivers its result.
		dialog.findViewById(R.id.ButtonOk).dispatchTouchEvent(
				MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static DataWrappers.ReportMetaData storedReport() {
		return DatabaseManager.getInstance().getPlayerById("gijs").getPlayerReport();
	}

	private static String pageOf(DataWrappers.ReportMetaData report) {
		// Example: apiurl ".../report/view" and report "oldreport" give
		// ".../report/view?get=oldreport&graph=correct_time&lng=en".
		return report.apiurl + "?get=" + report.report + "&graph=correct_time&lng=en";
	}

	@Test
	public void aPlayerCreatesAReportSeesItsPageAndSharesIt() {
		playerWithScores("");
		Activity reporting = openReportFromPlayersScreen();
		WebView webView = reporting.findViewById(R.id.webView);
		// The WebView's successful-load callbacks are fired before the create dialog is confirmed.
		shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
		confirmCreate();

		DataWrappers.ReportMetaData report = storedReport();
		assertEquals(pageOf(report), shadowOf(webView).getLastLoadedUrl());
		// Fetching the page over HTTP checks that the server received the seeded table 3 counts.
		assertTrue(HttpRequest.get(pageOf(report)).body().contains("<title>Report: tables 3 - 2 correct, 1 faults</title>"));
		View share = reporting.findViewById(R.id.imgBtnShare);
		assertEquals(View.VISIBLE, share.getVisibility());
		assertEquals(View.VISIBLE, reporting.findViewById(R.id.imgBtnRefresh).getVisibility());

		share.performClick();
		Intent chooser = shadowOf(reporting).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals(app.getString(R.string.sent_message_subject), send.getStringExtra(Intent.EXTRA_SUBJECT));
		// The shared text uses weburl with "&lang=en", while the WebView loads apiurl with
		// "&lng=en".
		assertEquals(app.getString(R.string.sent_message_body) + report.weburl + "?get=" + report.report + "&lang=en",
				send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void aReportOlderThan30DaysAndRefreshUploadAgain() {
		DataWrappers.ReportMetaData old = new DataWrappers.ReportMetaData();
		old.apiurl = "http://127.0.0.1:" + StandInServer.PORT + "/report/view";
		old.report = "oldreport";
		// Created 31 days ago, so opening the screen uploads again without a dialog. The test
		// confirms nothing and expects a new report id.
		old.created_at = LocalDate.now().minusDays(31) + "T10:00:00";
		playerWithScores(new Gson().toJson(old));
		Activity reporting = openReportFromPlayersScreen();
		WebView webView = reporting.findViewById(R.id.webView);

		DataWrappers.ReportMetaData renewed = storedReport();
		assertNotEquals("oldreport", renewed.report);
		assertEquals(pageOf(renewed), shadowOf(webView).getLastLoadedUrl());

		reporting.findViewById(R.id.imgBtnRefresh).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		DataWrappers.ReportMetaData refreshed = storedReport();
		// Refresh stores a new report id even when the current one is fresh.
		assertNotEquals(renewed.report, refreshed.report);
		assertEquals(pageOf(refreshed), shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void aRecreatedReportScreenKeepsItsTitleShareAndRefresh() {
		DataWrappers.ReportMetaData stored = new DataWrappers.ReportMetaData();
		stored.apiurl = "http://127.0.0.1:" + StandInServer.PORT + "/report/view";
		stored.report = "storedreport";
		// Created today, so opening the screen keeps "storedreport" until refresh is pressed.
		stored.created_at = LocalDate.now() + "T10:00:00";
		playerWithScores(new Gson().toJson(stored));
		Intent toReport = new Intent(app, ActReporting.class).putExtra("playerid", "gijs");
		// The activity is rebuilt from the "playerid" extra alone. Title, share and refresh must
		// all work after recreation.
		Activity reporting = Robolectric.buildActivity(ActReporting.class, toReport).setup().recreate().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.namereport, "Gijs"), ((TextView) reporting.findViewById(R.id.pf_title)).getText().toString());

		reporting.findViewById(R.id.imgBtnShare).performClick();
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(reporting).getNextStartedActivity().getAction());
		reporting.findViewById(R.id.imgBtnRefresh).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotEquals("storedreport", storedReport().report);
	}

	@Test
	public void aServerThatDoesNotAnswerGivesNoReportAndTheReportError() {
		// With the server stopped, the upload's connection fails.
		server.stop();
		try {
			playerWithScores("");
			Activity reporting = openReportFromPlayersScreen();
			WebView webView = reporting.findViewById(R.id.webView);
			confirmCreate();
			// A failed upload stores no metadata and loads no page, and the share button then
			// starts nothing.
			assertNull(storedReport());
			assertNull(shadowOf(webView).getLastLoadedUrl());
			reporting.findViewById(R.id.imgBtnShare).performClick();
			assertNull(shadowOf(reporting).getNextStartedActivity());

			// a stored report whose page cannot be reached: the web view reports the failed load
			DataWrappers.ReportMetaData stored = new DataWrappers.ReportMetaData();
			stored.apiurl = "http://127.0.0.1:" + StandInServer.PORT + "/report/view";
			stored.report = "storedreport";
			stored.created_at = LocalDate.now() + "T10:00:00";
			playerWithScores(new Gson().toJson(stored));
			reporting = openReportFromPlayersScreen();
			webView = reporting.findViewById(R.id.webView);
			assertEquals(pageOf(stored), shadowOf(webView).getLastLoadedUrl());
			// Robolectric's WebView does not fetch pages, so the failed load is delivered by
			// calling the client's onReceivedError directly. The screen answers with the
			// errorreport toast and hides the view.
			shadowOf(webView).getWebViewClient().onReceivedError(webView, WebViewClient.ERROR_CONNECT, "refused", pageOf(stored));
			assertEquals(app.getString(R.string.errorreport), ShadowToast.getTextOfLatestToast());
			assertEquals(View.INVISIBLE, webView.getVisibility());
		} finally {
			// Restarting in finally keeps the port served even when an assertion above throws.
			server = StandInServer.start(StandInServer.PORT);
		}
	}
}
