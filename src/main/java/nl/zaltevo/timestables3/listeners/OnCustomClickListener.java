/*
 * Receives the clicked view along with the position and id stored by CustomOnClickListener.
 */
package nl.zaltevo.timestables3.listeners;

import android.view.View;

public interface OnCustomClickListener {
    public void OnCustomClick(View v, int position, String id);
}
