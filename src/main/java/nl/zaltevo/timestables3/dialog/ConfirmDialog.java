/*
 * Asks a yes-or-no question in a plain Dialog and reports the choice through
 * ReadyListener.confirm. The constructors only store the layout and the resolved title. onCreate
 * sets the layout and wires whichever of the OK and Cancel buttons it contains. OK reports true
 * and Cancel reports false, and each then closes the dialog.
 */
package nl.zaltevo.timestables3.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import nl.zaltevo.timestables.R;

public class ConfirmDialog extends Dialog
{        

public interface ReadyListener
{
	void confirm(boolean confirmed);
}

private String title = "";
private ReadyListener readyListener;
private int layout = 0;

public ConfirmDialog(Context context, int layout, int title, ReadyListener readyListener)
{
	super(context);
	this.readyListener = readyListener;
	// A title id of 0 leaves the title empty.
	if (title != 0)
	    this.title = context.getResources().getString(title);
    this.layout = layout;
}




public ConfirmDialog(Context context, int title,
			String value, ReadyListener readyListener)
{
	super(context);
	this.readyListener = readyListener;
	if (title != 0)
	    this.title = context.getResources().getString(title);
    // Uses the shared base_dialog layout, which supplies the ButtonOk and ButtonCancel ids looked
    // up in onCreate.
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
                readyListener.confirm(false);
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
                readyListener.confirm(true);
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
	setContentView(this.layout);
	setTitle(this.title);
	setOkButton();
    setCancelButton();
}

}
