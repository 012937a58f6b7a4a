/*
 * Players-and-scores screen of the free edition: on Lollipop and later it sets the recents-screen
 * title, icon and colour, and it supplies the base class with intents for the screens it opens.
 * Game play receives the game type plus the active player id and sums-per-table count read through
 * Misc, and it returns a result under the caller's request code. Table details receive the player
 * id and table number. Reporting receives the player id and reports back under the base class's
 * REQUEST_CODE.
 */
package nl.zaltevo.timestables;

import android.app.ActivityManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import nl.zaltevo.timestables3.ActPlayersAndScoreBasis;
import nl.zaltevo.timestables3.misc.Misc;
import nl.zaltevo.timestables3.model.GameType;

public class ActPlayersAndScore extends ActPlayersAndScoreBasis {
   
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){

            String myTitle = getResources().getString(R.string.app_name_free);
            Bitmap myIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher);
            int myColor = ContextCompat.getColor(getApplicationContext(), R.color.primary);

            ActivityManager.TaskDescription taskDesc = new ActivityManager.TaskDescription(myTitle, myIcon, myColor);
            this.setTaskDescription(taskDesc);
            
        }
        
    }    
    
    
	@Override
	public void startIntentToPlay(final GameType gametype,final int REQUEST_CODE_PLAY) {

		// ga naar game play scherm en speel spel
    	Intent plintent = new Intent(getApplicationContext(),ActGamePlay.class);
    	plintent.putExtra("gametype", gametype); // which game type
    	plintent.putExtra("playerid", Misc.getActivePlayerId(getApplicationContext()) ); // which player
    	plintent.putExtra("sommenpertafel", Misc.getPlayTimesOfGame(getApplicationContext()) ); // sums per table
    	startActivityForResult(plintent, REQUEST_CODE_PLAY);
		
	}   	

    @Override
    public void startIntentToPlayers() {
    	// ga naar spelers scherm
    	Intent pintent = new Intent(getApplicationContext(),ActPlayersAndScore.class);
    	// Opens a fresh instance of this same screen.
    	startActivity(pintent);
	}
     

	@Override
	public void startIntentToTableDetails(
			final String activePlayerId, 
			final int currentTafel,
			final int OPEN_SCOREBUROOT) {
		
		Intent detailintent = new Intent(getApplicationContext(),ActDetailScoreViewer.class);
    	detailintent.putExtra("id", activePlayerId); // which player
		detailintent.putExtra("table", currentTafel); // which table 
		// Started without a result, so this screen is not told when the details view closes.
		startActivity(detailintent);
	}

	
	@Override
	public void startIntentToReporting(final String actPlayerId, final int OPEN_REPORTING) {
		
		Intent rintent = new Intent(getApplicationContext(),ActReporting.class);    	
		rintent.putExtra("playerid", actPlayerId); 
    	
		startActivityForResult(rintent,REQUEST_CODE);
	}

	

}
