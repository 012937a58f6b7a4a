/*
 * Sets the activity's background image from a GameDesign and shifts it by a percentage of the
 * screen size, horizontally in portrait and vertically in landscape.
 */
package nl.zaltevo.timestables3.managers;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import nl.zaltevo.timestables.R;
import nl.zaltevo.timestables3.model.GameDesign;

public class CustomiseManager {

    public static void customiseDesign(Activity act, GameDesign gameDesign) {

        Resources res = act.getResources();
        int ori =  res.getConfiguration().orientation;

        ImageView imgBackground = act.findViewById(R.id.imgBackground);
        int bg = gameDesign.backgroundImage;

        DisplayMetrics dm = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        imgBackground.setImageResource(bg);
        if (ori == Configuration.ORIENTATION_PORTRAIT) {
            // The offset is a percentage of the width. For example, 10 on a 1080-pixel width gives
            // 108 pixels of left padding. Dividing by 100f keeps the fraction until the cast
            // truncates it.
            int diffH = (int)((gameDesign.portraitOffsetX / 100f) * width);
            imgBackground.setPadding(diffH, 0,0, 0);
        }
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            int diffV = (int)((gameDesign.landscapeOffsetY / 100f) * height);
            // Landscape uses negative bottom padding of the given percentage of the height. For
            // example, 5 on a 720-pixel height gives -36.
            imgBackground.setPadding(0,0,0,-diffV);
        }

    }

}
