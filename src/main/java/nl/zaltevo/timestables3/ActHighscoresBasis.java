/*
 * Base activity for a high-score screen that shows either local scores or global scores downloaded
 * from a server, with subclasses supplying only the move to the players screen. onCreate loads the
 * layout, collects the players' group keys and reads the saved local/global choice. onResume hands
 * those keys to the HighscoresManager singleton with this activity as callback and starts the
 * download; onDownloadReady then rebuilds the list of day and group filters and redraws. A Timer
 * steps through that filter list in global mode until the user picks a filter by hand, and the age
 * filter narrows global rows through the adapter's text filter.
 */
package nl.zaltevo.timestables3;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.handlerexploit.prime.utils.ImageManager;
import com.handlerexploit.prime.widgets.RemoteImageView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import nl.zaltevo.timestables.R;
import nl.zaltevo.timestables3.adapters.HighScoresJSONAdapter;
import nl.zaltevo.timestables3.listeners.OnCustomClickListener;
import nl.zaltevo.timestables3.listeners.OnCustomTouchListener;
import nl.zaltevo.timestables3.managers.HighscoresManager;
import nl.zaltevo.timestables3.misc.Misc;
import nl.zaltevo.timestables3.misc.Timer;
import nl.zaltevo.timestables3.model.HighScoreDays;
import nl.zaltevo.timestables3.model.PlayerTimesTables;
import nl.zaltevo.timestables3.persistant.Constants;
import nl.zaltevo.timestables3.persistant.DatabaseManager;

import org.json.simple.JSONArray;

public abstract class ActHighscoresBasis extends Activity implements
		HighscoresManager.Callback,
		View.OnClickListener,
		OnCustomClickListener,
		OnCustomTouchListener{
	/** general **/
	private String mDeviceId;
	/**
	 * Passed to each new adapter along with the device id; it is left null here.
	 */
	private String settingsPlayerName = null;


	/** button views **/
	private TextView tvTitle;
	private TextView mTxtServerMessage;
	private TextView mTxtDaysAgo;
	private ImageButton mBtnLocal;
	private ImageButton mBtnGlobal;
	private ImageButton mBtnAgeFilter;
	private ListView mHighScores;
	private RemoteImageView mLogo;

	/** filters and selectors **/

	private HighScoresJSONAdapter mHighScoresAdapter;
	/**
	 * Unique group keys of the local players, or null when none could be read; used to set up the
	 * manager and as fallback names for group filters.
	 */
	private String[] mGroupKeys;
    /**
     * Entries of the days-ago and group selector, rebuilt in onResume and after each successful
     * download; incDaysAgoFilter needs it to be non-null.
     */
    private ArrayList<HighScoreDays> mDaysAgoFilter;

    /** indexes to choices **/
    private int index_agefilter = 0;
	/**
	 * Starts at the second entry unless the launching intent or saved state gives another index.
	 */
	private int index_daysagofilter = 1;

	/** profile info and local settings **/
	private boolean globelscoresalreadyconnecttoserver = false;
	private boolean showglobalscores = true;
	private boolean isSDAccessable = false;


	/**
	 * timer for toggling between the different kind of views
	 */
	Timer tmrScoreChanger = new Timer(5000, new Runnable(){
		// Advances the filter only in global mode once global scores have arrived; otherwise the
		// tick does nothing.
		public void run() {
			if(showglobalscores && HighscoresManager.getInstance().isAvailableHighscoresGlobal)
				changeScoreFilter();
		}});

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	try{
		// If the directory check or ImageManager throws, or the layout cannot be inflated, the
		// catch falls back to the layout without the remote image view.
		isSDAccessable = Misc.checkForDirectory() && (ImageManager.getInstance(getApplicationContext()) != null);
		setContentView(R.layout.highscore_page);
	} catch (Exception e2) {
		e2.printStackTrace();
		setContentView(R.layout.highscore_page_noremoteview);
	}

    mDeviceId = Misc.getDeviceId(getApplicationContext());
    DatabaseManager.init(getApplicationContext());
    // Reads every player from the database, so DatabaseManager.init must run first.
    mGroupKeys = extractUniqueGroupKeys();

    mHighScores = (ListView) findViewById(R.id.hfScores);
    Typeface tf = Typeface.createFromAsset(getAssets(),getResources().getString(R.string.fonttouse));

    tvTitle = (TextView) findViewById(R.id.pf_titlesettings);
    mTxtServerMessage = (TextView) findViewById(R.id.tv_servermessage);
    mTxtDaysAgo = (TextView) findViewById(R.id.tv_daysago);
    mBtnLocal = (ImageButton) findViewById(R.id.imgBtnLocal);
    mBtnGlobal = (ImageButton) findViewById(R.id.imgBtnGlobal);
	mBtnLocal.setSelected(true);
	mBtnGlobal.setSelected(false);
    mBtnLocal.setEnabled(true);
    mBtnGlobal.setEnabled(true);


    mBtnAgeFilter = (ImageButton) findViewById(R.id.imgBtnAge);

    tvTitle.setOnClickListener(this);
	mTxtDaysAgo.setOnClickListener(this);
	// mLogo stays null unless storage is usable, and every later use of the logo checks for null.
	if(isSDAccessable )
		mLogo = (RemoteImageView)findViewById(R.id.logo);
	if(mLogo != null )mLogo.setVisibility(View.GONE);

    tvTitle.setTypeface(tf);
	mTxtDaysAgo.setTypeface(tf);


	getSettings();
	tmrScoreChanger.start();

	// Only on first creation does the intent choose the starting filter; on recreation
	// onRestoreInstanceState supplies it instead.
	if(savedInstanceState==null) {
		Bundle extras = getIntent().getExtras();
		if(extras!=null) {
			if(extras.containsKey("showdailyscores")) {
				index_daysagofilter = extras.getInt("showdailyscores");
				// An explicit starting filter turns off the automatic cycling.
				tmrScoreChanger.stop();
			}
		}
	}
}

	@Override
    protected void onResume() {
        super.onResume();
        // Setup runs on every resume, and the download restarts each time.
        HighscoresManager.setup(getApplicationContext(),this, mGroupKeys);
        HighscoresManager.getInstance().startHighscoresAsync(getApplicationContext());

        mTxtServerMessage.setText(R.string.ConnectMessage);
	    // Builds the filter list now so it exists before the download answers; group entries are
	    // added only if group scores are already available.
	    defineDaysAgoSwitcher();
		setButtonInViews();
		// A paused timer resumes here, while one stopped by the user stays stopped.
		if(tmrScoreChanger.isPaused()) {
			tmrScoreChanger.start();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(tmrScoreChanger.isTicking()) {
			tmrScoreChanger.pause();
		}
	}
	protected void onSaveInstanceState(Bundle b) {
		b.putBoolean("upload_enable",globelscoresalreadyconnecttoserver);
		b.putBoolean("showglobalscores",showglobalscores);
		b.putInt("index_daysagofilter",index_daysagofilter);
		// By now onPause has paused a cycling timer; a stopped one is neither ticking nor paused.
		b.putBoolean("cycling",tmrScoreChanger.isTicking() || tmrScoreChanger.isPaused());
		super.onSaveInstanceState(b);
	}
	protected void onRestoreInstanceState(Bundle b) {
		globelscoresalreadyconnecttoserver = b.getBoolean("upload_enable");
		showglobalscores = b.getBoolean("showglobalscores");
		index_daysagofilter = b.getInt("index_daysagofilter", index_daysagofilter);
		// A bundle without the key defaults to true, so cycling continues.
		if(!b.getBoolean("cycling", true))
			tmrScoreChanger.stop();
		super.onRestoreInstanceState(b);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
	      if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	  setResult(RESULT_OK);
	    	  finish();
	          return true;
	      }
	    return super.onKeyDown(keyCode, event);
	}

	public void onClick(View v) {
		Animation anim = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.popup_medium_anim);
		// This test is not chained with the ones below, so after a local click the later tests
		// still run but none of them match.
		if(v.getId()== R.id.imgBtnLocal) {
			mBtnAgeFilter.setImageResource(R.drawable.ages_icon);
			showglobalscores = false;
            mBtnAgeFilter.setClickable(true);

			updateView();
		}
		if(v.getId()== R.id.imgBtnGlobal) {
			showglobalscores = true;
			// Shows the icon for the current age filter without changing it.
			mBtnAgeFilter.setImageResource(Constants.agefiltericons[getIntAgeFilter()]);
            mBtnAgeFilter.setClickable(true);
			updateView();
		}
		else if(v.getId()== R.id.imgBtnAge){
            mBtnAgeFilter.setImageResource(Constants.agefiltericons[incAgeFilter()]);
            mBtnAgeFilter.startAnimation(anim);
			// Only re-filters the adapter already shown; it builds no new list.
			updateShowGlobalHighscores();
		}
		else if((v.getId() == R.id.pf_titlesettings) || (v.getId() == R.id.tv_daysago) )  {
			// Picking a filter by hand advances it once and ends the automatic cycling for good.
			changeScoreFilter();
			tmrScoreChanger.stop();

		}
		// Every click, including the age and filter ones, saves the current local or global
		// choice, which getSettings reads back on the next creation.
		SharedPreferences settings = getSharedPreferences("TimesTablesSettings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putString("kindoffame", showglobalscores ? "global" : "local");
    	editor.apply();
	}
	private void setButtonInViews(){
		// In each mode the button for the current mode is selected and disabled and the other one
		// enabled; the age, days-ago and title controls work only in global mode.
		mBtnAgeFilter.setClickable(showglobalscores);
        mBtnAgeFilter.setVisibility(showglobalscores ? View.VISIBLE: View.INVISIBLE);
		mTxtDaysAgo.setVisibility(showglobalscores ? View.VISIBLE: View.INVISIBLE);
		mTxtDaysAgo.setClickable(showglobalscores);
		mBtnLocal.setEnabled(showglobalscores);
		mBtnGlobal.setEnabled(!showglobalscores);
		mBtnLocal.setSelected(!showglobalscores);
		mBtnGlobal.setSelected(showglobalscores);
		tvTitle.setClickable(showglobalscores);

	}
	public void BtnBack(View view) {
    	setResult(RESULT_OK);
    	finish();
	}
    private void changeScoreFilter(){
		Animation anim = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.popup_medium_anim);
		mTxtDaysAgo.startAnimation(anim);
		tvTitle.startAnimation(anim);
		incDaysAgoFilter(1);
		updateView();
	}

	abstract protected void startIntentToPlayers();

    /**
     * Rows open the player screen only in global mode and only when the id matches a player in the
     * local database; any exception is printed and ignored.
     */
    public void OnCustomClick(View v, int position, String player_id) {
	    PlayerTimesTables player = null;
	    try{
		    if(showglobalscores)
			    player = DatabaseManager.getInstance().getPlayerById(player_id);
		    if(player != null) {
			    Misc.setActivePlayer(getApplicationContext(), player);
			    startIntentToPlayers();
		    }
	    }
	    catch (Exception e) {
		    e.printStackTrace();
	    }
	}
    public void OnCustomTouch(View v, int position, String player_id) {
		v.setBackgroundColor(Color.YELLOW);
	}
	private void updateView() {
		// An increment of zero just returns the current entry, wrapping the index to 0 if it is
		// out of range.
		HighScoreDays daysagoFilter = incDaysAgoFilter(0);
		mTxtDaysAgo.setText(daysagoFilter.tag);
		if(mLogo != null) {
			// Negative filter values mark group entries; only these may show a logo, and only when
			// their url is longer than 8 characters.
			if(daysagoFilter.filter < 0) {
				if(daysagoFilter.url != null && daysagoFilter.url.length() > 8) {
					mLogo.setImageURL(daysagoFilter.url);
					mLogo.setVisibility(View.VISIBLE);
				}
				else {
					mLogo.setVisibility(View.GONE);
				}
			}
			else {
				mLogo.setVisibility(View.GONE);
			}
		}
		showHighscores();
		setButtonInViews();
	}
	private void showHighscores() {
        if(showglobalscores)
            showGlobalHighscores();
        else
            showLocalHighscores();


    }
    private void showGlobalHighscores() { 
    	HighscoresManager manager = HighscoresManager.getInstance();
    	if(manager.isAvailableHighscoresGlobal){
    		mTxtServerMessage.setVisibility(View.INVISIBLE);
    		HighScoreDays daysagoFilter = incDaysAgoFilter(0);
    		int agoFilter = daysagoFilter.filter;
    		String ageFilter = getAgeFilter();

    		// Fetches the rows for the day count or negative group id, then builds a new adapter
    		// and narrows it to the selected age string.
    		JSONArray jsonHighscoresArray = manager.getByKey(agoFilter);
    		
    		mHighScoresAdapter = new HighScoresJSONAdapter(getApplicationContext(),jsonHighscoresArray, settingsPlayerName,mDeviceId, this);
    		
            mHighScoresAdapter.getFilter().filter(ageFilter);
            mHighScores.setTextFilterEnabled(true);
            mHighScores.setAdapter(mHighScoresAdapter);
    	}
    }

    private void updateShowGlobalHighscores() {
        // Nothing happens until a list has been shown once.
        if(mHighScoresAdapter != null){
            String ageFilter = getAgeFilter();

            mHighScoresAdapter.getFilter().filter(ageFilter);
            mHighScores.setTextFilterEnabled(true);
            mHighScores.setAdapter(mHighScoresAdapter);
        }
    }

    private void showLocalHighscores() {
    	HighscoresManager manager = HighscoresManager.getInstance();
    	if(manager.isAvailableHighscoresLocal){
    		JSONArray jsonHighscoresArray = manager.getHigscoresLocal();
    		
    		mHighScoresAdapter = new HighScoresJSONAdapter(getApplicationContext(),jsonHighscoresArray, settingsPlayerName,mDeviceId, this);
    		
            mHighScores.setTextFilterEnabled(true);
            mHighScores.setAdapter(mHighScoresAdapter);
    	}
    	else {
		    // With no local scores the screen falls back to global mode; the choice is not saved
		    // here, only the buttons are updated.
		    showglobalscores = true;
		    setButtonInViews();
	    }
    }



    private void getSettings() {
		SharedPreferences settings = getSharedPreferences("TimesTablesSettings", Context.MODE_PRIVATE);
		// A missing setting counts as global, and the age filter starts from its first entry on
		// every creation.
		showglobalscores = settings.getString("kindoffame", "global").equals("global");
		index_agefilter = 0;

	}
	private String getAgeFilter(){
		String[] agelist = getResources().getStringArray(R.array.agelist);
		return agelist[index_agefilter];
	}
    private int getIntAgeFilter(){
        return index_agefilter;
    }
    /**
     * Cycles through the age list, e.g. with 4 ages index 3 becomes 4 and wraps to 0.
     */
    private int incAgeFilter(){
        String[] agelist = getResources().getStringArray(R.array.agelist);
        index_agefilter++;
        if(index_agefilter >= agelist.length)
            index_agefilter =0;
        return index_agefilter;
    }


    /**
     * Example: with 3 entries, index 2 plus 1 gives 3, which is not below the size, so it wraps to
     * the first entry; the same check resets an index given by the intent that is too large.
     */
    private HighScoreDays incDaysAgoFilter(int inc){
		index_daysagofilter+=inc;
		if(index_daysagofilter >= this.mDaysAgoFilter.size())
			index_daysagofilter =0;
		
		return this.mDaysAgoFilter.get(index_daysagofilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	//--------------------- interface implemented -----------------------------------
	@Override
	public void onDownloadReady(boolean success) {
		if(success) {
			// Group names and urls are known only after a download, so the filter list is rebuilt
			// before redrawing.
			defineDaysAgoSwitcher();
			updateView();
		}
		else {
			// On failure the current list stays as it is and only the message changes.
			mTxtServerMessage.setText(R.string.server_communicationerror);
		}
	}
	@Override
	public void onUploadReady(int Ranking) {
		
	}

	/**
	 * Group keys may be comma separated; each part is added without trimming, and the HashSet
	 * removes duplicates, so the array order is not defined. Returns null when the player list is
	 * null or any exception occurs.
	 */
	private String[] extractUniqueGroupKeys(){
		try{
			Set<String> groupKeySet = new HashSet<>();

			List<PlayerTimesTables> players= DatabaseManager.getInstance().getAllPlayers();
			if (players == null)
				return null;

			for(PlayerTimesTables player : players){
				String groupKey = player.getPlayerGroupKey();
				if (groupKey != null){
					if (groupKey.contains(",")){
						String[] gKeys = groupKey.split(",");
						for (String key: gKeys){
							groupKeySet.add(key);
						}
					} else {
						groupKeySet.add(groupKey);
					}
				}
			}
			String [] groupKeys  = new String[groupKeySet.size()];
            groupKeySet.toArray(groupKeys);

			return groupKeys;
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private void defineDaysAgoSwitcher(){
		Resources res = getResources();
		int[] daysagolist = res.getIntArray(R.array.daysagolist);
		String[] daysago_tags = res.getStringArray(R.array.highscore_tags);
		this.mDaysAgoFilter = new ArrayList<>();
		for (int i=0 ; i<daysagolist.length; i++) {
			// daysagolist and highscore_tags are read in parallel by index, so the tags array must
			// be at least as long.
			HighScoreDays hd = new HighScoreDays(daysagolist[i],daysago_tags[i]);
			this.mDaysAgoFilter.add(hd);
		}
		if( HighscoresManager.getInstance().isAvailableHighscoresGroup && mGroupKeys != null) {
			int groupCount =HighscoresManager.getInstance().mGroupNames.length;
			// A group with an empty name falls back to mGroupKeys at the same index, which assumes
			// that array lines up with mGroupNames.
			for (int i=0 ; i<groupCount; i++) {
				String name = HighscoresManager.getInstance().mGroupNames[i];
				String url = HighscoresManager.getInstance().mGroupUrls[i];
				// group filters use negative ids: -1, -2, ...
				this.mDaysAgoFilter.add(
						new HighScoreDays(-1-i,name.length()>0 ? name : mGroupKeys[i], url));
			}
		}

	}




}
