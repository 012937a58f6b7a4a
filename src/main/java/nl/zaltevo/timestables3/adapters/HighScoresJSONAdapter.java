/*
 * Shows highscores held in a json-simple JSONArray, using the same row layout as
 * HighScoresAdapter, and can narrow them to one age group through a Filter. The filter compares
 * each entry's age label, as built by the resource-based getAge, with the constraint and publishes
 * either the full array or a new filtered array into filteredData. getCount, getItem and getView
 * all read filteredData. Rows whose player id contains this device id are highlighted, and only
 * those rows pass a player id, the part after the device id, to the click listener.
 */
package nl.zaltevo.timestables3.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import nl.zaltevo.timestables.R;
import nl.zaltevo.timestables3.listeners.CustomOnClickListener;
import nl.zaltevo.timestables3.listeners.OnCustomClickListener;
import nl.zaltevo.timestables3.managers.Digit;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 *  Adapter to show highscores from JSONArray
 */
public class HighScoresJSONAdapter extends BaseAdapter implements Filterable {

    private final Context mContext;
    /**
     * The unfiltered array from the constructor; every filter pass reads it and nothing replaces
     * it.
     */
    private JSONArray originalData;
    /**
     * What the list currently shows; it starts as the same array and is swapped in publishResults.
     */
    private JSONArray filteredData;
    private OnCustomClickListener callback;
    private LayoutInflater mInflater;
    private Filter mFilter;
    private String mCurrentDeviceId;

    private class JsonArrayFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();

            // A null, empty or "*" constraint restores the full array, which clears an earlier
            // filter.
            if (constraint == null || constraint.length() == 0 || constraint.equals("*")) {
                results.values = originalData;
                results.count = originalData.size();
            } else {
                JSONArray filteredArray = new JSONArray();
                String filterableValue, age;
                JSONObject filterableJson;

                // performFiltering runs on the Filter's worker thread, while publishResults runs
                // on the UI thread, so the shown data changes only there.
                int size = originalData.size();
                Resources res = mContext.getResources();
                for (int i = 0; i < size; i++) {
                    filterableJson = (JSONObject) originalData.get(i);
                    // An entry is kept only when its displayed label equals the constraint; for
                    // example, player_age "12" maps to the tenplus string.
                    age = filterableJson.get("player_age").toString();
                    filterableValue = getAge(age, res);
                    if (filterableValue.equals(constraint)) {
                        filteredArray.add(filterableJson);
                    }
                }
                results.values = filteredArray;
                results.count = filteredArray.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replacing filteredData and then notifying makes the list redraw from the new count
            // and items.
            filteredData = (JSONArray) results.values;
            notifyDataSetChanged();
        }
    }


    public HighScoresJSONAdapter(Context context, JSONArray jsonHighscoresArray, String currentplayer, String deviceid, OnCustomClickListener callback) {
        mContext = context;
        originalData = jsonHighscoresArray;
        filteredData = jsonHighscoresArray;
        this.callback = callback;
        mInflater = LayoutInflater.from(context);
        mCurrentDeviceId = deviceid;
    }

    @Override
    public int getCount() {
        // Null or empty data gives 0 rows; otherwise at most 99 rows are shown, so 250 entries
        // show 99.
        return filteredData == null || filteredData.size() == 0 ? 0 : filteredData.size() < 100 ? filteredData.size() : 99;
    }

    @Override
    public Filter getFilter() {
        // Created on first request and then reused for all filter calls.
        if (mFilter == null) {
            mFilter = new JsonArrayFilter();
        }
        return mFilter;
    }

    @Override
    public Object getItem(int position) {
        return filteredData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Stays null unless this row's entry comes from this device, so other rows pass null to
        // the click listener.
        String playerOfThisDeviceId = null;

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

        // Reset on every bind so that a recycled row loses an earlier highlight.
        int col = 0xffffffff;


        try {
            if (filteredData != null && filteredData.size() > 0) {

                JSONObject jsonObject = (JSONObject) filteredData.get(position);

                String score = "";
                String age = "";
                String name = "";
                String id = "";
                // Fields are read in order, and a missing one throws inside this try. The fields
                // before it keep their values and the later ones stay "": with no player_age, the
                // score is kept but age, name and id stay empty.
                try {
                    score = jsonObject.get("player_score").toString();
                    age = jsonObject.get("player_age").toString();
                    name = jsonObject.get("player_name").toString();
                    id = jsonObject.get("player_id").toString();
                } catch (Exception e) {
                    // missing fields keep their empty defaults
                }

                Resources res = mContext.getResources();

                // The rank is position plus one, rendered through Digit with the resources.
                holder.mTxtvRank.setText(Digit.valueOf(position + 1, res));
                holder.mTxtvName.setText(name);
                holder.mTxtvScore.setText(Digit.convert(score, res));
                holder.mTxtvAge.setText(getAge(age, res));


                try {
                    // For example, with device id "abc" and player id "abc42", the row is
                    // highlighted and the listener gets "42".
                    if (mCurrentDeviceId != null && id != null && id.contains(mCurrentDeviceId)) {
                        col = 0xfffff200;
                        playerOfThisDeviceId = id.substring(mCurrentDeviceId.length());
                    }
                } catch (Exception e) {
                    // ignore, row is shown without player id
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

        // The position refers to filteredData, so after filtering it does not index originalData.
        convertView.setOnClickListener(new CustomOnClickListener(callback, position, playerOfThisDeviceId));
        convertView.setBackgroundColor(Color.TRANSPARENT);

        return convertView;
    }

    /***
     * @param age age as a number string
     * @return single character or "-" or "10+" or "18+" or "?"
     */
    private String getAge(String age) {
        String s = "?";
        try {
            int i = Integer.parseInt(age);
            if (i == 0) {
                s = "-";
            } else if (i < 10) {
                s = String.valueOf(i);
            } else if (i >= 10 && i < 18) {
                s = "10+";
            } else if (i >= 18) {
                s = "18+";
            }
        } catch (NumberFormatException numberFormatException) {
            // do nothing
        }

        return s;
    }

    /***
     * @param age age as a number string
     * @param res getResources
     * @return single character or "-" or "10+" or "18+" or "?"
     */
    private String getAge(String age, Resources res) {
        try {
            // Maps a numeric age to a label: 0 gives "-", 1 to 9 the digit, 10 to 17 the tenplus
            // string and 18 or more the eighteenplus string. Negative numbers take the i < 10
            // branch, and text that does not parse falls through to the questionmark string.
            int i = Integer.parseInt(age);
            if (i == 0) {
                return "-";
            } else if (i < 10) {
                return Digit.valueOf(i, res); // i < 10
            } else if (i >= 10 && i < 18) {
                return res.getString(R.string.tenplus); //"10+";
            } else if (i >= 18) {
                return res.getString(R.string.eighteenplus);
            }
        } catch (NumberFormatException numberFormatException) {
            // do nothing
        }
        return res.getString(R.string.questionmark); //"?";
    }

}
