/*
 * Lets the user choose a target date for a ChallengeData in a DatePicker dialog. The constructor
 * copies the challenge's target date into mDate, or uses today when none is set. onCreate shows
 * the picker on that day with the calendar panel hidden where possible. OK stores the picked day
 * on the challenge only if it is not before the current moment, then calls ready and closes;
 * Cancel closes without changing the challenge.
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
import nl.zaltevo.timestables3.model.ChallengeData;

public class EditTargetDateDialog extends Dialog
{

	public interface ReadyListener
	{
        boolean ready(ChallengeData challenge);
	}

    private Context mContext;
    private DatePicker dpDater;
    private Calendar mDate;
	private final ChallengeData mChallenge;

	private ReadyListener readyListener;

	
	public EditTargetDateDialog(Context context, ChallengeData challenge, ReadyListener readyListener)
	{
		super(context);
		this.mChallenge = challenge;
        // Starts as now so the picker has a date even without a target; setTime replaces it with
        // the stored target when there is one.
        this.mDate = Calendar.getInstance();
        if (challenge.getTargetDate() != null)
        {
            this.mDate.setTime(mChallenge.getTargetDate());
        }
		this.readyListener = readyListener;
        this.mContext = context;
			
	}
 
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.date_dialog);
        setTitle(mContext.getResources().getString(R.string.pf_tododate));
		Button buttonOK = (Button)findViewById(R.id.ButtonOk);
		buttonOK.setOnClickListener(new OKListener());
		
		Button buttonCancel = (Button)findViewById(R.id.ButtonCancel);
		buttonCancel.setOnClickListener(new CancelListener());
		
		this.dpDater = (DatePicker) findViewById(R.id.dPckDate);
        // setCalendarViewShown is reached through reflection so the code still runs where the
        // method is missing; any failure keeps the picker's default look.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            try {
                Method m = this.dpDater.getClass().getMethod("setCalendarViewShown", boolean.class);
                m.invoke(this.dpDater, false);
            }
            catch (Exception ex) {
            }
        }
        if (mDate == null)
            mDate = Calendar.getInstance();
        dpDater.updateDate(mDate.get(Calendar.YEAR),mDate.get(Calendar.MONTH), mDate.get(Calendar.DAY_OF_MONTH));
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
			
			final Calendar date = Calendar.getInstance();
			
             // Only year, month and day come from the picker; the time of day stays at the moment
             // this handler started.
             date.set(dpDater.getYear(),dpDater.getMonth(),
                     dpDater.getDayOfMonth());
	
			final Calendar nu = Calendar.getInstance();
	        
	        // Past dates are ignored: the dialog stays open and the challenge keeps its old target
	        // date.
	        if (date.before(nu) == false)
	        {
	        	mChallenge.setTargetDate(date.getTime());
    				            
					// The dialog closes whatever ready returns.
					if ( readyListener.ready(mChallenge))
					{
					}
					dismiss();
				}
		}
	
	}
	
}
