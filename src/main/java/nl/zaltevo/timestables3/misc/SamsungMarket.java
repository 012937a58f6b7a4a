/*
 * Builds Samsung Apps links for the running app by appending its package name to a store deep-link
 * prefix or a web page prefix.
 */
package nl.zaltevo.timestables3.misc;

import android.content.Context;
import android.net.Uri;

public class SamsungMarket implements Market {
	private static String marketLink = "samsungapps://ProductDetail/";
	private static String webLink = "http://www.samsungapps.com/appquery/appDetail.as?appId=";

	@Override
	public Uri getMarketURI(Context context) {
		String marketlink = marketLink + context.getPackageName().toString();
		return Uri.parse(marketlink);
	}

	public static Uri getWebURI(Context context) {
		String link = webLink + context.getPackageName().toString();
		return Uri.parse(link);
	}
}
