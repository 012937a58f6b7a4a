/*
 * Runs one game screen from a pre-play dialog fragment, a game-engine fragment and swappable
 * answer-input fragments. On create it picks a visual design; a recreated activity reuses the
 * design it remembered. A fresh start shows the pre-play dialog, while a recreated activity gets
 * its engine back by the "gameEngine" tag. Pressing Go swaps the dialog for a started or restarted
 * engine. Keypad, choice and speech answers reach the engine only while it is resumed and running.
 * Restart clears everything and brings the pre-play dialog back with the last Go extras. Every
 * fragment is found by tag strings, so the tags must match across methods. Ads, rating and
 * navigation are left to subclasses.
 */
package nl.zaltevo.timestables3;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import nl.zaltevo.timestables.R;
import nl.zaltevo.timestables3.dialog.ChooseDialogFragment;
import nl.zaltevo.timestables3.dialog.NewNumbersDialogFragment;
import nl.zaltevo.timestables3.dialog.PrePlayDialogFragment;
import nl.zaltevo.timestables3.managers.CustomiseManager;
import nl.zaltevo.timestables3.managers.Digit;
import nl.zaltevo.timestables3.managers.GameEngineFragment;
import nl.zaltevo.timestables3.misc.Log;
import nl.zaltevo.timestables3.misc.Misc;
import nl.zaltevo.timestables3.model.CreditInfo;
import nl.zaltevo.timestables3.model.GameDesign;
import nl.zaltevo.timestables3.model.GameStatus;
import nl.zaltevo.timestables3.speech.AnswerRecognitionService;

public abstract class ActGameHolder extends FragmentActivity implements
        NewNumbersDialogFragment.TaskCallbacks, ChooseDialogFragment.TaskCallbacks {
    /**
     * Cached input panels. When they are null they are looked up by tag before new ones are made.
     */
    private ChooseDialogFragment mChooseDialogFragment;
    private NewNumbersDialogFragment mNumbersDialogFragment;

    private GameEngineFragment mGameEngineFragment;
    /**
     * Starts at 5 and goes down by one on each tap on the credits.
     */
    private int creditLinkClickCounter = 5;
    private GameDesign mCurrentGameDesign;

    /**
     * FragmentTransaction commits run later, so findFragmentByTag may still return null right
     * after an add. This flag stops a second pre-play fragment being added then. It is cleared
     * only when dismissPrePlayDialogFragment actually removes one.
     */
    private boolean isPrePlayDialogJustAdded = false;
    /**
     * Delay in milliseconds passed to hideAd after Go is pressed.
     */
    private static final long DELAY_TO_HIDE_AD = 4900;
    /**
     * Extras from the last Go press, reused by restart. They are null until Go is pressed.
     */
    private Bundle mGameStartExtras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.a_game_page);

        // Makes the volume keys change the music stream while this screen is up.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        int gameDesignId = Misc.getDesignSelected(getApplicationContext());

        // On recreation the remembered design wins, so the game keeps its look. Otherwise the
        // selected id is used, and GetByIdOrRandom may pick another design.
        if (savedInstanceState != null
                && Misc.isCurrentDesignId(getApplicationContext()))
            gameDesignId = Misc.getCurrentDesignId(getApplicationContext());
        mCurrentGameDesign = GameDesign.GetByIdOrRandom(gameDesignId);
        CustomiseManager.customiseDesign(ActGameHolder.this, mCurrentGameDesign);


        // Saved so that a later recreation restores this same design.
        Misc.rememberCurrentDesignId(getApplicationContext(), mCurrentGameDesign.id);

        if (savedInstanceState == null) {
            // we need to start fresh
            popupPrePlayDialogue();
        } else {
            mGameEngineFragment = (GameEngineFragment) getSupportFragmentManager()
                    .findFragmentByTag("gameEngine");

        }
        VerticalTextView credits = (VerticalTextView) findViewById(R.id.tvCredits);
        CreditInfo creditinfo = mCurrentGameDesign.creditInfo;
        // Credits show only when the layout has the view and the design has credit info.
        if (credits != null && creditinfo != null) {
            credits.setText(creditinfo.author);
            credits.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (creditLinkClickCounter-- > 0) {
                    }
                }
            });
        }
    }

    private void popupPrePlayDialogue() {
        Bundle extras = this.getIntent().getExtras();
        // No extras, or extras with a "game_prep" key, mean no pre-play dialog.
        if (extras != null && !extras.containsKey("game_prep"))
            showPrePlayDialogFragment(extras);
    }

    protected abstract void showAd(long delayMillis);

    @Override
    public void onPause() {
        super.onPause();

        // Speech and canvas input are removed and the other panels dismissed on pause, so none are
        // left over when the game resumes.
        SpeechInputFragment speechFragment = (SpeechInputFragment) getSupportFragmentManager()
                .findFragmentByTag("speech_input_dialog");
        if (speechFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(speechFragment)
                    .commit();
        }

        Fragment canvasFragment = getSupportFragmentManager().findFragmentByTag("canvas_input_dialog");
        if (canvasFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(canvasFragment)
                    .commit();
        }

        dismissPrePlayDialogFragment();
        dismissChooseDialogFragment();
        dismissNumbersDialogFragment();

    }

    @Override
    public void onDestroy() {
        stopService(new Intent(this, AnswerRecognitionService.class));
        System.gc();
        super.onDestroy();
    }

    @Override
    public void onResume() {

        super.onResume();
        // With no engine, the pre-play dialog appears. Any status other than UNDEFINED is
        // continued, and IDLE or UNDEFINED also brings back the dialog. For example, IDLE does
        // both, while UNDEFINED only shows the dialog.
        if (mGameEngineFragment == null)
            popupPrePlayDialogue();
        else {
            GameStatus status = mGameEngineFragment.getStatus();
            if (status != GameStatus.UNDEFINED) {
                mGameEngineFragment.doContinue();
            }

            if (status == GameStatus.IDLE || status == GameStatus.UNDEFINED)
                popupPrePlayDialogue();
        }


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back leaves the screen only while the pre-play dialog is visible. Otherwise it restarts
        // to the pre-play dialog. In both cases the key is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Fragment frag = getSupportFragmentManager().findFragmentByTag("preplay_input_dialog");
            if (frag != null && frag.isVisible()) {
                setResult(RESULT_OK);
                finishFirstShowAd();
            } else {
                restart();
            }

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    protected abstract void goAppRaterNow();

    protected abstract void requestShowInterstitial();

    public void showPrePlayDialogFragment(Bundle extras) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.addToBackStack(null);

        ft.setCustomAnimations(R.anim.popup_preplay, R.anim.fly_out);
        Fragment frag = getSupportFragmentManager().findFragmentByTag(
                "preplay_input_dialog");
        // A new fragment with the given extras is added only if none is found and none is pending.
        // An existing one is shown again as a dialog, and a pending one is left alone.
        if (frag == null && !isPrePlayDialogJustAdded) {
            isPrePlayDialogJustAdded = true;
            PrePlayDialogFragment preplaydialog = new PrePlayDialogFragment();
            preplaydialog.setArguments(extras);
            ft.addToBackStack(null);
            ft.add(R.id.fragment, preplaydialog, "preplay_input_dialog")
                    .commitAllowingStateLoss();
        } else {
            if (!isPrePlayDialogJustAdded)
                ((PrePlayDialogFragment) frag).show(ft, "preplay_input_dialog");
        }

        // Runs in every case, with 500 as the delay.
        showAd(500);
    }

    public GameDesign getGameDesign() {
        return mCurrentGameDesign;
    }

    // /////////////////////////////////////////////////////////on go pressed
    public void goPressed(Bundle pGameStartExtras) {
        // Kept so that restart can fill the pre-play dialog with the same settings.
        mGameStartExtras = pGameStartExtras;
        dismissPrePlayDialogFragment();
        initGameEngineFragment(mGameStartExtras);
        hideAd(DELAY_TO_HIDE_AD);
    }

    protected abstract void hideAd(long delayMillis);
    // //////////////////////////////////////////////////////////// restart pressed
    public void restart() {
        // Clears the engine view and every input panel before showing the pre-play dialog.
        if (mGameEngineFragment != null)
            mGameEngineFragment.clearView();
        dismissNumbersDialogFragment();
        dismissChooseDialogFragment();
        dismissSpeechFragment();
        dismissWriteFragment();

        showPrePlayDialogFragment(mGameStartExtras);
    }

    public void dismissPrePlayDialogFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.addToBackStack(null);
        Fragment prev = getSupportFragmentManager().findFragmentByTag(
                "preplay_input_dialog");
        if (prev != null) {
            ft.remove(prev).commitAllowingStateLoss();
            // Cleared here so that showPrePlayDialogFragment may add a new fragment next time.
            isPrePlayDialogJustAdded = false;
        }
    }

    protected boolean isGameOnGoing() {
        Fragment prev = getSupportFragmentManager().findFragmentByTag(
                "preplay_input_dialog");

        // True only while the pre-play fragment is gone (Go was pressed) and the engine reports
        // running.
        return (prev == null && mGameEngineFragment != null && mGameEngineFragment
                .getStatus().isRunning());

    }

    // //////////////////////////////////////////////////////////// start game engine
    private void initGameEngineFragment(Bundle extras) {
        Log.d("initGameEngineFragment");
        Fragment frag = getSupportFragmentManager().findFragmentByTag(
                "gameEngine");
        // An existing engine is restarted with the new extras. Otherwise a new one gets them as
        // arguments and is put into the game container.
        if (frag != null) {
            mGameEngineFragment = (GameEngineFragment) frag;
            mGameEngineFragment.reStart(extras);
        } else {
            mGameEngineFragment = new GameEngineFragment();
            mGameEngineFragment.setArguments(extras);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.gamefragment, mGameEngineFragment, "gameEngine")
                    .commit();
        }

    }

    // //////////////////////////////////////////////////////////// end game engine

    public void showNumbersDialogFragment() {
        Log.d("showNumbersDialogFragment");
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Reuses the cached panel, or one found by tag if it has the right class. Otherwise it
        // creates and adds one.
        if (mNumbersDialogFragment == null) {
            Fragment frag = getSupportFragmentManager().findFragmentByTag(
                    "numbers_input_dialog");
            if (frag != null
                    && frag.getClass() == NewNumbersDialogFragment.class) {
                mNumbersDialogFragment = (NewNumbersDialogFragment) frag;
            } else {
                mNumbersDialogFragment = new NewNumbersDialogFragment();
                ft.addToBackStack(null);
                ft.add(R.id.chosefragment, mNumbersDialogFragment,
                        "numbers_input_dialog").commit();
            }
        }
        // The input is cleared every time the panel is shown, and the choice panel is then hidden
        // so only one input panel is visible.
        mNumbersDialogFragment.clear();
        if (mNumbersDialogFragment.isHidden()) {
            ft.show(mNumbersDialogFragment).commit();
        }
        dismissChooseDialogFragment();
    }

    public void dismissNumbersDialogFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment frag = getSupportFragmentManager().findFragmentByTag(
                "numbers_input_dialog");
        if (frag != null) {
            // Hides rather than removes, so the fragment and the cached reference survive for the
            // next show.
            ft.hide(frag).commit();
        }
    }

    public void showChooseDialogFragment(final String[] pAnswers) {
        Log.d("showChooseDialogFragment");
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.flowers_in, R.anim.flowers_out);
        if (mChooseDialogFragment == null) {
            Fragment frag = getSupportFragmentManager().findFragmentByTag(
                    "choose_input_dialog");
            if (frag != null
                    && frag.getClass() == ChooseDialogFragment.class) {
                mChooseDialogFragment = (ChooseDialogFragment) frag;
            } else {
                // A new panel gets the design and the answers before it is added. The answers are
                // set again just below for both new and reused panels.
                mChooseDialogFragment = new ChooseDialogFragment();
                mChooseDialogFragment.setDesign(mCurrentGameDesign);
                mChooseDialogFragment.set(pAnswers);

                ft.addToBackStack(null);
                ft.add(R.id.chosefragment, mChooseDialogFragment,
                        "choose_input_dialog").commit();
            }
        }
        mChooseDialogFragment.set(pAnswers);

        if (mChooseDialogFragment.isHidden()) {
            ft.show(mChooseDialogFragment).commit();
        }
        // Hides the keypad so that only the choice panel is visible.
        dismissNumbersDialogFragment();
    }

    public void dismissChooseDialogFragment() {
        Log.d("dismissChooseDialogFragment");
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.flowers_in, R.anim.flowers_out);
        Fragment frag = getSupportFragmentManager().findFragmentByTag(
                "choose_input_dialog");
        if (frag != null) {
            Log.d(frag.toString());
            ft.hide(frag).commit();
        }
    }

    public void onCloudTouch(View v) {
        if (mGameEngineFragment != null)
            mGameEngineFragment.updateCloudView(v);
    }

    public void onControlTouch(final View v) {
        GameStatus status;
        if (mGameEngineFragment != null) {
            status = mGameEngineFragment.getStatus();
        } else {
            // With no engine the status counts as UNDEFINED.
            status = GameStatus.UNDEFINED;
        }

        Animation anim = AnimationUtils.loadAnimation(ActGameHolder.this, R.anim.popup_medium_anim);
        if (v.getId() == R.id.img_rate) {
            v.startAnimation(anim);
            // The rate button always animates but opens the rater only once play has ended in
            // PLAY_IDLE_ENDED.
            if (status == GameStatus.PLAY_IDLE_ENDED) goAppRaterNow();

        } else if (v.getId() == R.id.btnAgain) {
            restart();
        } else if (v.getId() == R.id.btnBack) {
            setResult(RESULT_OK);
            finishFirstShowAd();
        }
    }

    private void finishFirstShowAd() {
        // Nothing here calls finish(); leaving the screen is up to the subclass's
        // requestShowInterstitial.
        requestShowInterstitial();
    }

    @Override
    public void keyPressed(boolean enter, String input) {

        if (mGameEngineFragment != null && mGameEngineFragment.isResumed()
                && mGameEngineFragment.getStatus().isRunning()) {
            // Keypad text goes through Digit.convert with the app resources before it reaches the
            // engine.
            input = Digit.convert(input, getResources());
            mGameEngineFragment.handleInput(enter, input, 0L);
        }
    }

    @Override
    public void onAnswer(String answer) {
        if (mGameEngineFragment != null && mGameEngineFragment.isResumed()
                && mGameEngineFragment.getStatus().isRunning()) {
            // Spoken answers are always submitted as final (enter is true) and skip the Digit
            // conversion.
            mGameEngineFragment.handleInput(true, answer, 0L);
        }

    }

    private void dismissSpeechFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.mic_in, R.anim.mic_out);
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(
                "speech_input_dialog");
        if (fragment != null) {
            // Removes the speech fragment rather than hiding it, as onPause does.
            ft.remove(fragment).commit();
        }
    }

    private void dismissWriteFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.mic_in, R.anim.popout_fast_anim);
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("canvas_input_dialog");
        if (fragment != null) {
            ft.remove(fragment).commit();
        }
    }

    /**
     * Navigation targets that each subclass must supply.
     */
    public abstract void startIntentToHighscores();

    public abstract void startIntentToPlayers();

}
