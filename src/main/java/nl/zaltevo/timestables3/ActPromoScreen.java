package nl.zaltevo.timestables3;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import nl.zaltevo.timestables.R;
import nl.zaltevo.timestables3.misc.Log;

/**
 * The "More games" page: its title and one link to the maker's other apps in the store.
 */
public class ActPromoScreen extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.promo_page);

		Typeface tf = Typeface.createFromAsset(getAssets(), getString(R.string.fonttouse));
		TextView tvTitle = (TextView) findViewById(R.id.tv_promotitle);
		tvTitle.setTypeface(tf);

		TextView tvLink = (TextView) findViewById(R.id.btn_promostore);
		tvLink.setTypeface(tf);
		tvLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openStore();
			}
		});
	}

	/**
	 * Searches the store for the publisher, named here after the package prefix.
	 */
	private void openStore() {
		String packageName = getPackageName();
		String publisher = packageName.substring(0, Math.max(0, packageName.lastIndexOf('.')));
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://search?q=pub:" + publisher));
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.e("no store to search in: " + e.getMessage());
		}
	}
}
