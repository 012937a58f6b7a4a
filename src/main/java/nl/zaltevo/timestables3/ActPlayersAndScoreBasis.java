/*
 * Shows the stored players as pages of a ViewPager and lets the user add, delete and edit players,
 * start a game, open a report or view one table's scores. Every change rebuilds the
 * PlayerLoaderAdapter through setOrUpdateAdapter, and clicks from its pages come back through
 * ClickListener_ and onClick. The isPagerJustCreated flag ties onCreate, onActivityResult and the
 * first onResume together. onPause saves the player on the current page to the
 * "TimesTablesSettings" preferences. Subclasses decide how play, report and details screens are
 * started by implementing the abstract startIntentTo methods.
 */
package nl.zaltevo.timestables3;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;
import java.util.Locale;

import nl.zaltevo.timestables.R;
import nl.zaltevo.timestables3.adapters.PlayerLoaderAdapter;
import nl.zaltevo.timestables3.dialog.BaseDialog;
import nl.zaltevo.timestables3.dialog.EditPlayerAgeDialog;
import nl.zaltevo.timestables3.dialog.NewPlayerDialog;
import nl.zaltevo.timestables3.misc.Log;
import nl.zaltevo.timestables3.misc.Misc;
import nl.zaltevo.timestables3.model.FoutenLijst;
import nl.zaltevo.timestables3.model.GameType;
import nl.zaltevo.timestables3.model.PlayerTimesTables;
import nl.zaltevo.timestables3.model.TableScore;
import nl.zaltevo.timestables3.persistant.DatabaseManager;

public abstract class ActPlayersAndScoreBasis extends FragmentActivity
{
    /**
     * True only when the layout holds a visible details frame. ClickListener_ then shows table
     * scores in that frame instead of starting a separate screen.
     */
    boolean mDualPane;
    /**
     * Request code for the play, report and correction screens started from here; onActivityResult
     * reacts only to this code.
     */
    public final static int REQUEST_CODE = 103;
    private PlayerLoaderAdapter mAdapter;
    private DatabaseManager mDatabaseManager;
    private ViewPager mPager;

    /**
     * True from the first adapter until the first onResume. onActivityResult rebuilds the adapter
     * only while this is false, and onResume opens the new-player dialog only while it is true.
     */
    private boolean isPagerJustCreated;
    private ImageButton mReportButton;
    /**
     * Request code for the storage permission request; onRequestPermissionsResult matches on it to
     * resume initialisation.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.playersandscore_pager);
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Typeface tf = Typeface.createFromAsset(this.getAssets(), getResources().getString(R.string.fonttouse));
        TextView tvTitle = (TextView) findViewById(R.id.pf_titlesettings);
        tvTitle.setTypeface(tf);
        mReportButton = (ImageButton) findViewById(R.id.imgBtnReport);
        View detailsFrame = findViewById(R.id.detailsview_fragment);
        // A layout without the details frame, or with it hidden, gives single-pane mode.
        mDualPane = detailsFrame != null && detailsFrame.getVisibility() == View.VISIBLE;
        // The manager is initialised with this activity before the shared instance is fetched; all
        // later database calls go through mDatabaseManager.
        DatabaseManager.init(this);
        mDatabaseManager = DatabaseManager.getInstance();
        ContinueInit();
    }

    private void ContinueInit()
    {
        setOrUpdateAdapter();
        // The flag is set after the adapter exists, so the next onResume can check whether the
        // adapter is empty and treat this as the first showing.
        isPagerJustCreated = true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume()
    {
        // The active player is whatever Misc last stored, for example by onClick or by adding a
        // new player.
        String showPlayerId = Misc.getActivePlayerId(getApplicationContext());
        String showPlayerName = Misc.getActivePlayerName(getApplicationContext());
        // An empty stored name leaves the pager on its current page.
        if (showPlayerName.length() > 0)
        {
            if (mAdapter != null)
            {
                int pos = mAdapter.getPosOfPlayerByName(showPlayerName);
                mPager.setCurrentItem(pos, true);
            }

        }
        if (mReportButton != null)
        {
            // The report button is hidden unless the active player has at least one stored table
            // score.
            mReportButton.setVisibility((isPlayerWithScores(showPlayerId) ? View.VISIBLE : View.GONE));
        }
        // With no players at all, the first resume after creation opens the new-player dialog by
        // itself.
        if ((mAdapter != null) && (mAdapter.getCount() == 0) && (isPagerJustCreated))
        {
            enterNewPlayer();
        }
        // Cleared on every resume, so later resumes never reopen the dialog and later results from
        // REQUEST_CODE rebuild the adapter.
        isPagerJustCreated = false;

        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        try
        {
            // store as last used user
            SharedPreferences settings = getSharedPreferences("TimesTablesSettings", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            List<PlayerTimesTables> playersTimesTables = mDatabaseManager.getAllPlayers();

            // The stored player is cleared first. If the checks below fail, the preferences end up
            // in the same cleared state that deletePlayer writes.
            editor.remove("playerid");
            editor.putString("nameofplayer", "");
            editor.putString("playerbirthday", "99");

            // get the selected one
            PlayerTimesTables currentPlayer = PlayerLoaderAdapter.getPlayerAtNumber(mPager.getCurrentItem());
            if ((playersTimesTables != null) && (playersTimesTables.size() > 0) && (currentPlayer != null))
            {
                String currentPlayerId = currentPlayer.getId();
                String currentPlayerName = currentPlayer.getPlayerName();
                String currentPlayerBirthday = currentPlayer.getBirthdate();
                // The player is saved only if id, name and birthdate are all non-null and
                // non-empty; otherwise the cleared values stay.
                if ((currentPlayerId != null) && (!currentPlayerId.isEmpty()) &&
                        (currentPlayerName != null) && (!currentPlayerName.isEmpty()) &&
                        (currentPlayerBirthday != null) && (!currentPlayerBirthday.isEmpty()))
                {
                    editor.putString("playerid", currentPlayerId);
                    editor.putString("nameofplayer", currentPlayerName);
                    editor.putString("playerbirthday", currentPlayerBirthday);
                }
            }
            editor.apply();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        Log.d("returned:  " + String.valueOf(requestCode));

        // see if we are returing from playing Times table
        if (requestCode == REQUEST_CODE)
        {
            // Right after creation the adapter is already fresh. Later, a new one is built so
            // scores changed by the game are shown.
            if (!isPagerJustCreated)
            {
                setOrUpdateAdapter();
            }

            //NOTE: onResume, onActivityResult and setCurrentItem (last one) seems not to update as it is wanted.
            // Following changes are probably not needed
            mAdapter.notifyDataSetChanged();
            mPager.invalidate();

            // After a game or report the pager returns to the first page, not to the player that
            // was shown.
            mPager.setCurrentItem(0, true);
        }
    }

    /**
     * Below Android M it returns true without asking. From M on it returns true if the permission
     * is already granted; otherwise it requests the permission and returns false, and the answer
     * arrives in onRequestPermissionsResult.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean checkWriteExternalStorageWrapper()
    {
        boolean granted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            int hasWriteExternalStoragePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasWriteExternalStoragePermission != PackageManager.PERMISSION_GRANTED)
            {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_CODE_ASK_PERMISSIONS);
                granted = false;
            }
        }
        return granted;
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           @NonNull final String[] permissions,
                                           @NonNull final int[] grantResults)
    {
        switch (requestCode)
        {
            case REQUEST_CODE_ASK_PERMISSIONS:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    // A granted permission repeats the adapter set-up and sets isPagerJustCreated
                    // again.
                    ContinueInit();
                }
                else
                {
                    // Permission Denied
                    Toast.makeText(this, "WRITE_STORAGE Denied", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Each call replaces the adapter with a new one built from the current data and attaches it to
     * the pager. Callers must therefore read mAdapter only after this returns.
     */
    private void setOrUpdateAdapter()
    {
        mAdapter = null;
        System.gc();

        mAdapter = new PlayerLoaderAdapter(getApplication(), getSupportFragmentManager(), new ClickListener_());

        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
    }

    /**
     * Receives a click on a player's table with the player id and table number. In dual pane it
     * swaps the details fragment; otherwise it asks the subclass to open a details screen with
     * request code 113.
     */
    private class ClickListener_ implements PlayerLoaderAdapter.ClickListener
    {
        @Override
        public void click(final String id, final int table)
        {
            if (mDualPane)
            {
                DetailScoreViewerFragment details = (DetailScoreViewerFragment) getSupportFragmentManager().findFragmentById(R.id.detailsview_fragment);
                // The fragment is replaced only when nothing is shown or a different table is
                // shown, so clicking the table already on display does nothing.
                if ((details == null) || (details.getShownIndex() != table))
                {
                    details = DetailScoreViewerFragment.newInstance(id, table);
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                    ft.replace(R.id.detailsview_fragment, details);
                    ft.show(details);
                    ft.commit();
                }
            }
            else
            {
                startIntentToTableDetails(id, table, 113);
            }
        }
    }

    /**
     * Clears the shown index before hiding, so the check in ClickListener_ no longer matches. The
     * next click on the same table therefore builds the fragment again.
     */
    private void hideDetailScoreViewer()
    {
        DetailScoreViewerFragment details = (DetailScoreViewerFragment) getSupportFragmentManager().findFragmentById(R.id.detailsview_fragment);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        details.clearShownIndex();
        ft.hide(details);
        ft.commit();
    }

    /**
     * Shared click handler for the page and screen buttons. It first stores the player on the
     * current page as active, so every action below and the next onResume work on that player.
     */
    public void onClick(final View v)
    {
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.popup_medium_anim);
        PlayerTimesTables playerselected = PlayerLoaderAdapter.getPlayerAtNumber(mPager.getCurrentItem());
        if (playerselected != null)
        {
            Misc.setActivePlayer(getApplicationContext(), playerselected);
        }

        if (v.getId() == R.id.imgBtnPlay)
        {
            v.startAnimation(anim);
            // A selected play button carrying a FoutenLijst tag offers the corrections dialog
            // instead of starting a normal game.
            if (v.isSelected())
            {
                Object obj = v.getTag();
                if (obj.getClass() == FoutenLijst.class)
                {
                    FoutenLijst mFouten = (FoutenLijst) v.getTag();
                    showCorrectionsDialog(mFouten);
                    return;
                }
            }
            startIntentToPlay(GameType.UNDEFINED, REQUEST_CODE);
        }
        else if (v.getId() == R.id.imgBtnReport)
        {
            if (playerselected != null)
            {
                this.startIntentToReporting(playerselected.getId(), REQUEST_CODE);
            }
        }
        else if (v.getId() == R.id.tv_playerage)
        {
            v.startAnimation(anim);
            if (playerselected != null)
            {
                editAgePlayer(playerselected);
            }
        }
        else if (v.getId() == R.id.imgBtnDelete)
        {
            if (playerselected != null)
            {
                v.startAnimation(anim);
                deletePlayer(playerselected);
            }
        }
        else if (v.getId() == R.id.imgBtnAdd)
        {
            v.startAnimation(anim);
            enterNewPlayer();
        }
        else if (v.getId() == R.id.tv_groupkey)
        {
            v.startAnimation(anim);
            if (playerselected != null)
            {
                enterGroupKey(playerselected, (TextView) v);
            }
        }
        else if (v.getId() == R.id.imgBtnBack)
        {
            v.startAnimation(anim);
            finish();
        }
        else if ((v.getId() == R.id.tv_hide) || (v.getId() == R.id.DetailFragment))
        {
            // Both the hide label and the detail fragment itself close the details pane.
            hideDetailScoreViewer();
        }
    }

    /**
     * The title is filled in with pFoutenLijst.aantalFouten(). Yes starts a CORRECTION game, No
     * starts a normal UNDEFINED game, and both use REQUEST_CODE so the result comes back to
     * onActivityResult.
     */
    private void showCorrectionsDialog(final FoutenLijst pFoutenLijst)
    {
        String title = String.format(Locale.getDefault(),
                getResources().getString(R.string.pf_correctiondialog_title),
                pFoutenLijst.aantalFouten());

        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(title)
                .setMessage(R.string.pf_correctiondialog_corr)
                .setPositiveButton(R.string.pf_correctiondialog_yes, new DialogInterface.OnClickListener()
                {
                    public void onClick(final DialogInterface dialog, final int which)
                    {
                        startIntentToPlay(GameType.CORRECTION, REQUEST_CODE);
                    }
                })
                .setNegativeButton(R.string.pf_correctiondialog_no, new DialogInterface.OnClickListener()
                {
                    public void onClick(final DialogInterface dialog, final int which)
                    {
                        startIntentToPlay(GameType.UNDEFINED, REQUEST_CODE);
                    }
                })
                .show();
    }

    public abstract void startIntentToPlay(GameType pType, int pRequest_type);

    /**
     * Asks for confirmation with the player's name in bold in the title. Cancel does nothing.
     */
    private void deletePlayer(final PlayerTimesTables playertodelete)
    {
        String playername = playertodelete.getPlayerName();
        String title = getResources().getString(R.string.pf_delete_title, ("\n\n <b>" + playername + "</b>"));
        AlertDialog.Builder alert_delplayer = new AlertDialog.Builder(this);
        alert_delplayer.setTitle(Html.fromHtml(title));
        alert_delplayer.setMessage(getResources().getString(R.string.pf_delete_message));

        alert_delplayer.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
        {

            public void onClick(DialogInterface dialog, int whichButton)
            {
                // On OK the saved last player is cleared before the player is removed from the
                // database, then the pager goes to page 0 and the adapter is rebuilt without that
                // player.
                SharedPreferences settings = getSharedPreferences("TimesTablesSettings", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("nameofplayer", "");
                editor.remove("playerid");
                editor.putString("playerbirthday", "99");   //unknown
                editor.apply();
                mDatabaseManager.deletePlayer(playertodelete);
                mPager.setCurrentItem(0, true);
                setOrUpdateAdapter();
            }
        });

        alert_delplayer.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                // Canceled.
            }
        });

        alert_delplayer.show();
    }

    private void enterNewPlayer()
    {
        NewPlayerDialog myDialog = new NewPlayerDialog(this, new OnReadyListener_NewPlayer());
        myDialog.show();
    }

    /**
     * A null player is ignored. On confirmation OnReadyListener_AgePlayer saves the player and
     * moves the pager to it.
     */
    private void editAgePlayer(final PlayerTimesTables player)
    {
        if (player != null)
        {
            EditPlayerAgeDialog myDialog = new EditPlayerAgeDialog(this, player, new OnReadyListener_AgePlayer());
            myDialog.show();
        }
    }

    private void enterGroupKey(final PlayerTimesTables player, final TextView v)
    {
        if (player != null)
        {
            final String label = getApplication().getResources().getString(R.string.st_groupkey);
            String pGroupKey = player.getPlayerGroupKey();
            // A missing group key is shown as an empty field.
            if (pGroupKey == null) pGroupKey = "";
            BaseDialog groupKeyDialog = new BaseDialog(this, R.layout.groupkey_dialog, R.string.pf_groupkey_title,

                    pGroupKey, new BaseDialog.ReadyListener()
            {
                // Clearing changes only the in-memory player; nothing is written to the database
                // here.
                public void reset()
                {
                    player.setPlayerGroupKey("");
                }

                // Confirming stores the key on the player, shows it in the tapped label using the
                // st_groupkey format, saves the player and accepts the input.
                public boolean ready(final String groupKey)
                {
                    player.setPlayerGroupKey(groupKey);
                    v.setText(String.format(Locale.getDefault(), label, groupKey));
                    mDatabaseManager.updateOrCreatePlayer(player);
                    return true;
                }
            });
            groupKeyDialog.show();
        }
    }

    /**
     * False for a null id, a missing manager, an unknown player, or a null or empty score list.
     */
    private boolean isPlayerWithScores(final String playerId)
    {
        boolean hasScores = false;
        if ((playerId != null) && (mDatabaseManager != null))
        {
            final PlayerTimesTables pPlayer = mDatabaseManager.getPlayerById(playerId);
            if (pPlayer != null)
            {
                final List<TableScore> list = mDatabaseManager.getTableScoresOfPlayer(pPlayer);
                hasScores = ((list != null) && (list.size() != 0));
            }
        }
        return (hasScores);
    }

    /**
     * Checks the name typed in the new-player dialog. Empty names and names shorter than four
     * characters show an error toast near the top and return false. For example "Tom" shows "Tom "
     * followed by the error text.
     */
    private class OnReadyListener_NewPlayer implements NewPlayerDialog.ReadyListener
    {
        public boolean ready(final String playername)
        {
            boolean result = false;
            Toast toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.TOP, 0, 40);
            if (playername.length() < 1)
            {
                toast.setText(getResources().getString(R.string.pf_dialog_errornoname));
                toast.show();
            }
            else if (playername.length() < 4)
            {
                toast.setText(playername + " " + getResources().getString(R.string.pf_dialog_errorname));
                toast.show();
            }
            else
            {
                if (!mDatabaseManager.isPlayerKnown(playername))
                {
                    // The id is the name in lower case with Locale.US rules, for example "Anna"
                    // gets the id "anna".
                    String newPlayerId = playername.toLowerCase(Locale.US);
                    PlayerTimesTables newPLayer = new PlayerTimesTables(newPlayerId, playername);
                    mDatabaseManager.updateOrCreatePlayer(newPLayer);
                    // The age dialog opens right after saving, then the adapter is rebuilt so the
                    // new page exists and the player is made active for the next onResume.
                    editAgePlayer(newPLayer);
                    setOrUpdateAdapter();
                    Misc.setActivePlayer(getApplicationContext(), newPLayer);
                    result = true;
                }
                else
                {
                    // player is already known, is not saved, just set again
                    setOrUpdateAdapter();
                    result = true;
                }
            }

            return result;
        }
    }

    private class OnReadyListener_AgePlayer implements EditPlayerAgeDialog.ReadyListener
    {
        /**
         * Saves the edited player and rebuilds the adapter, then looks up the position in the new
         * adapter. The lookup must follow the rebuild, because the old adapter is replaced. The
         * jump is not animated.
         */
        public boolean ready(final PlayerTimesTables pPlayer)
        {
            mDatabaseManager.updateOrCreatePlayer(pPlayer);
            setOrUpdateAdapter();
            int pos = mAdapter.getPosOfPlayerByName(pPlayer.getPlayerName());
            mPager.setCurrentItem(pos, false);
            return true;
        }
    }

    /**
     * Hooks for subclasses to start the details, report and players screens; the request codes
     * passed in decide which results reach onActivityResult.
     */
    public abstract void startIntentToTableDetails(final String pPlayerId, final int table, final int request_code);

    public abstract void startIntentToReporting(final String pPlayerId, final int request_code);

    public abstract void startIntentToPlayers();

}
