/*
 * Checks that the design list in ActSettings reaches the game. There is one row per available
 * GameDesign, and a tapped row becomes selected. The next quick game started from ActMainMenu then
 * carries that design and its background. nextGame replays the real launch path: it takes the
 * Intent the menu started and builds ActGamePlay from it, so the choice has to outlive the
 * settings activity.
 */
package nl.zaltevo.timestables3;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import nl.zaltevo.timestables.ActGamePlay;
import nl.zaltevo.timestables.ActMainMenu;
import nl.zaltevo.timestables.ActSettings;
import nl.zaltevo.timestables.R;
import nl.zaltevo.timestables3.model.GameDesign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DesignSwitcherFragmentTest {

	/** The design tapped in the settings is the one the next game uses; "random" picks a real one. */
	@Test
	public void chosenDesignReachesTheNextGame() {
		Activity settings = Robolectric.buildActivity(ActSettings.class).setup().get();
		ViewGroup list = settings.findViewById(R.id.design_list);
		// Each row is a TextView holding a design name, which designNamed relies on.
		assertEquals(GameDesign.getAmountAvailable(), list.getChildCount());

		View ninja = designNamed(list, "ninja");
		ninja.performClick();
		assertTrue(ninja.isSelected());
		ActGameHolder game = nextGame();
		assertEquals("ninja", game.getGameDesign().name);
		ImageView background = game.findViewById(R.id.imgBackground);
		// Checking the background resource id ties the choice to the drawable shown, not only to
		// the name.
		assertEquals(R.drawable.background8, shadowOf(background.getDrawable()).getCreatedFromResId());

		designNamed(list, "random").performClick();
		// After choosing random, the game must get a design whose id is not 0.
		assertNotEquals(0, nextGame().getGameDesign().id);
	}

	private static View designNamed(ViewGroup list, String name) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (((TextView) list.getChildAt(i)).getText().toString().equals(name)) {
				return list.getChildAt(i);
			}
		}
		// The missing name in the message shows which design the list no longer offers.
		throw new AssertionError("no design " + name);
	}

	private static ActGameHolder nextGame() {
		// A fresh main menu each time, so the design is read at launch and not kept from an
		// earlier menu.
		Activity menu = Robolectric.buildActivity(ActMainMenu.class).setup().get();
		menu.findViewById(R.id.quickgame).performClick();
		Intent toGame = shadowOf(menu).getNextStartedActivity();
		return Robolectric.buildActivity(ActGamePlay.class, toGame).setup().get();
	}
}
