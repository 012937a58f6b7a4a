/*
 * Follows the main menu's more-games button into the promo screen, checks its title and that its
 * store button starts a VIEW intent for a market search by publisher, then checks that back
 * finishes the screen.
 */
package nl.zaltevo.timestables;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActPromoTest {

	@Test
	public void moreGamesLinkOpensTheMakersStorePage() {
		Activity menu = Robolectric.buildActivity(ActMainMenu.class).setup().get();
		// The more-games button is only shown once 13 s of looper time have passed.
		ShadowLooper.idleMainLooper(13000);
		menu.findViewById(R.id.btnMoreGames).performClick();
		// The promo screen is built from the intent the menu click started.
		Activity promo = Robolectric.buildActivity(ActPromo.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(promo.getString(R.string.promopage), ((TextView) promo.findViewById(R.id.tv_promotitle)).getText().toString());

		promo.findViewById(R.id.btn_promostore).performClick();
		Intent store = shadowOf(promo).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(Uri.parse("market://search?q=pub:nl.zaltevo"), store.getData());

		promo.onBackPressed();
		assertTrue(promo.isFinishing());
	}
}
