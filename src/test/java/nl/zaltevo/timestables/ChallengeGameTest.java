/*
 * Runs one challenge from the main menu end to end: a player who answers by choice is stored and
 * made active, the challenge list is opened, its first entry is started for a result, and the
 * game's twenty sums are answered by working out each product and clicking the choice button
 * tagged with it. The game's result is then fed back to the challenge list, and the stored
 * challenge record and the trophy drawn on its row are checked. The looper clock is advanced by
 * hand between steps so the delayed game tasks run.
 */
package nl.zaltevo.timestables;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import nl.zaltevo.timestables3.misc.Misc;
import nl.zaltevo.timestables3.model.ChallengeData;
import nl.zaltevo.timestables3.model.GameInput;
import nl.zaltevo.timestables3.model.PlayerTimesTables;
import nl.zaltevo.timestables3.persistant.DatabaseManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A challenge from the main menu: the challenge list, a tap on "1,10", the timed challenge game
 * answered without a fault, and on return its record and trophy.
 */
@RunWith(RobolectricTestRunner.class)
public class ChallengeGameTest {

    /**
     * The game shows four choice buttons; each one's tag holds the answer it stands for.
     */
    private static final int[] CHOICES = {R.id.btnChoice1, R.id.btnChoice2, R.id.btnChoice3, R.id.btnChoice4};

    @Before
    public void emptyDatabase() {
        // the DatabaseManager instance is static and outlives a test
        DatabaseManager.init(RuntimeEnvironment.getApplication());
        DatabaseManager.getInstance().clearAll();
    }

    @Test
    public void perfectChallengeEarnsItsTrophy() {
        Context context = RuntimeEnvironment.getApplication();
        PlayerTimesTables player = new PlayerTimesTables("p1", "Anna");
        // The CHOOSE input mode makes the game offer the choice buttons that the loop below
        // clicks.
        player.setLastInputModePlayed(GameInput.CHOOSE);
        DatabaseManager.getInstance().updateOrCreatePlayer(player);
        Misc.setActivePlayer(context, player);

        ActMainMenu menu = Robolectric.buildActivity(ActMainMenu.class).setup().get();
        menu.findViewById(R.id.challengegame).performClick();
        ActChallenges challenges = Robolectric.buildActivity(ActChallenges.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        idle(0);

        ListView list = challenges.findViewById(android.R.id.list);
        // The list holds 22 challenges.
        assertEquals(22, list.getAdapter().getCount());
        list.performItemClick(list.getChildAt(0), 0, 0);             // challenge "1,10"
        ShadowActivity.IntentForResult started = shadowOf(challenges).getNextStartedActivityForResult();
        // The request code must be ActChallenges.REQUEST_CODE for the returned result to be
        // handled as a finished challenge.
        assertEquals(ActChallenges.REQUEST_CODE, started.requestCode);

        ActGamePlay game = Robolectric.buildActivity(ActGamePlay.class, started.intent).setup().get();
        idle(0);
        game.findViewById(R.id.btn_go).performClick();
        idle(0);

        TextView som = game.findViewById(R.id.txtSom);
        // The "is" word comes from resources with a space on each side, so it is stripped whatever
        // the language.
        String is = " " + game.getString(R.string.is) + " ";
        for (int i = 0; i < 20; i++) {                                // level 1: 20 sums
            // E.g. "4 x 7" followed by the "is" word loses that word, splits on " x " into "4" and
            // "7", and gives the answer "28".
            String[] ab = som.getText().toString().replace(is, "").split(" x ");
            String answer = String.valueOf(Integer.parseInt(ab[0]) * Integer.parseInt(ab[1]));
            // When no button's tag matches, nothing is clicked and the loop only advances the
            // clock.
            for (int id : CHOICES) {
                if (answer.equals(game.findViewById(id).getTag())) {
                    game.findViewById(id).performClick();
                    break;
                }
            }
            // 800 ms lets the game show the next sum before it is read.
            idle(800);
        }
        // 3 s of looper time lets the game finish after the last answer.
        idle(3000);
        game.findViewById(R.id.btnBack).performClick();
        assertTrue(game.isFinishing());
        // The game's result code reaches the challenge list's onActivityResult with the original
        // intent.
        shadowOf(challenges).receiveResult(started.intent, shadowOf(game).getResultCode(), null);
        idle(0);

        // The id for challenge "1,10" is built from the player id and "110", the challenge name
        // without its comma.
        ChallengeData challenge = DatabaseManager.getInstance().getChallengeById(ChallengeData.defineId("p1", "110"));
        assertEquals(2, challenge.getPlayed());
        assertTrue(challenge.isAchieved(1));
        // The list is looked up again after the result so the rows drawn after the refresh are
        // read.
        list = challenges.findViewById(android.R.id.list);
        View trophy = list.getChildAt(0).findViewById(R.id.LayoutTrophy);
        // getCreatedFromResId gives the drawable's resource id, so the row's background must be
        // the level-1 trophy.
        assertEquals(R.drawable.challenge_trophy1, shadowOf(trophy.getBackground()).getCreatedFromResId());
    }

    /**
     * idleFor advances the looper clock and runs every task due by then; idle(0) runs only the
     * tasks already due.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
