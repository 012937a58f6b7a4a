/*
 * Animates the bar toward a percentage: setProgressWithEase scales it to a 0–10000 target, and
 * setNextValue keeps posting 1 ms delayed steps that shrink as the gap closes, while lower targets
 * are set at once.
 */
package nl.zaltevo.timestables3.widgets;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class ProgressBarWidget extends ProgressBar
{
    private int mTargetValue;

    private Handler mHandler;
    private static final int MAX = 10000;

    public ProgressBarWidget(Context context)
    {
        super(context);
        this.setMax(MAX);
    }

    public ProgressBarWidget(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.setMax(MAX);
    }

    public ProgressBarWidget(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.setMax(MAX);
    }

    public void setProgressWithEase(int percent)
    {
        // Multiplying before dividing keeps integer precision; for example, 40 percent gives 40 *
        // 10000 / 100 = 4000.
        mTargetValue = ((percent * MAX / 100));
        setNextValue();
    }

    //---move the progress value one step towards the target value---
    private void setNextValue()
    {
        float currentValue = getProgress();
        if(currentValue < mTargetValue)
        {
            // The step is one twentieth of the remaining gap, never below 1; from 0 toward 4000
            // the first step is 200, slowing near the target.
            float step = Math.max(1, (500.0f) * ((mTargetValue - currentValue)/ MAX));
            setValueProgressDelayed((int)step, 1);
        }
        else if(currentValue > mTargetValue)
        {
            // Moving down skips the animation.
            setProgress(mTargetValue);
        }
    }

    //---set progress value after a period of time (i.e. delay)---
    private void setValueProgressDelayed(final int val, long timer)
    {
        if(mHandler == null)
            mHandler = new Handler();
        mHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if(ProgressBarWidget.this != null)
                {
                    incrementProgressBy(val);
                    // Re-reads mTargetValue, so a target changed mid-animation steers the
                    // remaining steps.
                    setNextValue();
                }
            }
        }, timer);
    }
}
