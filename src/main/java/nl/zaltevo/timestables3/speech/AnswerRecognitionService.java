/*
 * Runs speech recognition inside a bound service and checks what is heard against an expected
 * answer, talking to its client only through Messenger messages. A client binds, registers its
 * reply Messenger with MSG_REGISTER_CLIENT, sends the correct and wrong answers with
 * MSG_SET_ANSWERS, then asks for listening. IncomingHandler then builds a fresh SpeechRecognizer
 * and starts it. SpeechRecognitionListener forwards ready, loudness, end-of-speech, error and
 * result events to the client, and on results checkMatches reports a verdict before the session is
 * cancelled. Some errors, and the no-speech timer, post requests back to the service's own
 * Messenger so that listening starts again, and mIsListening keeps a second session from starting
 * over a running one.
 */
package nl.zaltevo.timestables3.speech;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import nl.zaltevo.timestables.R;
import nl.zaltevo.timestables3.managers.Digit;
import nl.zaltevo.timestables3.misc.Log;

public class AnswerRecognitionService extends Service {

    /**
     * Reply Messenger of the registered client. It is null before registration and after
     * unregistering, and while it is null sendMessageToClient drops every message.
     */
    private Messenger mClient;

    private AudioManager mAudioManager;
    /**
     * Codes 1 to 6 and 30 are requests sent to the service. Codes 11 to 17 are sent back to the
     * client, each carrying a string payload under the key "msg" (see createMessage).
     */
    public static final int MSG_REGISTER_CLIENT = 1;
    public static final int MSG_UNREGISTER_CLIENT = 2;
    public static final int MSG_RECOGNIZER_START_LISTENING = 3;
    public static final int MSG_RECOGNIZER_CANCEL = 4;
    public static final int MSG_SET_ANSWERS = 5;
    public static final int MSG_RECOGNIZER_STOP = 6;
    public static final int MSG_TOAST = 11;
    public static final int MSG_RESULT_ERROR = 12;
    public static final int MSG_RESULT_MATCH = 13;
    public static final int MSG_RESULT_NOMATCH = 14;
    public static final int MSG_UPDATE_RMSDB = 15;
    public static final int MSG_READY = 16;
    public static final int MSG_BUSY_PROCESSING = 17;
    public static final int MSG_RECOGNIZER_RESTART_LISTENING = 13;

    public static final int MSG_RECOGNIZER_START = 30;

    /**
     * Bundle keys read by MSG_SET_ANSWERS: a single correct-answer string and an array of wrong
     * answers.
     */
    public static final String MSG_CORRECT_ANSWER = "msg_correct_answer";
    public static final String MSG_WRONG_ANSWERS = "msg_wrong_answers";


    /**
     * The wrong answers default to a single "-1", so checkMatches can loop over them before any
     * MSG_SET_ANSWERS arrives. mAnswerCorrect has no default, and checkMatches calls equals on it,
     * so it must be set before results come in.
     */
    private String[] mAnswersWrong = {"-1"};
    private String mAnswerCorrect;
    private SpeechRecognizer mSpeechRecognizer;
    private Intent mSpeechRecognizerIntent;
    private RecognitionListener mListener;

    /**
     * mIsListening is true from a started session until cancel, stop, unregister or an error.
     * mIsCountDownOn records whether the no-speech timer is running, so that it is cancelled only
     * while active.
     */
    protected boolean mIsListening;
    protected volatile boolean mIsCountDownOn;

    @Override
    public void onCreate() {
        super.onCreate();

    }

    /**
     * Destroys any previous recognizer first, so only one instance is held at a time. It then
     * builds the recognition intent with the free-form model and the caller's package. The
     * listener is created once and reused by every new recognizer.
     */
    private void createSpeechRecognizer()
    {
        destroySpeechRecognizer();
        mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
        mSpeechRecognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,
                getPackageName());
        // Asks for at least 4000 ms of input.
        mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_MINIMUM_LENGTH_MILLIS, 4000);

        // Up to three candidate transcriptions are returned, and checkMatches scans them.
        mSpeechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 3);
        if( mListener == null) {
            mListener = new SpeechRecognitionListener();
        }
            mSpeechRecognizer.setRecognitionListener(mListener);

    }


    /**
     * Static, and holds the service only through a weak reference, so queued messages do not keep
     * the service alive. isConnected lives on the handler and is switched only by register and
     * unregister.
     */
    protected static class IncomingHandler extends Handler {
        private boolean isConnected ;
        private WeakReference<AnswerRecognitionService> mTarget;

        IncomingHandler(AnswerRecognitionService service) {
            mTarget = new WeakReference<AnswerRecognitionService>(service);
        }


        @Override
        public void handleMessage(Message msg) {

            // Null once the service has been collected; the start branch tests for this.
            final AnswerRecognitionService service = mTarget.get();

            switch (msg.what) {
                // Clearing the flag first lets the guard below accept the new session even if one
                // was still marked active.
                case MSG_RECOGNIZER_RESTART_LISTENING:
                    Log.d("SE:msg-RESTART LISTENING");
                     service.mIsListening = false;
                    // falls through to start listening again
                case MSG_RECOGNIZER_START_LISTENING:
                    Log.d("SE:msg-START LISTENING");

                    // The recognizer is recreated only when the guard lets a new session start, so an
                    // active session is left running.
                    if (isConnected && service != null && service.mClient != null && !service.mIsListening ) {
                        service.createSpeechRecognizer();
                        service.startListening();
                        service.mIsListening = true;
                    }
                    break;

                // Cancel and stop act the same way: they cancel the current recognition, keep the
                // recognizer object, and clear the flag so the next start request builds a new
                // recognizer.
                case MSG_RECOGNIZER_CANCEL:
                    Log.d("SE:msg-CANCEL");
                    if (service.mSpeechRecognizer != null)
                        service.mSpeechRecognizer.cancel();
                    service.mIsListening = false;
                    break;
                case MSG_RECOGNIZER_STOP:
                    Log.d("SE:msg-STOP");
                    if (service.mSpeechRecognizer != null)
                        service.mSpeechRecognizer.cancel();
                     service.mIsListening = false;
                    break;

                // Only keys present in the bundle are replaced. A message carrying just the
                // correct answer therefore keeps the previous wrong answers.
                case MSG_SET_ANSWERS:
                    Bundle bundle = msg.getData();
                    if (bundle.containsKey(MSG_CORRECT_ANSWER)) {
                        service.mAnswerCorrect = bundle.getString(MSG_CORRECT_ANSWER);
                    }
                    if (bundle.containsKey(MSG_WRONG_ANSWERS)) {
                        service.mAnswersWrong = bundle.getStringArray(MSG_WRONG_ANSWERS);
                    }
                    break;
                // The replyTo of the registering message becomes the single client, and a later
                // registration replaces it.
                case MSG_REGISTER_CLIENT:
                    Log.d("SE:msg-REG-CLIENT");
                    service.mClient = msg.replyTo;
                    isConnected = true;
                    Log.d("registered client");
                    break;
                // Unregistering cancels recognition and stops the service; onDestroy then releases
                // the timer and the recognizer.
                case MSG_UNREGISTER_CLIENT:
                    Log.d("SE:msg-UNREG-CLIENT");
                    if( service.mClient != null){
                        service.mClient = null;
                    }
                    isConnected = false;
                    if (service.mSpeechRecognizer != null)
                        service.mSpeechRecognizer.cancel();
                    service.mIsListening = false;
                    service.stopSelf();
                    Log.d("unregistered client");
                    break;
            }
        }

    }

    /**
     * A non-static inner class, so it reaches the service's fields directly.
     */
    protected class SpeechRecognitionListener implements RecognitionListener {

        @Override
        public void onBeginningOfSpeech()
        {
            // Speech has started, so the no-speech timer is no longer needed.
            if( mIsCountDownOn){
                mIsCountDownOn = false;
                mNoSpeechCountDown.cancel();
            }
            Log.d("SE:onBeginingOfSpeech");
        }

        @Override
        public void onBufferReceived(byte[] buffer)
        {

        }

        @Override
        public void onEndOfSpeech()
        {
            // Tells the client that audio is being processed, ahead of the result or error
            // callback.
            sendMessageToClient(createMessage(MSG_BUSY_PROCESSING, ""));
            Log.d( "onEndOfSpeech");

        }

        @Override
        public void onError(int error)
        {
            if( mIsCountDownOn){
                mIsCountDownOn = false;
                mNoSpeechCountDown.cancel();
            }

            // The flag is cleared before the restart request, so the start guard in the handler
            // accepts it. The request is queued, so it runs after this callback returns.
            mIsListening = false;
            // Only no-match and speech timeout restart listening. Every error reaches the client.
            if( error == SpeechRecognizer.ERROR_NO_MATCH || error == SpeechRecognizer.ERROR_SPEECH_TIMEOUT) {
                sendInternalMessage(MSG_RECOGNIZER_START_LISTENING);
            }
            // The error code is sent as its decimal string, for example "7".
            sendMessageToClient(createMessage(MSG_RESULT_ERROR, String.valueOf(error )));

            Log.d("SE:error = " + error);


        }

        @Override
        public void onEvent(int eventType, Bundle params)
        {

        }

        @Override
        public void onPartialResults(Bundle partialResults)
        {

        }

        @Override
        public void onReadyForSpeech(Bundle arg0)
        {

            // restart listening when no speech is heard within the timeout
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN  &&  Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                  // The timer is armed only for API levels from JELLY_BEAN up to, but not
                  // including, LOLLIPOP.
                  mIsCountDownOn = true;
                  mNoSpeechCountDown.start();
            }
            // The payload "-" only fills the string slot.
            sendMessageToClient(createMessage(MSG_READY, "-"));
            Log.d("onReadyForSpeech");
        }

        @Override
        public void onResults(Bundle results)
        {

            Log.d("onResults" );
            if( results != null ) {
                if( results.containsKey(SpeechRecognizer.RESULTS_RECOGNITION)) {
                    ArrayList<String> matches = results
                            .getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);

                    // Sends the verdict to the client; its boolean return value is ignored here.
                    checkMatches(matches);

                    // Goes through the handler so mIsListening is cleared. Nothing restarts
                    // automatically after a result; the client must ask again.
                    sendInternalMessage(MSG_RECOGNIZER_CANCEL);
                }
            }
        }

        @Override
        public void onRmsChanged(float rmsdB)
        {
            // Each loudness change is forwarded, so the client receives a steady stream of
            // messages while listening.
            sendMessageToClient(createMessage(MSG_UPDATE_RMSDB, String.valueOf(rmsdB)));
        }

    }
    /**
     * A single 5000 ms countdown whose only tick coincides with the finish, so onTick has no work.
     * onFinish queues cancel and then start-listening on the service's own Messenger, and because
     * the handler takes them in order, cancel clears mIsListening before start passes the guard.
     */
    protected CountDownTimer mNoSpeechCountDown = new CountDownTimer(5000, 5000) {

    @Override
    public void onTick(long millisUntilFinished) {

    }

    @Override
    public void onFinish() {
        Log.d("SE:mNoSpeechCountDown");
        mIsCountDownOn = false;
        try {
            mServerMessenger.send(Message.obtain(null, MSG_RECOGNIZER_CANCEL));
            mServerMessenger.send(Message.obtain(null, MSG_RECOGNIZER_START_LISTENING));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
};

    /**
     * Cancels the timer only if it is still running, then releases the recognizer.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if( mIsCountDownOn){
            mNoSpeechCountDown.cancel();
        }
        destroySpeechRecognizer();
    }

    /**
     * The field is nulled only when destroy returns normally. If destroy throws
     * IllegalArgumentException, the exception is printed and the reference stays.
     */
    private void destroySpeechRecognizer()
    {
        try {
        if( mSpeechRecognizer != null ) {
                mSpeechRecognizer.destroy();
            mSpeechRecognizer = null;
        }
        }catch( IllegalArgumentException ie ){
            ie.printStackTrace();
        }
    }

    /**
     * Needs createSpeechRecognizer to have run first, since it uses both the recognizer and the
     * intent built there.
     */
    public void startListening()
    {
        mSpeechRecognizer.startListening(mSpeechRecognizerIntent);
    }

    /**
     * Checks in this order: exact correct answer, then the resource word for one when the answer
     * is "1", then wrong answers in array order, then the first candidate that parses as an
     * integer, and otherwise no match. For example, with correct "12", wrong {"21"} and candidates
     * ["21","12"], the correct answer wins even though it is listed second. Every MATCH message
     * carries the value heard, not a judgement of correctness, and the method returns true
     * whenever a MATCH is sent.
     */
    private boolean checkMatches(ArrayList<String> matches)
    {
        boolean isMatch = true;

        String soundsLikeOne = getResources().getString(R.string.one);
        if( matches != null && matches.size() != 0 ) {
            if( matches.contains(mAnswerCorrect) ) {
                sendMessageToClient(createMessage(MSG_RESULT_MATCH, mAnswerCorrect));
            } else if( mAnswerCorrect.equals("1") && matches.contains(soundsLikeOne)){
                sendMessageToClient(createMessage(MSG_RESULT_MATCH, mAnswerCorrect));
           } else {
               // The first wrong answer found among the candidates is reported, even if a later
               // array entry also matches.
               for(String wrongAnswer: mAnswersWrong) {
                   if( matches.contains(wrongAnswer)) {
                       sendMessageToClient(createMessage(MSG_RESULT_MATCH, wrongAnswer));
                       return isMatch;
                   }
                 }
               // For example, with candidates ["to","7"], "to" fails to parse and is logged, then
               // 7 is sent as converted by Digit.valueOf.
               for(String match : matches){
                   try{
                       int heardNumber = Integer.parseInt(match);
                       sendMessageToClient(createMessage(MSG_RESULT_MATCH, Digit.valueOf(heardNumber, getResources())));
                       return isMatch;
                   }catch (NumberFormatException nf ){
                       Log.e("checkMatches: "+ nf.getMessage() );
                   }
               }
               isMatch = false;
               // Only the top candidate is quoted, for example "no match: hello".
               sendMessageToClient(createMessage(MSG_RESULT_NOMATCH, "no match: " + matches.get(0)));
           }
        } else {
            isMatch = false;
            sendMessageToClient(createMessage(MSG_RESULT_NOMATCH, "no match"));
        }

        return isMatch;
    }

    /**
     * The payload is stored under the key "msg" in a pooled Message.
     */
    private static Message createMessage(int key, String val)
    {
        Bundle bundle = new Bundle();
        bundle.putString("msg", val);
        Message stringMessage = Message.obtain();
        stringMessage.what = key;
        stringMessage.setData(bundle);
        return stringMessage;
    }

    /**
     * A RemoteException, such as one raised when the client's process has gone, is printed and not
     * rethrown.
     */
    private void sendMessageToClient(Message msg)
    {
        if( mClient != null ) {
            try {
                mClient.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts to the service's own handler instead of acting directly, so the request runs after the
     * current callback and passes the same guard as client requests.
     */
    private void sendInternalMessage(int option)
    {

        Message messageInternal = Message.obtain(null, option);
        try {
            mServerMessenger.send(messageInternal);
        } catch (RemoteException re) {
            re.printStackTrace();
        }
    }

    /**
     * One Messenger is shared by binding clients, the listener and the no-speech timer, and all of
     * their requests land in the same IncomingHandler.
     */
    protected final Messenger mServerMessenger = new Messenger(new IncomingHandler(this));

    @Override
    public IBinder onBind(Intent arg0) {
        return mServerMessenger.getBinder();
    }

}
