/*
 * Contract for building an app store Uri from the given context.
 */
package nl.zaltevo.timestables3.misc;

import android.content.Context;
import android.net.Uri;

public interface Market {
	public Uri getMarketURI(Context context);
}
