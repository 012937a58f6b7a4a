/*
 * Fills a fixed list of twelve rows for one times table, each showing a multiplication with its
 * correct count, fault count and time. The three arrays are indexed by the multiplier from 1 to
 * 12, so index 0 is never read. The question order is chosen once in the constructor from the
 * "swap_digits" setting, whose default comes from a string resource, and every number is rendered
 * through Digit with the locale string resource.
 */
package nl.zaltevo.timestables3.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import nl.zaltevo.timestables.R;
import nl.zaltevo.timestables3.managers.Digit;

public class DetailScoreAdapter extends BaseAdapter {

    /**
     * Only mCorrect's length is checked before reading, so mFault and mTimes must be at least as
     * long as mCorrect.
     */
    int[] mCorrect;
    int[] mFault;
    long[] mTimes;
    int mTable;
    LayoutInflater mInflater;
    final String locale;
    boolean isSwapDigits;

    public DetailScoreAdapter(Context context, int[] corrects, int[] faults, long[] times, int table) {
        mCorrect = corrects;
        mFault = faults;
        mTimes = times;
        mTable = table;
        notifyDataSetChanged();
        mInflater = LayoutInflater.from(context);
        locale = context.getString(R.string.locale);
        SharedPreferences settings = context.getSharedPreferences("TimesTablesSettings", Context.MODE_PRIVATE);
        // The setting's default is true only when the resource string equals "yes".
        boolean swapDigitsDefault = context.getString(R.string.default_swap_presentation_of_question).equals("yes");
        isSwapDigits = settings.getBoolean("swap_digits", swapDigitsDefault);
    }

    @Override
    public int getCount() {
        // Always twelve rows, one per multiplier from 1 to 12, whatever the array lengths.
        return 12;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.details_score_item, null, true);
        }

        // note: for keersom: first from keersom, second from table
        // for keersom item: question=first, answer=last
        // for tablescore item: table=first, number=last
        int pos = index + 1;
        String keersom = Digit.valueOf(pos, locale) + " x " + Digit.valueOf(mTable, locale) + " = " + Digit.valueOf(mTable * pos, locale);
        String s = Digit.valueOf(mTable, locale) + " x " + Digit.valueOf(pos, locale) + " = " + Digit.valueOf(mTable * pos, locale);
        String correct = "-";
        String fault = "-";
        String timed = "-";

        // Multipliers beyond mCorrect's length keep "-" in all three columns; zero counts also
        // show "-".
        if (pos < mCorrect.length) {
            if (mCorrect[pos] > 0) {
                correct = Digit.valueOf(mCorrect[pos], locale);
            }
            if (mFault[pos] > 0) {
                fault = Digit.valueOf(mFault[pos], locale);
            }
            // The time is divided by 100 and rounded, then split into a whole part and one
            // decimal. For example, 2349 gives 23, shown as "2.3"; values below 50 round to 0 and
            // keep "-".
            int tenths = Math.round(mTimes[pos] / 100f);
            if (tenths > 0) {
                int ts = tenths / 10;
                int tm = tenths % 10;
                timed = Digit.valueOf(ts, locale) + "." + Digit.valueOf(tm, locale);
            }
        }

        TextView tv_keersom = (TextView) convertView.findViewById(R.id.tv_keersom);
        // With isSwapDigits set, the table number comes first.
        tv_keersom.setText(isSwapDigits ? s : keersom);

        TextView tv_correct = (TextView) convertView.findViewById(R.id.tv_correct);
        tv_correct.setText(correct);

        TextView tv_fault = (TextView) convertView.findViewById(R.id.tv_fault);
        tv_fault.setText(fault);

        TextView tv_timed = (TextView) convertView.findViewById(R.id.tv_timed);
        tv_timed.setText(timed);

        return convertView;


    }


}
