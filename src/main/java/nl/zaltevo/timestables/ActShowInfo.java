/*
 * Info and help screen of the free edition: on Lollipop and later it sets the recents-screen
 * title, icon and colour, and it routes the base class's rate request to AppRater.
 */
package nl.zaltevo.timestables;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import nl.zaltevo.timestables3.ActShowInfoBasis;

public class ActShowInfo extends ActShowInfoBasis {

    @Override
    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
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
	protected void goAppRaterNow() {
		// Opens the rating flow immediately, as opposed to AppRater.app_launched, which the main
		// menu calls at launch.
		AppRater.rateNow(this);
	}
	

}
