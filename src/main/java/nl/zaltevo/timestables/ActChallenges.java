/*
 * Turns the challenges screen's navigation requests into explicit intents for this app's
 * activities: play, players, selection, table details and reporting. Only the play request is
 * started for a result, so a finished game's outcome comes back to the calling screen under
 * REQUEST_CODE_PLAY; the others are plain starts.
 */
package nl.zaltevo.timestables;

import android.content.Intent;

import nl.zaltevo.timestables3.ActChallengesBasis;
import nl.zaltevo.timestables3.misc.Misc;
import nl.zaltevo.timestables3.model.GameType;

public class ActChallenges extends ActChallengesBasis {

	/**
	 * useRecognition is not passed on: the pre-play dialog offers the input modes itself.
	 */
	@Override
	public void startIntentToPlay(final String selection, final GameType gametype,
			final int REQUEST_CODE_PLAY, final boolean useRecognition) {

    	// The extra keys are plain strings, so the play screen has to read them under exactly
    	// these names.
    	Intent plintent = new Intent(getApplicationContext(),ActGamePlay.class);
    	plintent.putExtra("game_selection", selection); // which tables
    	plintent.putExtra("gametype", gametype); // which game type
    	plintent.putExtra("playerid", Misc.getActivePlayerId(getApplicationContext()) ); // which player
    	plintent.putExtra("sommenpertafel", Misc.getPlayTimesOfGame(getApplicationContext()) ); // sums per table
    	// Started for a result so that the game's result code returns to this screen with
    	// REQUEST_CODE_PLAY.
    	startActivityForResult(plintent, REQUEST_CODE_PLAY);
	}

	@Override
	public void startIntentToPlayers() {
    	Intent iPlayers = new Intent(getApplicationContext(),ActPlayersAndScore.class);    	
    	startActivity(iPlayers);
	}

	@Override
	public void startIntentToSelect() {
		Intent pstintent = new Intent(getApplicationContext(),ActSelect.class); 		    	
		startActivity(pstintent);
	}

	@Override
	public void startIntentToTableDetails(final String activePlayerId, final int currentTafel,
			final int level) {
		Intent detailintent = new Intent(getApplicationContext(),ActDetailScoreViewer.class);
    	// The player id travels under "id" here, not under "playerid" as it does for play and
    	// reporting.
    	detailintent.putExtra("id", activePlayerId); // which player
		detailintent.putExtra("table", currentTafel); // which table 
		startActivity(detailintent);
	}

	@Override
	public void startIntentToReporting(final String actPlayerId, final int level) {
		Intent rintent = new Intent(getApplicationContext(),ActReporting.class);    	
		rintent.putExtra("playerid", actPlayerId); 
		startActivity(rintent);
	}
}
