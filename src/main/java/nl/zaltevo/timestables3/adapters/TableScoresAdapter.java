/*
 * Turns a player's table scores into list rows made of six status icons, a score and a time in
 * whole seconds. The constructor copies the given scores into the adapter's own list, and the list
 * stays fixed after that. Rows are recycled through a ViewHolderAchievements stored as the view
 * tag. getView also writes the row's record id and clamped table into that holder, and the score
 * page reads them when a row is clicked. Numbers are formatted by Digit using the locale string
 * taken from the resources.
 */
package nl.zaltevo.timestables3.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import nl.zaltevo.timestables.R;
import nl.zaltevo.timestables3.managers.Digit;
import nl.zaltevo.timestables3.model.TableScore;
import nl.zaltevo.timestables3.persistant.Constants;

public class TableScoresAdapter extends BaseAdapter {
    List<TableScore> mTableScores = new ArrayList<>();
    LayoutInflater mInflater;
    /**
     * Read once from the R.string.locale resource and passed to every Digit.valueOf call.
     */
    final String locale;

    public TableScoresAdapter(Context context, List<TableScore> tableScores) {
        // A null list gives an empty adapter with no rows.
        if (tableScores != null)
            mTableScores.addAll(tableScores);

        notifyDataSetChanged();

        mInflater = LayoutInflater.from(context);
        locale = context.getString(R.string.locale);
    }

    @Override
    public boolean isEmpty() {
        return (mTableScores.size() == 0);
    }

    @Override
    public int getCount() {
        return mTableScores.size();
    }

    @Override
    public TableScore getItem(int position) {
        return mTableScores.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay stable if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderAchievements holder;

        if (convertView == null) {
            // With a null root the inflater returns the inflated row itself.
            convertView = mInflater.inflate(R.layout.playerscore_items_list, null,
                    true);

            holder = new ViewHolderAchievements();
            holder.mImgIcon1 = (ImageView) convertView.findViewById(R.id.li_icon1);		//icon table
            holder.mImgIcon2 = (ImageView) convertView.findViewById(R.id.li_icon2);		//icon medal
            holder.mImgIcon3 = (ImageView) convertView.findViewById(R.id.li_icon3);		//icon played
            holder.mImgIcon4 = (ImageView) convertView.findViewById(R.id.li_icon4);		//icon triple
            holder.mImgIcon5 = (ImageView) convertView.findViewById(R.id.li_icon5);		//icon shield
            holder.mImgIcon6 = (ImageView) convertView.findViewById(R.id.li_icon6);		//icon trophy
            holder.mTxtvScore = (TextView) convertView.findViewById(R.id.li_score);	    //Score
            holder.mTxtvTime = (TextView) convertView.findViewById(R.id.li_timed);	    //timed
            convertView.setTag(holder);                 //Now we bind the ViewHolder to the view
        } else
            holder = (ViewHolderAchievements) convertView.getTag();  //If the view already contained UI elements (eg. if View has been recycled and already used once),
        //we instead have access to the ViewHolder containing our items, on which we therefore do not
        //need to use the cumbersome findViewById() .

        if (!isEmpty()) {
            TableScore tableScore = getItem(position);
            int table = tableScore.getTable();
            // Tables above the icon count are clamped to the last icon, so with n icons table n+3
            // becomes n and uses index n-1; holder.table receives this clamped value too.
            if (table > Constants.iconson.length)
                table = Constants.iconson.length;

            // A table with at least one perfect score gets the lit icon, otherwise the dimmed one.
            if (tableScore.getPerfects() > 0)
                holder.mImgIcon1.setImageResource(Constants.iconson[table - 1]);
            else
                holder.mImgIcon1.setImageResource(Constants.iconsoff[table - 1]);

            // Only the listed master values set an image; any other value leaves whatever icon the
            // recycled row already showed.
            switch (tableScore.getMaster()) {
                case 0:
                    holder.mImgIcon2.setImageResource(R.drawable.medal_none);
                    break;
                case 10:
                case 11:
                    holder.mImgIcon2.setImageResource(R.drawable.medal_bronze);
                    break;
                case 20:
                case 21:
                case 22:
                case 23:
                case 24:
                case 25:
                    holder.mImgIcon2.setImageResource(R.drawable.medal_silver);
                    break;
                case 30:
                    holder.mImgIcon2.setImageResource(R.drawable.medal_gold);
                    break;
                case 40:
                    holder.mImgIcon2.setImageResource(R.drawable.medal_cup);
                    break;
            }

            // Integer halving, so 9 plays gives index 4; 28 or more plays gives 14 or more and
            // shows iconf12, so only indexes 0 to 13 of iconsplayed are used.
            int played = (tableScore.getPlayed() / 2);
            if (played < 14)
                holder.mImgIcon3.setImageResource(Constants.iconsplayed[played]);
            else
                holder.mImgIcon3.setImageResource(R.drawable.iconf12);

            if (tableScore.getTriple())
                holder.mImgIcon4.setImageResource(R.drawable.hearth_on);
            else
                holder.mImgIcon4.setImageResource(R.drawable.hearth_off);

            // Shield values other than 0, 1 and 2 set no image.
            switch (tableScore.getShield()) {
                case 0:
                    holder.mImgIcon5.setImageResource(R.drawable.shield_silh);
                    break;
                case 1:
                    holder.mImgIcon5.setImageResource(R.drawable.shield_off);
                    break;
                case 2:
                    holder.mImgIcon5.setImageResource(R.drawable.shield_on);
                    break;
            }

            // Challenge values other than 0 to 3 keep the previous trophy image.
            switch (tableScore.getChallenge()) {
                case 0:
                    holder.mImgIcon6.setImageResource(R.drawable.trophy0);
                    break;
                case 1:
                    holder.mImgIcon6.setImageResource(R.drawable.trophy1);
                    break;
                case 2:
                    holder.mImgIcon6.setImageResource(R.drawable.trophy2);
                    break;
                case 3:
                    holder.mImgIcon6.setImageResource(R.drawable.trophy3);
            }

            long time = tableScore.getTimed();
            // A stored time of 0 is treated as missing, and reconstructTimed supplies it instead.
            if (time == 0)
                time = tableScore.reconstructTimed();

            if (holder.mTxtvScore != null)
                holder.mTxtvScore.setText(Digit.valueOf(tableScore.getScore(), locale));

            if (holder.mTxtvTime != null)
                holder.mTxtvTime.setText((time > 0) ? Digit.valueOf(time / 1000, locale) : "?");

            // Saved on the holder so the click handler can report which record and table the row
            // shows.
            holder.id = tableScore.getId();
            holder.table = table;
        }

        return convertView;
    }
}
