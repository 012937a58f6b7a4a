package nl.zaltevo.timestables;

import android.content.Intent;

import nl.zaltevo.timestables3.DetailScoreViewerActivityBasis;
import nl.zaltevo.timestables3.misc.Misc;
import nl.zaltevo.timestables3.model.GameType;
import nl.zaltevo.timestables3.model.PlayerTimesTables;
import nl.zaltevo.timestables3.model.TableScore;
import nl.zaltevo.timestables3.persistant.DatabaseManager;

public class ActDetailScoreViewer extends DetailScoreViewerActivityBasis {

	@Override
	protected void startIntentToPlay(final String selection, final GameType gametype,
			final int REQUEST_CODE_PLAY) {

		// the player of the score row whose detail is shown ("id" is the row's id), else the active one
		DatabaseManager.init(this);
		TableScore tableScore = DatabaseManager.getInstance().getTableScoresById(getIntent().getStringExtra("id"));
		String playerId = tableScore != null ? tableScore.getPlayerId() : null;
		if (playerId == null) playerId = Misc.getActivePlayerId(getApplicationContext());
		// the pre-play dialog reads the tables from the player, as the challenges screen hands them on
		PlayerTimesTables player = DatabaseManager.getInstance().getPlayerById(playerId);
		if (player != null) {
			player.setLastPlaySelected(selection);
			DatabaseManager.getInstance().updateOrCreatePlayer(player);
		}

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
