/*
 * Process-wide application object that, on creation, caches the system AudioManager in a static
 * field shared by package code.
 */
package nl.zaltevo.timestables;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;

public	class 	AppApplication extends Application  {

	/**
	 * Null until onCreate has run.
	 */
	static AudioManager	am;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		
	}
}
