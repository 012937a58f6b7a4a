package nl.zaltevo.timestables;

import android.content.Intent;

import nl.zaltevo.timestables3.DetailScoreViewerActivityBasis;
import nl.zaltevo.timestables3.misc.Misc;
import nl.zaltevo.timestables3.model.GameType;

public class ActDetailScoreViewer extends DetailScoreViewerActivityBasis {

	@Override
	protected void startIntentToPlay(final String selection, final GameType gametype,
			final int REQUEST_CODE_PLAY) {

		// the player whose scores are shown, else the active one
		String playerId = getIntent().getStringExtra("id");
		if (playerId == null) playerId = Misc.getActivePlayerId(getApplicationContext());

    	Intent plintent = new Intent(getApplicationContext(),ActGamePlay.class);
    	plintent.putExtra("game_selection", selection); // which tables
    	plintent.putExtra("gametype", gametype); // which game type
    	plintent.putExtra("playerid", playerId); // which player
    	plintent.putExtra("sommenpertafel", Misc.getPlayTimesOfGame(getApplicationContext()) ); // sums per table
    	startActivityForResult(plintent, REQUEST_CODE_PLAY);
	}

	@Override
	protected void startIntentToPlayers(final int tableScorePosition) {
    	Intent iPlayers = new Intent(getApplicationContext(),ActPlayersAndScore.class);    	
    	startActivity(iPlayers);
	}
}
