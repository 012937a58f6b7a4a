/*
 * Drives a quick game in ActGamePlay from the main menu with speech input chosen, all on
 * Robolectric. Each test first makes a speech recogniser look installed and routes binding to an
 * in-process AnswerRecognitionService, so the game talks to a real service instance through its
 * binder. The tests then cover scoring of spoken answers, the microphone permission request,
 * retries after recogniser errors, the stall restart timing, the service stopping itself, and
 * unbinding after a crash. The database is cleared before every test and the service is destroyed
 * after it.
 */
package nl.zaltevo.timestables;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Collections;

import nl.zaltevo.timestables3.managers.GameEngineFragment;
import nl.zaltevo.timestables3.model.GameInput;
import nl.zaltevo.timestables3.model.GameStatus;
import nl.zaltevo.timestables3.model.TableScore;
import nl.zaltevo.timestables3.persistant.DatabaseManager;
import nl.zaltevo.timestables3.speech.AnswerRecognitionService;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActGamePlaySpeechTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/** Held here as the system holds a running service: its message handler keeps only a weak reference. */
	private ServiceController<AnswerRecognitionService> service;

	/** The host: a speech recogniser is installed, and binding reaches the app's recognition service. */
	@Before
	public void recognizerInstalled() {
		// Cleared so that the quick game's player "" and its score rows start empty, whatever
		// earlier tests saved.
		DatabaseManager.init(app);
		DatabaseManager.getInstance().clearAll();
		ResolveInfo recognizer = new ResolveInfo();
		recognizer.serviceInfo = new ServiceInfo();
		recognizer.serviceInfo.packageName = "com.example.recognizer";
		recognizer.serviceInfo.name = "Recognizer";
		// SpeechRecognizer checks for a recogniser by resolving the RecognitionService interface
		// intent, so this entry makes recognition look available.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(RecognitionService.SERVICE_INTERFACE), recognizer);
		service = Robolectric.buildService(AnswerRecognitionService.class).create();
		Intent bind = new Intent(app, AnswerRecognitionService.class);
		// Any bindService for this intent gets the controller's own service binder, so the
		// fragment and the test reach the same service object.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(app, AnswerRecognitionService.class), service.get().onBind(bind));
	}

	/** The system ends the service, which the app asked to stop when the game left. */
	@After
	public void serviceEnds() {
		service.destroy();
	}

	@Test
	public void spokenAnswersAreScoredToTheSavedResult() {
		// Granted up front, so Go starts the speech game directly without asking first.
		shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
		ActGamePlay game = startQuickGameWithSpeechChosen();
		game.findViewById(R.id.btn_go).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		GameEngineFragment engine = engine(game);

		// The quick game asks ten sums of table 2; each spoken product must be judged correct.
		for (int q = 0; q < 10; q++) {
			awaitQuestion(engine);
			String answer = answerTo(game);
			hear(answer);
			assertEquals(game.getString(R.string.ms_correct), text(game, R.id.toasttext));
		}
		// 3.5 s lets the end-of-game timers run until the engine reaches its idle end state.
		ShadowLooper.idleMainLooper(3500);

		assertEquals(GameStatus.PLAY_IDLE_ENDED, engine.getStatus());
		// Player id "" is the quick game without a chosen player; the mode played is saved as
		// SPEAK.
		assertEquals(GameInput.SPEAK, DatabaseManager.getInstance().getPlayerById("").getLastInputModePlayed());
		TableScore two = DatabaseManager.getInstance().getTableScoresById("_2");
		// Each of the ten multipliers of the "_2" row was answered right once.
		for (int i = 1; i <= 10; i++) {
			assertEquals(1, two.getCorrectAt(i));
		}
	}

	@Test
	public void grantingTheMicrophoneStartsTheSpeakGame() {
		// No permission is granted here, so Go must request RECORD_AUDIO and not start the engine
		// yet.
		ActGamePlay game = startQuickGameWithSpeechChosen();
		game.findViewById(R.id.btn_go).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
		assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, asked.requestedPermissions);
		assertNull(engine(game));

		shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
		// Simulates the system dialog's answer; the game should then create the engine and start
		// listening.
		game.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
				new int[]{PackageManager.PERMISSION_GRANTED});
		shadowOf(Looper.getMainLooper()).idle();

		awaitQuestion(engine(game));
		// The speech dialog is shown and a recogniser was started with an intent.
		assertNotNull(game.getSupportFragmentManager().findFragmentByTag("speech_input_dialog"));
		assertNotNull(shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent());
	}

	@Test
	public void recognizerErrorAndNoMatchReachTheFragmentWhichListensAgain() {
		shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
		ActGamePlay game = startQuickGameWithSpeechChosen();
		game.findViewById(R.id.btn_go).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		GameEngineFragment engine = engine(game);
		awaitQuestion(engine);
		View volume = game.findViewById(R.id.ivVolume);

		SpeechRecognizer listening = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
		// A no-match error should show the indicating drawable and make the fragment create and
		// start a fresh recogniser.
		shadowOf(listening).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
		ShadowLooper.idleMainLooper(100);
		assertEquals(R.drawable.speak_now_red_indicating, shadowOf(volume.getBackground()).getCreatedFromResId());
		assertNotSame(listening, ShadowSpeechRecognizer.getLatestSpeechRecognizer());
		assertNotNull(shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent());

		listening = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
		// "hello" is not a number, so it counts as no match: the question still waits, and
		// listening starts again on a new recogniser.
		hear("hello");
		assertEquals(R.drawable.speak_now_red_blinking, shadowOf(volume.getBackground()).getCreatedFromResId());
		assertNotSame(listening, ShadowSpeechRecognizer.getLatestSpeechRecognizer());
		assertNotNull(shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent());
		assertEquals(GameStatus.AWAIT_ANSWER, engine.getStatus());

		// a network error stops the recording; a tap on the microphone listens again
		listening = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
		// After a network error only a tap on the volume icon is checked to bring a new
		// recogniser.
		shadowOf(listening).triggerOnError(SpeechRecognizer.ERROR_NETWORK);
		ShadowLooper.idleMainLooper(100);
		assertEquals(R.drawable.speak_now_red_indicating, shadowOf(volume.getBackground()).getCreatedFromResId());
		volume.performClick();
		ShadowLooper.idleMainLooper(100);
		assertNotSame(listening, ShadowSpeechRecognizer.getLatestSpeechRecognizer());
		assertNotNull(shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent());
	}

	/** Restarts keep one volume poll, so without rms values the stall restart comes each 100 s; a second start request leaves the session listening. */
	@Test
	public void listeningIsRestartedOncePerStallAndNotByASecondStart() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
		ActGamePlay game = startQuickGameWithSpeechChosen();
		game.findViewById(R.id.btn_go).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		awaitQuestion(engine(game));
		hear("hello");                                                  // no match: the fragment restarts listening
		SpeechRecognizer listening = ShadowSpeechRecognizer.getLatestSpeechRecognizer();

		// A start request sent straight to the service while it is already listening.
		new Messenger(service.get().onBind(null)).send(Message.obtain(null, AnswerRecognitionService.MSG_RECOGNIZER_START_LISTENING));
		ShadowLooper.idleMainLooper(100);
		// The recogniser is unchanged, so the second start left the running session alone.
		assertSame(listening, ShadowSpeechRecognizer.getLatestSpeechRecognizer());
		// 60 s in, no restart yet; by 110 s the stall restart has come, which fits the 100 s
		// period.
		ShadowLooper.idleMainLooper(60000);
		assertSame(listening, ShadowSpeechRecognizer.getLatestSpeechRecognizer());
		ShadowLooper.idleMainLooper(50000);                             // the stall restart
		assertNotSame(listening, ShadowSpeechRecognizer.getLatestSpeechRecognizer());
		listening = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
		assertNotNull(shadowOf(listening).getLastRecognizerIntent());
		// Another 60 s after the restart brings no second one, so only one volume poll is running.
		ShadowLooper.idleMainLooper(60000);
		assertSame(listening, ShadowSpeechRecognizer.getLatestSpeechRecognizer());
	}

	/** A client that leaves before any listening started ends the service. */
	@Test
	public void aClientLeavingBeforeListeningStopsTheService() throws Exception {
		Messenger messenger = new Messenger(service.get().onBind(null));
		// The client registers with a reply messenger, asks to stop and unregisters without any
		// listening having started.
		Message register = Message.obtain(null, AnswerRecognitionService.MSG_REGISTER_CLIENT);
		register.replyTo = new Messenger(new Handler(Looper.getMainLooper()));
		messenger.send(register);
		messenger.send(Message.obtain(null, AnswerRecognitionService.MSG_RECOGNIZER_STOP));
		messenger.send(Message.obtain(null, AnswerRecognitionService.MSG_UNREGISTER_CLIENT));
		shadowOf(Looper.getMainLooper()).idle();
		// With no client left and nothing listening, the service must have called stopSelf.
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}

	/** After the service process crashed, the leaving fragment still unbinds. */
	@Test
	public void theFragmentUnbindsAfterTheServiceCrashed() {
		shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
		ActGamePlay game = startQuickGameWithSpeechChosen();
		game.findViewById(R.id.btn_go).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		awaitQuestion(engine(game));
		// The connection the fragment bound with; calling onServiceDisconnected stands in for the
		// service process dying.
		ServiceConnection connection = shadowOf(app).getBoundServiceConnections().get(0);
		connection.onServiceDisconnected(new ComponentName(app, AnswerRecognitionService.class));

		Fragment speech = game.getSupportFragmentManager().findFragmentByTag("speech_input_dialog");
		// Removing the speech fragment is what should trigger its unbind, even though the service
		// is gone.
		game.getSupportFragmentManager().beginTransaction().remove(speech).commitNow();
		assertTrue(shadowOf(app).getUnboundServiceConnections().contains(connection));
	}

	/** Main menu, quick game, and the pre-play dialog's input toggle stepped from choose over type to speak. */
	private static ActGamePlay startQuickGameWithSpeechChosen() {
		// Clicking quick game on the menu starts ActGamePlay; its recorded intent is then used to
		// build the game activity.
		ActMainMenu menu = Robolectric.buildActivity(ActMainMenu.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		menu.findViewById(R.id.quickgame).performClick();
		Intent play = shadowOf(menu).getNextStartedActivity();
		ActGamePlay game = Robolectric.buildActivity(ActGamePlay.class, play).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// Each click steps the input mode once: choose to type, then type to speak.
		game.findViewById(R.id.btn_input).performClick();
		game.findViewById(R.id.btn_input).performClick();
		return game;
	}

	private static GameEngineFragment engine(ActGamePlay game) {
		return (GameEngineFragment) game.getSupportFragmentManager().findFragmentByTag("gameEngine");
	}

	/** The recogniser in use hears these words. */
	private static void hear(String words) {
		Bundle results = new Bundle();
		results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Collections.singletonList(words)));
		shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
		ShadowLooper.idleMainLooper(100);
	}

	private static void awaitQuestion(GameEngineFragment engine) {
		// Waits at most 20 steps of 100 ms, then one more step so the question is fully shown
		// before the status is asserted.
		for (int i = 0; i < 20 && engine.getStatus() != GameStatus.AWAIT_ANSWER; i++) {
			ShadowLooper.idleMainLooper(100);
		}
		ShadowLooper.idleMainLooper(100);
		assertEquals(GameStatus.AWAIT_ANSWER, engine.getStatus());
	}

	/** The answer to the sum on screen, e.g. "4 x 2 = " gives "8". */
	private static String answerTo(Activity game) {
		// Splitting "4 x 2 = " on spaces gives "4", "x", "2", "=", so words[0] times words[2]
		// gives 8.
		String[] words = text(game, R.id.txtSom).split(" ");
		return String.valueOf(Integer.parseInt(words[0]) * Integer.parseInt(words[2]));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
