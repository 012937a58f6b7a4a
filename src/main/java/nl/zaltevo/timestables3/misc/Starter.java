/*
 * Starts an activity for a result and turns any exception from the launch into a false return.
 */
package nl.zaltevo.timestables3.misc;

import android.app.Activity;
import android.content.Intent;

public class Starter {

	public static boolean startActivity(Activity activity, Intent i, int requestCode) {
		boolean result = false;

		// Returns false if the call throws.
		try {
			// True only when this call returns without throwing.
			activity.startActivityForResult(i, requestCode);
			result = true;
		} catch (Exception e) {
			Log.e("Error in start next activity with");
			e.printStackTrace();
		}
		
		return result;
	}
}
