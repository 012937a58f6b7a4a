/*
 * Supplies the fixed BlackBerry App World store address as a Uri, both through the Market
 * interface and as a static web link.
 */
package nl.zaltevo.timestables3.misc;

import android.content.Context;
import android.net.Uri;

public class BlackBerryMarket implements Market {
	private static String marketLink = "http://appworld.blackberry.com/webstore/content/59933600";
	private static String webLink = marketLink;

	@Override
	public Uri getMarketURI(Context context) {
		// The context is unused, so every caller gets the same Uri.
		String marketlink = marketLink;
		return Uri.parse(marketlink);
	}

	public static Uri getWebURI(Context context) {
		String link = webLink;
		return Uri.parse(link);
	}
}
