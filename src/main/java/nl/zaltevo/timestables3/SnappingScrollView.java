/*
 * Snaps a vertical ScrollView to multiples of a snap distance when the user lifts or cancels a
 * touch. The distance is the gap between the tops of two anchor views, or the height of a single
 * anchor. If the distance is still zero at that point, for example because the anchors had not
 * been laid out at setup, it is computed again. setSnapping stores the anchors and the offset and
 * installs the touch listener that does the snapping; until it is called the view scrolls freely.
 */
package nl.zaltevo.timestables3;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import nl.zaltevo.timestables3.misc.Log;

/**
 * A ScrollView that snaps its scroll position to the distance between anchor views.
 */

//----------------------------------------------------------
public class SnappingScrollView extends ScrollView {

	private static final int SWIPE_MIN_DISTANCE  = 5;
	private static final int SWIPE_THRESHOLD_VELOCITY = 300;

	private int mSnapDistance = 0;
	/**
	 * Holds the negated offset from setSnapping; it is added before rounding and subtracted after,
	 * so snap points sit at multiples of the distance shifted by that offset.
	 */
	private int mSnapOffset   = 10;
	private int mActiveFeature = 0;

	private View anchorview1, anchorview2;
	
	/**
	 * Used for touch-handling.
	 */
	private GestureDetector mGestureDetector;

	/**
	 * Construct an instance.
	 * @param context
	 */
	public SnappingScrollView(Context context) {
		super(context);
	}

	public SnappingScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SnappingScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Returns 0 when no first anchor is set or the views have no layout yet; anchors with tops 100
	 * and 260 give 160.
	 */
	private int calcSnapDistance() {
		int result = 0;
		
		if ((anchorview1 != null) && (anchorview2 != null)) {
			float top1 = anchorview1.getTop();
			float top2 = anchorview2.getTop();
			result = (int) Math.abs(top2 - top1);
		} else
			if ((anchorview1 != null) && (anchorview2 == null)) {
				result = Math.abs(anchorview1.getHeight());
			}
		return result;
	}
	
	/**
	 * Set snapping.
	 * @param view1 first view to snap to
	 * @param view2 second view to snap to
	 * @param offset offset
	 */
	public void setSnapping(View view1, View view2, int offset) {
		this.anchorview1 = view1;
		this.anchorview2 = view2;
		this.mSnapOffset = -offset;
		this.mSnapDistance = calcSnapDistance();


		setTouchListener();
	}

	/**
	 * Set snapping.
	 * @param view1 view to snap to
	 * @param offset offset
	 */
	public void setSnapping(View view1, int offset) {
		this.anchorview1 = view1;
		this.anchorview2 = null;
		this.mSnapOffset = -offset;
		this.mSnapDistance = calcSnapDistance();

		setTouchListener();
	}
	
	//------------------------------------------------
	private void setTouchListener() {
		setOnTouchListener(
				new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {

						// When a detector is present and consumes the event, snapping is skipped.
						if (mGestureDetector != null) {
							if (mGestureDetector.onTouchEvent(event)) {
								// If the GestureDetector handles the event, we
								// won't handle it. 
								return true;
							}
						}

						boolean result = false;
						if (event.getAction() == MotionEvent.ACTION_UP
								|| event.getAction() == MotionEvent.ACTION_CANCEL) {

							// Zero means the anchors were unmeasured at setup; if recomputing
							// still gives zero, the ScrollView handles the release on its own.
							if (mSnapDistance == 0) {
								mSnapDistance = calcSnapDistance();  // try to recalculate
								if (mSnapDistance==0)
									return false;  // nothing to snap
							}

							int scrollY = getScrollY() + mSnapOffset;

							int featureHeight = v.getMeasuredHeight();
							mActiveFeature = (scrollY+featureHeight/2)/featureHeight;
							// Example: distance 160 and offset 10 (stored as -10) with scrollY 250
							// give 240, factor 1 and remainder 80; 80 - 80 <= 0 rounds up to
							// factor 2, target 320, and the view scrolls to 330.
							int factorY = scrollY /mSnapDistance;
							int deltaY  = scrollY % mSnapDistance;
							if (mSnapDistance/2-deltaY <= 0) {
								factorY += 1;
							}
							int scrollTo = factorY * mSnapDistance;
							Log.v("scrollY="+scrollY);
							Log.v("scrollTo="+scrollTo);
							smoothScrollTo(0, scrollTo -mSnapOffset);
							// Returning true consumes the release, so the ScrollView's own fling
							// handling does not run.
							result = true;
						}
						return result;
					}
				});
	}
	
	/**
	 * Converts dp to px with the system display density relative to 160 dpi, rounded to whole
	 * pixels; 10dp at 320 dpi gives 20.
	 */
	public static float convertDpToPixel(float dp){
	    Resources resources = Resources.getSystem();
	    DisplayMetrics metrics = resources.getDisplayMetrics();
	    float px = dp * ((float)metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
	    return Math.round(px);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
	}
}
