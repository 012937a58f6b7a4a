/*
 * Lists Highscore entries as ranked rows showing name, age and score, with a text color that marks
 * entries from this device and local entries. Rows reuse a ViewholderHighScores stored as their
 * tag. Each bind attaches a CustomOnClickListener carrying the row's position and the player id
 * held in mPlayerId, which is the id of the most recently bound entry.
 */
package nl.zaltevo.timestables3.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import nl.zaltevo.timestables.R;
import nl.zaltevo.timestables3.listeners.CustomOnClickListener;
import nl.zaltevo.timestables3.listeners.OnCustomClickListener;
import nl.zaltevo.timestables3.model.Highscore;

/**
 *  Adapter to show highscores
 */
public class HighScoresAdapter extends BaseAdapter {

    private final Context mContext;
    private String mPlayerId;
    /**
     * Held by reference, so getCount and getItem read the list as it is at call time.
     */
    private List<Highscore> mAllItems;
    private OnCustomClickListener callback;
    private LayoutInflater mInflater;
    private String mCurrentDeviceId;

    public HighScoresAdapter(Context context, List<Highscore> highscores, String currentplayer, String deviceid, OnCustomClickListener callback) {

        mContext = context;
        mAllItems = highscores;
        this.callback = callback;
        mInflater = LayoutInflater.from(context);
        mCurrentDeviceId = deviceid;
    }

    @Override
    public int getCount() {
        // Shows at most 99 rows: 150 entries give 99 rows, while 42 entries give 42.
        return mAllItems.size() < 100 ? mAllItems.size() : 99;
    }

    @Override
    public Object getItem(int position) {
        return mAllItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewholderHighScores holder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.highscorelistlayout, null, true);
            convertView.setClickable(false);
            holder = new ViewholderHighScores();
            holder.mTxtvRank = (TextView) convertView.findViewById(R.id.hs_rank);
            holder.mTxtvName = (TextView) convertView.findViewById(R.id.hs_playername);
            holder.mTxtvAge = (TextView) convertView.findViewById(R.id.hs_playerage);
            holder.mTxtvScore = (TextView) convertView.findViewById(R.id.hs_playerscore);

            convertView.setTag(holder);

        } else {

            holder = (ViewholderHighScores) convertView.getTag();
        }

        // Default color, set again on every bind so that a recycled row loses an earlier
        // highlight.
        int col = 0xffffffff;


        try {
            if (mAllItems != null && mAllItems.size() > 0) {

                Highscore score = (Highscore) getItem(position);

                // mPlayerId is a field, so it holds the id of the last row bound, and that id is
                // what this row's click listener receives below.
                mPlayerId = score.player_id;


                holder.mTxtvRank.setText(String.valueOf(position+1));
                holder.mTxtvName.setText(score.player_name);
                holder.mTxtvScore.setText(score.getScore(mContext.getResources()));
                holder.mTxtvAge.setText(score.getAgeString());

                // Entries whose player id contains the device id get the device highlight color.
                if (mPlayerId != null && score.player_id.contains(mCurrentDeviceId)) {
                    col = 0xfffff200;
                }
                // Checked last, so a "local" entry takes its own color even when it also matches
                // the device id.
                if (score.globalhighscore.equals("local"))
                {
                    col = 0xfffff2f0;
                }

                holder.mTxtvName.setTextColor(col);
                holder.mTxtvAge.setTextColor(col);
                holder.mTxtvRank.setTextColor(col);
                holder.mTxtvScore.setTextColor(col);

            }



        } catch (IllegalStateException e) {
            Log.d("flitstafel", "error in adapter line:" + position);
            e.printStackTrace();
        }

        // A new listener is made on each bind, so a recycled view reports its current position;
        // the background is forced to transparent.
        convertView.setOnClickListener(new CustomOnClickListener(callback, position, mPlayerId));
        convertView.setBackgroundColor(Color.TRANSPARENT);

        return convertView;
    }

}
