/*
 * A numeric keypad dialog that builds an answer of at most three digits and reports every change
 * to the hosting activity through TaskCallbacks. Digit buttons append the digit held in the
 * button's tag, the back button removes the last character, and the enter button submits the
 * input. The three listener classes share the fragment's input and wrongAnswerAlreadyGiven fields.
 * The host calls answerWasWrong after a wrong submission and clear to reset both fields.
 */
package nl.zaltevo.timestables3.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import nl.zaltevo.timestables.R;

public class NewNumbersDialogFragment extends DialogFragment {

    /**
     * The enter button is the only source of enter=true, and it passes the final input. Every
     * other edit passes false with the current input, so the host can show what has been typed so
     * far.
     */
    public interface TaskCallbacks {
        void keyPressed(boolean enter, String input);
    }

    private TaskCallbacks mCallbacks;

    private String input = "";
    private String wrongAnswerAlreadyGiven = "";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the hosting activity does not implement
        // TaskCallbacks.
        mCallbacks = (TaskCallbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The back and digit listeners check mCallbacks before calling it, so presses that arrive
        // after detaching do not reach the old activity.
        mCallbacks = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set here, before the dialog is built, so the dialog has no title bar.
        setStyle(STYLE_NO_TITLE, R.style.DialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for the dialog
        View v = inflater.inflate(R.layout.numbers_dialog, container, false);

        // set the button listeners
        v.findViewById(R.id.buttonback).setOnClickListener(new BackListener());
        v.findViewById(R.id.buttonenter).setOnClickListener(new EnterListener());
        // Each digit button gets its own listener instance. Which digit is appended comes from the
        // button view's tag, not from the listener.
        v.findViewById(R.id.button1).setOnClickListener(new NumberButtons());
        v.findViewById(R.id.button2).setOnClickListener(new NumberButtons());
        v.findViewById(R.id.button3).setOnClickListener(new NumberButtons());
        v.findViewById(R.id.button4).setOnClickListener(new NumberButtons());
        v.findViewById(R.id.button5).setOnClickListener(new NumberButtons());
        v.findViewById(R.id.button6).setOnClickListener(new NumberButtons());
        v.findViewById(R.id.button7).setOnClickListener(new NumberButtons());
        v.findViewById(R.id.button8).setOnClickListener(new NumberButtons());
        v.findViewById(R.id.button9).setOnClickListener(new NumberButtons());
        v.findViewById(R.id.button0).setOnClickListener(new NumberButtons());

        return v;
    }

    /**
     * This resets state only. The host is not called, so anything it displays for the input is
     * left unchanged.
     */
    public void clear() {
        input = "";
        wrongAnswerAlreadyGiven = "";
    }

    public void answerWasWrong(final String wrongAnswer) {
        // The answer is kept so that EnterListener can spot the same wrong answer being submitted
        // again.
        wrongAnswerAlreadyGiven = wrongAnswer;
    }

    private class BackListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Animation anim = AnimationUtils.loadAnimation(
                    getActivity().getApplicationContext(), R.anim.popin_fast_anim);
            // On empty input nothing happens: no callback and no animation.
            if (input.length() > 0) {
                input = input.substring(0, input.length() - 1);
                if (mCallbacks != null) {
                    mCallbacks.keyPressed(false, input);
                    v.startAnimation(anim);
                }
            }
        }
    }

    private class EnterListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Animation anim = AnimationUtils.loadAnimation(
                    getActivity().getApplicationContext(), R.anim.popin_fast_anim);
            // For example, if "12" was reported wrong and "12" is entered again, input becomes ""
            // and the host gets keyPressed(false, ""). The length check below then fails, so
            // nothing is submitted.
            if ((wrongAnswerAlreadyGiven != null) && (wrongAnswerAlreadyGiven.length() > 0)) {
                if (input.equals(wrongAnswerAlreadyGiven)) {
                    // the same wrong answer is entered again: clear the input
                    input = "";
                    mCallbacks.keyPressed(false, input);
                }
            }
            if (input.length() > 0) {
                // Only one leading zero is removed, so "07" is submitted as "7". Longer runs of
                // zeros cannot build up, because the digit listener strips the zero on each key.
                if ((input.length() > 1) && (input.startsWith("0"))) {
                    input = input.substring(1);
                }
                if (mCallbacks != null) {
                    mCallbacks.keyPressed(true, input);
                    v.startAnimation(anim);
                }
            }
        }
    }

    private class NumberButtons implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The animation is only loaded while the fragment is attached to an activity.
            if ((getActivity() != null) && (getActivity().getApplicationContext() != null)) {
                Animation anim = AnimationUtils.loadAnimation(
                        getActivity().getApplicationContext(), R.anim.popin_fast_anim);
                v.startAnimation(anim);
            }
            // A fourth digit is ignored. After appending, a leading zero is dropped: "0" followed
            // by "5" gives "05" and then "5". This stripping happens only when a callback is set.
            if (input.length() < 3) {
                input = input + v.getTag();
                if (mCallbacks != null) {
                    if ((input.length() > 1) && (input.startsWith("0"))) {
                        input = input.substring(1);
                    }
                    mCallbacks.keyPressed(false, input);
                }
            }
        }
    }


}
