/*
 * Turns touches into handwritten characters, draws them, and passes them to the LipiTK recognizer.
 * Each touch point goes to a MultipleStrokeSets, which groups points by character. Lifting a
 * writing stroke starts two timers: after 600 ms the next stroke goes into a new character set,
 * and after 1200 ms the listener is told to finish the answer. Holding a touch down for 5 s
 * reports a long press instead. The timers and touch handling share state through the static
 * bounding-box fields and the globalvariable flags. getRecognize then fills each set's candidates,
 * and getResults turns them into digits.
 */
package com.lorritra;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.util.ArrayList;

import nl.zaltevo.timestables.R;
import nl.zaltevo.timestables3.misc.Log;

public class CanvasClass extends View implements View.OnTouchListener {
    private static final String TAG = "DrawView";
    /**
     * 1200 ms of idle time after a lifted stroke before the answer is finished; also the tick
     * interval of the other-stroke timer.
     */
    private static final long TIMER_FINISH_STROKES = 4 * 300;
    /**
     * 600 ms of idle time after a lifted stroke before the next stroke starts a new character set.
     */
    private static final long TIMER_OTHER_STROKE = 2 * 300;
    private MultipleStrokeSets mMultipleStrokeSets = new MultipleStrokeSets();
    /**
     * Static, so shared by all instances. The minima start high and the maxima start at zero, so a
     * first point inside 800 by 480 replaces all four values.
     */
    public static int minY = 480;
    public static int maxY = 0;
    public static int minX = 800;
    public static int maxX = 0;
    /**
     * X coordinate of the latest down or move point.
     */
    public static int XCood = 0;

    /**
     * Both fields refer to the same object; they stay null when the app has no external files
     * directory.
     */
    private LipiTKJNIInterface _lipitkInterface;
    private LipiTKJNIInterface _recognizer;
    private static final long TIMER_LONG_PRESS = 5 * 1000;
    boolean flag = true;
    public static boolean canvastest = true;

    private MyCount counter_other_stroke;
    private MyCountFinisher counter_finished_strokes;
    private MyLongPressCount myLongPress;

    private static final boolean DEBUG_DRAW_BOX = false;

    boolean flagbs = true;
    public static Canvas canvasCpy = null;

    /**
     * Registers itself as its own touch listener and rebuilds the shared paints in globalvariable,
     * replacing any made by another instance. reset then creates the timers and the recognizer.
     */
    public CanvasClass(final Context context, Callback listener) {
        super(context);
        mListener = listener;

        setFocusable(true);
        setFocusableInTouchMode(true);
        this.setOnTouchListener(this);

        float stroke_width = context.getResources().getDimension(R.dimen.dot_size);
        // Setup the paints
        globalvariable.paint = new Paint();
        // The only paint onDraw uses: black stroked lines with round caps, dot_size wide.
        globalvariable.paint.setColor(Color.BLACK);
        globalvariable.paint.setAntiAlias(true);
        globalvariable.paint.setDither(true);
        globalvariable.paint.setStyle(Paint.Style.STROKE);
        globalvariable.paint.setStrokeJoin(Paint.Join.BEVEL);
        globalvariable.paint.setStrokeCap(Paint.Cap.ROUND);
        globalvariable.paint.setStrokeWidth(stroke_width);

        globalvariable.paintdraw = new Paint();
        globalvariable.paintdraw.setColor(Color.RED);
        globalvariable.paintdraw.setAntiAlias(true);
        globalvariable.paintdraw.setDither(true);
        globalvariable.paintdraw.setStyle(Paint.Style.FILL);
        globalvariable.paintdraw.setStrokeJoin(Paint.Join.BEVEL);
        globalvariable.paintdraw.setStrokeCap(Paint.Cap.ROUND);
        globalvariable.paintdraw.setStrokeWidth(stroke_width);

        globalvariable.paintrect = new Paint();
        globalvariable.paintrect.setColor(Color.rgb(0, 0, 0));
        globalvariable.paintrect.setAlpha(20);
        globalvariable.paintrect.setStrokeWidth(stroke_width);

        reset();
    }

    /**
     * Leaves the stroke sets as they are. It only renews the timers, the first-stroke state, the
     * bounding box and the recognizer.
     */
    private void reset() {
        counter_other_stroke = new MyCount(TIMER_OTHER_STROKE, TIMER_FINISH_STROKES);
        // Its tick interval is longer than its duration, and onTick is empty, so only onFinish
        // matters.
        counter_finished_strokes = new MyCountFinisher(TIMER_FINISH_STROKES, 2 * TIMER_FINISH_STROKES);
        // TIMER_LONG_PRESS / 3 is integer division, giving a 1666 ms interval.
        myLongPress = new MyLongPressCount(TIMER_LONG_PRESS, TIMER_LONG_PRESS / 3);

        // a new pad starts with its first stroke
        globalvariable.isFirststroke = true;
        // set the min/max thresholds, which will be updated in touch event
        minY = 480;
        maxY = 0;
        maxX = 0;
        minX = 800;

        File dir = getContext().getExternalFilesDir(null);
        // The external files directory is the LipiTK root; without it no recognizer is created.
        String path = dir != null ? dir.getPath() : null;
        if (path != null) {
            Log.d("Path: " + path);
            _lipitkInterface = new LipiTKJNIInterface(path, "SHAPEREC_ALPHANUM");
            _lipitkInterface.initialize();
            _recognizer = _lipitkInterface;
        }
    }


    // -- interface stuff

    private Callback mListener;

    /**
     * Lets the owner react to a long press and to the end of an answer.
     */
    public interface Callback {
        void onLongPressed();

        void onMethodFinisher();
    }


    //----- touch events; gets sent to the appropriate query's set of strokes

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // A new Values for each event, so each stored point is a separate object.
        Values vs = new Values();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // A new stroke within 600 ms stays in the same character, and one within 1200 ms
                // puts off finishing.
                counter_other_stroke.cancel();
                counter_finished_strokes.cancel();
                myLongPress.start();
                globalvariable.IsUserWriting = true;

                vs.x = (int) event.getX();
                vs.y = (int) event.getY();
                PointF p = new PointF(vs.x, vs.y);
                // Example: the previous stroke spanned x 100..140, so maxX is 140. A down at x=160
                // starts a new set, while a down at x=120 adds to the current one.
                if (!globalvariable.isFirststroke && vs.x > maxX) {
                    Log.e(TAG, "new touch down besides");
                    mMultipleStrokeSets.next();
                }

                // reset the threshold each stroke, this is to contain the char inside the box
                minY = 480;
                maxY = 0;
                maxX = 0;
                minX = 800;

                // addPoint and addValueToStrokeSet each create the set at the current index if it
                // does not exist yet.
                mMultipleStrokeSets.addPoint(p);

                if (vs.y > maxY) maxY = vs.y;
                if (vs.y < minY) minY = vs.y;
                if (vs.x > maxX) maxX = vs.x;
                if (vs.x < minX) minX = vs.x;

                // Marks a pen-down, so onDraw starts a new dot instead of joining this point to
                // the previous stroke's last point.
                vs.clr_start = true;
                XCood = vs.x;
                mMultipleStrokeSets.addValueToStrokeSet(vs);
            }
            break;
            case MotionEvent.ACTION_UP: {
                view.performClick();

                vs.x = (int) event.getX();
                vs.y = (int) event.getY();
                PointF p = new PointF(vs.x, vs.y);
                mMultipleStrokeSets.addPoint(p);

                // A first stroke less than 30 px tall but not flat is not treated as writing.
                // Example: y spans 200..215, a height of 15. No timers start, and isFirststroke
                // stays true.
                if (globalvariable.isFirststroke && ((maxY - minY) < 30) && (maxY != minY)) {
                    globalvariable.IsUserWriting = false;
                }

                // Once a stroke counts as writing, isFirststroke stays false until a timer's
                // onFinish or a reset sets it back to true.
                globalvariable.isFirststroke = globalvariable.isFirststroke && !globalvariable.IsUserWriting;

                // Only writing strokes start the idle timers.
                if (globalvariable.IsUserWriting) {
                    counter_other_stroke.start();
                    counter_finished_strokes.start();
                }

                // Lifting cancels the long press, so it fires only for a touch held 5 s.
                myLongPress.cancel();
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                counter_other_stroke.cancel();
                counter_finished_strokes.cancel();

                vs.x = (int) event.getX();
                vs.y = (int) event.getY();

                PointF p = new PointF(vs.x, vs.y);
                mMultipleStrokeSets.addPoint(p);
                // Turns the timer actions back on after a long press has turned them off.
                globalvariable.LongPressFlag = true;
                mMultipleStrokeSets.addValueToStrokeSet(vs);

                if (vs.y > maxY) maxY = vs.y;
                if (vs.y < minY) minY = vs.y;
                if (vs.x > maxX) maxX = vs.x;
                if (vs.x < minX) minX = vs.x;

                XCood = vs.x;

                // Only moves trigger a redraw; down and up points are drawn on the next move.
                invalidate();


            }
            break;
        }
        return true;
    }

    //----- Method to query all strokes

    public void getRecognize(String expected_answer) {

        // With no more sets than expected digits, each set is recognized alone. Otherwise the
        // first 4 or 5 among the first three expected digits picks the pair to merge. Example:
        // "45" with 3 sets gives doRecognize(1), merging sets 0 and 1; "14" with 3 sets merges
        // sets 1 and 2.
        if (mMultipleStrokeSets.size() <= expected_answer.length()) {
            Log.d("recognize default");
            doRecognize(0);
        } else if (expected_answer.length() > 0 && (expected_answer.charAt(0) == '4' || expected_answer.charAt(0) == '5')) {
            Log.d("recognize combining first two strokes");
            doRecognize(1);
        } else if (expected_answer.length() > 1 && (expected_answer.charAt(1) == '4' || expected_answer.charAt(1) == '5')) {
            Log.d("recognize combining second two strokes");
            doRecognize(2);
        } else if (expected_answer.length() > 2 && (expected_answer.charAt(2) == '4' || expected_answer.charAt(2) == '5')) {
            Log.d("recognize combining third two strokes");
            doRecognize(3);
        } else {
            Log.d("recognize default anyway");
            doRecognize(0);
        }
    }

    /**
     * combine is the 1-based position of the first set of a merged pair, and 0 means no merge. A
     * merged pair's candidates are stored at the second set's index. Example: combine=1, L=3: sets
     * 0 and 1 go together and are stored at 1, and set 0's result is left as it was. Returns the
     * candidate count of the last set, which getRecognize ignores.
     */
    private int doRecognize(int combine) {
        LipitkResult[] results;
        String[] result;
        int L = mMultipleStrokeSets.size();
        int ct = 0;
        for (int j = 0; j < L; j++) {
            Stroke stroke = mMultipleStrokeSets.getStrokes(j);
            Log.v("char:" + String.valueOf(j));

            Stroke[] _recognitionStrokes;
            // j < L - 1 makes sure a next set exists; otherwise the set is recognized alone.
            if (combine > 0 && combine == j + 1 && j < L - 1) {
                // combine this stroke with the next one.
                _recognitionStrokes = new Stroke[2];
                _recognitionStrokes[0] = mMultipleStrokeSets.getStrokes(j);
                _recognitionStrokes[1] = mMultipleStrokeSets.getStrokes(++j);
            } else {
                _recognitionStrokes = new Stroke[1];
                _recognitionStrokes[0] = stroke;
            }

            results = _recognizer.recognize(_recognitionStrokes);

            // Symbol names are resolved from the alphanumeric project's config folder under the
            // recognizer's root.
            String configFileDirectory = _recognizer.getLipiDirectory() + "/projects/" + "alphanumeric" + "/config/";

            result = new String[results.length];

            for (int i = 0; i < result.length; i++) {
                result[i] = _recognizer.getSymbolName(results[i].Id, configFileDirectory);
                Log.v(String.valueOf(i) + " result:" + result[i] + "  conf=" + String.valueOf(results[i].Confidence));
            }
            mMultipleStrokeSets.setResults(result, j);
            ct = result.length;
        }
        return ct;

    }

    /**
     * One digit array per set, in writing order; a set with no digit candidates gives an empty
     * array.
     */
    public ArrayList<char[]> getResults() {
        int L = mMultipleStrokeSets.size();
        ArrayList<char[]> results = new ArrayList<char[]> (); //this'll be the "set of digits to be populated in each symbol class"
        char[] respret;
        for ( int jj=0; jj < L; jj++) {
            respret = mMultipleStrokeSets.getNumericResult(jj);
            results.add(respret);
        }
        return results;
    }


    private void prepForNextStroke() {
        mMultipleStrokeSets.next();
        // The list grows only when a point is added at the new index, so this logs the previous
        // count.
        Log.v(String.format("strokesets=%d", mMultipleStrokeSets.size()));
    }

    /**
     * Starts a new answer's timing and first-stroke state without clearing the drawn sets.
     */
    public void nextStroke() {
        reset();
    }

    public void clearCanvas() {
        CanvasClass.canvasCpy.drawColor(Color.RED);
    }

    // -- layout stuff

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // a removed pad's timers must not finish an answer on the pad that replaced it
        counter_other_stroke.cancel();
        counter_finished_strokes.cancel();
        myLongPress.cancel();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // draw the strokes
        for (int i = 0; i < mMultipleStrokeSets.size(); i++) {
            // Never grows the lists here, because i is below size.
            SetOfStrokes strokeSet = mMultipleStrokeSets.getStrokeSet(i);
            // -1 means no previous point. The first point and each pen-down point are drawn as
            // dots; the others are joined to the previous point.
            float oldx = -1;
            float oldy = -1;
            if (strokeSet.isActive()) {
                for (Values values : strokeSet.set) {
                    canvas.save();
                    if (oldx < 0 || oldy < 0 || values.clr_start) {
                        canvas.drawPoint(values.x, values.y, globalvariable.paint);
                    } else {
                        canvas.drawLine(oldx, oldy, values.x, values.y, globalvariable.paint);
                    }
                    oldx = values.x;
                    oldy = values.y;
                    canvas.restore();
                }
            }
        }
    }

    /**
     * After 600 ms without a new stroke, moves to a new character set and resets the first-stroke
     * state. The next down then does not advance again, and the next stroke faces the height test.
     */
    public class MyCount extends CountDownTimer {
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            System.out.println("Timer Flag :: " + globalvariable.TimerFlag);
            if (globalvariable.LongPressFlag) {
                CanvasClass.this.prepForNextStroke();
                globalvariable.IsUserWriting = false;
                globalvariable.isFirststroke = true;
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    }

    /**
     * Fires 1200 ms after the stroke, when the other-stroke timer has already advanced the index.
     * It tells the listener the answer is finished.
     */
    public class MyCountFinisher extends CountDownTimer {

        public MyCountFinisher(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            if (globalvariable.LongPressFlag) {
                CanvasClass.this.mListener.onMethodFinisher();
                globalvariable.IsUserWriting = false;
                globalvariable.isFirststroke = true;
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    }

    /**
     * After a 5 s touch, turns off LongPressFlag so idle timers do nothing until a move, then
     * reports the long press.
     */
    public class MyLongPressCount extends CountDownTimer {
        public MyLongPressCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            globalvariable.LongPressFlag = false;
            System.out.println("Long press timer expiry: Timer Flag :: " + globalvariable.TimerFlag);
            CanvasClass.this.mListener.onLongPressed();
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }
    }

}
