/*
 * Builds one centred, iconed TextView per available design into design_list and tags each view
 * with its design id. A tap stores that id through Misc and then redraws the highlight.
 * showSelected reads the stored id back and marks the matching view, so the display always follows
 * what was saved rather than what was last tapped.
 */
package nl.zaltevo.timestables3;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import nl.zaltevo.timestables.R;
import nl.zaltevo.timestables3.misc.Misc;
import nl.zaltevo.timestables3.model.GameDesign;

/**
 * Lists the game designs, the "random" entry first, and saves the tapped one as selected.
 * Design ids equal their positions, so 0 stands for random.
 */
public class DesignSwitcherFragment extends Fragment {

	private LinearLayout mList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.design_switcher, container, false);
		mList = (LinearLayout) view.findViewById(R.id.design_list);

		for (int i = 0; i < GameDesign.getAmountAvailable(); i++) {
			GameDesign design = GameDesign.GetByIndex(i);
			TextView item = new TextView(getActivity());
			item.setText(design.name);
			item.setGravity(Gravity.CENTER_HORIZONTAL);
			item.setCompoundDrawablesWithIntrinsicBounds(0, design.getIcon(), 0, 0);
			item.setPadding(8, 8, 8, 8);
			// The id is boxed to an Integer, and both the click handler and showSelected cast the
			// tag back to one.
			item.setTag(design.id);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Misc.setDesignSelected(getActivity().getApplicationContext(), (Integer) v.getTag());
					showSelected();
				}
			});
			mList.addView(item);
		}
		// Marks the saved design before the first tap, so an earlier choice shows up as soon as
		// the list opens.
		showSelected();

		return view;
	}

	// the selected design is shown in full, the others faded
	private void showSelected() {
		int selected = Misc.getDesignSelected(getActivity().getApplicationContext());
		for (int i = 0; i < mList.getChildCount(); i++) {
			View item = mList.getChildAt(i);
			// selected is an int, so the Integer is unboxed and the values are compared, not the
			// references.
			boolean isSelected = ((Integer) item.getTag()) == selected;
			item.setSelected(isSelected);
			item.setAlpha(isSelected ? 1f : 0.5f);
		}
	}
}
