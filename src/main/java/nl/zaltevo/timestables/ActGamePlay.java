package nl.zaltevo.timestables;

import android.content.Intent;

import nl.zaltevo.timestables3.ActGameHolder;

public class ActGamePlay extends ActGameHolder {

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
