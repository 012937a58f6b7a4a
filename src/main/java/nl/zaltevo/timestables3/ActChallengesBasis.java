/*
 * Shows a player's challenges in a ViewPager fed by a ChallengesLoaderAdapter and turns taps on
 * them into game launches. Each time stored data changes (on create, after a play returns, after a
 * target date is edited) the adapter is rebuilt from scratch. Around each rebuild, the selected
 * player is saved through Misc and the pager is moved back to that player's page. A challenge
 * click marks it played, saves it, and stores the table selection and level on the player. It then
 * asks the subclass, through startIntentToPlay, to open the game.
 */
package nl.zaltevo.timestables3;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import nl.zaltevo.timestables.R;
import nl.zaltevo.timestables3.adapters.ChallengesLoaderAdapter;
import nl.zaltevo.timestables3.dialog.EditTargetDateDialog;
import nl.zaltevo.timestables3.misc.Log;
import nl.zaltevo.timestables3.misc.Misc;
import nl.zaltevo.timestables3.model.ChallengeData;
import nl.zaltevo.timestables3.model.GameType;
import nl.zaltevo.timestables3.model.PlayerTimesTables;
import nl.zaltevo.timestables3.persistant.DatabaseManager;

public abstract class ActChallengesBasis extends FragmentActivity {
    /**
     * Used both to launch play and to pick which result onActivityResult acts on.
     */
    public static final int REQUEST_CODE = 107;

    private DatabaseManager mDatabaseManager;
    private ChallengesLoaderAdapter mAdapter;
    private ViewPager mPager;
    boolean mDualPane;
    /**
     * True from onCreate until the first onResume. onActivityResult runs before onResume, so after
     * a recreation the freshly built adapter is not rebuilt a second time.
     */
    private boolean isPagerJustCreated;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.challenges_pager);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Typeface tf = Typeface.createFromAsset(getAssets(),
                getResources().getString(R.string.fonttouse));

        TextView tvTitle = (TextView) findViewById(R.id.pf_titlesettings);
        tvTitle.setTypeface(tf);
        DatabaseManager.init(this);
        mDatabaseManager = DatabaseManager.getInstance();

        View detailsFrame = findViewById(R.id.detailsview_fragment);
        // True only when the layout has a details frame and it is visible.
        mDualPane = detailsFrame != null
                && detailsFrame.getVisibility() == View.VISIBLE;

        // Must run here because onResume already uses mAdapter and mPager.
        setOrUpdateAdapter();
        isPagerJustCreated = true;
    }



    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Adds one entry, so outState is never empty when the superclass saves into it.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY",
                "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        String showPlayerName = Misc.getActivePlayerName(getApplicationContext());
        // An empty name means no player is active, so the pager stays on its current page.
        if (showPlayerName.length() > 0) {
            int pos = mAdapter.getPosOfPlayerByName(showPlayerName);
            mPager.setCurrentItem(pos, true);
        }
        isPagerJustCreated = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
            }
        });

        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("returned:  " + String.valueOf(requestCode));
        if (requestCode == REQUEST_CODE) {
            if (!isPagerJustCreated) {
                setOrUpdateAdapter();
                showCurrentPlayer();
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Replaces the adapter outright rather than updating it. Attaching the new one resets the
     * pager, so callers that care about position follow it with showCurrentPlayer.
     */
    private void setOrUpdateAdapter() {
        mAdapter = null;
        System.gc();
        mAdapter = new ChallengesLoaderAdapter(getApplication(),
                getSupportFragmentManager(), new ClickListener_());
        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
    }

    private void startPlay(String playerId, String tables, int level) {
        // Commas become "x": "3,7" gives "3x7" and play starts. A single table such as "5" has no
        // "x", so it is saved as the last selection but no game is launched.
        String selection = tables.replace(",", "x");
        setLastSelection(playerId,selection,level);
        if (selection.contains("x")) startIntentToPlay(selection, GameType.CHALLENGE, REQUEST_CODE, true);
    }

    /**
     * The current player is saved before either button acts. The play button only animates; the
     * back button animates and closes.
     */
    public void onClick(final View v) {
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.popup_medium_anim);
        lockCurrentPlayer();
        if (v.getId() == R.id.imgBtnPlay) {
            v.startAnimation(anim);
        } else if (v.getId() == R.id.imgBtnBack) {
            v.startAnimation(anim);
            finish();
        }
    }

    private void editTargetDate(ChallengeData challenge) {
        if (challenge!=null) {
            EditTargetDateDialog myDialog = new EditTargetDateDialog(this, challenge, new EditTargetDateDialog.ReadyListener() {
                @Override
                public boolean ready(ChallengeData challenge) {
                    if (challenge != null) {
                        lockCurrentPlayer();
                        mDatabaseManager.updateOrCreateChallenge(challenge);
                        setOrUpdateAdapter();
                        showCurrentPlayer();
                    }
                    return false;
                }
            });

            myDialog.show();
        }
    }

    private void lockCurrentPlayer() {
        Log.d("lockCurrentPlayer:");
        // Reads the static player list by the index of the current pager page; null leaves the
        // saved player unchanged.
        PlayerTimesTables playerselected = ChallengesLoaderAdapter.getPlayerAtNumber(mPager.getCurrentItem());
        if (playerselected != null) {
            Log.d("lockPlayer:" + playerselected.getPlayerName());
            Misc.setActivePlayer(getApplicationContext(), playerselected);
        }
    }

    private void showCurrentPlayer() {
        String showplayerName = Misc.getActivePlayerName(getApplicationContext());
        Log.d("showPlayer:" + showplayerName);
        int pos = mAdapter.getPosOfPlayerByName(showplayerName);
        // Jumps without animation, unlike the smooth scroll in onResume.
        mPager.setCurrentItem(pos, false);
    }

    private void setLastSelection(String playerId, String selection,int level) {
        // The id is stored even when it is null, before the null check below.
        Misc.setActivePlayerId(getApplicationContext(), playerId);
        if (playerId!=null) {
            DatabaseManager.init(this);
            PlayerTimesTables player = DatabaseManager.getInstance().getPlayerById(playerId);
            if (player != null) {
                player.setLastLevelPlayed(level);
                player.setLastPlaySelected(selection);
                DatabaseManager.getInstance().updateOrCreatePlayer(player);
            }
        }
    }

    public abstract  void startIntentToPlay(String pValue,GameType type, int requestCode,boolean useRecognition);
    public abstract void startIntentToPlayers();
    public abstract void startIntentToSelect();
    public abstract void startIntentToTableDetails(String playerId, int tableNumber,int level);
    public abstract void startIntentToReporting(String playerId, int level);

    private class ClickListener_ implements ChallengesLoaderAdapter.ClickListener {

        @Override
        public void click(String id, String tables, String playerId) {
            Log.d(String.format("clicked %s", id));
            Log.d(String.format("table %s", tables));
            Log.d(String.format("playerid %s", playerId));
            ChallengeData challenge = mDatabaseManager.getChallengeById(id);
            // A challenge with no stored record is created from the tapped tables and player.
            if (challenge == null) challenge = new ChallengeData(tables, playerId);
            // The level is read before setPlayed is applied and saved, and that value is what is
            // passed on to startPlay.
            int level = challenge.getLevel();
            challenge.setPlayed();
            mDatabaseManager.updateOrCreateChallenge(challenge);
            lockCurrentPlayer();
            startPlay(playerId, tables,level);

        }

        @Override
        public boolean onScheduleClick(ChallengeData challenge) {
            Log.d(String.format("schedule clicked %s", challenge.getId()));
            editTargetDate(challenge);
            return false;
        }
    }
}
