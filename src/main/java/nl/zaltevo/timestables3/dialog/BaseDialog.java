/*
 * Shows a single-line text prompt in a plain Dialog and passes the typed text to a ReadyListener.
 * The constructors only store the layout, the resolved title string and a start value. Views are
 * looked up and wired in onCreate, so the layout must contain the eTxtName field, while the OK and
 * Cancel buttons are optional. Submitting through OK or the keyboard action closes the dialog only
 * when ready accepts the text. Cancel calls reset and then closes.
 */
package nl.zaltevo.timestables3.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import nl.zaltevo.timestables.R;

public class BaseDialog extends Dialog
{        

/**
 * Callback for the host: ready receives the current text and returns true to let the dialog close,
 * or false to keep it open; reset is called when the user cancels.
 */
public interface ReadyListener
{
	boolean ready(String anser);
    public void reset();
}

private String start_value = "";
private String title = "";
private EditText etInput;
private ReadyListener readyListener;
private int layout = 0;

public BaseDialog(Context context, int layout, int title, 
			String value, ReadyListener readyListener)
{
	super(context);
	this.readyListener = readyListener;
	// A title id of 0 means no title, which leaves the empty string that onCreate passes to
	// setTitle.
	if (title != 0)
	    this.title = context.getResources().getString(title);
    if (value != null)
        this.start_value = value;
    this.layout = layout;
}

public BaseDialog(Context context, int layout, int title, ReadyListener
	                readyListener)
{
    super(context);
    this.readyListener = readyListener;
    if (title != 0)
        this.title = context.getResources().getString(title);
    this.start_value = "";
    this.layout = layout;
}



public BaseDialog(Context context, int title,
			String value, ReadyListener readyListener)
{
	super(context);
	this.readyListener = readyListener;
	if (title != 0)
	    this.title = context.getResources().getString(title);
    if (value != null)
        this.start_value = value;
    this.layout = R.layout.base_dialog;
}

private void setCancelButton()
{
	Button cancelButton = (Button) findViewById(R.id.ButtonCancel);
	if (cancelButton != null)
	{
	    cancelButton.setOnTouchListener(new View.OnTouchListener() 
	    {
			public boolean onTouch(View v, MotionEvent event) 
			{
                readyListener.reset();
                dismiss();
                return true;
			}
	    });
	}
}
 
private void setOkButton()
{
	Button okButton = (Button) findViewById(R.id.ButtonOk);
	if (okButton != null)
	{
        okButton.setVisibility(View.VISIBLE);
        okButton.setOnTouchListener(new View.OnTouchListener() 
	    {
			public boolean onTouch(View v, MotionEvent event) 
			{
                // Acts on ACTION_DOWN only, so one tap submits once rather than once for every
                // touch event of the gesture.
                if (event.getAction() == MotionEvent.ACTION_DOWN
                        && readyListener.ready(String.valueOf(etInput.getText())))
                    dismiss();
                return true;
			}
		});
	}
}


@Override
public void onCreate(Bundle savedInstanceState) 
{	
	super.onCreate(savedInstanceState);
	// Keeps the soft keyboard shown while the dialog is visible, because the only input is typed
	// text.
	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	setContentView(this.layout);
	setTitle(this.title);
	setOkButton();
    setCancelButton();
    etInput = (EditText)findViewById(R.id.eTxtName);
    etInput.setText(start_value);
    etInput.setOnEditorActionListener(new TextView.OnEditorActionListener() 
    {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
        {
            // Keyboard action follows the same rule as OK: the dialog stays open until ready
            // returns true.
            if (readyListener.ready(String.valueOf(etInput.getText())))
                dismiss();
            return true;
        }
    });
}

}
