package nl.zaltevo.timestables;

import android.app.ActivityManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import nl.zaltevo.timestables3.ActGameHolder;

public class ActGamePlay extends ActGameHolder {

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
        if(Build.VERSION.SDK_INT >= 21){

            String myTitle = getResources().getString(R.string.app_name_free);
            Bitmap myIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher);
            int myColor = ContextCompat.getColor(getApplicationContext(), R.color.primary);

            ActivityManager.TaskDescription taskDesc = new ActivityManager.TaskDescription(myTitle, myIcon, myColor);
            this.setTaskDescription(taskDesc);
            
        }
    }

	// no ad service in this version
	@Override
	protected void showAd(long delayMillis) {
	}

	@Override
	protected void hideAd(long delayMillis) {
	}

	@Override
	protected void goAppRaterNow() {
		AppRater.rateNow(this);
	}

	// no interstitial: the screen ends, with the result already set by the caller
	@Override
	protected void requestShowInterstitial() {
		finish();
	}

	@Override
	public void startIntentToHighscores() {
    	Intent iHighscores = new Intent(getApplicationContext(),ActHighscores.class);    	
    	startActivity(iHighscores);
	}

	@Override
	public void startIntentToPlayers() {
    	Intent iPlayers = new Intent(getApplicationContext(),ActPlayersAndScore.class);    	
    	startActivity(iPlayers);
	}
}
