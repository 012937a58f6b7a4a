/*
 * Supplies list rows for a set of challenges, one row per ChallengeData, each showing a trophy
 * background, a tables image and an optional target date with a check mark. The constructor copies
 * the given entries into its own list, so later changes to the caller's list do not reach the
 * adapter. getView reuses rows through a ViewHolderChallenges stored as the row's tag, and also
 * fills the holder's id, tables and player id so a list click handler can read them from that tag.
 * Taps on the schedule area reach ClickListener only for challenges not yet achieved, because only
 * those get their ChallengeData as the schedule view's tag.
 */
package nl.zaltevo.timestables3.adapters;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import nl.zaltevo.timestables.R;
import nl.zaltevo.timestables3.model.ChallengeData;

/**
 * adapter used in ScorePageListFragment --> shows trophies when challenges won.
 */

public class ChallengeItemAdapter extends BaseAdapter {

    /**
     * The adapter's own list of entries; it stays empty when the constructor gets null, which
     * makes isEmpty true and getView skip all binding.
     */
    List<ChallengeData> mChallengeData = new ArrayList<ChallengeData>();
    LayoutInflater mInflater;
    Context mContext;
    /**
     * Receives schedule taps; when it is null, taps on the schedule area do nothing.
     */
    private ClickListener mListener;

    public ChallengeItemAdapter(Context context, List<ChallengeData> challengeData, ClickListener listener) {
        if (challengeData != null) {
            mChallengeData.addAll(challengeData);
        }
        mInflater = LayoutInflater.from(context);
        mContext = context;
        mListener = listener;
    }

    @Override
    public boolean isEmpty() {
        return mChallengeData.size() == 0;
    }

    @Override
    public int getCount() {
        return mChallengeData.size();
    }

    @Override
    public ChallengeData getItem(int position) {
        return mChallengeData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderChallenges holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.challenge_items_list, null, true);
            holder = new ViewHolderChallenges();
            holder.mImgChallenge_tables = (ImageView) convertView.findViewById(R.id.btn_challenge_tables);
            holder.mTrophy = (RelativeLayout) convertView.findViewById(R.id.LayoutTrophy);
            holder.mSchedule = (RelativeLayout) convertView.findViewById(R.id.LayoutSchedule);
            holder.mCheck = (ImageView) convertView.findViewById(R.id.img_check);
            holder.mTvMonth = (TextView) convertView.findViewById(R.id.tv_month);
            holder.mTvDayofmonth = (TextView) convertView.findViewById(R.id.tv_dayofmonth);
            //noinspection ConstantConditions
            holder.mSchedule.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object tag = v.getTag();
                    if (tag != null && tag instanceof ChallengeData) {
                        if (mListener != null) {
                            mListener.onScheduleClick((ChallengeData) tag);
                        }
                    }
                }
            });
            // Stored so that a recycled convertView hands its holder back in the else branch.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderChallenges) convertView.getTag();
        }

        if (!isEmpty()) {
            ChallengeData challengeData = getItem(position);
            // Initial trophy background; it is overwritten below when the challenge has never been
            // played.
            int resource = challengeData.getTrophyResource();
            holder.mTrophy.setBackgroundResource(resource);

            int res = challengeData.getTableImage(mContext);
            holder.mImgChallenge_tables.setImageResource(res);
            holder.id = challengeData.getId();
            // Only unachieved challenges keep a tag. Clearing it for achieved ones matters because
            // the row may be recycled from an unachieved item and would otherwise report that old
            // challenge.
            if (!challengeData.isAchievedAny()) {
                holder.mSchedule.setTag(challengeData);
            } else {
                holder.mSchedule.setTag(null);
            }
            holder.tables = challengeData.getTablestring();
            holder.playerid = challengeData.getPlayerId();
            // day and month stay null when there is no target date, which selects the hidden-date
            // branch below.
            String day = null;
            String month = null;
            Date target = challengeData.getTargetDate();
            if (target != null) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(target);
                // The day of month is formatted as a plain number in the default locale, so a
                // target on the 7th gives "7"; the month is the full localized name.
                day = String.format(Locale.getDefault(), "%d", cal.get(Calendar.DAY_OF_MONTH));
                month = cal.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());
            }

            // With a date, the schedule area is selected and the check shows only when something
            // was achieved. Without one, the date views and the check are hidden, so a recycled
            // row never keeps an old date.
            if (day != null && month != null) {
                holder.mSchedule.setSelected(true);
                holder.mCheck.setVisibility(challengeData.isAchievedAny() ? View.VISIBLE : View.INVISIBLE);
                holder.mTvMonth.setVisibility(View.VISIBLE);
                holder.mTvDayofmonth.setVisibility(View.VISIBLE);
                holder.mTvDayofmonth.setText(day);
                holder.mTvMonth.setText(month);
            } else {
                holder.mSchedule.setSelected(false);
                holder.mCheck.setVisibility(View.INVISIBLE);
                holder.mTvMonth.setVisibility(View.INVISIBLE);
                holder.mTvDayofmonth.setVisibility(View.INVISIBLE);
            }


            // Applied last, so it overrides the selection, trophy and check set above: an unplayed
            // challenge shows the challenge_trophy0 background, no check, and a tables image
            // dimmed to 0.4 alpha.
            if (challengeData.getPlayed() == 0) {
                // tables not played yet
                holder.mSchedule.setSelected(false);
                holder.mTrophy.setBackgroundResource(R.drawable.challenge_trophy0);
                holder.mCheck.setVisibility(View.INVISIBLE);
                // View.setAlpha(float) exists from API 11 on; on older versions the image keeps
                // full opacity.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    holder.mImgChallenge_tables.setAlpha(0.4f);
                }
            } else {
                // Restores full opacity because a recycled row may have been dimmed for an
                // unplayed challenge.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    holder.mImgChallenge_tables.setAlpha(1.0f);
                }
            }
        }

        return convertView;
    }

    /**
     * Callback for taps on the schedule area of an unachieved challenge; this adapter does not use
     * the boolean result.
     */
    public interface ClickListener {
        boolean onScheduleClick(ChallengeData challengeData);
    }
}
