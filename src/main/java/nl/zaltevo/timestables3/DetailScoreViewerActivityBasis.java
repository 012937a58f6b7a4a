/*
 * Portrait screen that shows the detail scores of one table in a DetailScoreViewerFragment. In
 * landscape it hands over to the subclass's startIntentToPlayers(-1) and closes. The intent extras
 * become the fragment's arguments, and their "table" value is kept to start a game for that table.
 * When a game started with REQUEST_CODE returns, the fragment reloads its scores.
 */
package nl.zaltevo.timestables3;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import nl.zaltevo.timestables.R;
import nl.zaltevo.timestables3.misc.Log;
import nl.zaltevo.timestables3.model.GameType;

public abstract class DetailScoreViewerActivityBasis extends FragmentActivity {


	private DetailScoreViewerFragment mDetailsFragment;
	private int mTable;
	/**
	 * Marks games started from this screen so onActivityResult can refresh the scores.
	 */
	public static final int REQUEST_CODE = 113;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.detail_score_page);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN );
		final Typeface tf = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.fonttouse));

		// title
		TextView tvTitle = (TextView) findViewById(R.id.pf_titlesettings);
		tvTitle.setTypeface(tf);

		int orientation = getResources().getConfiguration().orientation;

		// Landscape never shows this screen, so mDetailsFragment stays null on that path.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			startIntentToPlayers(-1);
			finish();
		} else {
			// Only add the fragment on first creation
			if (savedInstanceState == null) {
				// Create an instance of DetailScoreViewerFragment

				mDetailsFragment = new DetailScoreViewerFragment();
				// Add the fragment to the detailsview_fragment container
				Bundle extras = getIntent().getExtras();
				mDetailsFragment.setArguments(extras);
				// The extras must be present here; a missing "table" reads as 0.
				mTable = extras.getInt("table");
				getSupportFragmentManager().beginTransaction().replace(R.id.detailsview_fragment, mDetailsFragment).commit();
			} else {
				// Recreated: the fragment manager restored the fragment; the table comes from the same extras
				mDetailsFragment = (DetailScoreViewerFragment) getSupportFragmentManager().findFragmentById(R.id.detailsview_fragment);
				mTable = getIntent().getExtras().getInt("table");
			}
		} 
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgBtnBack:
		case R.id.tv_hide:
			finish();
			break;
		}
	}

	public void BtnPlay(View view) {
		// A table of 7 gives the selection "7x", the same 'x'-terminated form the selection screen
		// builds.
		String selection = "" + mTable + "x";
		startIntentToPlay(selection, GameType.UNDEFINED, REQUEST_CODE);
	}

	protected abstract void startIntentToPlay(String selection, GameType gametype, int idreturn);
	protected abstract void startIntentToPlayers(int  tableScorePosition);


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("returned:  " + String.valueOf(requestCode));

		switch (requestCode) {
		case REQUEST_CODE: // refresh the scores when the game returns
			// The null check covers the landscape path, where no fragment was created.
			if (mDetailsFragment != null ) mDetailsFragment.updateView();
			break;

		}
	}
}
