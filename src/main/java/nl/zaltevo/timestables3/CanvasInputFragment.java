/*
 * Hosts a handwriting pad (CanvasClass) and turns each finished drawing into an answer for the
 * fragment tagged "gameEngine". startRecognition stores the expected answer and arms a request.
 * When the pad reports a finished drawing through onMethodFinisher, an AsyncTask runs the
 * recognizer in the background if a request is armed. On the UI thread it then matches the
 * candidate characters against the expected answer, shows the feedback, forwards the answer and
 * resets the pad. The armed flag is shared between the UI thread and the background task and is
 * cleared after each recognition attempt.
 */
package nl.zaltevo.timestables3;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorritra.AssetInstaller;
import com.lorritra.CanvasClass;

import java.io.IOException;
import java.util.ArrayList;

import nl.zaltevo.timestables.R;
import nl.zaltevo.timestables3.managers.GameEngineFragment;
import nl.zaltevo.timestables3.misc.Log;

public class CanvasInputFragment extends Fragment implements CanvasClass.Callback, View.OnClickListener {

    /**
     * Sent with every recognised answer to the game engine fragment's handleInput.
     */
    private static final long ESTIMATED_READ_PROCESSING_TIME = 1100;

    private Context context;
    private CanvasClass canvasClass = null;
    private FrameLayout mCanvasHolder;
    private View mClearButton;
    private TextView mFeedback;
    /**
     * Set by startRecognition and cleared by GetRecognized, so one request yields one recognition
     * pass. Drawings made without a request are discarded.
     */
    private boolean isRequestForRecognition = false;
    private String mExpectedAnswer = "";
    private String[] mExpectedFauls;
    private int problemcount = 0;
    /**
     * Only the latest task is kept; a new drawing or onStop cancels an unfinished one.
     */
    private ProgressWriteClass recogniseAsync;

    /**
     * Starts nothing by itself; the recognizer runs on the next finished drawing.
     */
    public void startRecognition(String oplossing, String[] answers)
    {
        Log.d("CanvasInputFragment: startRecognition");
        mExpectedAnswer = oplossing;
        mExpectedFauls = answers;
        isRequestForRecognition = true;
    }

    /**
     * Runs the matching logic on a given candidate list without the pad, storing the expected
     * values the way startRecognition does but without arming a request.
     */
    public String testHandleRecognized(String oplossing, String[] answers, ArrayList<char[]> resultRecognized) {
        mExpectedAnswer = oplossing;
        mExpectedFauls = answers;
        return handleRecognized(resultRecognized, mExpectedAnswer, mExpectedFauls );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.canvas_recognizer, container, false);
        Log.d("CanvasInputFragment: onCreateView");

        // The fragment is the pad's callback, so finished drawings and long presses come back to
        // onMethodFinisher and onLongPressed.
        canvasClass = new CanvasClass(getActivity().getApplicationContext(), this);
        mCanvasHolder = (FrameLayout) v.findViewById(R.id.canvas);
        if (mCanvasHolder != null)
            mCanvasHolder.addView(canvasClass);
        mFeedback  = (TextView) v.findViewById(R.id.tvFeedback);
        mClearButton = v.findViewById(R.id.btnClear);
        if (mClearButton != null)
            mClearButton.setOnClickListener( this);
        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity.getApplicationContext();
    }

    /**
     * This function is called when we start the input.
     */
    @Override
    public void onStart() {
        super.onStart();
        Log.d("CanvasInputFragment :onStart");

        // The "projects" assets are installed on every onStart; an IOException is only printed and
        // the fragment carries on.
        AssetInstaller assetInstaller = new AssetInstaller(getActivity().getApplicationContext(), "projects");
        try {
        assetInstaller.execute();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i("onStop");
        // A cancelled AsyncTask does not call onPostExecute, so no answer is sent or pad rebuilt
        // after the fragment has stopped.
        if (recogniseAsync != null && !recogniseAsync.isCancelled())
            recogniseAsync.cancel(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Passes the answer, the flag true and the estimated delay to the game engine fragment found
     * by its tag.
     */
    private void handleInput(String answer) {

        Fragment gameFrag = null;
        FragmentManager fm = getFragmentManager();
        if (fm != null)
        {
            gameFrag = fm.findFragmentByTag("gameEngine");
            ( (GameEngineFragment)gameFrag).handleInput(true, answer, ESTIMATED_READ_PROCESSING_TIME);
        }
    }

    /**
     * Runs on the background thread. It calls the recognizer only when armed and disarms in every
     * case, so a second drawing is not recognised until startRecognition is called again.
     */
    private void GetRecognized( String expected_answer) {

        // execute compare
        if (isRequestForRecognition) {
            canvasClass.getRecognize(expected_answer);
        }
        isRequestForRecognition = false;
    }


    /**
     * Each list entry holds the candidate characters for one written position, with the first
     * candidate tried first. Example: expected "56" with [[5,6],[8,6]] fails the first-choice test
     * ("58") but passes isOtherCorrect, so "56" is returned. With [[3],[8]] neither test passes
     * and "3 8 " is returned.
     */
    private static String handleRecognized(ArrayList<char[]> results, String expected, String[] expectedFauls) {


        System.out.println("Need:" + expected);
        // Logs one line per position, such as "1: 5-6-".
        for (int i=0; i < results.size(); i++) {
            String line = String.valueOf(i + 1) +": ";
            for(char c : results.get(i)) {
                    line += c + "-";
            }
            System.out.println(line);
        }
        if  (!isFirstCorrect(results, expected) && !isOtherCorrect(results, expected)) {
            System.out.println("No match");
            expected = getFirstResult(results);
        }
        return expected;
  }

    /**
     * Empty positions are skipped, and each character is followed by a space; printRecognized
     * strips the spaces before sending.
     */
    private static String getFirstResult(ArrayList<char[]> results) {
        String result = "";
        // set a fault string in result
        for( char[] characters : results){
            if (characters.length != 0)
                result += characters[0] + " ";
        }
        return result;
    }

    /**
     * Empty positions are skipped, so [[4],[],[2]] reads as "42".
     */
    private static boolean isFirstCorrect(ArrayList<char[]> results, String expected) {
        String result = "";
        for( char[] characters : results){
            if (characters.length != 0)
                result += characters[0];
        }
        return result.equals(expected);
    }

    /**
     * The number of positions must equal the answer's length, and an empty position can never
     * match, because isCorrectDigitInResults finds nothing in it.
     */
    private static boolean isOtherCorrect(ArrayList<char[]> results, String expected) {
        int resultlength = expected.length();
        if (results.size() == resultlength) {
            for (int i=0; i < resultlength; i++)
            {
                if (!isCorrectDigitInResults( results.get(i) , expected.charAt(i))) return false;
            }
            return true;
        }
        else return false;
    }

    private static boolean isCorrectDigitInResults(char[]  results, char expected) {
        boolean found = false;
        for(char c: results)
        {
            if (c == expected) {found = true; break;}
        }
        return found;
    }

    private void printRecognized(String result) {

        printFeedback(result);
        // The feedback keeps the spaces, while the engine gets them removed: "3 8 " is shown as
        // ">3 8 " and sent as "38".
        handleInput(result.replaceAll(" ", ""));
    }

    private void printFeedback(String txt) {
        if (mFeedback != null ) mFeedback.setText(">"+txt);
    }

    /**
     * The canvas is replaced by a new CanvasClass instead of being cleared. A recognition request
     * stays armed, so the answer written on the new pad is recognised.
     */
    private void ClearCanvas() {
        // Needs an attached activity because the new pad is built from its application context.
        if(canvasClass !=null && getActivity()!=null && getActivity().getApplicationContext()!=null && mCanvasHolder != null) {
            mCanvasHolder.removeView(canvasClass);
            canvasClass = new CanvasClass(getActivity().getApplicationContext(), this);
            mCanvasHolder.addView(canvasClass);
         }
    }
    
    /**
     * Removes the pad and drops its drawing cache. It builds a new pad only while the activity is
     * attached; otherwise the same instance is added back.
     */
    private void FreePadCall() {
        if(canvasClass !=null && mCanvasHolder != null) {
            mCanvasHolder.removeView(canvasClass);
            canvasClass.destroyDrawingCache();
            if ( getActivity()!=null && getActivity().getApplicationContext() != null )
                canvasClass = new CanvasClass(getActivity().getApplicationContext(), this);
            mCanvasHolder.addView(canvasClass);
        }
    }
    
    @Override
    public void onClick(View v) {
        // Resets the pad and empties the feedback line, which then shows just ">".
        if (v == mClearButton) {
            FreePadCall();
            printFeedback("");
        }
    }

    //region :: CanvasClass.Callback impl
    @Override
    public void onMethodFinisher() {
        // Every finished drawing starts a fresh task, because an AsyncTask instance can only be
        // executed once.
        if (recogniseAsync != null && !recogniseAsync.isCancelled()) recogniseAsync.cancel(true);
        recogniseAsync = new ProgressWriteClass();
        recogniseAsync.execute();
    }

    @Override
    public void onLongPressed() {
        ClearCanvas();
    }
    //endregion

    class ProgressWriteClass extends AsyncTask<Void, Void, Boolean> {

        /** Whether a recognition request was armed for this drawing. */
        private boolean isRequested;

        @Override
        protected void onPreExecute() {


        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            try {
                // Snapshots the flag before GetRecognized clears it, so onPostExecute knows
                // whether results belong to an armed request.
                isRequested = isRequestForRecognition;
                GetRecognized( mExpectedAnswer);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;

        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (!result) {
                Log.v("There maybe problems in the recognizing.");
            }
            // Runs on the UI thread and reads the results even when doInBackground failed. Without
            // an armed request the recognizer was skipped, so no answer is sent.
            if (isRequested) {
                String answer = handleRecognized(canvasClass.getResults(), mExpectedAnswer, mExpectedFauls);
                printRecognized(answer);
            }
            // Resets the pad after every drawing, ready for the next answer.
            FreePadCall();
        }
    }
}
