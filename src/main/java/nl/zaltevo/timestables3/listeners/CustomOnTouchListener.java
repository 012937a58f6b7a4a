/*
 * Binds a position and an id to a view and forwards every touch event, together with them, to an
 * OnCustomTouchListener.
 */
package nl.zaltevo.timestables3.listeners;

import android.view.MotionEvent;
import android.view.View;

public class CustomOnTouchListener implements View.OnTouchListener {

    private OnCustomTouchListener callback;
    private int position;
    private String id;

    public CustomOnTouchListener(OnCustomTouchListener callback, int position, String id){
        this.position = position;
        this.id = id;
        this.callback = callback;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        callback.OnCustomTouch(view, position, id);
        // Returning true consumes each touch event, so the view's own click handling does not
        // receive it. The callback runs for every event of a gesture, not once per tap.
        return true;
    }
}
