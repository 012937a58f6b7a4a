/*
 * Plays one challenge game without answering and checks how it ends, with Robolectric's main
 * looper advanced by hand. Player p1 and a 1,10 challenge are stored first. ActChallenges then
 * builds the launch Intent, ActGamePlay is started from it, and the go button starts play. The
 * test advances the clock past the timed duration and checks the engine status, the time shown and
 * GameFinisher's feedback text. It also checks what the database stored: one play, nothing
 * achieved, trophy 0 and no challenge score for table 1.
 */
package nl.zaltevo.timestables3.managers;

import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import nl.zaltevo.timestables.ActChallenges;
import nl.zaltevo.timestables.ActGamePlay;
import nl.zaltevo.timestables.R;
import nl.zaltevo.timestables3.misc.Misc;
import nl.zaltevo.timestables3.model.ChallengeData;
import nl.zaltevo.timestables3.model.GameInput;
import nl.zaltevo.timestables3.model.GameStatus;
import nl.zaltevo.timestables3.model.GameType;
import nl.zaltevo.timestables3.model.PlayerTimesTables;
import nl.zaltevo.timestables3.persistant.DatabaseManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A challenge game left unanswered counts down from its timed duration and ends as timed out: not
 * achieved, no trophy.
 */
@RunWith(RobolectricTestRunner.class)
public class ChallengeTimeOutTest {

    /**
     * Runs before every test, so each one starts with an empty database.
     */
    @Before
    public void emptyDatabase() {
        // the DatabaseManager instance is static and outlives a test
        DatabaseManager.init(RuntimeEnvironment.getApplication());
        DatabaseManager.getInstance().clearAll();
    }

    @Test
    public void unansweredChallengeTimesOut() {
        Context context = RuntimeEnvironment.getApplication();
        PlayerTimesTables player = new PlayerTimesTables("p1", "Anna");
        // Input mode, level and selection are set before storing, so the game starts with known
        // settings: level 1 and the choose input.
        player.setLastInputModePlayed(GameInput.CHOOSE);
        player.setLastLevelPlayed(1);
        player.setLastPlaySelected("1x10");
        DatabaseManager.getInstance().updateOrCreatePlayer(player);
        Misc.setActivePlayer(context, player);
        DatabaseManager.getInstance().updateOrCreateChallenge(new ChallengeData("1,10", "p1"));

        // The game as ActChallenges starts it; level 1 is 20 sums in (int) (20 * 2.6) = 52 seconds.
        ActChallenges challenges = Robolectric.buildActivity(ActChallenges.class).setup().get();
        challenges.startIntentToPlay("1x10", GameType.CHALLENGE, ActChallenges.REQUEST_CODE, true);
        ActGamePlay game = Robolectric.buildActivity(ActGamePlay.class,
                shadowOf(challenges).getNextStartedActivity()).setup().get();
        // idle(0) runs only the tasks already due. This lets the activity finish setting up before
        // the go button is pressed, and the engine fragment be added before it is looked up.
        idle(0);
        game.findViewById(R.id.btn_go).performClick();
        idle(0);
        GameEngineFragment engine = (GameEngineFragment) game.getSupportFragmentManager().findFragmentByTag("gameEngine");
        TextView time = game.findViewById(R.id.txtTime);

        // At 45 s of the 52 s the game still awaits an answer and the clock does not read 0.
        idle(45000);
        assertEquals(GameStatus.AWAIT_ANSWER, engine.getStatus());
        assertNotEquals("0", time.getText().toString());

        // 10 s more makes 55 s, past the 52 s limit, so the game has ended idle and the clock
        // reads 0.
        idle(10000);
        assertEquals(GameStatus.PLAY_IDLE_ENDED, engine.getStatus());
        assertEquals("0", time.getText().toString());
        // 19 sums were never handed out; lottodo reports one more.
        assertEquals(context.getString(R.string.lottodo, "Anna", 20), GameFinisher.getFeedbackText());
        ChallengeData challenge = DatabaseManager.getInstance().getChallengeById(ChallengeData.defineId("p1", "110"));
        assertEquals(1, challenge.getPlayed());
        assertFalse(challenge.isAchievedAny());
        assertEquals(R.drawable.challenge_trophy0, challenge.getTrophyResource());
        // The table score stored under p1_1 keeps a challenge value of 0 after a timed-out game.
        assertEquals(0, DatabaseManager.getInstance().getTableScoresById("p1_1").getChallenge());
    }

    /**
     * Moves the main looper's clock on by millis and runs every task due by then.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
