/*
 * Plays short sound effects through one SoundPool held in static fields. initSounds creates the
 * pool and the index map and must come first. loadSounds or addSound then load clips and record
 * the pool's sound ids under the index constants, and playSound scales the volume to the current
 * music volume. cleanup releases the pool, after which initSounds has to run again. The instance
 * from getInstance holds no state of its own; ready() only uses it to see whether the manager has
 * been set up.
 */
package nl.zaltevo.timestables3.managers;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

import nl.zaltevo.timestables.R;

public class SoundManager {

	private static SoundManager _instance;
	private static SoundPool mSoundPool;
	/**
	 * Maps the index constants to the sound ids returned by SoundPool.load.
	 */
	private static HashMap<Integer, Integer> mSoundPoolMap;
	private static AudioManager  mAudioManager;
	private static Context mContext;
	
	public final static int SNDPOSITIVE = 1;
	public final static int SNDNEGATIVE = 2;
	public final static int SNDNEGATIVE2 = 3;
	public final static int YEAH = 4;
	public final static int WHISTLE = 5;
	public final static int FANFARE1 = 6;
	public final static int YAHOE = 7;
	public final static int KIDSAAAH = 8;
    public final static int KIDSYEAH = 9;
    
    public final static int BLIEPSTART = 10;
    public final static int BLIEPEND = 11;
    public final static int ERROR = 12;


	
	private SoundManager() {
	}

	/**
	 * Synchronized so two threads cannot both create an instance.
	 */
	public static synchronized SoundManager getInstance() {

		if (_instance == null) {
			_instance = new SoundManager();
		}
		return _instance;
	}


	public static void initSounds(Context theContext) {
		 mContext = theContext;
		 // The pool plays at most four streams at once.
		 mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		 mSoundPoolMap = new HashMap<Integer, Integer>();         
		 mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
	}
	
	/**
	 * True once getInstance has run and at least one sound is mapped; SoundPool loads in the
	 * background, so a mapped sound may not be playable yet.
	 */
	public static boolean ready() {
		return !((_instance==null) || mSoundPoolMap.isEmpty());
	}

	

	
	/**
	 * Lets callers map any index to a raw resource, but the playSound methods only play indexes
	 * inside their fixed ranges.
	 */
	public static void addSound(int Index,int SoundID) {                
		mSoundPoolMap.put(Index, mSoundPool.load(mContext, SoundID, 1));
	}

	public static void loadSounds() {                
		mSoundPoolMap.put(SNDPOSITIVE, mSoundPool.load(mContext, R.raw.notificationpositive1, 1));
		mSoundPoolMap.put(SNDNEGATIVE, mSoundPool.load(mContext, R.raw.notificationnegative1, 1));
		mSoundPoolMap.put(SNDNEGATIVE2, mSoundPool.load(mContext, R.raw.notificationnegative, 1));
		mSoundPoolMap.put(YEAH, mSoundPool.load(mContext, R.raw.crowdyellingyeah, 1));
		mSoundPoolMap.put(WHISTLE, mSoundPool.load(mContext, R.raw.wolfwhistle, 1));
		mSoundPoolMap.put(FANFARE1, mSoundPool.load(mContext, R.raw.fanfare1, 1));
		mSoundPoolMap.put(YAHOE, mSoundPool.load(mContext, R.raw.yahoe, 1));
		mSoundPoolMap.put(KIDSAAAH, mSoundPool.load(mContext, R.raw.kidsaaah, 1));
		mSoundPoolMap.put(KIDSYEAH, mSoundPool.load(mContext, R.raw.kidsyeah, 1));
		mSoundPoolMap.put(BLIEPSTART, mSoundPool.load(mContext, R.raw.explore_begin, 1));
		mSoundPoolMap.put(BLIEPEND, mSoundPool.load(mContext, R.raw.explore_end, 1));
		mSoundPoolMap.put(ERROR, mSoundPool.load(mContext, R.raw.error, 1));
	}

	public static void playSound(int index, float speed) {
		// Indexes outside 1 to 12 are ignored.
		if ((index <= 0) || (index >=13))
			return;
		// Any exception here, such as from an unmapped index or a pool released by cleanup, is
		// printed and the call returns without playing.
		try {
			float streamVolumeCurrent = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			float streamVolumeMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);                
			// Volume follows the music stream as a fraction: level 5 of a maximum of 15 plays at
			// about 0.33 on both sides.
			float streamVolume = streamVolumeCurrent / streamVolumeMax;
			// Always played at normal rate
			mSoundPool.play(mSoundPoolMap.get(index), streamVolume, streamVolume, 1, 0, 1f);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void playSound(int index, float volume_left , float volume_right) {
		// This overload only plays indexes 1 to 9 and multiplies the music volume fraction by each
		// side's factor, so factors 0.5 and 1 at full music volume play the left side at half.
		if ((index <= 0) || (index >=10))
			return;
		try {
			float streamVolumeCurrent = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			float streamVolumeMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);                
			float streamVolume = streamVolumeCurrent / streamVolumeMax;     
			mSoundPool.play(mSoundPoolMap.get(index), streamVolume * volume_left, streamVolume * volume_right, 1, 0, 1f);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	public static void stopSound(int index) {
		mSoundPool.stop(mSoundPoolMap.get(index));
	}

	/**
	 * Releases the pool and empties the map, so ready() turns false and sounds need initSounds and
	 * loadSounds again before they play.
	 */
	public static void cleanup() {
	    mSoundPool.release();
	    mSoundPool = null;
	    mSoundPoolMap.clear();
	    mAudioManager.unloadSoundEffects();
	    _instance = null;
	}

	
}
