/*
 * Launches the game screen with the chosen game type, the active player, the questions-per-table
 * setting and the list of selected tables read from stored settings.
 */
package nl.zaltevo.timestables3.model;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import nl.zaltevo.timestables3.ActGameHolder;
import nl.zaltevo.timestables3.misc.Misc;

public class GameStarter {

	public static void play(GameType gameType, Context context) {
		Intent myIntent = new Intent(context, ActGameHolder.class);

		boolean[] tsel = Misc.getTafelsSelected(context);
		List<String> tafels = new ArrayList<>();
		// Tables 1 to 12 map to slots 1 to 12 of the selection array, which therefore needs at
		// least 13 entries, and slot 0 is not read; selected tables are added as strings, e.g.
		// slots 3 and 7 give ["3","7"].
		for (int tafel=1; tafel<13; tafel++) {
			if (tsel[tafel]) {
				tafels.add(String.valueOf(tafel));
				tsel[tafel]=false;
			}
		}
		myIntent.putStringArrayListExtra("tafels", (ArrayList<String>) tafels);
		myIntent.putExtra("gametype", gameType);
		myIntent.putExtra("playerid", Misc.getActivePlayerId(context));
		myIntent.putExtra("sommenpertafel", Misc.getPlayTimesOfGame(context));
		// A failed launch is printed and swallowed, so callers get no signal of it.
		try {
			context.startActivity(myIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
