/*
 * Base activity for the settings screen. onCreate loads the stored preferences into the boolean
 * fields through getSettings, ties each toggle to one field, and wires the backup, restore, clear,
 * forced-English and remove-ads actions. setSettings writes every field back to the
 * "TimesTablesSettings" preferences when onStop runs, after each onClick, and from the
 * forced-English toggle just before doRestart ends the process. Backup and restore first check the
 * write-external-storage permission; if it is missing, a request is made and
 * onRequestPermissionsResult resumes the action once it is granted. Subclasses supply
 * startIntentToPlay.
 */
package nl.zaltevo.timestables3;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.SQLException;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import nl.zaltevo.timestables.R;
import nl.zaltevo.timestables3.managers.BackupRestoreManager;
import nl.zaltevo.timestables3.misc.Log;
import nl.zaltevo.timestables3.misc.Misc;
import nl.zaltevo.timestables3.persistant.Constants;
import nl.zaltevo.timestables3.persistant.DatabaseManager;

/**
 * Abstract base: subclasses implement startIntentToPlay, and the activity itself is the click
 * listener for the title and About views.
 */
public abstract class ActSettingsBasis
extends FragmentActivity
implements OnClickListener 
{
	private boolean			  	       isSound;
	private boolean			  	       isUpload;	
	private boolean				       isFeedbackText;	

	private boolean				       isFeedbackSmileys;
	/**
	 * isUpto12 is the only flag not stored as a boolean: it is saved as the int 12 or 10 under
	 * "sommenpertafel".
	 */
	private boolean				       isUpto12;
	private boolean				       isShowAnswers;  
	private boolean				       isSwapDigits;  
	private boolean				       isExtraTime;
	public  static final int           REQUEST_CODE				              = 105;


	// Permission request numbers
	private int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_FOR_BACKUP               = 902;
	/**
	 * The backup and restore codes must stay distinct, because onRequestPermissionsResult uses the
	 * code alone to decide which action to resume.
	 */
	private int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_FOR_RESTORE              = 903;


	/**
	 * Starts true, but onCreate ends with setBuyButtonVisibility(false), so the remove-ads row
	 * stays hidden until setBuyButtonVisibility(true) is called.
	 */
	private boolean isBuyButtonVissible=true;
	/**
	 * Set once in onCreate; when false, tapping About only animates the button and no dialog
	 * opens.
	 */
	private boolean isAboutClickable=true;
	private boolean isSwapForcedEnglish;

	/**
	 * Index checked in the restore list, where -1 means nothing is checked. dialogRestore resets
	 * it to -1 each time the dialog opens.
	 */
	private int restoreSelected=-1;


	@Override

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		String locale=getApplicationContext().getString(R.string.locale);
        // The locale resource is read before Misc.revertToEnglishLocale is called, and the values
        // "ar" and "zh" turn the About dialog off.
        isAboutClickable=!locale.equals("ar") && !locale.equals("zh");

		Misc.revertToEnglishLocale(getApplicationContext()); //Restore default locale

		setContentView(R.layout.settings_page); 
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		//
		//Init the connection
		//
		DatabaseManager.init(getApplicationContext());
		// Both managers are initialised before any handler can fire, because the clear, backup and
		// restore paths call BackupRestoreManager statically.
		BackupRestoreManager.init(getApplicationContext());

		//Search font settings
		Typeface tf = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.fonttouse));



		// Tapping the title reveals the device id in txt_info through onClick.
		TextView tvtitle=(TextView)findViewById(R.id.tv_titlesettings);
		tvtitle.setOnClickListener(this);
		tvtitle.setTypeface(tf);

		Button btn = null;
		ToggleButton sw=null;

		//Install About button

		btn=(Button)findViewById(R.id.btnAbout);
		if (btn!=null) btn.setOnClickListener(this);
		
		// Install settings refs
		getSettings();
		//Install the toggle buttons

		sw=(ToggleButton) findViewById(R.id.switchSound);
		// getSettings must already have run, because each setChecked below shows the value it
		// loaded into the matching field.
		if (sw!=null)
		{
			// Each toggle only changes its field. Nothing is stored until setSettings runs from
			// onStop, from a tap on the title or About, or from the forced-English toggle.
			sw.setChecked(isSound);
			sw.setOnClickListener(new OnClickListener() {
				public void onClick(View v) 
				{
					isSound=((ToggleButton) v).isChecked();				
				}
			});
		}

		sw=(ToggleButton) findViewById(R.id.switchUpload);
		if (sw!=null) 
		{
			sw.setChecked(isUpload);
			sw.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v) 
				{
					isUpload=((ToggleButton) v).isChecked();
				}
			});
		}

		sw=(ToggleButton) findViewById(R.id.switchSmiley);
		if (sw!=null)
		{
			sw.setChecked(isFeedbackSmileys);	
			sw.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v) 
				{
					isFeedbackSmileys=((ToggleButton) v).isChecked();
				}
			});
		}

		sw=(ToggleButton) findViewById(R.id.switchFeedback);
		if (sw!=null)
		{
			sw.setChecked(isFeedbackText);	
			sw.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v) 
				{
					isFeedbackText=((ToggleButton) v).isChecked();
				}
			});
		}

		sw=(ToggleButton) findViewById(R.id.switchupto12);
		if (sw!=null)
		{
			sw.setChecked(isUpto12);	
			sw.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v) 
				{
					isUpto12=((ToggleButton) v).isChecked();
				}
			});
		}

		sw=(ToggleButton) findViewById(R.id.switchNoAnswers);
		if (sw!=null)
		{
			sw.setChecked(isShowAnswers);	
			sw.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v) 
				{
					isShowAnswers=((ToggleButton) v).isChecked();
				}
			});
		}
		
		sw=(ToggleButton) findViewById(R.id.switchExtraTime);
		if (sw!=null)
		{
			sw.setChecked(isExtraTime);	
			sw.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v) 
				{
					isExtraTime=((ToggleButton) v).isChecked();
				}
			});
		}
		

		sw=(ToggleButton) findViewById(R.id.switchSwapDigits);
		if (sw!=null)
		{
			sw.setChecked(isSwapDigits);	
			sw.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v) 
				{
					isSwapDigits=((ToggleButton) v).isChecked();
				}
			});
		}


		LinearLayout lay = null;
		lay=(LinearLayout)findViewById(R.id.layRestoreAds);
		// At this point isBuyButtonVissible still holds its initial true, so this test does not
		// hide the row; the call at the end of onCreate does.
		if (lay!= null && !isBuyButtonVissible)
		{
			lay.setVisibility(LinearLayout.GONE);
		}

		sw =(ToggleButton) findViewById(R.id.switchRemoveAds);
		if (sw!=null)
		{
			// The remove-ads toggle stores nothing. doUpgrade closes this screen and hands the
			// purchase request back to the caller.
			sw.setOnClickListener(new OnClickListener() {
				public void onClick(View v) 
				{
					doUpgrade();
				}
			});
		}	
		
		sw =(ToggleButton) findViewById(R.id.switchBackup);
		if (sw!=null)
		{
			sw.setOnClickListener(new OnClickListener() {
				public void onClick(View v) 
				{
					// When the permission is missing, isStoragePermission only sends the request
					// and returns false. The backup then starts from onRequestPermissionsResult.
					if (isStoragePermission(PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_FOR_BACKUP))
					{
						handleBackup();  
					}
				}
			});
		}
		
		sw =(ToggleButton) findViewById(R.id.switchClear);
		if (sw!=null)
		{
			sw.setOnClickListener(new OnClickListener() {
				public void onClick(View v) 
				{
					handleClear();    
				}
			});
		}
		
		sw =(ToggleButton) findViewById(R.id.switchRestore);
		if (sw!=null)
		{
			sw.setOnClickListener(new OnClickListener() {
				public void onClick(View v) 
				{
					if (isStoragePermission(PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_FOR_RESTORE) )
					{
						handleRestore();    
					}
				}
			});
		}
		
		
		sw =(ToggleButton) findViewById(R.id.switchForcedEnglish);
		if (sw!=null)
		{
			sw.setChecked(isSwapForcedEnglish);
			sw.setOnClickListener(new OnClickListener() {
				public void onClick(View v) 
				{
					isSwapForcedEnglish=((ToggleButton) v).isChecked();
					// The settings are committed first because doRestart calls System.exit, so
					// onStop would never get the chance to save this change.
					setSettings();
					doRestart(getApplicationContext());
				}
			});
		}

		//
		//Show the design switch fragment
		//
		DesignSwitcherFragment fragment = new DesignSwitcherFragment();
		// replace rather than add, so the container holds a single DesignSwitcherFragment.
		getSupportFragmentManager()
		.beginTransaction()
		.replace(R.id.customise_fragment, fragment)
		.commit();
		setBuyButtonVisibility(false); //Start as invisible
	}

	/**
	 * Relaunches the app by building its launch intent, wrapping it in a PendingIntent and
	 * scheduling it with AlarmManager 100 ms ahead, then killing the process with System.exit(0).
	 * If the context, the package manager or the launch intent is null, or if anything throws, the
	 * method only logs and returns, and the process keeps running.
	 */
	public static void doRestart(Context c)
	{
		try 
		{
			if (c != null) 
			{
				PackageManager pm = c.getPackageManager();
				if (pm != null)
				{
					Intent mStartActivity = pm.getLaunchIntentForPackage(c.getPackageName());
					if (mStartActivity != null) 
					{
						mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						int mPendingIntentId = 223344;
						// FLAG_CANCEL_CURRENT replaces any earlier pending intent with the same
						// id, so repeated restarts schedule only one launch.
						PendingIntent mPendingIntent = PendingIntent.getActivity(c, mPendingIntentId, mStartActivity,PendingIntent.FLAG_CANCEL_CURRENT);
						AlarmManager mgr = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
						mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
						// Exit only after the alarm is set, because the alarm is what starts the
						// app again.
						System.exit(0);
					} 
					else 
					{
						Log.e("Was not able to restart application, mStartActivity null");
					}
				} 
				else 
				{
					Log.e("Was not able to restart application, PM null");
				}
			} 
			else 
			{
				Log.e("Was not able to restart application, Context null");
			}
		} 
		catch (Exception ex) 
		{
			Log.e("Was not able to restart application");
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}



	@Override
	public void onStop()
	{
		// Saving here keeps toggle changes even when the user leaves without tapping the title or
		// About.
		super.onStop();
		setSettings() ;
	}

	/**
	 * Stores the mode and applies it to layRestoreAds if that layout exists: true shows the row
	 * and false removes it from the layout (GONE).
	 */
	public void setBuyButtonVisibility(boolean mode)
	{
		isBuyButtonVissible=mode;
		LinearLayout lay = null;
		lay=(LinearLayout)findViewById(R.id.layRestoreAds);
		if (lay!=null) lay.setVisibility(isBuyButtonVissible?LinearLayout.VISIBLE:LinearLayout.GONE);	
	}





	/**
	 * Handles taps on the title and the About button. Both animate the tapped view, and every call
	 * ends with setSettings, so the current toggle values are saved on each tap.
	 */
	@SuppressLint("CommitPrefEdits")
	public void onClick(View v)  
	{
		//
		//Set settings
		//
		SharedPreferences settings = getSharedPreferences("TimesTablesSettings", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		//
		//Animation
		//
		Animation anim =AnimationUtils.loadAnimation(getApplicationContext(), R.anim.popup_medium_anim);
		v.startAnimation(anim);

		if (v.getId() == R.id.tv_titlesettings)
		{
			String deviceId=Misc.getDeviceId(getApplicationContext());
			TextView tv = (TextView)findViewById(R.id.txt_info);
			tv.setText(getApplicationContext().getString(R.string.info_app_instance, deviceId) );
			tv.setVisibility(View.VISIBLE);			
		}
		else
			if (v.getId() == R.id.btnAbout )
			{
				// Only the About dialog is gated here; the title tap always shows the device id.
				if (isAboutClickable) //Not shown for the ar and zh locales
				{
					dialogAbout();
				}
			}

		editor.commit();
		setSettings();
	}


	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}


	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{

	}

	private void handleBackup()
	{
		dialogBackup();			
	}
	
	
	/**
	 * The restore list is shown only when prepareRestore returns true; otherwise nothing appears.
	 * The permission callback also comes through here, so prepareRestore always runs before the
	 * dialog.
	 */
	private void handleRestore()
	{
		boolean result=BackupRestoreManager.prepareRestore();
		if (result) dialogRestore();
	}
	
	
	private void handleClear()
	{
		dialogClearDatabase();
	}



	/**
	 * Writes all nine settings in one commit, which is synchronous, so they are on disk when the
	 * method returns. For example, with isUpto12 false, "sommenpertafel" is written as 10.
	 */
	@SuppressLint("CommitPrefEdits")
	private void setSettings() 
	{
		//
		//Set settings
		//
		SharedPreferences settings = getSharedPreferences("TimesTablesSettings", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
	
		editor.putBoolean("sound_enable", isSound);
		editor.putBoolean("upload_enable", isUpload);
		

		editor.putBoolean("feedback_smileys", this.isFeedbackSmileys);
		editor.putBoolean("feedback_text", this.isFeedbackText);
		editor.putBoolean("swap_digits", this.isSwapDigits);
		int upto=isUpto12?12:10;
		editor.putInt("sommenpertafel", upto);
		editor.putBoolean("show_answers", this.isShowAnswers);
		editor.putBoolean("extra_time", this.isExtraTime);
		editor.putBoolean("forced_locale_to_en", this.isSwapForcedEnglish);
		
		editor.commit();
	}



	/**
	 * Fills the fields from preferences. Missing keys default to true for sound, upload, smileys,
	 * text feedback and show answers, and to false for extra time and forced English.
	 */
	private void getSettings() 
	{
		//
		//Get settings
		//
		SharedPreferences settings = getSharedPreferences("TimesTablesSettings", Context.MODE_PRIVATE);
		
		isSound         = settings.getBoolean("sound_enable", true);		
		isUpload        = settings.getBoolean("upload_enable", true);		

		isFeedbackSmileys = settings.getBoolean("feedback_smileys", true);
		isFeedbackText    = settings.getBoolean("feedback_text", true);

		String defval=getResources().getString(R.string.default_swap_presentation_of_question);
		// Only the exact resource value "yes" makes swapping digits the default; any other string
		// gives false.
		boolean defval_bool=defval.equals("yes");
		isSwapDigits= settings.getBoolean("swap_digits", defval_bool);

		int upto= settings.getInt("sommenpertafel", Constants.SOMMENPERTAFEL);
		// Only a stored 12 turns the switch on. A stored 11, for instance, reads as false, and the
		// next setSettings then writes 10.
		isUpto12=(upto==12);
		isShowAnswers= settings.getBoolean("show_answers", true);
		isExtraTime=settings.getBoolean("extra_time", false);
		
		isSwapForcedEnglish=settings.getBoolean("forced_locale_to_en", false);
		
	}

	/**
	 * Returns RESULT_OK with the extra request_purchase=true and finishes, so the purchase runs in
	 * the activity that started this one for a result.
	 */
	public void doUpgrade()
	{
		// Do upgrade at main activity level via Intent

		Intent i = new Intent(getApplicationContext(), ActSettingsBasis.class);
		i.putExtra("request_purchase", true);
		setResult(RESULT_OK, i);
		finish();
	}

	public abstract  void startIntentToPlay();

	/**
	 * Returns true only when the permission is already granted. Otherwise the same request is sent
	 * with request_code whether or not a rationale applies, and the method returns false.
	 */
	private boolean isStoragePermission(int request_code) {
		boolean status = false;
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						request_code);
			} else {
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						request_code);
			}
		} else {
			status = true;
		}
		return status;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		Log.d("onRequestPermissionsResult");
		if (requestCode == PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_FOR_BACKUP) {

			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				Log.d("onRequestPermissionsResult: permission granted-backup");
				//granted
				dialogBackup();
			} else {
				//refused
				Log.d("onRequestPermissionsResult: permission denied-backup");
				String text = "";
				text = getApplicationContext().getResources().getString(R.string.backup_failed);
				//Inform the user
				Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
				toast.show();
			}
		}

		if (requestCode == PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_FOR_RESTORE) {

			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Log.d("onRequestPermissionsResult: permission granted-restore");
				//granted
				handleRestore();
			} else {
				//refused
				Log.d("onRequestPermissionsResult: permission denied-restore");
				String text = "";
				text = getApplicationContext().getResources().getString(R.string.restore_failed);
				//Inform the user
				Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
				toast.show();
			}
		}
	}
	
	/**
	 * Shows the available backups as a single-choice list with nothing checked. OK passes the
	 * chosen index, or -1 if none was picked, to makeRestore with false and then toasts success or
	 * failure. Cancel does nothing.
	 */
	private void dialogRestore() 
	{
		restoreSelected=-1;
		String[] list=BackupRestoreManager.getRestoreList();
		AlertDialog.Builder alert_restore = new AlertDialog.Builder(this);
		alert_restore.setTitle(getResources().getString(R.string.restore_select));
		alert_restore.setSingleChoiceItems(list, restoreSelected, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				restoreSelected = which;
			}
		});
		alert_restore.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				String text="";
				boolean result=BackupRestoreManager.makeRestore(restoreSelected,false);
				if (result)
				{
					text=getApplicationContext().getResources().getString(R.string.restore_successful);
				}
				else
				{
					text=getApplicationContext().getResources().getString(R.string.restore_failed);
				}
				Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
				toast.show();
			}
		});
		alert_restore.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
			}
		});
		alert_restore.show();
	}
	
	
	
	/**
	 * Asks for confirmation, then calls clearAllData. A SQLException is only printed to the stack
	 * trace; any other exception also shows its message in a long toast.
	 */
	private void dialogClearDatabase() 
	{
		AlertDialog.Builder alert_delplayer = new AlertDialog.Builder(this);
		alert_delplayer.setTitle(getResources().getString(R.string.clear_title));

		alert_delplayer.setMessage(getResources().getString(R.string.clear_message));

		alert_delplayer.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				try
				{
					BackupRestoreManager.clearAllData();
				}
				catch(SQLException sqle)
				{
					sqle.printStackTrace();
				}
				catch(Exception e)
				{
					e.printStackTrace();
					Toast toast = Toast.makeText(getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG);
					toast.show();	
				}
			}
		});
		alert_delplayer.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
			}
		});
		alert_delplayer.show();
	}	
	
	/**
	 * The message is the backup text, a newline, then the confirmation question. OK runs
	 * makeManualBackup with the same error handling as the clear dialog.
	 */
	private void dialogBackup() 
	{
		AlertDialog.Builder alert_backup = new AlertDialog.Builder(this);
		alert_backup.setTitle(getResources().getString(R.string.backup_title));

		alert_backup.setMessage(getResources().getString(R.string.backup_message)+"\n"+getResources().getString(R.string.are_you_sure));

		alert_backup.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				try
				{
					BackupRestoreManager.makeManualBackup();	
				}
				catch(SQLException sqle)
				{
					sqle.printStackTrace();
				}
				catch(Exception e)
				{
					e.printStackTrace();
					Toast toast = Toast.makeText(getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG);
					toast.show();	
				}
			}
		});
		alert_backup.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
			}
		});
		alert_backup.show();
	}
	
	

	private void dialogAbout()
	{
		Spanned res;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);


		String message = getResources().getString(R.string.credits_info);

		// FROM_HTML_MODE_LEGACY exists only from API 24 (N); older devices use the one-argument
		// form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			res = Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY);
		} else {
			res = Html.fromHtml(message);
		}
		builder.setIcon(R.drawable.ic_launcher)
		.setTitle(R.string.credits_title)
		.setMessage(res)		
		.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {
			}
		});
		AlertDialog alert = builder.create();
		// The dialog is shown before the message view is looked up, because that view exists only
		// after show(). LinkMovementMethod then makes the links in the credits tappable.
		alert.show();
		((TextView)alert.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
	}
}
