/*
 * Shows a pre-game dialog where the player picks game type, input mode, level and times tables,
 * then packs those choices into a Bundle and hands it to the hosting ActGameHolder through
 * goPressed. onCreate restores mExtras from saved state or the fragment arguments and probes
 * speech support; onCreateView loads the player and mistakes list from DatabaseManager, restores
 * the player's last settings and wires the click listeners. The listeners change the shared fields
 * mGameType, mInput, mGameLevel and mTafelsSelected and redraw through updateView.
 * prepareGameStart turns those fields into the start Bundle and writes them back into the player,
 * which callers then persist with updateOrCreatePlayer. The host activity must be an
 * ActGameHolder, because it is cast to one without a check.
 */
package nl.zaltevo.timestables3.dialog;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import nl.zaltevo.timestables.R;
import nl.zaltevo.timestables3.ActGameHolder;
import nl.zaltevo.timestables3.SnappingScrollView;
import nl.zaltevo.timestables3.misc.Log;
import nl.zaltevo.timestables3.misc.Misc;
import nl.zaltevo.timestables3.model.FoutenLijst;
import nl.zaltevo.timestables3.model.GameInput;
import nl.zaltevo.timestables3.model.GameType;
import nl.zaltevo.timestables3.model.PlaySelector;
import nl.zaltevo.timestables3.model.PlayerTimesTables;
import nl.zaltevo.timestables3.persistant.Constants;
import nl.zaltevo.timestables3.persistant.DatabaseManager;

/**
 * Retained across configuration changes (setRetainInstance), so the selection fields survive
 * rotation while the view is rebuilt by onCreateView.
 */
public class PrePlayDialogFragment extends DialogFragment {

    /**
     * mTafelsSelected holds HIGHEST_TABLE + 1 entries so that table n sits at index n; index 0 is
     * never read as a table.
     */
    private static final int HIGHEST_TABLE = 25;

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult;
     * the two must stay equal.
     */
    private int PERMISSIONS_REQUEST_RECORDAUDIO=905;

    private DatabaseManager mDatabaseManager;
    /**
     * Mistakes list for the active player; when it is null or has no mistakes, the corrections
     * game cannot be started and is downgraded on load.
     */
    private FoutenLijst mFoutenLijst;
    private PlayerTimesTables mPlayer;
    /**
     * Starts as UNDEFINED so that getGameSettingByPlayer replaces it with the player's last played
     * type unless the extras named one.
     */
    private GameType mGameType = GameType.UNDEFINED;
    private GameInput mInput = GameInput.CHOOSE;
    private boolean isSpeechRecAvailable = true;
    private boolean isRecordAudioPermission = false;
    /**
     * Forced to false in onCreate, so toggleNext is always told that written input is unavailable.
     */
    private boolean isWriteRecAvailable = true;

    private int mGameLevel = 2; // Level 1-3

    /**
     * Holds the saved "extras" bundle if there is one, otherwise the fragment arguments.
     * recalcLevel writes "aantalperspel" into it and onViewCreated clears its "gamestart" flag.
     */
    private Bundle mExtras;
    /**
     * Question count per game; prepareGameStart recomputes it from the settings and the selection
     * before it is used.
     */
    private int mAantalPerSpel = 10;

    private boolean[] mTafelsSelected = new boolean[HIGHEST_TABLE +1];

    private ImageView mIvLevelSelect;
    private View mDialogView;

    /**
     * Counts level-raise messages: counts 1 to 4 show a toast, and after 16 raises it resets to 0,
     * so the message shows again.
     */
    private int toastCnt = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance and its fields when the activity is recreated, instead of building a
        // new fragment.
        this.setRetainInstance(true);

        // Saved state wins over the arguments, because the arguments are only taken when mExtras
        // is still null.
        if (savedInstanceState != null) { // Make sure this Fragment is recreated with the last Bundle mExtras
            mExtras = savedInstanceState.getBundle("extras");
        }

        if(getArguments()!=null && mExtras==null) {
            mExtras = getArguments();
        }

        setStyle(STYLE_NO_TITLE, R.style.DialogTheme);

        // Speech input needs an SDK newer than FROYO and an installed recognizer; without both,
        // the permission flag keeps its default of false.
        isSpeechRecAvailable =  Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO && SpeechRecognizer.isRecognitionAvailable(getActivity().getApplicationContext());
        if(isSpeechRecAvailable) {
            isRecordAudioPermission = (ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED);
        }
        isWriteRecAvailable = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // A save can arrive before onCreateView has loaded a player, so a placeholder player keeps
        // prepareGameStart from dereferencing null.
        if(mPlayer == null) {
            mPlayer = new PlayerTimesTables("default", "");
        }
        // The saved bundle is the game-start bundle, so on recreation onCreateView reads its
        // "gametype", "gameinput" and "playerid" keys. It carries no "gamestart" key, so a
        // restored dialog does not start a game by itself.
        mExtras = prepareGameStart();
        // The database manager is set only in onCreateView, so it is initialised here in case the
        // view was never created.
        if(mDatabaseManager == null){
            DatabaseManager.init(getActivity());
            mDatabaseManager = DatabaseManager.getInstance();
        }
        mDatabaseManager.updateOrCreatePlayer(mPlayer);
        outState.putBundle("extras", mExtras);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.preplay_dialog, container, false);

        // Checked again here because the user may have granted or revoked the permission since
        // onCreate.
        if(isSpeechRecAvailable) {
            isRecordAudioPermission = (ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED);
        }

        // Read data from the parameters in extras
        mFoutenLijst = null;
        DatabaseManager.init(getActivity());
        mDatabaseManager = DatabaseManager.getInstance();
        // Whatever is read here is replaced at getGameSettingByPlayer, which always loads the
        // player's last input mode into mInput.
        if(mExtras!=null && mExtras.containsKey("gameinput")) {
           mInput = (GameInput)mExtras.getSerializable("gameinput");
        }else {
            mInput = GameInput.CHOOSE;
        }
        if(mExtras!=null && mExtras.containsKey("gametype")) {
            mGameType = (GameType)mExtras.getSerializable("gametype");
        }else{
            mGameType = GameType.UNDEFINED;
        }
        // An explicit "playerid" in the extras beats the active player stored by Misc.
        String playerId = "default";
        if(mExtras!=null && mExtras.containsKey("playerid")) {
            playerId = mExtras.getString("playerid");
        }else{
            playerId = Misc.getActivePlayerId(getActivity().getApplicationContext());
        }
        mPlayer = mDatabaseManager.getPlayerById(playerId);
        // An unknown id gets a fresh player with an empty name. It reaches the database only when
        // updateOrCreatePlayer is called later.
        if(mPlayer == null) {
            mPlayer = new PlayerTimesTables(playerId, "");
        }
        mFoutenLijst = mDatabaseManager.getFoutenLijstByPlayerId(playerId);

        // A corrections request without mistakes falls back to UNDEFINED, so the next step picks
        // the player's last type. That type is itself turned into NORMAL if it is also
        // corrections.
        if(mGameType.isCorrections() && (mFoutenLijst==null || mFoutenLijst.aantalFouten()==0) ) {
            mGameType = GameType.UNDEFINED;
        }

        // Must run after mFoutenLijst and the permission flag are set, because it reads both. It
        // also overwrites mGameLevel and mInput.
        getGameSettingByPlayer(mPlayer);

        TextView typeButton = (TextView)view.findViewById(R.id.tv_type);
        setGameTypeView(mGameType, typeButton);
        typeButton.setOnClickListener(new TypeListener());

        TextView readyText = (TextView)view.findViewById(R.id.tv_readytoplay);
        String text = getResources().getString(R.string.readytoplay_noplayer);
        // An empty player name selects the generic "ready" text instead of the personalised one.
        if(mPlayer.getPlayerName().length() > 0) {
            text = getResources().getString(R.string.readytoplay, mPlayer.getPlayerName());
        }
        readyText.setText(text);

        view.findViewById(R.id.btn_go).setOnClickListener(new GoPlayListener());
        view.findViewById(R.id.btn_info).setOnClickListener(new InfoListener());

        ImageButton inputSelectMode = (ImageButton)view.findViewById(R.id.btn_input);
        inputSelectMode.setOnClickListener(new InputModeListener());
        setGameInputButton(mInput,inputSelectMode);

        mIvLevelSelect = (ImageView)view.findViewById(R.id.btn_level);
        mIvLevelSelect.setOnClickListener(new LevelListener());
        setLevelImage(mGameLevel, mIvLevelSelect);

        // Clears every table image and gives each one a SelectListener; the real selection is
        // drawn later by updateView.
        greyOutAndSetListenersOfTafelsImages(view.findViewById(R.id.lay_selected));

        String selection=mPlayer.getLastPlaySelected();
        // Fallback when the player has no saved selection: the intent's "game_selection", else
        // "2x"; both in the same 'x'-separated form that prepareGameStart writes.
        if((selection ==null || selection.length()==0) && mExtras!=null) {
            selection = mExtras.getString("game_selection");
        }
        if(selection ==null || selection.length()==0) {
            selection = "2x";
        }
        // The parsed array replaces the field, and its length bounds every later loop over the
        // tables.
        mTafelsSelected = PlaySelector.parseToBoolArray(selection, HIGHEST_TABLE);

        SnappingScrollView scrollView = (SnappingScrollView) view.findViewById(R.id.scroll);
        // Snapping is set only when the inflated layout contains the scroll view.
        if(scrollView!=null){
            scrollView.setSnapping(view.findViewById(R.id.tafelButton1),0);
        }

        // Kept so that the type and input listeners can redraw the whole dialog, not just the
        // clicked button.
        mDialogView = view;
        updateView(mDialogView);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

        // A "gamestart" value of 1 starts the game at once without a Go tap. The flag is reset to
        // 0 first, so that a rebuilt view on the retained instance does not start a second game.
        if(mExtras!=null && mExtras.containsKey("gamestart") && mExtras.getInt("gamestart")==1) {
            mExtras.putInt("gamestart", 0);
            Bundle bun = prepareGameStart();
            // mDatabaseManager is already set, because onCreateView runs before onViewCreated.
            mDatabaseManager.updateOrCreatePlayer(mPlayer);
            ((ActGameHolder) getActivity()).goPressed(bun);
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    private void updateView(View v)
    {
        // First puts every control into its normal enabled state, then overrides that state for
        // the corrections game.
        Resources res = getActivity().getResources();

        TextView tv_level=(TextView)v.findViewById(R.id.tv_level);
        int myColor = ContextCompat.getColor(getActivity().getApplicationContext(), R.color.standard_yellow);
        tv_level.setTextColor(myColor);
        tv_level.setEnabled(true);
        setLevelImage(mGameLevel, mIvLevelSelect);
        mIvLevelSelect.setVisibility(View.VISIBLE);
        mIvLevelSelect.setEnabled(true);
        v.findViewById(R.id.lay_selected).setVisibility(View.INVISIBLE);
        v.findViewById(R.id.btn_info).setVisibility(View.VISIBLE);
        v.findViewById(R.id.tv_selected).setVisibility(View.INVISIBLE);
        v.findViewById(R.id.lay_selected).setVisibility(View.VISIBLE);
        // In corrections mode the level controls are faded and disabled and the table grid and
        // info button are hidden. tv_selected then shows the mistakes text, but only when a
        // mistakes list exists.
        if (mGameType.isCorrections()){
            int myColor2 = ContextCompat.getColor(getActivity().getApplicationContext(), R.color.standard_yellow_faded);
            tv_level.setTextColor(myColor2);
            tv_level.setEnabled(false);
            mIvLevelSelect.setEnabled(false);
            v.findViewById(R.id.lay_selected).setVisibility(View.INVISIBLE);
            v.findViewById(R.id.btn_info).setVisibility(View.INVISIBLE);

            TextView tv = (TextView)v.findViewById(R.id.tv_selected);
            if(mFoutenLijst != null) {
                String text = res.getString(R.string.correction);
                // A positive mistake count picks the counted string, for example "corrections"
                // with 4; otherwise the uncounted "correction" string is used.
                if(mFoutenLijst.aantalFouten()>0) {
                    text = res.getString(R.string.corrections, mFoutenLijst.aantalFouten());
                }
                tv.setText(text);
                tv.setVisibility(View.VISIBLE);
                mIvLevelSelect.setVisibility(View.INVISIBLE);
            }else{
                tv.setVisibility(View.INVISIBLE);
            }
        }

        // Table images are redrawn from mTafelsSelected in every mode, so the selection is intact
        // after switching away from corrections.
        presetTafelsImages(mTafelsSelected, v);
    }

    /**
     * Besides building the Bundle, this writes level, type, input and selection into mPlayer as
     * side effects. Callers persist the player afterwards.
     */
    private Bundle prepareGameStart(){
        Bundle bun = new Bundle();
        int timedGameDuration = 0;
        boolean shuffle = false;

        bun.putString("playerid", mPlayer.getId());
        bun.putSerializable("gametype", mGameType);
        bun.putSerializable("gameinput", mInput);
        bun.putInt("game_level", mGameLevel);

        mPlayer.setLastLevelPlayed(mGameLevel);
        mPlayer.setLastGameTypePlayed(mGameType);
        mPlayer.setLastInputModePlayed(mInput);
        // Serialised with 'x' between table numbers, the same form that onCreateView parses back
        // with parseToBoolArray.
        mPlayer.setLastPlaySelected(PlaySelector.parseFromBoolArray(mTafelsSelected, 'x'));

        // The same settings file is read in recalcLevel and InfoListener.
        SharedPreferences settings = getActivity().getApplicationContext().getSharedPreferences("TimesTablesSettings", Context.MODE_PRIVATE);
        int extraTimeForInput = mInput.getExtraTime();
        // With extra time enabled, every per-question time is multiplied by 1.5.
        boolean isExtraTime = settings.getBoolean("extra_time", false);
        float factor = 1;
        if (isExtraTime){
            factor = 1.5F;
        }
        int sommenpertafel = settings.getInt("sommenpertafel", Constants.SOMMENPERTAFEL);

        if(mGameType.isNormal() || mGameType.isNothing()) {

            // Level 1 keeps the questions in order, while levels 2 and 3 shuffle them.
            switch (mGameLevel) {
                case 1:
                    shuffle = false;
                    break;
                case 2:
                    shuffle = true;
                    break;
                case 3:
                    shuffle = true;
                    break;
            }
            // This put stores the previous count, but the put at the end replaces it. For example,
            // with sommenpertafel 10 and three tables selected, the key ends as 30.
            bun.putInt("aantalperspel", mAantalPerSpel);
            mAantalPerSpel = sommenpertafel * calcAantalTafels(mTafelsSelected);
        }

        // Question count is sommenpertafel times the level's question constant. Duration is count
        // × (time per question × factor + input extra time), truncated to int. With hypothetical
        // values of 20 questions, 3 per question, factor 1.5 and extra 1, that gives 20 × 5.5 =
        // 110.
        if(mGameType.isChallenge()){
            switch (mGameLevel){
                case 1:
                    mAantalPerSpel = sommenpertafel*Constants.LEVEL1_NUMBER_OF_QUESTIONS;
                    timedGameDuration = (int)(mAantalPerSpel*(Constants.LEVEL1_TIME_PER_QUESTION*factor + extraTimeForInput));
                    shuffle = true;
                    break;
                case 2:
                    mAantalPerSpel = sommenpertafel*Constants.LEVEL2_NUMBER_OF_QUESTIONS;
                    timedGameDuration = (int)(mAantalPerSpel*(Constants.LEVEL2_TIME_PER_QUESTION*factor + extraTimeForInput));
                    shuffle = true;
                    break;
                case 3:
                    mAantalPerSpel = sommenpertafel*Constants.LEVEL3_NUMBER_OF_QUESTIONS;
                    timedGameDuration = (int)(mAantalPerSpel*(Constants.LEVEL3_TIME_PER_QUESTION*factor + extraTimeForInput));
                    shuffle = true;
                    break;
            }
        }

        // For corrections neither branch runs, so shuffle stays false, the duration stays 0 and
        // the count is whatever mAantalPerSpel last held.
        bun.putInt("aantalperspel", mAantalPerSpel);
        bun.putInt("timed_duration", timedGameDuration);
        bun.putBoolean("shuffle", shuffle);
        ArrayList<String> tafelArray = getTafelSelectedAsStringArray();
        bun.putStringArrayList("tafels", tafelArray);
        bun.putInt("game_prep", 1); // prepare-bit
        return bun;
    }

    private void handleRequestForRecordAudio(){
        Log.d("handleRequestForRecordAudio");
        // Both branches make the same request through the fragment's own requestPermissions, so
        // the answer arrives in this fragment's onRequestPermissionsResult.
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.RECORD_AUDIO)) {
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, PERMISSIONS_REQUEST_RECORDAUDIO);
        }else{
            // No explanation needed, we can request the permission.
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, PERMISSIONS_REQUEST_RECORDAUDIO);
        }
    }

    /**
     * A grant switches input to SPEAK and starts the game at once with a freshly built Bundle. A
     * denial falls back to CHOOSE without starting.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        Log.d("onRequestPermissionsResult");
        if (requestCode == PERMISSIONS_REQUEST_RECORDAUDIO) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
                // Request was granted. (invoked after user interaction)
                Log.d("onRequestPermissionsResult: permission granted-record-audio");
                mInput = GameInput.SPEAK;
                isRecordAudioPermission = true;
                Bundle bun = prepareGameStart();
                ((ActGameHolder) getActivity()).goPressed(bun);
            }else{
                // permission not granted for audio, permission request is denied
                Log.d("onRequestPermissionsResult: permission record-audio");
                mInput = GameInput.CHOOSE;
                isRecordAudioPermission = false;
            }
        }
    }

    /**
     * Only ever raises the level. More than 9 tables forces level 3, and more than 2 tables forces
     * at least level 2. For example, at level 1 a third selected table lifts the level to 2, and a
     * tenth lifts it to 3.
     */
    private void recalcLevel(boolean showMesg){
        SharedPreferences settings = getActivity().getApplicationContext().getSharedPreferences("TimesTablesSettings", Context.MODE_PRIVATE);
        int sommenpertafel = settings.getInt("sommenpertafel", Constants.SOMMENPERTAFEL);
        int aantalTafels = calcAantalTafels(mTafelsSelected);
        // Writes into mExtras, so mExtras must be non-null when a table is tapped.
        mExtras.putInt("aantalperspel", aantalTafels*sommenpertafel);
        int prevLevel = mGameLevel;
            if(aantalTafels > 9 && prevLevel<3) {
                mGameLevel = 3;
            } else if(aantalTafels > 2 && prevLevel<2) {
                mGameLevel = 2;
            }

        // The message is considered only when the level actually rose and the caller asked for it.
        if(mGameLevel > prevLevel && showMesg) {
            Resources res = getResources();
            Toast toast = Toast.makeText(getActivity().getApplicationContext(),res.getString(R.string.level_increased), Toast.LENGTH_SHORT);

            toastCnt++;
            if (toastCnt < 5) { // show the toast only for the first few times
                toast.show();
            }
            if (toastCnt > 15) {
                toastCnt = 0;
            }
        }
    }

    /**
     * Used by LevelListener for challenge games only. For example, 5 tables at level 3 step to 4,
     * which wraps to 2.
     */
    private void incChallengeLevel() {
        // Increase Level with 1; depending on number of selected tables
        int nTafels = calcAantalTafels(mTafelsSelected);
        // 0 tables pins level 1 and 10 or more tables pin level 3; 1 or 2 tables cycle 1, 2, 3, 1;
        // any other count cycles 2, 3, 2, moving from 1 to 2 on the first tap.
        switch(Math.min(nTafels, 12)){
            case 0:
                mGameLevel = 1;
                break;
            case 1: case 2:
                mGameLevel +=1;
                if (mGameLevel > 3){ mGameLevel = 1;}
                break;
            case 10: case 11: case 12:
                mGameLevel = 3;
                break;
            default:
                mGameLevel +=1;
                if (mGameLevel > 3){ mGameLevel = 2;}
                break;
        }
    }

    /**
     * Cycles 1, 2, 3 and back to 1, whatever the number of selected tables.
     */
    private void incNormalLevel() {
        mGameLevel +=1;
        if (mGameLevel > 3){ mGameLevel = 1;}
    }

    /**
     * Counts the selected entries from index 1 upward; index 0 is ignored.
     */
    private int calcAantalTafels(boolean[] selection){
        ArrayList<String> tafels = new ArrayList<>();
        for (int i=1; i< selection.length;i++){
            if (selection[i]){
                tafels.add(String.valueOf(i));
            }
        }
        return tafels.size();
    }

    private void setGameTypeView(GameType gametype, TextView tv) {
        Resources res = getActivity().getResources();
        if(gametype.isNormal() || gametype.isNothing()) {
            tv.setText(res.getString(R.string.normalgame));
        }
        if(gametype.isChallenge()) {
            tv.setText(res.getString(R.string.challengegame));
        }
        if( gametype.isCorrections()) {
            tv.setText(res.getString(R.string.correctionsgame));
        }
    }

    /**
     * Levels outside 1 to 3 leave the current image unchanged.
     */
    private void setLevelImage(int level, ImageView v) {

        Context context = getActivity().getApplicationContext();
        switch(level){
            case 1:
                v.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.star_1));
                break;
            case 2:
                v.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.star_2));
                break;
            case 3:
                v.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.star_3));
                break;
        }
    }

    /**
     * Each table image's tag is its table number as a string. A tag that does not parse, or an
     * index past the array, throws, and the exception is caught and printed here.
     */
    private class SelectListener implements View.OnClickListener { // part of parent Class

        @Override
        public void onClick(View v) {
            try {
                Animation anim = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.popup_medium_anim);

                int index = (Integer.parseInt((String)v.getTag()));
                mTafelsSelected[index] = !mTafelsSelected[index]; // toggle
                v.setSelected(mTafelsSelected[index]);
                v.setAnimation(anim);

                // Selecting tables can raise the level, so the star image is refreshed right after
                // recalcLevel.
                recalcLevel(true);
                setLevelImage(mGameLevel, mIvLevelSelect);

            } catch (Exception e){e.printStackTrace();}
        }
    }

    /**
     * In corrections mode neither branch runs, so the level stays unchanged; updateView also
     * disables this control in that mode.
     */
    private class LevelListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Animation anim = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.popin_fast_anim);
            v.startAnimation(anim);
            if(mGameType.isNormal() || mGameType.isNothing()) {
                incNormalLevel();
            }
            if(mGameType.isChallenge()) {
                incChallengeLevel();
            }
            setLevelImage(mGameLevel, (ImageView)v);
        }
    }

    /**
     * Shows the challenge durations for all three levels, computed the same way as in
     * prepareGameStart, so the player sees them before choosing.
     */
    private class InfoListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            SharedPreferences settings = getActivity().getApplicationContext().getSharedPreferences("TimesTablesSettings", Context.MODE_PRIVATE);

            int extraTimeForInput = mInput.getExtraTime();
            boolean isExtraTime = settings.getBoolean("extra_time", false);
            float factor = 1;
            if (isExtraTime){
                factor = 1.5F;
            }
            int sommenpertafel = settings.getInt("sommenpertafel", Constants.SOMMENPERTAFEL);

            // same durations as computed for the challenge game in prepareGameStart
            int sommenPerSpel1 = sommenpertafel*Constants.LEVEL1_NUMBER_OF_QUESTIONS;
            int totalTimeHard = (int)(sommenPerSpel1 * (Constants.LEVEL1_TIME_PER_QUESTION*factor + extraTimeForInput));

            int sommenPerSpel2 = sommenpertafel*Constants.LEVEL2_NUMBER_OF_QUESTIONS;
            int totalTimeMiddle = (int)(sommenPerSpel2 * (Constants.LEVEL2_TIME_PER_QUESTION*factor + extraTimeForInput));

            int sommenPerSpel3 = sommenpertafel*Constants.LEVEL3_NUMBER_OF_QUESTIONS;
            int totalTimeEasy = (int)(sommenPerSpel3 * (Constants.LEVEL3_TIME_PER_QUESTION*factor + extraTimeForInput));

            Resources res = getResources();
            String text = res.getString(R.string.level_info_normal);
            if(mGameType.isChallenge()) {
                // The format arguments come in pairs of time and question count, ordered level 1,
                // 2 and 3, and must match the placeholders of level_info_challenge.
                text = String.format(Locale.getDefault(), res.getString(R.string.level_info_challenge), totalTimeHard, sommenPerSpel1, totalTimeMiddle, sommenPerSpel2, totalTimeEasy, sommenPerSpel3);
            }
            Toast toast_infoLevels = Toast.makeText(getActivity().getApplicationContext(),text, Toast.LENGTH_LONG);
            toast_infoLevels.show();
        }
    }

    /**
     * GameInput.toggleNext picks the next mode from the three availability flags. updateView then
     * redraws the dialog to match.
     */
    private class InputModeListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Animation anim = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.popin_fast_anim);
            mInput = mInput.toggleNext(isSpeechRecAvailable, isWriteRecAvailable, isRecordAudioPermission);
            setGameInputButton(mInput, (ImageButton) v);
            updateView(mDialogView);
            v.startAnimation(anim);
        }
    }

    private class TypeListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Animation anim = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.popin_fast_anim);
            // Passes whether mistakes exist, so that toggleNext can include or skip the
            // corrections type.
            mGameType = mGameType.toggleNext(mFoutenLijst != null && mFoutenLijst.isFouten());
            setGameTypeView(mGameType, (TextView) v);
            updateView(mDialogView);
            v.startAnimation(anim);
        }
    }

    /**
     * Settings are prepared and the player is persisted before any check, so the choices are saved
     * even when the start is refused.
     */
    private class GoPlayListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Animation anim = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.popin_fast_anim);
            Animation animNo = null;
            // The negative shake uses a non-cycling animation on FROYO and older.
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
                animNo = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.button_anim_negative);
            }else{
                animNo = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.button_anim_negative_nocycle);
            }

            Bundle bun = prepareGameStart();

            mDatabaseManager.updateOrCreatePlayer(mPlayer);

           // Corrections needs at least one mistake; other types need at least one selected table,
           // or they play the negative animation.
           if(mGameType.isCorrections()) {
               if (mFoutenLijst != null && mFoutenLijst.isFouten()) {
                   v.startAnimation(anim);
                   ((ActGameHolder) getActivity()).goPressed(bun);
               } else {
                   v.startAnimation(animNo);
               }
           }else if(calcAantalTafels(mTafelsSelected) > 0){

                // The pending-permission mode asks for the permission instead of starting. The
                // game then starts from onRequestPermissionsResult when the request is granted.
                if(mInput==GameInput.NEEDS_RECORD_AUDIO_PERMISSION){
                    handleRequestForRecordAudio();
                }else{
                    v.startAnimation(anim);
                    ((ActGameHolder) getActivity()).goPressed(bun);
                }
           } else {
               v.startAnimation(animNo);
           }
        }
    }

    private void setGameInputButton(GameInput input, ImageButton v){
        Context context = getActivity().getApplicationContext();

        switch(input) {
            case TYPE:
                Misc.setViewBackgroundSpecial(ContextCompat.getDrawable(context, R.drawable.type_icon), v);
                break;
            case WRITE:
                Misc.setViewBackgroundSpecial(ContextCompat.getDrawable(context, R.drawable.write_icon), v);
                break;
            case SPEAK:
                Misc.setViewBackgroundSpecial(ContextCompat.getDrawable(context, R.drawable.speak_icon), v);
                break;
            case CHOOSE:
                Misc.setViewBackgroundSpecial(ContextCompat.getDrawable(context, R.drawable.choose_icon), v);
                break;
            // The pending-permission mode shows its own speak icon, and UNDEFINED reuses the
            // choose icon.
            case NEEDS_RECORD_AUDIO_PERMISSION:
                Misc.setViewBackgroundSpecial(ContextCompat.getDrawable(context, R.drawable.speak_maybe_icon), v);
                break;
            case UNDEFINED:
                Misc.setViewBackgroundSpecial(ContextCompat.getDrawable(context, R.drawable.choose_icon), v);
                break;
        }
    }

    private void greyOutAndSetListenersOfTafelsImages(View v){
        // Images are looked up by tag "1" up to one below HIGHEST_TABLE; a missing image is
        // skipped, and each found one gets its own listener.
        for (int i=1; i<HIGHEST_TABLE; i++) {
            ImageView iv = (ImageView) v.findViewWithTag(String.valueOf(i));
            if (iv != null) {
                iv.setSelected(false);
                iv.setOnClickListener(new SelectListener());
            }
        }
    }

    /**
     * The loop length comes from the argument, but the state is read from mTafelsSelected; the
     * callers pass that same array.
     */
    private void presetTafelsImages(boolean[] mSelection, View v){
        for (int i=1; i<mSelection.length; i++) {
            ImageView iv = (ImageView) v.findViewWithTag(String.valueOf(i));
            if (iv != null) {
                iv.setSelected(mTafelsSelected[i]);
            }
        }
    }

    /**
     * Returns the selected table numbers as strings in ascending order, for example tables 3 and 7
     * give ["3", "7"].
     */
    private ArrayList<String> getTafelSelectedAsStringArray() {
        ArrayList<String> tafels = new ArrayList<>();
        for (int i = 1; i < mTafelsSelected.length; i++) {
            if (mTafelsSelected[i]) {
                tafels.add(String.valueOf(i));
            }
        }
        return tafels;
    }

    private void getGameSettingByPlayer(PlayerTimesTables player){
        // A type already chosen through the extras is kept; only UNDEFINED takes the player's last
        // type, with corrections becoming NORMAL when no mistakes exist.
        if(mGameType==GameType.UNDEFINED) {
            mGameType = player.getLastGameTypePlayed();
            if(mGameType.isCorrections() && (mFoutenLijst==null || mFoutenLijst.aantalFouten()==0) ) {
                mGameType = GameType.NORMAL;
            }
        }
        mGameLevel = player.getLastLevelPlayed();
        mInput = player.getLastInputModePlayed();

        // Brings the stored input in line with the current permission: SPEAK becomes the
        // pending-permission mode without permission, and the pending mode becomes SPEAK once
        // permission exists.
        if(isRecordAudioPermission && mInput==GameInput.NEEDS_RECORD_AUDIO_PERMISSION){
            mInput = GameInput.SPEAK;
        }
        if(!isRecordAudioPermission && mInput==GameInput.SPEAK){
            mInput = GameInput.NEEDS_RECORD_AUDIO_PERMISSION;
        }
    }
}
