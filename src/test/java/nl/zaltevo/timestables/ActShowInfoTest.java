/*
 * Opens the info screen from the main menu and checks that its WebView loads the FAQ address from
 * resources, that the asset behind it ships with the app, that the page's links are loaded inside
 * the same WebView, and that the rate and store buttons start their intents.
 */
package nl.zaltevo.timestables;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActShowInfoTest {

	@Test
	public void infoShowsTheShippedFaqAndRateOpensTheStorePage() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Activity menu = Robolectric.buildActivity(ActMainMenu.class).setup().get();
		menu.findViewById(R.id.btnInfo).performClick();
		Activity info = Robolectric.buildActivity(ActShowInfo.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		WebView faq = info.findViewById(R.id.webViewFAQ);
		String url = context.getString(R.string.faq_url);
		assertEquals(url, shadowOf(faq).getLastLoadedUrl());
		// The asset prefix is stripped so the rest is a path relative to the assets folder; open
		// throws if the file is missing, which fails the test.
		assertNotNull(context.getAssets().open(url.replace("file:///android_asset/", "")));
		String link = url + "#rate";
		// The WebView client returns true for a link within the FAQ and loads it itself, so the
		// last loaded address becomes that link.
		assertTrue(shadowOf(faq).getWebViewClient().shouldOverrideUrlLoading(faq, link));
		assertEquals(link, shadowOf(faq).getLastLoadedUrl());

		info.findViewById(R.id.imgBtnRate).performClick();
		Intent rate = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		// The rate intent opens the store details page for this app's package name.
		assertEquals(Uri.parse("market://details?id=" + context.getPackageName()), rate.getData());

		// With checkActivities(true), starting an intent that no activity resolves throws, so the
		// store click below passes only if that exception does not escape the click.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		info.findViewById(R.id.imgBtnStore).performClick();
	}
}
