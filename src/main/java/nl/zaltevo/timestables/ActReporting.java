/*
 * Reporting screen of the free edition: on Lollipop and later it sets the recents-screen title,
 * icon and colour, and it implements sharing for the base class. startIntentToShare builds a
 * plain-text send intent with the given subject and body and shows it through a chooser titled
 * with the chooser text, so the user picks the receiving app. The result comes back under the
 * caller's request code.
 */
package nl.zaltevo.timestables;

import android.app.ActivityManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import nl.zaltevo.timestables3.ActReportingBasis;

public class ActReporting extends ActReportingBasis {

	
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
	protected void startIntentToShare(
			final String chooser,
			final String subject, 
			final String message,
			final int requestCode) {
		
		Intent msg = new Intent(Intent.ACTION_SEND);  
		msg.setType("text/plain");  
		msg.putExtra(Intent.EXTRA_SUBJECT, subject);  
		msg.putExtra(Intent.EXTRA_TEXT, message);  
		// createChooser shows the picker even when a default app is set for plain text.
		startActivityForResult(Intent.createChooser(msg, chooser),requestCode);
	}	
}
