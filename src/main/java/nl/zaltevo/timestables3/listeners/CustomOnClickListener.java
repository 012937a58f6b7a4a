/*
 * Binds a position and an id, fixed at construction, to a view, and forwards each click together
 * with them to an OnCustomClickListener. This lets one handler serve many views.
 */
package nl.zaltevo.timestables3.listeners;

import android.view.View;

public class CustomOnClickListener implements View.OnClickListener {

    private OnCustomClickListener callback;
    private int position;
    private String id;

    public CustomOnClickListener(OnCustomClickListener callback, int position, String id){
        this.position = position;
        this.id = id;
        this.callback = callback;
    }

    @Override
    public void onClick(View view) {
        callback.OnCustomClick(view, position, id);
    }

}
