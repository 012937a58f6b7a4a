/*
 * Routes the high score screen's request for the players list to the players and scores activity.
 */
package nl.zaltevo.timestables;

import android.content.Intent;

import nl.zaltevo.timestables3.ActHighscoresBasis;

public class ActHighscores extends ActHighscoresBasis {

	@Override
	protected void startIntentToPlayers() {
    	Intent iPlayers = new Intent(getApplicationContext(),ActPlayersAndScore.class);    	
    	startActivity(iPlayers);
	}
}
