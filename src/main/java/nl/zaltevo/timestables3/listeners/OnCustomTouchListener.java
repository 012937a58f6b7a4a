/*
 * Receives the touched view along with the position and id stored by CustomOnTouchListener.
 */
package nl.zaltevo.timestables3.listeners;

import android.view.View;

public interface OnCustomTouchListener {
    public void OnCustomTouch(View v, int position, String id);
}
