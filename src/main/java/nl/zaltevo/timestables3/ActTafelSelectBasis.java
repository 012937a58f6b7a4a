/*
 * Lets the user pick which tables to practise by tapping image buttons tagged with their table
 * number, and switch between 10 and 12 sums per table. The choice lives in a boolean array indexed
 * by table number. onResume loads that array from the active player's record, or from the Misc
 * store if that record has nothing, and then syncs the buttons. onStop and BtnPlay turn the array
 * into an 'x'-separated string with PlaySelector and save it back. Subclasses supply
 * startIntentToPlay, and a game started from BtnPlay closes this screen when it returns.
 */
package nl.zaltevo.timestables3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import nl.zaltevo.timestables.R;
import nl.zaltevo.timestables3.misc.Log;
import nl.zaltevo.timestables3.misc.Misc;
import nl.zaltevo.timestables3.model.GameType;
import nl.zaltevo.timestables3.model.PlaySelector;
import nl.zaltevo.timestables3.model.PlayerTimesTables;
import nl.zaltevo.timestables3.persistant.Constants;
import nl.zaltevo.timestables3.persistant.DatabaseManager;

public abstract class ActTafelSelectBasis extends Activity {

	private ViewGroup mLayButtons;

	/**
	 * Slot i holds the state of the button tagged "i", and updateView skips slot 0. onResume
	 * replaces the array with whatever getLastSelection returns, so its length can differ from 25;
	 * the loop and the bounds check read length, not the constant.
	 */
	private boolean[] mTafelsSelected = new boolean[25];


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.select_page_32);

		// The font's asset path comes from a string resource, so the title font can change without
		// a code change.
		final Typeface tf = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.fonttouse));

		setTitle(R.string.tafelselect);

		TextView tvtitle = (TextView) findViewById(R.id.tv_titleselect);
		mLayButtons = (ViewGroup) findViewById(R.id.lay_buttons);

		tvtitle.setTypeface(tf);

        SnappingScrollView scrollView = (SnappingScrollView) findViewById(R.id.scroll);
        // Only layouts that contain the snapping scroll view configure it; the null check lets
        // other layouts work.
        if (scrollView != null) {
			scrollView.setSnapping(findViewById(R.id.tafelButton1), findViewById(R.id.tafelButton4), (int) getResources().getDimension(R.dimen.dot_size));
        }
        // volume keys higher or lower music volume, the right stream is necessary
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}


	/**
	 * Tries three things in order: the active player id, then that player's record, then its saved
	 * selection string. If any step yields null, it falls back to the selection kept by Misc.
	 */
	private boolean[] getLastSelection(){
		String activeID = Misc.getActivePlayerId(getApplicationContext());
		if (activeID != null) {
			// The manager is initialised here before getInstance is used.
			DatabaseManager.init(this);
			PlayerTimesTables player = DatabaseManager.getInstance().getPlayerById(activeID);
			if (player != null) {
				String selection = player.getLastPlaySelected();
				if (selection != null) {
					return PlaySelector.parseToBoolArray(selection);
				}
			}
		}
		// default
		return Misc.getTafelsSelected(getApplicationContext());
	}
	
	/**
	 * Does nothing when there is no active player or the player is not found. In onStop the Misc
	 * copy is still written, so getLastSelection can fall back to it.
	 */
	private void setLastSelection(String selection){
		String activeID = Misc.getActivePlayerId(getApplicationContext());
		if (activeID != null) {
			DatabaseManager.init(this);
			PlayerTimesTables player = DatabaseManager.getInstance().getPlayerById(activeID);
			if (player != null) {
				player.setLastPlaySelected(selection);
				DatabaseManager.getInstance().updateOrCreatePlayer(player);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The selection is reloaded every time the screen comes back to the front, before the
		// buttons are synced to it.
		mTafelsSelected = getLastSelection();
		updateView();
	}

	@Override
	public void onStop() {
		super.onStop();
		// The selection is written both to the player record and to Misc, so either source in
		// getLastSelection finds the latest choice.
		String selection = PlaySelector.parseFromBoolArray(mTafelsSelected, 'x');
		setLastSelection(selection);
		Misc.PutTafelsSelected(getApplicationContext(), mTafelsSelected, 'x');
	}

	/**
	 * Each button is looked up by the tag string of its index, so slot 7 drives the view tagged
	 * "7"; indices without a tagged view are skipped. The 10/12 button is read back from the
	 * stored preference rather than from its own state.
	 */
	private void updateView() {
		// First select buttons according to mySelection
		for (int i=1; i < mTafelsSelected.length; i++) {
			ImageView iv = (ImageView) mLayButtons.findViewWithTag(String.valueOf(i));
			if (iv != null)
				iv.setSelected(mTafelsSelected[i]);
		}
		SharedPreferences settings = getSharedPreferences("TimesTablesSettings", Context.MODE_PRIVATE);
		ImageButton imgBtn1012 = (ImageButton) findViewById(R.id.imgBtn1012);
		// Any stored value other than 10 shows the button as selected: 12 selects it, 10 clears
		// it.
		imgBtn1012.setSelected( settings.getInt("sommenpertafel", Constants.SOMMENPERTAFEL) !=10 );
	}

	/**
	 * The animation depends on the state before the toggle: a selected view pops in and an
	 * unselected one pops up. Views without a tag only trigger the refresh.
	 */
	public void BtnClick(View view) {
		if (view.getTag() != null) {
			Animation anim;
			// check toggle on or off nr must be set
			if (view.isSelected())
				anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.popin_medium_anim);
			else
				anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.popup_medium_anim);

			view.startAnimation(anim);
			view.setSelected(!view.isSelected());
			// toggle flag in selection
			int tag = Integer.parseInt((String) view.getTag());
			if (tag < mTafelsSelected.length)
				mTafelsSelected[tag] = !mTafelsSelected[tag];

		}
		updateView();
	}

	
    /**
     * Flips the stored count: 10 becomes 12, and any other value (including the default when
     * unset) becomes 10. commit writes synchronously, so the updateView below already reads the
     * new value.
     */
    public void Btn10or12(View view) {
		// handle 10 or 12
		SharedPreferences settings = getSharedPreferences("TimesTablesSettings", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		int sommenpertafel = settings.getInt("sommenpertafel", Constants.SOMMENPERTAFEL);
		if (sommenpertafel == 10)
			sommenpertafel = 12;
		else
			sommenpertafel = 10;
    	
		editor.putInt("sommenpertafel", sommenpertafel);
		editor.commit();

		Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.popup_medium_anim);
		view.startAnimation(anim);
		// Update Layout
		updateView();
    }
    
	public void BtnBack(View view) {
		finish();
	}

	public void BtnPlay(View view) {
		updateView();

		// The string is built from the array, not from the views, so the refresh above only aligns
		// what is shown.
		String selection = PlaySelector.parseFromBoolArray(mTafelsSelected, 'x');
		// Request code REQUEST_CODE_SELECT makes onActivityResult close this screen when the game returns.
		setLastSelection(selection);
		// run it
		startIntentToPlay(selection, GameType.UNDEFINED, Constants.REQUEST_CODE_SELECT); 
	}

	/**
	 * The selection string, game type and request code come from BtnPlay; the request code is the
	 * one onActivityResult later checks.
	 */
	public abstract void startIntentToPlay(String selection, GameType gametype, int idreturn);

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		Log.d("returned:  " + String.valueOf(requestCode));

		// Only REQUEST_CODE_SELECT is acted on; other request codes are just logged.
		switch (requestCode) {
		case Constants.REQUEST_CODE_SELECT: // finish when real games returns
			finish();
		break;
		}
	}
}
