/*
 * A dialog that asks for a new player's name and shows the soft keyboard when it opens. Both the
 * OK button and the keyboard's editor action pass the typed name to the ReadyListener. The dialog
 * closes only if the listener accepts the name, so rejected input keeps it open for correction.
 */
package nl.zaltevo.timestables3.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import nl.zaltevo.timestables.R;

public class NewPlayerDialog extends Dialog {

    public interface ReadyListener {
        /**
         * Return true to accept the name and dismiss the dialog, or false to keep it open.
         */
        boolean ready(String result);
    }
    private ReadyListener readyListener;
    EditText etName;
    EditText etAge;
    private Context myContext;

    public NewPlayerDialog (Context context, ReadyListener readyListener) {
        super(context);
        this.readyListener = readyListener;
        myContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        setContentView(R.layout.newplayer_dialog);
        // The title is read from the context given to the constructor.
        setTitle(myContext.getResources().getString(R.string.pf_newplayer_title));

        Button buttonOK = findViewById(R.id.ButtonOk);
        buttonOK.setOnClickListener(new OKListener());
        etName = findViewById(R.id.eTxtName);
        etName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (readyListener.ready(String.valueOf(etName.getText()))) {
                    dismiss();
                    return true;
                }
                // Returning false leaves the editor action unhandled, so the keyboard performs its
                // default behaviour.
                return false;
            }
        });

    }


    private class OKListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (readyListener.ready(String.valueOf(etName.getText()))) {
                dismiss();
            }
        }
    }

}
