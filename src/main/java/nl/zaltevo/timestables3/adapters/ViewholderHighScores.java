/*
 * Plain holder of four package-private TextView references, with no behavior of its own.
 */
package nl.zaltevo.timestables3.adapters;

import android.widget.TextView;

public class ViewholderHighScores {
    TextView mTxtvRank;
    TextView mTxtvName;
    TextView mTxtvAge;
    TextView mTxtvScore;	//Score
}
