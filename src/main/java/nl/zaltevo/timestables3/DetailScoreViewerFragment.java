/*
 * Shows the stored per-sum results of one TableScore record: an icon for the table and a list
 * filled by DetailScoreAdapter from the record's corrects, faults and times. onCreate reads the
 * "id" and "table" arguments, onCreateView loads the record once the views exist, and the host can
 * call updateView again after a game. The ORMLite helper is fetched lazily from OpenHelperManager
 * and released once in onDestroy.
 */
package nl.zaltevo.timestables3;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import nl.zaltevo.timestables.R;
import nl.zaltevo.timestables3.adapters.DetailScoreAdapter;
import nl.zaltevo.timestables3.model.TableScore;
import nl.zaltevo.timestables3.persistant.Constants;
import nl.zaltevo.timestables3.persistant.DatabaseHelper;

public class DetailScoreViewerFragment extends Fragment {

	private String mId;
	private int mTable;
	private RelativeLayout viewer = null;
	private ImageView mImgTable;
	private ListView mDetailScores;
	private DatabaseHelper mDatabaseHelper;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		viewer =  (RelativeLayout) inflater.inflate(
				R.layout.details_score_fragment, container, false);

		mImgTable = (ImageView)viewer.findViewById(R.id.imgTable);
		mDetailScores = (ListView)viewer.findViewById(R.id.list);
		// Without an id the icon and list stay empty.
		if (mId != null)
			updateView(mId, mTable);
		return viewer;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mDatabaseHelper != null) {
			OpenHelperManager.releaseHelper();
			mDatabaseHelper = null;
		}
	}
	
	public void updateView()
	{
		updateView(mId, mTable);

	}
	
	/**
	 * A failed query is only printed and leaves tableScore null, so the views keep their old
	 * content. The table must be positive because the icon index is table - 1: table 3 uses
	 * iconson[2].
	 */
	public void updateView(String tableScore_id, int table)
	{
		mTable = table;

		TableScore tableScore = null;
		

		try {
			Dao<TableScore, String> tableScoreDao = getDatabaseHelper().getTableScoresDao();
			tableScore = tableScoreDao.queryForId(tableScore_id);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		if (tableScore != null && table > 0)
		{
			mImgTable.setImageResource(Constants.iconson[table - 1]);
			DetailScoreAdapter detailScoresAdapter = new DetailScoreAdapter(getActivity(), tableScore.getCorrects(), 
					tableScore.getFaults(), tableScore.getTimes(), table );
			mDetailScores.setAdapter(detailScoresAdapter);
		}
	}

	public int getTable() {
		return mTable;
	}

	private DatabaseHelper getDatabaseHelper() 
	{
		if (mDatabaseHelper == null) 
		{
			// Uses the inflated view's context, so this needs onCreateView to have run first.
			mDatabaseHelper = OpenHelperManager.getHelper(viewer.getContext(), DatabaseHelper.class);
		}
		return mDatabaseHelper;
	}

	public int getShownIndex() {
		return mTable;
	}

	public void clearShownIndex() {
		// -1 marks that no table is shown.
		mTable = -1;
	}

	/**
	 * Packs the id and table into arguments so onCreate can read them back when the fragment is
	 * restored.
	 */
	public static DetailScoreViewerFragment newInstance(String id, int table) {
		DetailScoreViewerFragment f = new DetailScoreViewerFragment();

		// Supply input as an argument.
		Bundle args = new Bundle();
		args.putString("id", id);
		args.putInt("table", table);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments the id is null and the table 0, so onCreateView shows nothing.
		mId = getArguments() != null ? getArguments().getString("id") : null;
		mTable = getArguments() != null ? getArguments().getInt("table") : 0;
	}
}
