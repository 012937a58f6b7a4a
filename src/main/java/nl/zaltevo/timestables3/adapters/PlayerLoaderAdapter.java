/*
 * Shows one pager page per player, using the player list loaded sorted from the database when the
 * adapter is built. Each page is a ScorePageListFragment that finds its player by page position in
 * the static shared list. It fills a header with name, age, high score, group key and fault count,
 * then lists the player's table scores through TableScoresAdapter. The listener, list and context
 * are static so the static nested fragment can reach them, which means an adapter must be
 * constructed before any page is created. Clicking a score row passes that row's record id and
 * table number to the listener.
 */
package nl.zaltevo.timestables3.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import nl.zaltevo.timestables.R;
import nl.zaltevo.timestables3.managers.Digit;
import nl.zaltevo.timestables3.model.FoutenLijst;
import nl.zaltevo.timestables3.model.PlayerTimesTables;
import nl.zaltevo.timestables3.model.TableScore;
import nl.zaltevo.timestables3.persistant.DatabaseManager;

public class PlayerLoaderAdapter extends FragmentPagerAdapter {
    /**
     * Static so the nested fragment can use them; each newly constructed adapter overwrites the
     * values left by the previous one.
     */
    protected static ClickListener clickListener;
    protected static List<PlayerTimesTables> mPlayersTimesTables;
    private static Context mContext;
    /**
     * Fixed at construction, so getCount does not follow later changes to the shared list,
     * including it being cleared.
     */
    private int mNumberOfPlayers;

    public PlayerLoaderAdapter(Context context, FragmentManager fm, ClickListener clickListener) {
        super(fm);

        PlayerLoaderAdapter.clickListener = clickListener;

        mContext = context;

        // The result may be null, which the branch below turns into zero pages.
        mPlayersTimesTables = DatabaseManager.getInstance().getAllPlayersSorted(false);

        if (mPlayersTimesTables != null)
            mNumberOfPlayers = mPlayersTimesTables.size();
        else
            mNumberOfPlayers = 0;
    }

    @Override
    public Fragment getItem(int position) {
        // The page only receives its position; it reads its player from the shared list when its
        // views are built.
        return ScorePageListFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return mNumberOfPlayers;
    }

    /**
     * Returns null when the list has been cleared or the position is at or past its end, so
     * callers must check for null.
     */
    public static PlayerTimesTables getPlayerAtNumber(int position) {
        if (mPlayersTimesTables != null && mPlayersTimesTables.size() > position) {
            return mPlayersTimesTables.get(position);
        } else {
            return null;
        }
    }

    /**
     * Linear, case-sensitive search that returns the first exact match; for ["Ann","Bob"], "Bob"
     * gives 1 but "bob" gives 0, because an unknown name, an empty list or a null list all fall
     * back to the first page.
     */
    public int getPosOfPlayerByName(String playerName) {
        if(mPlayersTimesTables != null && mPlayersTimesTables.size() > 0) {
            for (int i = 0; i < mPlayersTimesTables.size(); i++) {
                if (mPlayersTimesTables.get(i).getPlayerName().equals(playerName)) {
                    return i;
                }
            }
        }
        return 0;
    }

    // Instances of this class are fragments displaying a list of table scores achievements
    public static class ScorePageListFragment extends ListFragment {
        int mNum; // mNum is the pager position of the Fragment

        // Create a new instance of ScorePageListFragment,
        // providing "num" as a parameter.
        static ScorePageListFragment newInstance(int num) {
            // Passing the position through the arguments Bundle lets the FragmentManager restore
            // it when it re-creates the fragment.
            ScorePageListFragment f = new ScorePageListFragment();

            Bundle args = new Bundle();
            args.putInt("num", num);
            f.setArguments(args);

            return f;
        }

        // When creating, retrieve this instance's number from its arguments.
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Without arguments the page falls back to position 1.
            mNum = getArguments() != null ? getArguments().getInt("num") : 1;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();

            // Destroying any page clears the list shared by all pages, so getPlayerAtNumber
            // returns null for every position until a new adapter reloads it.
            mPlayersTimesTables = null;
        }

        // Shows the player's name, age, high score, group key and faults.
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.playerscore_pager_list, container, false);

            PlayerTimesTables playerTimesTables = getPlayerAtNumber(mNum);

            if (playerTimesTables != null) {
                TextView tv_player = (TextView) v.findViewById(R.id.tv_playername);
                String playerName = playerTimesTables.getPlayerName();
                tv_player.setText(playerName);

                TextView tv_age = (TextView) v.findViewById(R.id.tv_playerage);
                String age = Digit.convert(playerTimesTables.getPlayerAge(), mContext.getResources());

                // An empty converted age is shown as a question mark.
                if(age.length() == 0)
                    age = "?";
                tv_age.setText(getResources().getString(R.string.pf_agelabel) + " " + age);

                TextView tv_highscore = (TextView) v.findViewById(R.id.tv_highscore);
                String highscore = getResources().getString(R.string.pf_scorelabel) + " " + Digit.valueOf(playerTimesTables.getHighScore(), mContext.getResources());
                tv_highscore.setText(highscore);

                TextView tvGroupKey = (TextView) v.findViewById(R.id.tv_groupkey);
                String groupKey = playerTimesTables.getPlayerGroupKey();
                if(groupKey == null)
                    groupKey = "-";
                String label = String.format(Locale.getDefault(), getResources().getString(R.string.st_groupkey), groupKey);
                // The group key view is null-checked because the layout may not contain it; a
                // missing key is shown as "-".
                if (tvGroupKey != null)
                    tvGroupKey.setText(label);

                ImageButton imgBtn = (ImageButton) v.findViewById(R.id.imgBtnPlay);
                ImageView imgWarning = (ImageView) v.findViewById(R.id.imgWarning);
                TextView txtFaults = (TextView) v.findViewById(R.id.tv_faults);

                // control button enabled depending on FoutenLijst
                FoutenLijst fouten = DatabaseManager.getInstance().getFoutenLijstByPlayerId(playerTimesTables.getId());
                if (fouten != null && fouten.isFouten()) {
                    imgBtn.setSelected(true);
                    imgWarning.setVisibility(View.VISIBLE);
                    txtFaults.setVisibility(View.VISIBLE);
                    // The fault count is capped for display, so 42 is shown as 42 and 150 as 99.
                    txtFaults.setText(Digit.valueOf(fouten.aantalFouten() < 100 ? fouten.aantalFouten() : 99, mContext.getResources()));
                } else {
                    imgBtn.setSelected(false);
                    imgWarning.setVisibility(View.INVISIBLE);
                    txtFaults.setVisibility(View.INVISIBLE);
                }

                // The stored tag is the FoutenLijst, or null when the player has none.
                imgBtn.setSelected(fouten != null && fouten.isFouten());
                imgBtn.setTag(fouten);
            }

            return v;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            // As in onCreateView, a page whose player is not in the shared list stays unfilled.
            PlayerTimesTables playerTimesTables = getPlayerAtNumber(mNum);
            if (playerTimesTables == null)
                return;
            // Runs after onCreateView, so the header is already filled when the score rows are
            // attached.
            List<TableScore> tableScores = DatabaseManager.getInstance().getTableScoresOfPlayer(playerTimesTables);

            TableScoresAdapter tableScoresAdapter = new TableScoresAdapter(getActivity(), tableScores);
            setListAdapter(tableScoresAdapter);
        }

        @Override
        public void onListItemClick(ListView l, View v, int position, long id) {
            Object obj =  v.getTag();
            // The tag is the ViewHolderAchievements that TableScoresAdapter.getView stored on the
            // row, holding that row's record id and clamped table.
            if(obj instanceof ViewHolderAchievements) {
                ViewHolderAchievements holder = (ViewHolderAchievements) obj ;
                clickListener.click(holder.id , holder.table);
            }
        }
    }
    
    /**
     * Receives the record id and table number of a clicked score row; the table is the value
     * already clamped by TableScoresAdapter.
     */
    public interface ClickListener{
	    public void click(String id, int table);
	}
}
