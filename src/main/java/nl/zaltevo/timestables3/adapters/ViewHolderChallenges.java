/*
 * Plain holder of two layouts, two text views, two image views and three string keys; its fields
 * are package-private, so only classes in this package can reach them.
 */
package nl.zaltevo.timestables3.adapters;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ViewHolderChallenges {
    RelativeLayout      mSchedule;
    TextView            mTvMonth;
    TextView            mTvDayofmonth;
    ImageView           mCheck;
    ImageView           mImgChallenge_tables;
    RelativeLayout      mTrophy;
    String              id;
    String              playerid;
    String              tables;
}
