package nl.zaltevo.timestables3;

import android.os.Bundle;

/**
 * Callback contract with the same methods as the platform RecognitionListener. Being abstract,
 * every callback must be implemented. onRmsChanged may never be called, and onPartialResults may
 * come any number of times before onResults.
 */
public abstract class SpeechRecognitionListener {

	/**
	 * Called when the endpointer is ready for the user to start speaking.
	 * 
	 * @param params parameters set by the recognition service.
	 */
	public abstract void onReadyForSpeech(Bundle params);

	/**
	 * The user has started to speak.
	 */
	public abstract void onBeginningOfSpeech();

	/**
	 * The sound level in the audio stream has changed. There is no guarantee that this method will be called.
	 * 
	 * @param rmsdB the new RMS dB value, can be used for an indicator with the sound level
	 */
	public abstract void onRmsChanged(float rmsdB); 

	/**
	 * More sound has been received.
	 */
	public abstract void onBufferReceived(byte[] buffer);

	/**
	 * Called after the user stops speaking.
	 */
	public abstract void onEndOfSpeech();

	/**
	 * A network or recognition error occurred.
	 * 
	 * @param error code is defined in {@link android.speech.SpeechRecognizer}
	 */
	public abstract void onError(int error);

	/**
	 * Called when recognition results are ready.
	 * 
	 * @param results the recognition results. To retrieve the results in
	 *            ArrayList<String> format use getStringArrayList(String) with
	 *            {@link android.speech.SpeechRecognizer#RESULTS_RECOGNITION} as a parameter
	 */
	public abstract void onResults(Bundle results);

	/**
	 * Called when partial recognition results are available. The callback might be called
	 * zero, one or multiple times. The service must support this.
	 * 
	 * @param partialResults the returned results. To retrieve the results in
	 *            ArrayList<String> format use getStringArrayList(String) with
	 *            {@link android.speech.SpeechRecognizer#RESULTS_RECOGNITION} as a parameter
	 */
	public abstract void onPartialResults(Bundle partialResults);

	/**
	 * Called for other events.
	 * 
	 * @param eventType the type of the occurred event.
	 * @param params a Bundle containing the passed parameters. 
	 */
	public abstract void onEvent(int eventType, Bundle params);

}
