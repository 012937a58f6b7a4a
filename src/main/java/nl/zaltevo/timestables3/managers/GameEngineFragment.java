/*
 * Runs one times-tables game on screen as a state machine held in mStatus, where gameLoop performs
 * the step for the current state and then sets the next one. The card shows a question, the game
 * then waits for input from a speech, handwriting, typed-number or multiple-choice fragment, and
 * handleInput returns the answer. Then come feedback, a retry or the next question, and at the end
 * scoring, saving and a high-score upload. Some steps chain directly and others are scheduled
 * through Handlers. Two Timers repaint the clock and the score animation, and onPause, onResume
 * and onDestroy pause, resume or cancel them.
 */
package nl.zaltevo.timestables3.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import nl.zaltevo.timestables.R;
import nl.zaltevo.timestables3.ActGameHolder;
import nl.zaltevo.timestables3.CanvasInputFragment;
import nl.zaltevo.timestables3.SpeechInputFragment;
import nl.zaltevo.timestables3.dialog.ChooseDialogFragment;
import nl.zaltevo.timestables3.dialog.NewNumbersDialogFragment;
import nl.zaltevo.timestables3.misc.Log;
import nl.zaltevo.timestables3.misc.Misc;
import nl.zaltevo.timestables3.misc.Timer;
import nl.zaltevo.timestables3.misc.Versioning;
import nl.zaltevo.timestables3.model.DataWrappers;
import nl.zaltevo.timestables3.model.FoutenLijst;
import nl.zaltevo.timestables3.model.GameDesign;
import nl.zaltevo.timestables3.model.GameInput;
import nl.zaltevo.timestables3.model.GameStatus;
import nl.zaltevo.timestables3.model.GameType;
import nl.zaltevo.timestables3.model.PlayerTimesTables;
import nl.zaltevo.timestables3.model.TafelKaart;
import nl.zaltevo.timestables3.persistant.Constants;
import nl.zaltevo.timestables3.persistant.DatabaseManager;
import nl.zaltevo.timestables3.widgets.ProgressBarWidget;

/**
 * Serves as the callback for HighscoresManager, so uploads started by uploadForHighscore report
 * back through onUploadReady.
 */
public class GameEngineFragment extends Fragment implements
        HighscoresManager.Callback {

    /**
     * Set in init or lazily in initialiseGame. PLAY_ENDED and onUploadReady use it to persist the
     * player and the error list.
     */
    private DatabaseManager mDatabaseManager;
    /**
     * Holds only the latest step scheduled by goLoopDelayed, so onDestroy can remove that pending
     * runnable.
     */
    private Handler mGoLoopDelayedHandler;
    private Runnable mGoLoopRunnable;
    /**
     * Runs the toast's in-then-out sequence. Its runnables are removed before each new toast and
     * in onDestroy.
     */
    private Handler mAnswerToastHandler;
    @SuppressWarnings("FieldCanBeLocal")
    private Runnable mAnswerToasterOutEnded;
    @SuppressWarnings("FieldCanBeLocal")
    private Runnable mAnswerToasterInEnded;

    private View mView;
    private ImageButton mbtnAgain;
    private ImageButton mbtnBack;

    private ImageView mimgResult;
    private TextView mtxtResult;
    private ImageView mimgMedals;
    private ImageView mimgTrophy;
    private TextView mtxtCaption;

    private ProgressBarWidget mProgressBar;

    private TextView mtxtSom;
    private TextView mtxtScore;
    private TextView mtxtUpScore;
    @SuppressWarnings("CanBeFinal")
    private GameStatus mStatus = GameStatus.UNDEFINED;
    /**
     * Retry counter for the current question: -1 before any wrong answer, 0 when no retries are
     * left, otherwise the remaining count. showToastMessage changes it and the ANSWER step reads
     * it.
     */
    private int mRetries = -1;
    private TextView mtxtTime;
    /**
     * Separator between the question and the answer. prepareView replaces this default with the
     * localized "is" string padded with spaces.
     */
    private String mtxtSomIs = " = ";
    private TafelKaart mTafelKaart;
    private PlayerTimesTables mPlayer;
    private FoutenLijst mFoutenLijst;
    private GameInput mInputMode;
    private GameType mGameType;
    /**
     * Difficulty passed to the card's answer check. Above 2 it also changes the AGAIN step.
     * Defaults to 1 when the setup bundle lacks "game_level".
     */
    private int mLevelSetting;
    @SuppressWarnings({"FieldCanBeLocal", "unused"})
    private boolean isUpload;
    protected boolean isSoundEnabled;
    private boolean isFeedBackSmiley;
    private boolean isFeedBackText;
    private boolean isShowAnswers;
    private boolean isDigitsSwapped;
    private String mAnswerGiven;
    /**
     * Challenge length, compared against getTiming()/1000 in ShowTimer. Defaults to 80 when
     * "timed_duration" is absent.
     */
    private long mTimedGameDuration;
    private LinearLayout mToastFeedback;
    /**
     * The two cloud visibility flags are read from preferences in getSettings, toggled by
     * updateCloudView and written back in setSettings during onPause.
     */
    private boolean isCloudTimerVisibility = false;
    private boolean isCloudScoreVisibility = false;
    private View mTimerCloud;
    private View mScoreCloud;
    private boolean isExtraTime;
    private GameDesign mCurrentGameDesign;
    /**
     * Absolute timing correction from the last entered answer, passed to isCorrect. handleInput
     * resets it to 0 on every call.
     */
    private long mAnswerTimeCorrectionValue = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the instance retained across configuration changes, the fields keep the running
        // game. onCreateView and onActivityCreated then rebind the new views and activity to it.
        setRetainInstance(true);
    }

    /**
     * Only finds and wires views here, with no game state touched. The caption click goes to the
     * high-score screen and the high-score logo click goes to the players screen, both through
     * ActGameHolder.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.game_fragment, container, false);

        mView = v;

        mtxtSom = (TextView) v.findViewById(R.id.txtSom);
        mtxtScore = (TextView) v.findViewById(R.id.txtScore);
        mtxtUpScore = (TextView) v.findViewById(R.id.txtUpScore);
        mtxtTime = (TextView) v.findViewById(R.id.txtTime);
        mbtnAgain = (ImageButton) v.findViewById(R.id.btnAgain);
        mbtnBack = (ImageButton) v.findViewById(R.id.btnBack);

        ImageButton btnRate = (ImageButton) v.findViewById(R.id.img_rate);

        if (btnRate != null) {
            btnRate.setVisibility(View.INVISIBLE);
        }

        mimgResult = (ImageView) v.findViewById(R.id.imgResult);
        mimgMedals = (ImageView) v.findViewById(R.id.imgMedal);
        mimgTrophy = (ImageView) v.findViewById(R.id.imgCup);
        mtxtResult = (TextView) v.findViewById(R.id.txtResult);
        mtxtCaption = (TextView) v.findViewById(R.id.tstCaption);

        mtxtCaption.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((ActGameHolder) getActivity()).startIntentToHighscores();
            }
        });

        ImageView imgHighscoreLogo = (ImageView) v
                .findViewById(R.id.imgHighScore);

        imgHighscoreLogo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((ActGameHolder) getActivity()).startIntentToPlayers();
            }
        });

        mToastFeedback = (LinearLayout) v.findViewById(R.id.toastlayout_root);

        // LayCloud1 holds the score and LayCloud2 holds the timer; updateCloudView relies on these
        // same ids.
        mScoreCloud = v.findViewById(R.id.LayCloud1);
        mTimerCloud = v.findViewById(R.id.LayCloud2);

        mProgressBar = (ProgressBarWidget) v.findViewById(R.id.game_exp_bar);

        mProgressBar.setProgressDrawable(ContextCompat
                .getDrawable(getActivity().getApplicationContext(),
                        R.drawable.green_progress));

        return v;
    }

    /**
     * Applies the design's colours. A resource id of 0 means "not set" and leaves the default
     * background.
     */
    private void setScoreAndTimerByDesign() {
        if (mCurrentGameDesign != null) {
            if (mCurrentGameDesign.scoreAndTimer == null)
                return;

            int scoreBck = mCurrentGameDesign.scoreAndTimer.scoreBackground;
            int timerBck = mCurrentGameDesign.scoreAndTimer.timerBackground;

            if (scoreBck != 0 && mScoreCloud != null) {
                mScoreCloud.setBackgroundResource(scoreBck);

                if (mScoreCloud instanceof ViewGroup) {
                    setLabelsOfTextViewChildren(
                            (ViewGroup) mScoreCloud,
                            mCurrentGameDesign.scoreAndTimer.labelColor);
                }
            }

            // The score labels are recoloured only when a score background is set, but the timer
            // labels are recoloured whenever the timer cloud is a ViewGroup, whether or not
            // timerBck is set.
            if (timerBck != 0 && mTimerCloud != null) {
                mTimerCloud.setBackgroundResource(timerBck);
            }

            if (mTimerCloud instanceof ViewGroup) {
                setLabelsOfTextViewChildren((ViewGroup) mTimerCloud,
                        mCurrentGameDesign.scoreAndTimer.labelColor);
            }
        }
    }

    /**
     * Recolours only direct TextView children; TextViews nested deeper keep their colour.
     */
    private void setLabelsOfTextViewChildren(ViewGroup vg, int col) {
        final int childCount = vg.getChildCount();
        for (int i = 0; i < childCount; i++) {
            ColorStateList colState = ContextCompat.getColorStateList(
                    getActivity().getApplicationContext(), col);
            if (vg.getChildAt(i) instanceof TextView) {
                ((TextView) vg.getChildAt(i)).setTextColor(colState);
            }
        }
    }

    /**
     * Runs again after each recreation of the retained fragment, so the design is re-read from the
     * new activity before init restores the view.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mCurrentGameDesign = ((ActGameHolder) getActivity()).getGameDesign();
        init();
    }

    /**
     * Covers three cases. An IDLE game only resets the view. A new game (UNDEFINED) reads
     * settings, builds the card, and starts at SHOWQUESTION. A recreated game redraws its current
     * question and resumes gameLoop from the retained state.
     */
    private void init() {


        // The null check is redundant for the equality test, but it keeps the IDLE branch from
        // being taken on null; null then falls into the first-start path below.
        if ((mStatus != null) && (mStatus == GameStatus.IDLE)) {

            prepareView();

        } else {

            // Runs on every non-idle init, so the database handle follows the current activity
            // after recreation.
            DatabaseManager.init(getActivity());
            mDatabaseManager = DatabaseManager.getInstance();
            setHasOptionsMenu(false);

            if ((mStatus == null) || (mStatus == GameStatus.UNDEFINED)) {
                mStatus = GameStatus.INIT;

                // get Settings
                getSettings(); // TODO check if this could be only during
				// GameStatus.Init

				/* start initialisation of game and player */
                // TODO evaluate nullpoint in getArgument
                Bundle gameSetup = getArguments();

                // initialise
                initialiseGame(gameSetup);

                // Sound is loaded only on a first start. After recreation the SoundManager loaded
                // earlier is still used unless onDestroy cleaned it up.
                if (isSoundEnabled)
                    initSound();

                prepareView();

                // Set after prepareView so that the gameLoop call below draws the first question.
                mStatus = GameStatus.SHOWQUESTION;

            } else {

                // showQuestion redraws the current question without advancing the card, because
                // only the SHOWQUESTION step calls nextSom.
                prepareView();
                showQuestion(); // just in case rotated;
            }

            // Registers this fragment again each time, so upload results reach the live instance
            // after recreation.
            HighscoresManager.setup(getActivity().getApplicationContext(),
                    this, null);

            // Resumes whatever step mStatus holds. For example, AWAIT_ANSWER re-opens the input
            // fragment for the question being shown.
            gameLoop();

        } // end else
    }

    /**
     * Pausing also saves the cloud visibility flags, so a toggle survives leaving the screen.
     */
    @Override
    public void onPause() {
        super.onPause();

        if ((mTafelKaart != null) && (mStatus == GameStatus.AWAIT_ANSWER)) {
            mTafelKaart.clockUpdate(0);// intentionally stop clock. resuming
            // will not go back halfway
        }

        // Only a ticking timer is paused. onResume restarts only paused ones, so a timer already
        // stopped by the game flow stays stopped.
        if (ShowTimer.isTicking())
            ShowTimer.pause();
        if (tmrUpScore.isTicking())
            tmrUpScore.pause();

        setSettings();

    }

    @Override
    public void onResume() {
        super.onResume();

        if (ShowTimer.isPaused())
            ShowTimer.start();
        if (tmrUpScore.isPaused())
            tmrUpScore.start();

        // The clock resumes only while waiting for an answer, matching the clockUpdate(0) in
        // onPause.
        if ((mTafelKaart != null) && (mStatus == GameStatus.AWAIT_ANSWER)) {
            mTafelKaart.clockResume();
        }

    }

    /**
     * Removes every pending timer tick and scheduled callback so none of them touch views or state
     * after destruction.
     */
    @Override
    public void onDestroy() {
        if (SoundManager.ready()) // cleanup sounds that are not released yet
            SoundManager.cleanup();

        if ((ShowTimer != null) && ShowTimer.isTicking()) {
            ShowTimer.stop();
        }
        if ((tmrUpScore != null) && tmrUpScore.isTicking()) {
            tmrUpScore.stop();
        }
        if (mAnswerToastHandler != null) {
            mAnswerToastHandler.removeCallbacks(mAnswerToasterInEnded);
            mAnswerToastHandler.removeCallbacks(mAnswerToasterOutEnded);
        }
        if (mGoLoopDelayedHandler != null) {
            mGoLoopDelayedHandler.removeCallbacks(mGoLoopRunnable);
        }

        super.onDestroy();
    }

    /**
     * Clearing mTafelKaart first forces initialiseGame to build and init a fresh card. Otherwise
     * the old, already initialised card would be reused.
     */
    public void reStart(Bundle game) {
        mTafelKaart = null;
        initialiseGame(game);
        prepareView();
        mStatus = GameStatus.SHOWQUESTION;
        gameLoop();

    }

    /**
     * Re-runs the current state without changing it, for example to redisplay the input for a
     * pending question.
     */
    public void doContinue() {
        // resume where you ended
        gameLoop();

    }

    public GameStatus getStatus() {
        return mStatus;
    }

    /**
     * IDLE makes a later init only reset the view instead of restarting the game.
     */
    public void clearView() {
        prepareView();
        mStatus = GameStatus.IDLE;
    }

    /**
     * Builds the player, error list and card from the setup bundle, falling back to defaults for
     * missing keys. It needs a non-null bundle and isDigitsSwapped already read by getSettings.
     */
    private void initialiseGame(Bundle gameSetup) {

        String playerId = null;
        int aantalPerSpel = 0;

        // With no "playerid", play continues as "default", which uploadForHighscore never sends.
        if (gameSetup.containsKey("playerid"))
            playerId = gameSetup.getString("playerid");
        else
            playerId = "default";

		/* player */
        if (mDatabaseManager == null) {
            DatabaseManager.init(getActivity());
            mDatabaseManager = DatabaseManager.getInstance();
        }
        // An unknown id gets a new in-memory player, which PLAY_ENDED later saves through
        // updateOrCreatePlayer.
        mPlayer = mDatabaseManager.getPlayerById(playerId);
        if (mPlayer == null) {
            // create 'anonymous player' while playing
            mPlayer = new PlayerTimesTables(playerId, "");
        }
        // The score is zeroed on every start and restart, so the card's score starts from zero for
        // this game.
        mPlayer.setScore(0); // reset score (re-plays and replays)

		/* tafels */
        List<String> tafels = new ArrayList<>();
        // Without "tafels" the list holds the single table "0".
        if (gameSetup.containsKey("tafels"))
            tafels = gameSetup.getStringArrayList("tafels");
        else
            tafels.add("0");

		/* gameinput */
        mInputMode = (gameSetup.containsKey("gameinput")) ? (GameInput) gameSetup
                .getSerializable("gameinput") : GameInput.CHOOSE;

		/* gameType */
        mGameType = (gameSetup.containsKey("gametype")) ? (GameType) gameSetup
                .getSerializable("gametype") : GameType.NORMAL;

		/* playerLevel */
        mLevelSetting = gameSetup.getInt("game_level", 1); // easy is default

		/* size: */
        SharedPreferences settings = getActivity().getApplicationContext()
                .getSharedPreferences("TimesTablesSettings", Context.MODE_PRIVATE);

        // Questions per table come from preferences, not from the bundle, and fall back to
        // Constants.SOMMENPERTAFEL.
        int sommenPerTafel = settings.getInt("sommenpertafel", Constants.SOMMENPERTAFEL);

		/* shuffle */
        boolean doShuffled = gameSetup.getBoolean("shuffle", false);
        // check assumption that a game legits does at least 10 questions;
        if (gameSetup.containsKey("aantalperspel"))
            aantalPerSpel = gameSetup.getInt("aantalperspel");

        // Any count below 10, including a missing key (0), is replaced by tables × questions per
        // table. For example, 3 tables with the preference at 10 gives 30 questions.
        if (aantalPerSpel < 10)
            aantalPerSpel = tafels.size() * sommenPerTafel;

		/* challenge */
        mTimedGameDuration = gameSetup.getInt("timed_duration", 80);

		/* Corrections */
        mFoutenLijst = mDatabaseManager.getFoutenLijstByPlayerId(playerId);
        // A player without stored errors gets an empty list, so a corrections game then inits from
        // an empty error array.
        if (mFoutenLijst == null) {
            mFoutenLijst = new FoutenLijst(mPlayer.getId());
        }

		/* Tafelkaart */
        // teken een Tafelkaart

        if (mTafelKaart == null) {
            mTafelKaart = new TafelKaart(getActivity().getResources(),
                    isDigitsSwapped);
        }

        // An already initialised card is kept as is, with no reshuffle. The shuffle applies only
        // to a freshly initialised card.
        if (!mTafelKaart.isInitialised) {
            // Corrections games draw their questions from the player's error list. All other types
            // use the chosen tables and question count.
            if (mGameType.isCorrections() && (mFoutenLijst != null)) {
                mTafelKaart.init(playerId, mFoutenLijst.getFoutenArray());
            } else {
                mTafelKaart.init(playerId, tafels, aantalPerSpel,
                        sommenPerTafel);
            }

            if (doShuffled)
                mTafelKaart.shuffle();
        }

        // Set on every call, including for a reused card, so a changed input mode takes effect.
        mTafelKaart.setInputMethod(mInputMode);

    }

    /**
     * Defaults apply when a key is absent: sound, upload, both feedback types, answer display and
     * both clouds are on, while swapped digits and extra time are off.
     */
    private void getSettings() {
        SharedPreferences settings = getActivity().getSharedPreferences(
                "TimesTablesSettings", Context.MODE_PRIVATE);
        // GameSettings
        this.isSoundEnabled = settings.getBoolean("sound_enable", true);
        this.isUpload = settings.getBoolean("upload_enable", true);
        this.isDigitsSwapped = settings.getBoolean("swap_digits", false);
        this.isFeedBackSmiley = settings.getBoolean("feedback_smileys", true);
        this.isFeedBackText = settings.getBoolean("feedback_text", true);
        this.isShowAnswers = settings.getBoolean("show_answers", true);
        this.isExtraTime = settings.getBoolean("extra_time", false);
        this.isCloudScoreVisibility = settings.getBoolean("showscore", true);
        this.isCloudTimerVisibility = settings.getBoolean("showtimer", true);

    }

    /**
     * Persists only the two cloud flags, the only settings this screen changes.
     */
    private void setSettings() {
        SharedPreferences settings = getActivity().getApplicationContext()
                .getSharedPreferences("TimesTablesSettings", Context.MODE_PRIVATE);

		/* put values in in the SharedPreferences */
        SharedPreferences.Editor editor = settings.edit();

        editor.putBoolean("showscore", isCloudScoreVisibility);
        editor.putBoolean("showtimer", isCloudTimerVisibility);

        editor.apply();
    }

    /**
     * Loads sounds once per process until cleanup. ready() guards against loading them twice.
     */
    private void initSound() {

        if (!SoundManager.ready()) {
            // Create the sound manager and add sounds
            SoundManager.getInstance();
            SoundManager.initSounds(getActivity().getApplication());
            SoundManager.loadSounds();
        }
    }

    /**
     * Resets every game widget to its start look: empty texts, hidden result, hidden buttons and
     * caption, progress 0, no trophy or medal. It also applies the question colour, the localized
     * separator and the cloud visibility.
     */
    private void prepareView() {
		/* view */
        ImageView imgHighscoreLogo = (ImageView) mView
                .findViewById(R.id.imgHighScore);
        if (imgHighscoreLogo != null) {
            imgHighscoreLogo.setVisibility(View.INVISIBLE);
            imgHighscoreLogo.setAnimation(null);
        }

        // Uses the default question colour unless the design supplies a non-zero colour resource.
        int qcol = R.color.default_question;

        if ((mCurrentGameDesign != null)
                && (mCurrentGameDesign.choiceButtons != null)
                && (mCurrentGameDesign.choiceButtons.questionTextColor != 0))
            qcol = mCurrentGameDesign.choiceButtons.questionTextColor;

        ColorStateList stateList = ContextCompat.getColorStateList(
                getActivity().getApplicationContext(), qcol);
        mtxtSom.setTextColor(stateList);

        mtxtSom.setVisibility(View.VISIBLE);
        mtxtSom.setText("");
        mtxtScore.setText("");
        mtxtTime.setText("");

        mtxtSomIs = " " + getActivity().getResources().getString(R.string.is)
                + " ";

        if (mtxtCaption != null) {
            mtxtCaption.setVisibility(View.GONE);
        }

        mtxtResult.setVisibility(View.INVISIBLE);

        mimgResult.setVisibility(View.INVISIBLE);

        mbtnAgain.setVisibility(View.INVISIBLE);

        mbtnBack.setVisibility(View.INVISIBLE);

        mProgressBar.setProgress(0);

        mToastFeedback.setVisibility(View.GONE);

        // Children are shown or hidden while the clouds stay visible, so a hidden cloud can still
        // be tapped through updateCloudView to show them again.
        setChildsVisibility(mScoreCloud, isCloudScoreVisibility);
        setChildsVisibility(mTimerCloud, isCloudTimerVisibility);

        updateTrophyAndMedal(0, 0);
        setScoreAndTimerByDesign();
    }

    /**
     * Toggles the flag of whichever cloud was tapped, chosen by view id. A view with any other id
     * is ignored.
     */
    public void updateCloudView(View view) {

        if (view.getId() == R.id.LayCloud1) {
            isCloudScoreVisibility = !isCloudScoreVisibility;
            setChildsVisibility(view, isCloudScoreVisibility);
        } else if (view.getId() == R.id.LayCloud2) {
            isCloudTimerVisibility = !isCloudTimerVisibility;
            setChildsVisibility(view, isCloudTimerVisibility);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the children's space, so the cloud keeps its size while
     * empty. Only direct children are changed.
     */
    private void setChildsVisibility(View view, boolean visible) {
        int visibility;
        if (visible) {
            visibility = View.VISIBLE;
        } else {
            visibility = View.INVISIBLE;
        }


        if (view instanceof ViewGroup) {

            ViewGroup vg = (ViewGroup) view;
            for (int i = 0; i < vg.getChildCount(); i++) {
                vg.getChildAt(i).setVisibility(visibility);
            }
        }
    }

    /**
     * Clears the choice dialog only when the tagged fragment is exactly ChooseDialogFragment;
     * subclasses are not matched.
     */
    private void clearChoices() {
        Fragment frag = getFragmentManager().findFragmentByTag(
                "choose_input_dialog");
        if (frag != null) {
            if (frag.getClass() == ChooseDialogFragment.class) {
                ((ChooseDialogFragment) frag).clear();
            }
        }
    }

    /**
     * Values outside the listed cases, such as 0 from prepareView, clear the image with background
     * resource 0. The medal case 4 shows the trophy icon.
     */
    private void updateTrophyAndMedal(int trophy, int medals) {

        switch (trophy) {
            case 1:
                mimgTrophy.setBackgroundResource(R.drawable.trophy1);
                break;
            case 2:
                mimgTrophy.setBackgroundResource(R.drawable.trophy2);
                break;
            case 3:
                mimgTrophy.setBackgroundResource(R.drawable.trophy3);
                break;
            default:
                mimgTrophy.setBackgroundResource(0);
                break;
        }

        switch (medals) {
            case 1:
                mimgMedals.setBackgroundResource(R.drawable.medalbrons);
                break;
            case 2:
                mimgMedals.setBackgroundResource(R.drawable.medalsilver);
                break;
            case 3:
                mimgMedals.setBackgroundResource(R.drawable.medalgold);
                break;
            case 4:
                mimgMedals.setBackgroundResource(R.drawable.icontrophy);
                break;
            default:
                mimgMedals.setBackgroundResource(0);
                break;
        }
    }

    /**
     * Reuses a handwriting fragment already added under "canvas_input_dialog", otherwise adds one
     * to the speechfragment container. Either way it starts recognition with the card's solution
     * and alternative answers.
     */
    private void startOrContinueWriteCanvasFragment() {
        if (mTafelKaart != null) {

            CanvasInputFragment canvasInputFragment;

            FragmentTransaction ft;
            Fragment frag = getFragmentManager().findFragmentByTag(
                    "canvas_input_dialog");
            if (frag != null) {
                canvasInputFragment = (CanvasInputFragment) frag;
            } else {

                ft = getFragmentManager().beginTransaction();

                ft.setCustomAnimations(R.anim.popin_fast_anim,
                        R.anim.popout_fast_anim);

                canvasInputFragment = new CanvasInputFragment();

                ft.add(R.id.speechfragment, canvasInputFragment,
                        "canvas_input_dialog").commit();

            }

            String[] answers = mTafelKaart.getAltAnswers();

            String oplossing = mTafelKaart.getOplossing();

            canvasInputFragment.startRecognition(oplossing, answers);

        }
    }

    /**
     * A transaction is begun every time but committed only when the fragment exists.
     */
    private void stopWriteCanvasFragment() {

        FragmentTransaction ft;

        ft = getFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.popout_fast_anim, R.anim.popout_fast_anim);

        Fragment fragment = getFragmentManager().findFragmentByTag(
                "canvas_input_dialog");
        if (fragment != null)
            ft.remove(fragment).commit();

    }

    /**
     * A fragment that is still being removed after stopSpeechFragment is not reused; a new one is
     * added in its place.
     */
    private void startOrContinueVoiceRecognitionActivity() {
        if (mTafelKaart != null) {

            FragmentTransaction ft;
            SpeechInputFragment speechInputFragment = (SpeechInputFragment) getActivity()
                    .getSupportFragmentManager()
                    .findFragmentByTag("speech_input_dialog");
            if ((speechInputFragment == null) || speechInputFragment.isRemoving()) {
                ft = getFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.mic_in, R.anim.mic_out);

                speechInputFragment = new SpeechInputFragment();

                ft.add(R.id.speechfragment, speechInputFragment,
                        "speech_input_dialog").commit();

            }

            String[] answers = mTafelKaart.getAltAnswers();

            String oplossing = mTafelKaart.getOplossing();

            speechInputFragment.startRecognition(oplossing, answers);

        }
    }

    /**
     * Uses the same tag as startOrContinueVoiceRecognitionActivity, so a later start adds a fresh
     * fragment.
     */
    private void stopSpeechFragment() {

        FragmentTransaction ft;

        ft = getFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.mic_in, R.anim.mic_out);

        Fragment fragment = getFragmentManager().findFragmentByTag(
                "speech_input_dialog");
        if (fragment != null)
            ft.remove(fragment).commit();

    }

    /**
     * Clearing reuses the show call on the holder activity, which is expected to reset the number
     * pad for the new question.
     */
    private void clearNumbersDialogFragment() {
        showNumbersDialogFragment();
    }

    private void showNumbersDialogFragment() {

        ((ActGameHolder) getActivity()).showNumbersDialogFragment();
    }

    private void dismissNumbersDialogFragment() {

        ((ActGameHolder) getActivity()).dismissNumbersDialogFragment();
    }

    private void setChooseDialogFragment(String[] pAnswers) {

        ((ActGameHolder) getActivity()).showChooseDialogFragment(pAnswers);

    }

    private void dismissChooseDialogFragment() {

        ((ActGameHolder) getActivity()).dismissChooseDialogFragment();

    }

    /**
     * While waiting for an answer, each tick shows seconds elapsed on the card, or in a challenge
     * the seconds remaining. When the remaining time reaches 0 it stops itself and ends the game
     * through PLAY_TIMED_OUT.
     */
    Timer ShowTimer = new Timer(500, new Runnable() {

        @Override
        public void run() {
            if (mStatus == GameStatus.AWAIT_ANSWER) {

                // getTiming() is divided by 1000 and compared with mTimedGameDuration, so both are
                // in the same unit.
                long time = mTafelKaart.getTiming() / 1000;

                if (mGameType.isChallenge())
                    time = mTimedGameDuration - time;

                // Clamping to 0 keeps the display at zero. gameLoop runs before the text is set,
                // so the last frame still draws 0.
                if (mGameType.isChallenge() && (time <= 0)) {
                    time = 0;
                    ShowTimer.stop();
                    mStatus = GameStatus.PLAY_TIMED_OUT;
                    gameLoop();
                }

                // The tag keeps the plain numeric value next to the formatted text.
                mtxtTime.setTag(String.valueOf(time));

                if (time < 60) {
                    mtxtTime.setText(Digit.valueOf(time, getActivity()
                            .getResources()));
                } else {
                    // For 60 or more, minutes and seconds are split. For example, 125 gives
                    // minutes 2 and seconds 5, and the padding zero makes "2:05".
                    int seconds = (int) (time % 60);
                    int minutes = (int) time / 60;

                    String zerosec = (seconds < 10) ? Digit.valueOf(0,
                            getActivity().getResources()) : "";

                    String timex = Digit.valueOf(minutes,
                            getActivity().getResources())
                            + ":" + zerosec
                            + Digit.valueOf(seconds, getActivity()
                            .getResources());

                    mtxtTime.setText(timex);
                }

            }
        }
    });
    /**
     * Each tick animates the score bump. tUpScoreTimer drops by 3 per tick and drives the alpha of
     * both texts. At 0 or below, the new score is written and the timer stops and rearms itself.
     */
    @SuppressWarnings("deprecation")
    Timer tmrUpScore = new Timer(50, new Runnable() {

        @Override
        public void run() {
            @SuppressWarnings("deprecation")
            ColorStateList colScore = mtxtScore.getTextColors();
            ColorStateList colUpScore = mtxtScore.getTextColors();

            // Starting from 80, the bump lasts 27 decrementing ticks plus one finishing tick.
            // After a reset to 50 it lasts 17 plus one.
            if (tUpScoreTimer > 0) {
                tUpScoreTimer -= 3;
                mtxtUpScore.setText("+" + tUpScore);
                // The counter's parity alternates the bump text alpha between 0xf0 and 0xa0,
                // making it flicker.
                if ((tUpScoreTimer % 2) == 0)
                    mtxtUpScore.setTextColor((0xf0000000 + (colUpScore
                            .getDefaultColor() & 0x00ffffff)));
                else
                    mtxtUpScore.setTextColor(0xa0000000
                            + (colUpScore.getDefaultColor() & 0x00ffffff));

                // The counter's low byte becomes the score alpha while its colour is kept. For
                // example, a counter of 77 gives alpha 0x4D, so the score fades as the counter
                // falls.
                mtxtScore
                        .setTextColor((tUpScoreTimer << 24 & ~0x00ffffff)
                                + (colScore.getDefaultColor() & 0x00ffffff));

            } else {

                mtxtScore.setText(tNewScore);
                // Subtracting 0x01000000 from a 24-bit colour wraps to alpha 0xFF. For example,
                // 0x123456 becomes 0xFF123456, so the score ends fully opaque.
                mtxtScore.setTextColor((colScore.getDefaultColor() & 0x00ffffff) - 0x01000000);
                mtxtUpScore.setText("");
                tmrUpScore.stop();
                // Rearms at 50 for later bumps, shorter than the first bump's 80.
                tUpScoreTimer = 50;

            }
        }
    });
    /**
     * Shared between showScoring, which fills in the texts, and tmrUpScore, which animates them.
     */
    private int tUpScoreTimer = 80;
    private String tUpScore = "";
    private String tNewScore = "";

    /**
     * One step of the game per call. Each case does its work and sets mStatus to the next state,
     * then chains directly, schedules itself through goLoopDelayed, or waits for handleInput or a
     * timer.
     */
    private void gameLoop() {
        // Delayed steps can fire after the fragment is detached, so without an activity nothing
        // runs.
        if (getActivity() == null)
            return;

        switch (mStatus) {

            // Resets retries, advances the card and shows the question and its input. The clock
            // then starts and nothing more happens until handleInput moves the state to ANSWER.
            case SHOWQUESTION:
                mRetries = -1;
                mTafelKaart.nextSom();
                showQuestion();
                // volgende Som verwijzen naar huidige som in mTafelKaart
                ShowAnswers();
                mStatus = GameStatus.AWAIT_ANSWER;
                ShowTimer.start();
                break;
            // Reached after AGAIN, doContinue or recreation. It re-opens whichever input the mode
            // calls for, without advancing the question.
            case AWAIT_ANSWER: // input prompt
                if (mInputMode.isSpeak())
                    startOrContinueVoiceRecognitionActivity();
                if (mInputMode.isWrite())
                    startOrContinueWriteCanvasFragment();
                if (mInputMode.isChoose()) {
                    String[] answers = mTafelKaart.getCurrentAltAnswers();
                    printAnswersOnChoices(answers);
                }
                if (mInputMode.isType())
                    showNumbersDialogFragment();
                break;
            // The check runs before showToastMessage, so isCorrect and answerFeedback see the
            // retry count as it was before this answer.
            case ANSWER:

                boolean result = checkAnswer();
                startAntwAnims(); // play antwoord anims
                soundFeedback(result);
                answerFeedback(result, mAnswerGiven);
                showToastMessage(result);
                updateProgress();

                if (result) {
                    mStatus = GameStatus.NEXT;
                    gameLoop();

                } else {

                    wrongAnswerFeedBack(mAnswerGiven);

                    // The retry count has just been updated by showToastMessage. At 0 the question
                    // is given up and play moves on or finishes; any other value repeats it.
                    if (mRetries == 0) {
                        // check question index
                        mStatus = (mTafelKaart.isLaatsteSomKlaar()) ? GameStatus.PLAY_FINISHED
                                : GameStatus.NEXT;
                    } else {
                        mStatus = GameStatus.AGAIN; // herhaal vraag
                    }

                    gameLoop();
                }
                break;
            // Re-asks the same question after 600, then AWAIT_ANSWER re-opens its input.
            case AGAIN:
                startAntwAnims();
                if (mLevelSetting > 2)
                    mTafelKaart.getUniqueAnswers(4);
                if (mInputMode.isWrite())
                    startOrContinueWriteCanvasFragment();
                mStatus = GameStatus.AWAIT_ANSWER;
                goLoopDelayed(600);
                break;
            case NEXT:
                showScoring(mTafelKaart.getUpScore());
                mStatus = (!mTafelKaart.isLaatsteSomKlaar()) ? GameStatus.SHOWQUESTION
                        : GameStatus.PLAY_FINISHED;
                // The extra delay leaves the score bump and the answer animation time to play
                // before the next question or the finish.
                goLoopDelayed(600 + 105);
                break;
            // Reached only from ShowTimer. The final true marks the game as timed out, and the
            // result then follows the same PLAY_ENDED path.
            case PLAY_TIMED_OUT:
                pauseTimers();
                GameFinisher.getScoreGameFeedback(getActivity()
                                .getApplicationContext(), mTafelKaart, mPlayer,
                        mFoutenLijst, isSoundEnabled, mView, mGameType,
                        mLevelSetting, true, isExtraTime);
                showGameFinishedFeedback();
                mStatus = GameStatus.PLAY_ENDED;
                goLoopDelayed(2500);
                break;
            // Pauses the clock and removes the speech and handwriting inputs before scoring the
            // game.
            case PLAY_FINISHED:
                // calculate score
                showScoring(mTafelKaart.getUpScore());
                pauseTimers();
                stopSpeechFragment();
                stopWriteCanvasFragment();
                final int bonus = GameFinisher.getScoreGameFeedback(
                        getActivity().getApplicationContext(), mTafelKaart,
                        mPlayer, mFoutenLijst, isSoundEnabled, mView, mGameType,
                        mLevelSetting, false, isExtraTime);

                // A positive bonus from the finisher is shown as a second score bump 200 later,
                // after the last question's bump has started.
                if (bonus > 0) {

                    Handler handlerF = new Handler();
                    handlerF.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showScoring(String.valueOf(bonus));
                        }
                    }, 200);
                }
                showGameFinishedFeedback();
                mStatus = GameStatus.PLAY_ENDED;
                goLoopDelayed(2500);
                break;
            // Persists the player and the error list before the upload, so the stored player
            // carries this game's score.
            case PLAY_ENDED:
                mDatabaseManager.updateOrCreatePlayer(mPlayer);
                mDatabaseManager.updateFoutenLijst(mFoutenLijst);
                uploadForHighscore();
                mStatus = GameStatus.PLAY_IDLE_ENDED;
                showReplayAndMenu();
                break;
            // Restores the finished screen, for example after recreation. It falls through into
            // PLAY_IDLE to show both buttons and clear the choices.
            case PLAY_IDLE_ENDED:
                showTextResult();
                showGameFinishedFeedback(); // Game Finished Feedback
                showReplayAndMenu();
                dismissChooseDialogFragment();
                // continue with idle-game-code
            case PLAY_IDLE:
                mbtnBack.setVisibility(View.VISIBLE);
                mbtnAgain.setVisibility(View.VISIBLE);
                clearChoices();
                break;
            default:
                break;
        }

    }

    /**
     * The text comes from GameFinisher, so it has to run after getScoreGameFeedback has scored the
     * game.
     */
    private void showTextResult() {

        mtxtResult.setText(GameFinisher.getFeedbackText());
        mtxtResult.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(getActivity()
                        .getApplicationContext(), R.anim.popup_bounce2_anim);
        mtxtResult.setAnimation(anim);
    }

    /**
     * Picks at random which button pops in first, after 100, while the other follows after 800.
     */
    private void showReplayAndMenu() {
        if (getActivity() == null)
            return;

        /* button-placement-handler */
        Animation anim_btn = AnimationUtils.loadAnimation(getActivity()
                        .getApplicationContext(), R.anim.popup_bounce_anim);

		/* random placement of Menu and Replay Button. */
        boolean isFirst = (new Random()).nextBoolean();

        startAnimDelayed(800, isFirst ? mbtnBack : mbtnAgain, anim_btn);

        startAnimDelayed(100, !isFirst ? mbtnBack : mbtnAgain, anim_btn);

    }

    /**
     * Each call replaces the stored handler and runnable, so the fields always point at the latest
     * scheduled step.
     */
    private void goLoopDelayed(long delay) {

        mGoLoopDelayedHandler = new Handler();
        mGoLoopRunnable = new Runnable() {
            @Override
            public void run() {
                gameLoop();
            }
        };

        mGoLoopDelayedHandler.postDelayed(mGoLoopRunnable, delay);
    }

    /**
     * Shows and animates the view after the delay. A null view or animation leaves it untouched.
     */
    private void startAnimDelayed(long delay, final View view,
                                  final Animation anim) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if ((view != null) && (anim != null)) {
                    view.setVisibility(View.VISIBLE);
                    view.setAnimation(anim);
                }
            }
        }, delay);
    }

    /**
     * Only the typed-number dialog is told about the wrong answer; the other input modes get no
     * call here.
     */
    private void wrongAnswerFeedBack(String wrongAnswer) {

        if (mInputMode == GameInput.TYPE) {
            Fragment frag = getFragmentManager().findFragmentByTag(
                    "numbers_input_dialog");
            if (frag != null) {
                if (frag.getClass() == NewNumbersDialogFragment.class) {
                    ((NewNumbersDialogFragment) frag)
                            .answerWasWrong(wrongAnswer);
                }
            }
        }
    }

    /**
     * Only the question clock is paused; a running score bump completes.
     */
    private void pauseTimers() {
        if (ShowTimer.isTicking())
            ShowTimer.pause();
    }

    private void updateProgress() {
        mProgressBar.setProgressWithEase(mTafelKaart.getProgressOf100());

    }

    /**
     * Shows the result text and image from GameFinisher, and clears the question, the choices and
     * the number pad. An image id of 0 means no image is shown.
     */
    private void showGameFinishedFeedback() {
        Animation anim_img = AnimationUtils.loadAnimation(getActivity()
                .getApplicationContext(), R.anim.result_img_anim);

		/* Feedback View */
        // show resultaat tekst

        showTextResult();

        // show result picture
        int img = GameFinisher.getFeedbackImage();
        if ((mimgResult != null) && (img != 0)) {
            mimgResult.setImageResource(img);
            mimgResult.setAnimation(anim_img);
            mimgResult.setVisibility(View.VISIBLE);
        }

        mtxtSom.setText(""); // clear question

        clearChoices();

        dismissNumbersDialogFragment();

    }

    private void uploadForHighscore() {
        // Uploads only when uploading is enabled and the player has a real id: not empty and not
        // "default" in any letter case.
        if (isUpload && (mPlayer.getId().length() > 0)
                && (!mPlayer.getId().equalsIgnoreCase("default"))) {
            // upload score with player Id for online highscore lists
            HighscoresManager.getInstance().doUploadHighscores(mPlayer);
        }
    }

    /**
     * The retry count, level, challenge flag and time correction all go to the card, which decides
     * correctness and updates its own scoring.
     */
    private boolean checkAnswer() {
        return mTafelKaart.isCorrect(mAnswerGiven, mRetries, mLevelSetting,
                mGameType.isChallenge(), mAnswerTimeCorrectionValue);
    }

    /**
     * Prepares input for a new question. UNDEFINED is treated like choose, with four unique
     * answers taken from the card.
     */
    private void ShowAnswers() {
        if (mInputMode.isSpeak())
            startOrContinueVoiceRecognitionActivity();
        if (mInputMode.isWrite())
            startOrContinueWriteCanvasFragment();
        if (mInputMode.isType())
            clearNumbersDialogFragment();

        if (mInputMode.isChoose() || (mInputMode == GameInput.UNDEFINED)) {
            String[] answers = mTafelKaart.getUniqueAnswers(4);
            setChooseDialogFragment(answers);
            printAnswersOnChoices(answers);

        }

    }

    /**
     * Choice buttons are filled by handing the answers to the choose dialog on the holder
     * activity.
     */
    private void printAnswersOnChoices(String[] answers) {
        setChooseDialogFragment(answers);

    }

    /**
     * Shows the card's current question followed by the separator and starts the appear animation.
     * It does not advance the card.
     */
    private void showQuestion() {

        Animation anim = AnimationUtils.loadAnimation(getActivity()
                .getApplicationContext(), R.anim.som_apear);

        mtxtSom.startAnimation(anim);

        String somtext = mTafelKaart.getSom();

        mtxtSom.setText(somtext + mtxtSomIs);
        mtxtSom.setEnabled(false); // enables animation of xml-som_anim;

    }

    /**
     * Shows the answer after the question with a correct or wrong animation. On a repeated wrong
     * answer (mRetries already 1 or more) the text and animation are left as they were.
     */
    private void answerFeedback(boolean correct, String answer) {
        Animation somAnimation = AnimationUtils.loadAnimation(getActivity()
                .getApplicationContext(), correct ? R.anim.som_anim_correct
                : R.anim.som_anim_fault);

        if (correct || (mRetries < 1)) {

            mtxtSom.startAnimation(somAnimation);
            mtxtSom.setText(mTafelKaart.getCurrentSom() + mtxtSomIs + answer);
        }
        mtxtSom.setEnabled(true); // enables animation of xml-som_anim;
        // Selected picks the correct or wrong colour from the question's colour state list.
        mtxtSom.setSelected(correct);// sets different colors of statelist;

    }

    /**
     * Input is acted on only while awaiting an answer: typed digits are echoed, and an enter
     * scores the answer. An enter during the delay after an answer or after the game is ignored.
     */
    public void handleInput(boolean enter, String input, long timecorrection) // answer
    // from
    // input
    {
        // Outside AWAIT_ANSWER, typed digits are not echoed, so a late keystroke cannot overwrite
        // the feedback text.
        if (mStatus == GameStatus.AWAIT_ANSWER)
        {
            mtxtSom.setText(mTafelKaart.getCurrentSom() + mtxtSomIs + input); // digit
            // feedback
        }

        mAnswerTimeCorrectionValue = 0;

        // The absolute value is stored. For example, -350 becomes 350.
        if (enter && mStatus == GameStatus.AWAIT_ANSWER) {
            // Correct timing for algorithms (time for perception of the
            // question and input of the answer)
            mAnswerTimeCorrectionValue = (timecorrection < 0) ? -timecorrection
                    : timecorrection;// get absolute value

            mStatus = GameStatus.ANSWER;
            mAnswerGiven = input;
            gameLoop();

        }

    }

    /**
     * Plays nothing when sound is off; SoundManager must be loaded by initSound before a sound
     * plays.
     */
    private void soundFeedback(Boolean correctorwrong) {
        if (isSoundEnabled) {
            if (correctorwrong) {
                SoundManager.playSound(SoundManager.SNDPOSITIVE, 1);
            } else {
                SoundManager.playSound(SoundManager.SNDNEGATIVE, 1);
            }

        }
    }

    /**
     * Stores the new score for the end of the bump animation. An up-score of "0" starts no
     * animation, so the shown score text is not updated by that call.
     */
    private void showScoring(String pupScore) {
        try {
            // data van tafelkaart (scoring)
            tNewScore = mTafelKaart.getScore();
            tUpScore = pupScore;
            if (!tUpScore.equals("0")) {
                mtxtUpScore.setText(tUpScore); // animate score here
                if (!tmrUpScore.isTicking()) {
                    tmrUpScore.start();
                }
            }

        } catch (Exception e) {
            // Any failure, such as a missing card, is logged and the score display is left
            // unchanged.
            Log.e(e.getMessage());
        }
    }

    /**
     * Forwards to the choice dialog only when the tagged fragment is exactly ChooseDialogFragment.
     */
    private void startAntwAnims() {
        Fragment frag = getFragmentManager().findFragmentByTag(
                "choose_input_dialog");
        if (frag != null) {
            if (frag.getClass() == ChooseDialogFragment.class) {
                ((ChooseDialogFragment) frag).startAntwAnims();
            }
        }
    }

    /**
     * Also updates mRetries. A correct answer resets it to -1. A first wrong answer sets it to 101
     * and decrements it to 100, and each later one decrements it further. At 1, the next wrong
     * answer sets it to 0 and shows the final message.
     */
    private void showToastMessage(boolean correctorwrong) {

        // mRetries: -1 = ready, >1 retrying, 0 no retries left.

        boolean toastHidden = true;

        Resources res = this.getResources();

        String message;
        int icon = R.drawable.smircthumbsdown;

        if (correctorwrong) {

            mRetries = -1;// go to next Vraag (mRetries<0)
            message = res.getString(R.string.ms_correct);
            icon = R.drawable.smircthumbsup;

        } else {

            message = res.getString(R.string.ms_wrongtryagain);

            if (mRetries == -1) // first time;
            {
                mRetries = 101;
            }

            if (mRetries > 1) {// still tries left
                mRetries--; // retry
            } else {// last try left or no retries left
                // With show_answers on, the final message includes the card's solution; otherwise
                // a plain wrong message is used.
                if (isShowAnswers) {
                    message = res.getString(R.string.ms_wrong) + " "
                            + mTafelKaart.getOplossing();
                } else {
                    message = res.getString(R.string.ms_wrong0);
                }
                mRetries = 0; // no retries left
            }
        }

        ImageView image = (ImageView) mToastFeedback
                .findViewById(R.id.toastimage);
        image.setImageResource(icon);
        TextView text = (TextView) mToastFeedback.findViewById(R.id.toasttext);
        text.setText(message);

        image.setVisibility(View.VISIBLE);
        text.setVisibility(View.VISIBLE);

        // The icon and text are each hidden on their own according to the feedback settings.
        image.setVisibility(isFeedBackSmiley ? View.VISIBLE : View.GONE);
        text.setVisibility(isFeedBackText ? View.VISIBLE : View.GONE);

        toastHidden = (!isFeedBackSmiley && !isFeedBackText);

        Animation anim_toastIn = AnimationUtils.loadAnimation(getActivity()
                        .getApplicationContext(), R.anim.toast_in);

        Animation anim_toastOut = AnimationUtils.loadAnimation(getActivity()
                        .getApplicationContext(), R.anim.toast_out);

        // Cancels the previous toast's pending steps, so a quick new answer is not hidden early by
        // the older toast's timers.
        if (mAnswerToastHandler != null) {
            mAnswerToastHandler.removeCallbacks(mAnswerToasterInEnded);
            mAnswerToastHandler.removeCallbacks(mAnswerToasterOutEnded);
        }

        mToastFeedback.clearAnimation();
        mToastFeedback.startAnimation(anim_toastIn);

        // When both smiley and text are off, the toast stays GONE and nothing is scheduled.
        if (!toastHidden) {
            mToastFeedback.setVisibility(View.VISIBLE);

            mAnswerToastHandler = new Handler();

            mAnswerToasterOutEnded = new Runnable() {

                @Override
                public void run() {
                    if (mToastFeedback != null)
                        mToastFeedback.setVisibility(View.GONE);
                }
            };

            // After the in-animation plus 500 it starts the out-animation, then hides the toast
            // once that animation's duration has passed.
            mAnswerToasterInEnded = new Runnable() {

                @Override
                public void run() {
                    if ((mToastFeedback != null)
                            && (mAnswerToasterOutEnded != null)) {
                        mToastFeedback.setAnimation(anim_toastOut);
                        mAnswerToastHandler = new Handler();
                        mAnswerToastHandler.postDelayed(
                                mAnswerToasterOutEnded, anim_toastOut
                                        .getDuration());
                    }
                }
            };

            mAnswerToastHandler.postDelayed(mAnswerToasterInEnded, anim_toastIn
                    .getDuration() + 500);
        }
    }

    @Override
    public void onDownloadReady(boolean dataAvailable) // call when downloaded
    // highscores have
    // arrived
    {
    }

    /**
     * A rank of 1 shows the first-place message and a higher rank shows it with the number. Codes
     * below -5 run a voucher check, and a non-empty message from it deletes this player and
     * switches to the first sorted player, or to null. Ranks from -5 to 0 show nothing.
     */
    @Override
    public void onUploadReady(int rank) { // call when uploaded highscore has
        // been ranked

        try {
            Resources res = getActivity().getResources();

            if ((res != null) && (rank > 0) && (mtxtCaption != null)) {
                String msg = (rank > 1) ? res.getString(R.string.highscore_ranked, rank) : res.getString(R.string.highscore_first);
                plopMessage(msg);
                Log.v(String.format(
                        "players rank today is %d", rank));
            } else if (rank < -5) { // check error code
                DataWrappers.ServerResponse response = HighscoresManager
                        .getInstance().getServerResponse();
                String message = Versioning.checkVoucher(response,
                        getActivity().getApplicationContext());
                if ((message != null) && (message.length() > 0)
                        && (mtxtCaption != null)) {
                    plopMessage(message);

                    DatabaseManager.getInstance().deletePlayer(mPlayer);

                    List<PlayerTimesTables> players = DatabaseManager
                            .getInstance().getAllPlayersSorted();

                    // With no players left, the active player becomes null.
                    mPlayer = (players != null) && !players.isEmpty() ? players
                            .get(0) : null;

                    Misc.setActivePlayer(getActivity().getApplicationContext(),
                            mPlayer);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts the message in the caption and pops it in; tapping the caption opens the high-score
     * screen.
     */
    private void plopMessage(String msg) {
        Animation anim_txt = AnimationUtils.loadAnimation(getActivity()
                        .getApplicationContext(), R.anim.popup_medium_anim);

        mtxtCaption.setText(msg);
        mtxtCaption.setAnimation(anim_txt);
        mtxtCaption.setVisibility(View.VISIBLE);
    }

}
