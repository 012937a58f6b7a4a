/*
 * Builds one pager page per player, each a list fragment that shows that player's challenges
 * through ChallengeItemAdapter. The constructor loads the sorted players from DatabaseManager into
 * a static list, first creating a "default" player when none exist, and the pages read that static
 * list and the static listener by position. Each page merges the stored challenges with
 * ChallengeData's defaults so that challenges missing from the database still appear, and it
 * forwards row clicks and schedule taps to the outer ClickListener. The pager adapter must
 * therefore be constructed before any page reaches onCreateView or onActivityCreated.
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
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import nl.zaltevo.timestables.R;
import nl.zaltevo.timestables3.model.ChallengeData;
import nl.zaltevo.timestables3.model.PlayerTimesTables;
import nl.zaltevo.timestables3.persistant.DatabaseManager;

public class ChallengesLoaderAdapter extends FragmentPagerAdapter {

    /**
     * Shared by all pages through static access; it is set by the constructor and set to null when
     * any page is destroyed.
     */
    protected static List<PlayerTimesTables> mPlayersTimesTables;
    /**
     * Static so that the nested static fragments can reach the listener passed to the constructor.
     */
    protected static ClickListener clickListener;
    private int mNumberOfPlayers;


    public ChallengesLoaderAdapter(Context context, FragmentManager fm, ClickListener listener) {

        super(fm);
        clickListener = listener;

        mPlayersTimesTables = DatabaseManager.getInstance().getAllPlayersSorted(true);
        // When no players are stored, a player named "default" is written and the list is read
        // again, so the pager normally gets at least one page.
        if (mPlayersTimesTables == null || mPlayersTimesTables.size() == 0) {
            PlayerTimesTables def = new PlayerTimesTables("default", "");
            DatabaseManager.getInstance().updateOrCreatePlayer(def);
            mPlayersTimesTables = DatabaseManager.getInstance().getAllPlayersSorted(true);
        }

        // Falls back to one page when the list is still null; that page then finds no player and
        // shows no name or challenges.
        if (mPlayersTimesTables != null){
            mNumberOfPlayers = mPlayersTimesTables.size();
        } else {
            mNumberOfPlayers = 1;
        }
    }

    @Override
    public Fragment getItem(int position) {
        // Only the position is passed; the fragment looks up its player in the static list by that
        // index.
        return ScorePageListFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return mNumberOfPlayers;
    }

    /**
     * Returns null when the list is null or the index is past its end, for example number 2 with
     * two players.
     */
    public static PlayerTimesTables getPlayerAtNumber(int number) {
        if (mPlayersTimesTables != null && mPlayersTimesTables.size() > number) {
            return mPlayersTimesTables.get(number);
        }
        return null;
    }

    /**
     * Linear search on an exact name match. It returns 0 both for the first player and when no
     * player matches or the list is empty, so callers cannot tell these cases apart.
     */
    public int getPosOfPlayerByName(String playername) {
        if (mPlayersTimesTables != null && mPlayersTimesTables.size() > 0) {
            for (int i = 0; i < mPlayersTimesTables.size(); i++) {
                if (mPlayersTimesTables.get(i).getPlayerName().equals(playername)) {
                    return i;
                }
            }
        }
        return 0;
    }

    public static class ScorePageListFragment extends ListFragment {

        /**
         * Index into the static player list, read from the "num" argument.
         */
        int mNum;


        static ScorePageListFragment newInstance(int num) {
            ScorePageListFragment f = new ScorePageListFragment();

            // Supply num input as an argument.
            Bundle args = new Bundle();
            args.putInt("num", num);
            f.setArguments(args);

            return f;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Without arguments the index defaults to 1, not 0.
            mNum = getArguments() != null ? getArguments().getInt("num") : 1;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Clears the shared static list for every page, so pages created afterwards find no
            // players until the pager adapter is constructed again.
            mPlayersTimesTables = null;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.challenges_pager_list, container, false);
            // Null when the list was cleared or the index is out of range; the name view then
            // keeps its inflated text.
            PlayerTimesTables playerTimesTables = getPlayerAtNumber(mNum);
            if (playerTimesTables != null) {
                TextView tv_player = (TextView) v.findViewById(R.id.tv_playername);
                String playerName = playerTimesTables.getPlayerName();
                tv_player.setText(playerName);
            }
            return v;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // mNum must be below the list size here, because get is called on the list without a
            // range check.
            if (mPlayersTimesTables != null) {
                // current player
                PlayerTimesTables playerTimesTables = mPlayersTimesTables.get(mNum);

                // list of challenges from db, can be empty
                List<ChallengeData> challengesList = DatabaseManager.getInstance().getChallengesByPlayerId(playerTimesTables.getId());

                // ensure all tables are in list (some are missing in Database, and will not be shown)
                List<ChallengeData> challengesDefault = ChallengeData.getDefaultChallenges(playerTimesTables.getId());
                // Adds each default whose id is not already stored, comparing ids
                // case-insensitively; when the database returns null, nothing is added and the
                // adapter receives null, which leaves it empty.
                for (ChallengeData cd : challengesDefault) {
                    if (challengesList != null && !contains(cd.getId(), challengesList)) {
                        challengesList.add(cd);
                    }
                }


                // Wraps the outer listener so that schedule taps go to it, returning false when
                // none is set.
                ChallengeItemAdapter challengeItemAdapter = new ChallengeItemAdapter(getActivity(), challengesList, new ChallengeItemAdapter.ClickListener() {
                    @Override
                    public boolean onScheduleClick(ChallengeData challenge) {
                        if (clickListener != null) {
                            return clickListener.onScheduleClick(challenge);
                        }
                        return false;
                    }
                });

                setListAdapter(challengeItemAdapter);
            }
        }

        /**
         * Case-insensitive id comparison; each ChallengeData in the list needs a non-null id.
         */
        private boolean contains(String challengeId, List<ChallengeData> list) {
            for (ChallengeData cd : list) {
                if (cd.getId().equalsIgnoreCase(challengeId)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void onListItemClick(ListView l, View v, int position, long id) {
            // Reads the ViewHolderChallenges that ChallengeItemAdapter stores as the row's tag and
            // passes on its challenge id, tables string and player id.
            Object obj = v.getTag();
            if (obj instanceof ViewHolderChallenges) {
                ViewHolderChallenges holder = (ViewHolderChallenges) obj;
                clickListener.click(holder.id, holder.tables, holder.playerid);
            }
        }
    }


    public interface ClickListener {
        void click(String id, String tables, String playerid);

        boolean onScheduleClick(ChallengeData challenge);
    }
}
