/*
 * Table-selection screen of the free edition. Its only addition is the game-play intent, which
 * carries the chosen game type and table selection together with the active player id and
 * sums-per-table count from Misc; the screen waits for a result under the caller's request code.
 */
package nl.zaltevo.timestables;

import android.content.Intent;

import nl.zaltevo.timestables3.ActTafelSelectBasis;
import nl.zaltevo.timestables3.misc.Misc;
import nl.zaltevo.timestables3.model.GameType;

public class ActSelect extends ActTafelSelectBasis {
		
	@Override
	public void startIntentToPlay(final String tableSelection, 
			final GameType gametype, final int REQUEST_END) {
		
		// start intent
		Intent intent1 = new Intent(getApplicationContext(),ActGamePlay.class);
		intent1.putExtra("gametype", gametype); // which game type
		intent1.putExtra("game_selection", tableSelection); // which settings
		intent1.putExtra("playerid", Misc.getActivePlayerId(getApplicationContext()) ); // which player
		intent1.putExtra("sommenpertafel", Misc.getPlayTimesOfGame(getApplicationContext()) ); // sums per table
		startActivityForResult(intent1, REQUEST_END);
	}
}
