package nl.zaltevo.timestables;

import android.app.ActivityManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import nl.zaltevo.timestables3.DetailScoreViewerActivityBasis;
import nl.zaltevo.timestables3.misc.Misc;
import nl.zaltevo.timestables3.model.GameType;

public class ActDetailScoreViewer extends DetailScoreViewerActivityBasis {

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
