/*
 * Base main menu activity: it builds the menu screen, sends each tap to an abstract navigation
 * hook that a subclass implements, and owns the quit flow. onCreate sets up views, listeners, the
 * database handle and the Pro or upgrade state. onResume restarts paused timers, checks the Pro
 * state again and redraws the seasonal images. A quick game first checks the active player's
 * stored mistakes and may offer a correction round instead. Quitting goes through a confirm dialog
 * that may make the monthly backup before finish(). Two Timer fields drive delayed UI changes and
 * are paused and resumed with the activity.
 */
package nl.zaltevo.timestables3;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Random;

import nl.zaltevo.timestables.R;
import nl.zaltevo.timestables3.managers.BackupRestoreManager;
import nl.zaltevo.timestables3.managers.SoundManager;
import nl.zaltevo.timestables3.misc.CheckDate;
import nl.zaltevo.timestables3.misc.Misc;
import nl.zaltevo.timestables3.misc.Timer;
import nl.zaltevo.timestables3.misc.Versioning;
import nl.zaltevo.timestables3.model.FoutenLijst;
import nl.zaltevo.timestables3.model.GameType;
import nl.zaltevo.timestables3.model.PlaySelector;
import nl.zaltevo.timestables3.persistant.Constants;
import nl.zaltevo.timestables3.persistant.DatabaseManager;

/**
 * Subclasses supply every startIntentTo... target and the app-rater hook; this class decides when
 * each one is called.
 */
public abstract class ActMainMenuBasis extends Activity implements View.OnClickListener {

  /**
   * Passed by play() to startIntentToPlay as the request code for the game screen.
   */
  public static final int PLAY_REQUEST_CODE = 102;
  /**
   * Used only by onPrepareOptionsMenu when it opens settings.
   */
  public static final int REQUEST_CODE = 101;

  protected boolean noInterstitialShowNow; // indicator to prevent an interstitial from showing, especially after quit.
  /**
   * Cleared only by a tap on the award image while it is enabled, and the field starts as true for
   * each new instance of the activity.
   */
  private boolean DOBESTAWARDS = true; // Only show 1 time them after interact, never again until restart the app
  private ImageView seasonsIcon;
  /**
   * Taken from the DatabaseManager singleton after init, then released and set to null in
   * onDestroy so the release happens once.
   */
  private DatabaseManager mDatabaseManager;
  private ImageView mSeasonsHat;
  private ImageView mSeasonsMsg;

  public Button mBtnUpgrade;

  public Button mBtnMoreGames;

  /**
   * Called when the activity is first created.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Misc.revertToEnglishLocale(getApplicationContext());

    // init must run before getInstance, or there would be no instance to return.
    DatabaseManager.init(this);
    mDatabaseManager = DatabaseManager.getInstance();

    getWindow().setFlags(
        WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

    // Makes the hardware volume keys change the music stream while this activity is in front.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    setContentView(R.layout.new_main_menu);

    // The font asset path comes from a string resource, so each build can ship its own font file.
    Typeface tf = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.fonttouse));

    TextView tvtitle = (TextView) findViewById(R.id.tv_titlemenu);
    TextView tv0 = (TextView) findViewById(R.id.quickgame);
    TextView tv1 = (TextView) findViewById(R.id.challengegame);
    TextView tv2 = (TextView) findViewById(R.id.select);
    TextView tv3 = (TextView) findViewById(R.id.profile);
    TextView tv4 = (TextView) findViewById(R.id.hallfame);

    Button btnInfo = (Button) findViewById(R.id.btnInfo);
    Button btnSettings = (Button) findViewById(R.id.btnSettings);
    Button btnQuit = (Button) findViewById(R.id.btnQuit);

    btnInfo.setOnClickListener(this);
    btnSettings.setOnClickListener(this);
    btnQuit.setOnClickListener(this);

    String locale = getApplicationContext().getString(R.string.locale);
    if (locale.equals("zh")) {
      tv1.setVisibility(View.GONE);
    }
    Context context = getApplicationContext();

    // Pro by UPGRADE
    mBtnUpgrade = (Button) findViewById(R.id.btnUpgrade);
    // The upgrade button is hidden when Versioning reports the P version.
    if (mBtnUpgrade != null) {
      if (Versioning.isPVersion(getApplicationContext()))
        mBtnUpgrade.setVisibility(View.GONE);
    }


    // More Games (promo page)
    mBtnMoreGames = (Button) findViewById(R.id.btnMoreGames);
    // The More Games button always starts hidden. It gets a listener and its reveal timer only
    // when the flavor is known, is not "AMZ", and the promo title is longer than three characters;
    // otherwise it stays hidden for the life of the activity.
    final String flavor = (String) Misc.getBuildConfigValue(context, "FLAVOR");
    final String promoTitle = getString(R.string.promopage);
    if (mBtnMoreGames != null) {
      mBtnMoreGames.setVisibility(View.GONE);
      if (flavor != null && !flavor.equals("AMZ")) {
        if (promoTitle.length() > 3) {
          mBtnMoreGames.setOnClickListener(this);
          moreGamesButtonTimer.start();
        }
      }
    }

    LinearLayout ll = (LinearLayout) findViewById(R.id.pro_version);
    // The Pro panel replaces the upgrade button only when both views exist and Versioning reports
    // Pro; in every other case the panel is hidden and the button keeps its click handler.
    if (ll != null && mBtnUpgrade != null && Versioning.isPro(context)) {
      ll.setVisibility(View.VISIBLE);
      mBtnUpgrade.setVisibility(View.GONE);
    } else {
      if (ll != null) ll.setVisibility(View.GONE);
      mBtnUpgrade.setOnClickListener(this);// if Pro then not needed
    }

    mSeasonsHat = (ImageView) findViewById(R.id.seasonshat);
    mSeasonsMsg = (ImageView) findViewById(R.id.seasonsmsg);
    seasonsIcon = (ImageView) findViewById(R.id.seasonsicon);

    ProgressBar progress = (ProgressBar) findViewById(R.id.progressBar);
    progress.setVisibility(View.INVISIBLE);

    // The custom font is applied to each of the six text views that the layout contains.
    if (tf != null) {
      if (tvtitle != null) tvtitle.setTypeface(tf);
      if (tv0 != null) tv0.setTypeface(tf);
      if (tv1 != null) tv1.setTypeface(tf);
      if (tv2 != null) tv2.setTypeface(tf);
      if (tv3 != null) tv3.setTypeface(tf);
      if (tv4 != null) tv4.setTypeface(tf);
    }

    // Each menu entry sends its clicks to onClick, which dispatches on the view id.
    if (tv0 != null) tv0.setOnClickListener(this);
    if (tv1 != null) tv1.setOnClickListener(this);
    if (tv2 != null) tv2.setOnClickListener(this);
    if (tv3 != null) tv3.setOnClickListener(this);
    if (tv4 != null) tv4.setOnClickListener(this);

  }


  @Override
  public void onStart() {
    super.onStart();
    // Runs the subclass's rater hook each time the activity becomes visible, not only on first
    // launch.
    goAppRaterAppLaunched();
  }

  @Override
  protected void onPause() {
    super.onPause();

    // Only ticking timers are paused, so onResume restarts only those and leaves never-started
    // timers idle.
    if (tmrRemoveBestAppIcon.isTicking()) tmrRemoveBestAppIcon.pause();

    if (moreGamesButtonTimer.isTicking()) moreGamesButtonTimer.pause();
  }

  @Override
  protected void onResume() {
    super.onResume();

    if (tmrRemoveBestAppIcon.isPaused()) tmrRemoveBestAppIcon.start();
    if (moreGamesButtonTimer.isPaused()) moreGamesButtonTimer.start();

    // maybe the Pro version was installed during pause.
    LinearLayout llPro = (LinearLayout) findViewById(R.id.pro_version);
    if (llPro != null) {
      if (Versioning.isPro(getApplicationContext())) {
        llPro.setVisibility(View.VISIBLE);
        mBtnUpgrade.setVisibility(View.GONE);
      } else
        llPro.setVisibility(View.GONE);
    }

    // Seasonal images are reset and redrawn on every resume, so a date change while paused takes
    // effect.
    checkSeasons();
  }

  /**
   * Field initializers run before onCreate's body, so this timer already exists when onCreate
   * starts it. Its task reveals the More Games button with a bounce animation.
   */
  Timer moreGamesButtonTimer = new Timer(13000, new Runnable() {
    @Override
    public void run() {

      if (mBtnMoreGames != null) {
        mBtnMoreGames.setVisibility(View.VISIBLE);
        Animation animationFadeIn = AnimationUtils.loadAnimation(ActMainMenuBasis.this, R.anim.popup_bounce2_anim);
        mBtnMoreGames.startAnimation(animationFadeIn);
      }
    }
  });

  /**
   * Hides the award image and stops itself, so each start of this timer hides the image once.
   */
  Timer tmrRemoveBestAppIcon = new Timer(7500, new Runnable() {
    @Override
    public void run() {

      if (mSeasonsMsg != null) mSeasonsMsg.setVisibility(View.GONE);
      tmrRemoveBestAppIcon.stop();
    }
  });

  @Override
  protected void onDestroy() {

    // SoundManager is cleaned up only when it reports ready.
    if (SoundManager.ready())
      SoundManager.cleanup();

    if (mDatabaseManager != null)
    {
      mDatabaseManager.release();
      mDatabaseManager = null;
    }

    // Detaches drawables from the whole view tree under the root layout before the activity goes
    // away.
    unbindDrawables(findViewById(R.id.parent));
    System.gc();

    super.onDestroy();
  }

  /**
   * Walks the tree depth first, clearing each background's callback. Children are visited before
   * removeAllViews, because after that call getChildCount would be zero and the loop would skip
   * them.
   */
  private void unbindDrawables(View view) {

    if (view.getBackground() != null) {
      view.getBackground().setCallback(null);
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        unbindDrawables(((ViewGroup) view).getChildAt(i));
      }
      ((ViewGroup) view).removeAllViews();
    }
  }


  @Override
  public void onClick(View v) {

    // Ids that match no branch are ignored. Quick game is the one entry that goes through the
    // correction check and does not call a hook directly.
    int id = v.getId();
    if (id == R.id.quickgame) {
      playCheckCorrectionsFirst(GameType.NORMAL);
      return;
    }
    if (id == R.id.challengegame) {
      startIntentToChallenges();
      return;
    }
    if (id == R.id.select) {
      startIntentToSelect();
      return;
    }
    if (id == R.id.profile) {
      startIntentToPlayers();
      return;
    }
    if (id == R.id.hallfame) {
      startIntentToHighscores();
      return;
    }
    if (id == R.id.btnSettings) {
      startIntentToSettings(Constants.REQUEST_CODE_SETTINGS);
      return;
    }
    if (id == R.id.btnInfo) {
      startIntentToInfoHelp();
      return;
    }
    if (id == R.id.btnMoreGames) {
      startIntentToMoreGames();
      return;
    }


    if (id == R.id.btnQuit) {
      // Set before the dialog opens, so it is already set whether or not the user confirms.
      noInterstitialShowNow = true;
      quitDialog();
      return;
    }
  }

  protected abstract void startIntentToSettings(int i);

  protected abstract void startIntentToMoreGames();

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back always opens the quit dialog and consumes the key; every other key goes to the default
    // handling.
    boolean handled = false;
    if (keyCode == KeyEvent.KEYCODE_BACK)
    {
      quitDialog();
      handled = true;
    } else
      handled = super.onKeyDown(keyCode, event);

    return handled;
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {

    // Preparing the options menu launches settings with REQUEST_CODE (101), while the settings
    // button passes Constants.REQUEST_CODE_SETTINGS.
    startIntentToSettings(REQUEST_CODE);

    super.onPrepareOptionsMenu(menu);
    return true; // Return true to display menu
  }

  /**
   * The title is a format string filled with the mistake count. Yes starts a CORRECTION game and
   * No starts an UNDEFINED one, so NORMAL is not used on this path.
   */
  private void showCorrectionsDialog(int aantal) {

    String message = String.format(getResources().getString(R.string.pf_correctiondialog_title), aantal);

    new AlertDialog.Builder(this)
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setTitle(message)
        .setMessage(R.string.pf_correctiondialog_corr)
        .setPositiveButton(R.string.pf_correctiondialog_yes, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {

            play(GameType.CORRECTION);
          }
        })
        .setNegativeButton(R.string.pf_correctiondialog_no, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {

            play(GameType.UNDEFINED);
          }
        })
        .show();
  }


  private void quitDialog() {
    // Only the positive button acts; the negative one just closes the dialog.
    new AlertDialog.Builder(this)
        .setIcon(R.drawable.ic_launcher)
        .setTitle(R.string.app_name)
        .setMessage(R.string.really_quit)
        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {

            stopGame();
          }
        })
        .setNegativeButton(android.R.string.no, null)
        .show();
  }


  /**
   * Maakt zo nodig de maandelijkse backup en sluit daarna af.
   */
  private void stopGame() {

    // The backup date is stored only when makeAutoBackup returns true, so a failed backup is tried
    // again at the next quit. finish() runs either way.
    if (Misc.isTimeForMontlyBackup(getApplicationContext())) {
      BackupRestoreManager.init(getApplicationContext());
      if (BackupRestoreManager.makeAutoBackup(1, false))
        Misc.setDateOfMontlyBackup(getApplicationContext());
    }

    finish();
  }


  /**
   * Checks run in a fixed order and later ones overwrite the hat image. On a player's birthday
   * during Christmas, for example, the Santa hat is set first and then replaced by the party hat.
   */
  private void checkSeasons() {
    // reset all, then show if needed
    if (mSeasonsHat != null) mSeasonsHat.setVisibility(View.INVISIBLE);
    if (mSeasonsMsg != null) mSeasonsMsg.setVisibility(View.INVISIBLE);
    if (seasonsIcon != null) seasonsIcon.setVisibility(View.INVISIBLE);

    if (CheckDate.IsXMas() || CheckDate.IsXMas2()) {
      if (mSeasonsHat != null) mSeasonsHat.setVisibility(View.VISIBLE);
      if (mSeasonsHat != null)
        mSeasonsHat.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.titlelogo_hat_santa));
    }

    if (CheckDate.IsEaster()) {
      seasonsIcon.setVisibility(View.VISIBLE);
      if (mSeasonsMsg != null) {
        mSeasonsHat.setVisibility(View.VISIBLE);
        mSeasonsHat.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.titlelogo_hat_easter));
      }
    }

    if (mSeasonsHat != null && CheckDate.IsBirthday(Misc.getActivePlayerBirthday(getApplicationContext()))) {
      mSeasonsHat.setVisibility(View.VISIBLE);
      mSeasonsHat.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.titlelogo_hat_party));
    }


    // New Year only makes the message image visible and does not set a drawable.
    if (mSeasonsMsg != null && CheckDate.IsNewYear()) {
      mSeasonsMsg.setVisibility(View.VISIBLE);
    }

    // The award image is clickable only while its animation runs: the listener enables it at the
    // start and disables it at the end. One tap during that window opens the vote page in a
    // browser and clears DOBESTAWARDS, so later resumes skip this block.
    if (mSeasonsMsg != null && DOBESTAWARDS && CheckDate.isBestAwardPeriod()) {
      Animation ani = AnimationUtils.loadAnimation(this, R.anim.bestappicon);

      mSeasonsMsg.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.bestappawards));
      mSeasonsMsg.setVisibility(View.VISIBLE);
      mSeasonsMsg.startAnimation(ani);

      ani.setAnimationListener(new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
          mSeasonsMsg.setEnabled(true);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
          mSeasonsMsg.setEnabled(false);

        }
      });

      mSeasonsMsg.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {

          // Set on any tap on the image, even one made while it is disabled.
          noInterstitialShowNow = true;
          if (mSeasonsMsg.isEnabled()) {
            String url = "http://www.bestappever.com/android/v/edgm/2/nl.zaltevo.timestables/vote";
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
            DOBESTAWARDS = false;
          }
        }
      });
      // Starts the timer that hides the award image afterwards.
      tmrRemoveBestAppIcon.start();
    }
  }

  protected abstract void goAppRaterAppLaunched();

  /**
   * When the active player id is not empty and that player's mistake list has entries, nextInt(3)
   * returns 0, 1 or 2 and only 1 opens the corrections dialog, a one-in-three chance. In every
   * other case the requested game type is played directly.
   */
  private void playCheckCorrectionsFirst(GameType gameType) {

    // Clears the stored design id before either the dialog or a direct play; play() clears it
    // again.
    Misc.forgetCurrentDesignId(getApplicationContext());

    String pid = Misc.getActivePlayerId(getApplicationContext());
    if (!pid.isEmpty()) {
      FoutenLijst fl = mDatabaseManager.getFoutenLijstByPlayerId(pid);
      if (fl != null) {
        if ((fl.isFouten())) {
          Random rand = new Random();
          if (rand.nextInt(3) == 1) // 1 op 3 kans op correcties
          {
            showCorrectionsDialog(fl.aantalFouten());
            return;
          }
        }
      }
    }

    play(gameType);
  }


  /**
   * Encodes the stored table selection with PlaySelector, passing 'x', and hands the result, the
   * game type and PLAY_REQUEST_CODE to the subclass.
   */
  private void play(GameType gameType) {

    Misc.forgetCurrentDesignId(getApplicationContext());

		/*
     * Start game hier
		 */
    String parsed = PlaySelector.parseFromBoolArray(Misc.getTafelsSelected(getApplicationContext()), 'x');

    // Any exception from the subclass's start is printed and swallowed, so the menu stays open.
    try {
      startIntentToPlay(parsed, gameType, PLAY_REQUEST_CODE);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void translationNeeded(final View iconButton) {

    if (Misc.getTranslationNeededShowCount(getApplicationContext(), false) > 0) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);

      String message = getResources().getString(R.string.translation_needed__info);

      Spanned spannedMessage;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        spannedMessage = Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY);
      } else {
        spannedMessage = Html.fromHtml(message);
      }

      builder
          .setIcon(R.drawable.ic_launcher)
          .setTitle(R.string.translation_needed_title)
          .setMessage(spannedMessage)
          .setNegativeButton(R.string.translation_noshow_anymore, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

              Misc.getTranslationNeededShowCount(getApplicationContext(), true);
              iconButton.setVisibility(View.GONE);
            }
          })
          .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
              // User clicked OK button

            }
          });


      AlertDialog alert = builder.create();
      alert.show();
      ((TextView) alert.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
    }
  }

  protected abstract void startIntentToInfoHelp();

  protected abstract void startIntentToPlayers();

  protected abstract void startIntentToHighscores();

  protected abstract void startIntentToSelect();

  protected abstract void startIntentToChallenges();

  /**
   * Receives the encoded table selection, the chosen game type and the request code to start the
   * game with.
   */
  protected abstract void startIntentToPlay(String sel, GameType gameType, int requestCode);
}
