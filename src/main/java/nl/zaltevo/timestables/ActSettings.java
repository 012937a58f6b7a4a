/*
 * Settings screen of the free edition: on Lollipop and later it sets the recents-screen title,
 * icon and colour, and it lets the user start a game directly from settings.
 */
package nl.zaltevo.timestables;

import android.app.ActivityManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import nl.zaltevo.timestables3.ActSettingsBasis;
import nl.zaltevo.timestables3.misc.Misc;
import nl.zaltevo.timestables3.model.GameType;

public class ActSettings extends ActSettingsBasis {

   
	@Override
	public void onCreate(Bundle savedInstanceState) {
       
		super.onCreate(savedInstanceState);

	    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){

	        String myTitle = getResources().getString(R.string.app_name_free);
	        Bitmap myIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher);
	        int myColor = ContextCompat.getColor(getApplicationContext(), R.color.primary);

	        ActivityManager.TaskDescription taskDesc = new ActivityManager.TaskDescription(myTitle, myIcon, myColor);
	        this.setTaskDescription(taskDesc);
	        
	    }
	}
	
	/**
	 * Called in order to start the game from the settings screen
	 * 
	 */
	@Override
	public void startIntentToPlay() {
				
		// No game type is chosen on this path, so UNDEFINED is passed and no table selection extra
		// is added, unlike the menu and selection screens.
		final GameType gamtype = GameType.UNDEFINED;
				
		// start intent
		Intent pintent = new Intent(getApplicationContext(),ActGamePlay.class);    	
    	pintent.putExtra("gametype", gamtype);
    	pintent.putExtra("playerid", Misc.getActivePlayerId(getApplicationContext()) );
    	pintent.putExtra("sommenpertafel", Misc.getPlayTimesOfGame(getApplicationContext()) );    	
		// Started without a result, unlike the other screens that open game play through
		// startActivityForResult.
		startActivity(pintent);
	}
}
