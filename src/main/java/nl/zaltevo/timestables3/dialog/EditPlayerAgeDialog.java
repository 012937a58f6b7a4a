/*
 * Lets the user pick a player's birth date in a DatePicker dialog and saves it on the given
 * PlayerTimesTables. The constructor keeps the player and its current birth date. onCreate builds
 * the views, hides the picker's calendar panel where possible, and starts the picker on the stored
 * date or on today. OK writes the picked date to the player only when it lies before the current
 * moment, then calls ready and closes; Cancel closes without changes.
 */
package nl.zaltevo.timestables3.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import java.lang.reflect.Method;
import java.util.Calendar;

import nl.zaltevo.timestables.R;
import nl.zaltevo.timestables3.model.PlayerTimesTables;

public class EditPlayerAgeDialog extends Dialog
{

	public interface ReadyListener
	{
		boolean ready(PlayerTimesTables mPlayer);
	}

    private Context myContext;
    private DatePicker dpBirthday;
    private Calendar mBirthday;

	private PlayerTimesTables mPlayer;

	private ReadyListener readyListener;

	
	public EditPlayerAgeDialog(Context context, PlayerTimesTables player, ReadyListener readyListener)
	{
		super(context);
		this.mPlayer = player;
        // player must not be null; its birth date may be, and onCreate then falls back to today.
        this.mBirthday = player.getBirth();

		this.readyListener = readyListener;
        this.myContext = context;
			
	}
 
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.ageplayer_dialog);
        setTitle(mPlayer.getPlayerName() + ", " 
				+ myContext.getResources().getString(R.string.pf_birthdialog));
		Button buttonOK = (Button)findViewById(R.id.ButtonOk);
		buttonOK.setOnClickListener(new OKListener());
		
		Button buttonCancel = (Button)findViewById(R.id.ButtonCancel);
		buttonCancel.setOnClickListener(new CancelListener());
		
		this.dpBirthday = (DatePicker) findViewById(R.id.dPckBirthday);
        // setCalendarViewShown is called through reflection so the code still runs where the
        // method is missing; any failure leaves the picker's default look.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            try {
                Method m = this.dpBirthday.getClass().getMethod("setCalendarViewShown", boolean.class);
                m.invoke(this.dpBirthday, false);
            }
            catch (Exception ex) {
            }
        }
        if (mBirthday == null)
			mBirthday = Calendar.getInstance();
        dpBirthday.updateDate(mBirthday.get(Calendar.YEAR),mBirthday.get(Calendar.MONTH), mBirthday.get(Calendar.DAY_OF_MONTH));
	}	
	
	
	private class CancelListener implements View.OnClickListener
	{

		public void onClick(View arg0)
		{
			dismiss();
		}

	}
	
	private class OKListener implements View.OnClickListener
	{

		public void onClick(View arg0)
		{
			
			 Calendar birthday = Calendar.getInstance();
			
			 // Year, month and day come from the picker, while the time of day stays at the
			 // current time.
			 birthday.set(dpBirthday.getYear(),dpBirthday.getMonth(), dpBirthday.getDayOfMonth());
	
			Calendar nu = Calendar.getInstance();
	        
	        // A date that is not before now leaves the dialog open and the player unchanged.
	        if (birthday.before(nu))
	        {
	        	mPlayer.setBirth(birthday);
    				            
					// The dialog closes whatever ready returns.
					if ( readyListener.ready(mPlayer))
					{
					}
					dismiss();
				}
		}
	
	}
	
}
