package nl.zaltevo.timestables3;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.speech.SpeechRecognizer;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import nl.zaltevo.timestables.R;
import nl.zaltevo.timestables3.managers.GameEngineFragment;
import nl.zaltevo.timestables3.managers.SoundManager;
import nl.zaltevo.timestables3.misc.Log;
import nl.zaltevo.timestables3.misc.Misc;
import nl.zaltevo.timestables3.speech.AnswerRecognitionService;

/**
 * You can put this fragment in a container in your own activity.
 * You won't need to take care of binding to the Service running
 * the speech recognition, you can have zero interaction with it if you do not need them.
 */
public class SpeechInputFragment extends Fragment {
    /**
     * Passed with every recognized answer to the game engine's handleInput.
     */
    private static final long ESTIMATED_SPEECH_PROCESSING_TIME = 500;

    /**
     * Holds a startRecognition request made before the service connected. onServiceConnected sends
     * and clears it, and a second early call replaces the first.
     */
    private Message messageInQueue = null;
    /** Flag indicating whether we have called bind on the service. */
    private boolean mIsBound;
    /** Messenger for communicating with the service. */
    private Messenger mService = null;
    private SpeechStatus mSpeechStatus = SpeechStatus.UNDEFINED;
    private TextView mTvPrompt;
    private ImageView mIvVolume;
    private List<Drawable> mVolumeLevels;

    /**
     * Index into mVolumeLevels that is shown now. The image is only redrawn when the computed
     * level differs from it.
     */
    protected int mLevel;
    /**
     * Last rms dB value received as MSG_UPDATE_RMSDB. The volume poll reads it every 100 ms.
     */
    protected float mServiceLevelRmsdb;
    // Target we publish for clients to send messages to IncomingHandler. Note
    // that calls to its binder are sequential!
    private final Messenger mIncommingMessenger = new Messenger(new SimpleMessageHandler(this));

    //region service init and callbacks
    /** Class for interacting with the main interface of the service. */
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.i("Service connected");
            mService = new Messenger(service);
            // Register this client with the service.
            try {
                Message msg = Message.obtain(null, AnswerRecognitionService.MSG_REGISTER_CLIENT);
                msg.replyTo = mIncommingMessenger;
                mService.send(msg);
            } catch (RemoteException e) {
                // In this case the service has crashed before we could even
                // do anything with it; we can count on soon being
                // disconnected (and then reconnected if it can be restarted)
                // so there is no need to do anything here.
                e.printStackTrace();
            }
            // The registration above goes out first, so the service already has the reply
            // Messenger when the queued start request arrives.
            if (messageInQueue != null) {
                postStartRecording();
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected -- that is, its process crashed.
            mService = null;
            Log.i("Service disconnected");
        }
    };
    //endregion

    private Handler mHandlerVolume = new Handler();
    private boolean isSoundEnabled;

    /**
     * Polls the rms db of the mic input to control the volume indicator, it also monitors if the signal has been lost.
     */
    private Runnable mRunnableVolume = new Runnable() {

        public void run() {

            // The poll stops rescheduling itself once the service is gone, so it ends on
            // disconnect or unbind.
            if (mService != null) {
                float value = mServiceLevelRmsdb;

                //detect if no setRmsDB is being passed anymore, then the recognition is restarted
                if (isJustSetRmsdb == false && mReconizerBugStoppedCounter++ > 1000) {
                    Log.i("no values too long (the bug?), reactivate the recognition" + mMinRmsdb);
                    mReconizerBugStoppedCounter = 0;
                    restartSpeechRecognitionBecauseOfBug();
                    // the restart has scheduled a new poll
                    return;
                }

                isJustSetRmsdb = false;

                // mMax only grows (it is reset to 7 on each start), so the indicator scales to the
                // loudest value so far. Example: 8 images give maxPossibleIndex 7, and value 3.5
                // with mMax 7 gives level 3.
                mMax = Math.max(mMax, value);
                int maxPossibleIndex = mVolumeLevels.size() - 1;
                //set GUI
                final int newLevel = (int) (maxPossibleIndex * (value / mMax));
                if (newLevel != mLevel) { // Then do update too
                    int correctedLevel = newLevel;

                    // Negative rms dB values give a negative index, so the level is clamped into
                    // 0..maxPossibleIndex.
                    if (correctedLevel < 0) {
                        correctedLevel = 0;
                    }
                    if (correctedLevel > maxPossibleIndex) {
                        correctedLevel = maxPossibleIndex;
                    }

                    Misc.setViewBackgroundSpecial(mVolumeLevels.get(correctedLevel), mIvVolume);

                    mLevel = correctedLevel;
                }

                // Repeat again every 100ms
                mHandlerVolume.postDelayed(this, 100L);
            }
        }
    };

    protected boolean isJustSetRmsdb = false;
    protected float mMax = 7;
    protected float mMinRmsdb = 0;
    protected int mReconizerBugStoppedCounter = 0;

    /**
     * Bound to the looper of the thread that constructs the fragment. It turns service replies,
     * keyed by msg.what, into GUI and recording actions.
     */
    private static class SimpleMessageHandler extends Handler {
        //Weak reference so the handler does not keep the fragment alive
        private final WeakReference<SpeechInputFragment> mRef;

        private SimpleMessageHandler(SpeechInputFragment reference) {
            mRef = new WeakReference<>(reference);
        }


        @Override
        public void handleMessage(Message msg) {

            //Use the persistent weak reference to this object:
            final SpeechInputFragment mReference = mRef.get();
            if (mReference == null || msg == null) {
                return;
            }

            //Pick up the message and pack it in the params String
            Bundle b = msg.getData();
            // Every payload arrives as a String under "msg", even numeric ones, which MSG_RESULT_ERROR
            // and MSG_UPDATE_RMSDB parse.
            String val = b.getString("msg");

            if (msg.what != AnswerRecognitionService.MSG_UPDATE_RMSDB) { //prevent too much logging of the rmsdb
                Log.i("handleMessage what:" + msg.what + " msg=" + val);
            }

            //Handle the msg:
            switch (msg.what) {
                case AnswerRecognitionService.MSG_TOAST: // message from the recognizer
                    mReference.toast(val);
                    break;

                case AnswerRecognitionService.MSG_RESULT_ERROR: // recognizer error
                    if (mReference.mTvPrompt != null) {
                        mReference.mTvPrompt.setVisibility(View.GONE);
                    }
                    int error = Integer.parseInt(val);

                    // Only a network error ends recording and the volume poll. Other errors just
                    // show the error animation.
                    if (error == SpeechRecognizer.ERROR_NETWORK) {
                        mReference.stopRecording();
                        mReference.stopAllTasks();
                    }
                    mReference.setGuiError(R.drawable.speak_now_red_indicating);
                    break;

                case AnswerRecognitionService.MSG_RESULT_MATCH: // recognized answer
                    mReference.mTvPrompt.setVisibility(View.GONE);
                    // The poll is stopped before the answer is handed on, so a stall restart
                    // cannot fire while the game engine handles it.
                    mReference.stopAllTasks();
                    mReference.stopRecording();
                    mReference.handleInput(val);
                    mReference.setGuiGreen();
                    break;

                case AnswerRecognitionService.MSG_UPDATE_RMSDB: // rms dB of the mic input
                    try {
                        mReference.mServiceLevelRmsdb = Float.parseFloat(val);
                        // Marks this poll interval as live, so the stall counter does not advance.
                        mReference.isJustSetRmsdb = true;

                        Log.i("rms=" + val);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case AnswerRecognitionService.MSG_BUSY_PROCESSING: // processing the answer
                    mReference.mTvPrompt.setVisibility(View.GONE);
                    mReference.setGuiProcessing();
                    break;

                case AnswerRecognitionService.MSG_READY: // busy recognizing
                    mReference.setGuiRecording();
                    break;

                case AnswerRecognitionService.MSG_RESULT_NOMATCH: // recognition has to be restarted
                    mReference.playErrorSound();
                    // The restart is silent because the error sound was just played instead of the
                    // start sound.
                    mReference.startRecording(true);
                    mReference.mTvPrompt.setVisibility(View.GONE);
                    mReference.setGuiError(R.drawable.speak_now_red_blinking);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Passes the recognized answer on to the game engine fragment.
     */
    private void handleInput(String val) {
        // The game engine is looked up by tag for each answer. Without that fragment the answer is
        // dropped.
        GameEngineFragment ge = (GameEngineFragment) getFragmentManager().findFragmentByTag("gameEngine");
        if (ge != null) {
            ge.handleInput(true,	val,	ESTIMATED_SPEECH_PROCESSING_TIME);
        }
    }

    /**
     * Sends the correct and wrong answers to the service and then starts recording silently. If
     * the service is not connected or the send fails, the message is kept and sent once the
     * service connects.
     */
    public void startRecognition(String correctAnswer, String[] wrongAnswers) {
        // Create and send a message to the service, using a supported 'what'
        // value
        Message msg = Message.obtain(null, AnswerRecognitionService.MSG_SET_ANSWERS);

        //Pass some info along:
        Bundle b = new Bundle();
        b.putString(AnswerRecognitionService.MSG_CORRECT_ANSWER, correctAnswer);
        b.putStringArray(AnswerRecognitionService.MSG_WRONG_ANSWERS, wrongAnswers);
        msg.setData(b);

        if (mService != null) {
            try {
                mService.send(msg);
                startRecording(true);
                return;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // Sent as soon as the service is connected
        messageInQueue = msg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.speech_recognizer, container, false);
        initGUI(v);
        return v;
    }

    //this is used to check the sound preference
    @Override
    public void onStart() {
        super.onStart();
        // This is read on every start, so a changed sound setting takes effect when the fragment
        // returns. Sound defaults to on.
        SharedPreferences preferences = getActivity().getSharedPreferences("TimesTablesSettings", Context.MODE_PRIVATE);
        isSoundEnabled = preferences.getBoolean("sound_enable", true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Binding is tried on every resume. mIsBound keeps repeated resumes from binding twice.
        doBindService();
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i("onStop");
        // The poll is removed here. It would also stop itself once mService becomes null.
        stopAllTasks();
        doUnbindService();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    //region GUI
    private void initGUI(View v) {
        mIvVolume = (ImageView) v.findViewById(R.id.ivVolume);
        mIvVolume.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // A tap stops the current recording and starts a new one with the error sound
                // followed by the start sound.
                Log.i("mIvVolume onClick");
                stopRecording();
                if (mSpeechStatus == null || mSpeechStatus.isRestartable()) {
                    playErrorSound();
                    startRecording(false);
                }
            }
        });
        mIvVolume.setImageDrawable(null);

        mTvPrompt = (TextView) v.findViewById(R.id.tvPrompt);
        mTvPrompt.setText("");
        Context con = getContext();
        // Order matters: index 0 is the idle image shown by stopAllTasks, and the poll maps louder
        // input onto higher indices.
        mVolumeLevels = new ArrayList<Drawable>();
        mVolumeLevels.add(ContextCompat.getDrawable(con, R.drawable.speak_now_level0));
        mVolumeLevels.add(ContextCompat.getDrawable(con, R.drawable.speak_now_level1));
        mVolumeLevels.add(ContextCompat.getDrawable(con, R.drawable.speak_now_level2));
        mVolumeLevels.add(ContextCompat.getDrawable(con, R.drawable.speak_now_level3));
        mVolumeLevels.add(ContextCompat.getDrawable(con, R.drawable.speak_now_level4));
        mVolumeLevels.add(ContextCompat.getDrawable(con, R.drawable.speak_now_level5));
        mVolumeLevels.add(ContextCompat.getDrawable(con, R.drawable.speak_now_level6));
        mVolumeLevels.add(ContextCompat.getDrawable(con, R.drawable.speak_now_level7));
    }

    /**
     * This sets the Gui to a state that means that an error occured.
     */
    private void setGuiError(int drawable) {
        mSpeechStatus = SpeechStatus.ERROR;
        if (mIvVolume != null) {
            mIvVolume.setImageDrawable(null);
            mIvVolume.setBackgroundResource(drawable);
            // The background resources passed in here must be AnimationDrawables, otherwise this
            // cast throws.
            AnimationDrawable anim = (AnimationDrawable) mIvVolume.getBackground();

            anim.start();
        }
    }

    private void setGuiGreen() {
        mSpeechStatus = SpeechStatus.SPEAK_WAITING;
        if (mIvVolume != null) {
            mIvVolume.setImageDrawable(null);
            mIvVolume.setBackgroundResource(R.drawable.speak_now_green_blinking);
            AnimationDrawable anim = (AnimationDrawable) mIvVolume.getBackground();

            anim.start();
        }
    }

    /**
     * Sets the state of the gui at the beginning of a recording.
     */
    private void setGuiInit() {
        mSpeechStatus = SpeechStatus.INIT;
        // Restarts the volume poll with the scale reset to 7.
        startAllTasks();
        mIvVolume.setVisibility(View.VISIBLE);
        mTvPrompt.setVisibility(View.GONE);
    }

    private void setGuiProcessing() {
        mSpeechStatus = SpeechStatus.PROCESSING;
        if (mIvVolume != null) {
            mIvVolume.setImageDrawable(null);
            mIvVolume.setBackgroundResource(R.drawable.speak_now_orange_blinking);
            AnimationDrawable anim = (AnimationDrawable) mIvVolume.getBackground();

            anim.start();
        }
    }

    private void setGuiRecording() {
        mSpeechStatus = SpeechStatus.RECORDING;
        if (mIvVolume != null) {
            mIvVolume.setImageDrawable(null);
            mIvVolume.setBackgroundResource(R.drawable.speak_now_level_green);
        }
    }

    private void startAllTasks() {
        // Each recording starts with the scale at 7, so a loud earlier session does not keep the
        // indicator low.
        mMax = 7;
        // The first poll runs after 500 ms, and later polls every 100 ms. A running poll is
        // replaced, so only one poll runs.
        mHandlerVolume.removeCallbacks(mRunnableVolume);
        mHandlerVolume.postDelayed(mRunnableVolume, 500); //Simple alternative for checking if the signal is being retrieved
    }

    private void stopAllTasks() {
        mSpeechStatus = SpeechStatus.STOPPED;
        mHandlerVolume.removeCallbacks(mRunnableVolume);
        if (mIvVolume != null) {
            mIvVolume.setImageDrawable(mVolumeLevels.get(0));
        }
    }
    //endregion

    private void toast(String s) {
        Toast.makeText(getActivity().getApplicationContext(), s, Toast.LENGTH_SHORT).show();
    }

    private void stopRecording() {
        mSpeechStatus = SpeechStatus.RECORDING_ENDED;
        // Send stop recording notice to the service
        if (mService != null) {
            Message msg = Message.obtain(null, AnswerRecognitionService.MSG_RECOGNIZER_CANCEL);
            try {
                mService.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void doBindService() {
        if (!mIsBound) {
            // The service is started as well as bound, so unbinding in onStop does not by itself
            // end the service.
            getActivity().startService(new Intent(getActivity(), AnswerRecognitionService.class));
            getActivity().bindService(new Intent(getActivity(), AnswerRecognitionService.class), mConnection,
                    Context.BIND_AUTO_CREATE);
            mIsBound = true;
            Log.i("Service is bound");
        } else {
            Log.i("Service is already bound");
        }
    }

    private void doUnbindService() {

        // Recognition is told to stop before this client unregisters and unbinds.
        doStopRecognition();
        if (mIsBound) {
            Message msg = Message.obtain(null, AnswerRecognitionService.MSG_UNREGISTER_CLIENT);
            msg.replyTo = mIncommingMessenger;
            try {
                if (mService != null)
                    mService.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // Detach our existing connection.
            getActivity().unbindService(mConnection);
            mIsBound = false;
            mService = null;
            Log.i("Service UNBOUNDed");
        }
    }

    private void doStopRecognition() {
        // Stop it!
        if (mIsBound) {
            if (mService != null) {
                Message msg = Message.obtain(null, AnswerRecognitionService.MSG_RECOGNIZER_STOP);
                try {
                    mService.send(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                Log.i("Service instructed to STOP recognition");
            }
        }
    }

    /**
     * Expects mService and messageInQueue to be non-null. If the send fails, the message stays
     * queued and startRecording is skipped.
     */
    private void postStartRecording() {
        try {
            mService.send(messageInQueue);
            messageInQueue = null;
            startRecording(false);
        } catch (RemoteException e) {
            Log.e("postStartRecording error" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * isSlient suppresses the start sound. Without a connected service nothing happens, not even
     * the GUI reset.
     */
    private void startRecording(boolean isSlient) {
        mTvPrompt.setVisibility(View.GONE);
        if (mService != null) {

            if (!isSlient) {
                playStartSound();
            }

            // Create and send a message to the service, using a supported 'what'
            // value
            Message msg = Message.obtain(null, AnswerRecognitionService.MSG_RECOGNIZER_START_LISTENING);

            try {
                if (msg != null) {
                    mService.send(msg);
                }
                setGuiInit();
            } catch (RemoteException e) {
                Log.e("startRecording error" + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    private void playStartSound() {
        playSound(SoundManager.BLIEPSTART);
    }

    private void playErrorSound() {
        playSound(SoundManager.ERROR);
    }

    private void playSound(int soundName) {
        if (isSoundEnabled) {
            try {
                SoundManager.playSound(soundName, 1.0f);
            } catch (Exception e) {
                Log.e("playsound error: " + e.getMessage());
            }
        }
    }

    /**
     * Restarts the recognition without user interaction, used when the service stops passing rms values.
     */
    private void restartSpeechRecognitionBecauseOfBug() {
        // Restarts without the start or error sound.
        stopRecording();
        startRecording(true);
    }
}
