/*
 * Caches a score row's views so recycled rows skip findViewById, and carries the record id and
 * table that the click handler needs.
 */
package nl.zaltevo.timestables3.adapters;

import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolderAchievements {
    ImageView mImgIcon1;
    ImageView mImgIcon2;
    ImageView mImgIcon3;
    ImageView mImgIcon4;
    ImageView mImgIcon5;
    ImageView mImgIcon6;
    TextView mTxtvScore;
    TextView mTxtvTime;
    String id;			//id of row record
    int table;			//number of table
}
