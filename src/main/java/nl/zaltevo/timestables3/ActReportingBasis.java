/*
 * Shows the report of the player whose id arrives in the "playerid" intent extra, inside a
 * ReportViewerFragment that receives the same extras. The share button builds a message from the
 * player's stored report metadata and passes it to the subclass through startIntentToShare.
 * busyShareReport blocks further shares until a result with REQUEST_CODE returns.
 */
package nl.zaltevo.timestables3;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import nl.zaltevo.timestables.R;
import nl.zaltevo.timestables3.model.DataWrappers;
import nl.zaltevo.timestables3.model.PlayerTimesTables;
import nl.zaltevo.timestables3.persistant.DatabaseManager;

public abstract class ActReportingBasis extends FragmentActivity
{
    /**
     * Request code for the share screen; its result clears busyShareReport.
     */
    private final static int REQUEST_CODE = 123;
    private ReportViewerFragment mReportFragment;
    /**
     * Set when a share is started and cleared in onActivityResult, so repeated taps start only one
     * share.
     */
    private boolean busyShareReport = false;
    private PlayerTimesTables mPlayer;

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.report_page);
        final Typeface tf = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.fonttouse));
        final TextView tvTitle = (TextView) findViewById(R.id.pf_title);
        tvTitle.setTypeface(tf);

        DatabaseManager.init(this);
        final DatabaseManager databaseManager = DatabaseManager.getInstance();
        // Data can be passed to fragment
        Bundle extras = getIntent().getExtras();
        String playerId = getIntent().getExtras().getString("playerid");
        mPlayer = databaseManager.getPlayerById(playerId);
        tvTitle.setText(String.format(getResources().getString(R.string.namereport), mPlayer.getPlayerName()));
        // Only on first creation. After recreation the fragment manager restores the existing
        // fragment, so none is added again and that one is used.
        if (savedInstanceState == null)
        {
            mReportFragment = new ReportViewerFragment();
            // The fragment gets all the intent extras, including "playerid", as its arguments.
            mReportFragment.setArguments(extras);
            getSupportFragmentManager().beginTransaction().add(R.id.detailsview_fragment, mReportFragment).commit();
        }
        else mReportFragment = (ReportViewerFragment) getSupportFragmentManager().findFragmentById(R.id.detailsview_fragment);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        // Any result code for the share request ends the busy state, whether the share finished or
        // was cancelled.
        if (requestCode == REQUEST_CODE)
        {
            busyShareReport = false;
        }
    }

    public void onClick(final View v)
    {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.popup_medium_anim);
        if (v.getId() == R.id.imgBtnRefresh)
        {
            v.startAnimation(anim);
            // Refresh does nothing while there is no fragment.
            if (mReportFragment != null) mReportFragment.requestUload();
        }
        else if (v.getId() == R.id.imgBtnShare)
        {
            v.startAnimation(anim);
            startShare();
        }
        else if (v.getId() == R.id.imgBtnBack)
        {
            finish();
        }
    }

    private void startShare()
    {
        // The player is read again from the database to get the current report metadata. Without a
        // stored report nothing happens and the busy flag stays clear.
        if ((!busyShareReport) && (mPlayer != null))
        {
            Resources res = getApplicationContext().getResources();
            DataWrappers.ReportMetaData report = DatabaseManager.getInstance().getPlayerById(mPlayer.getId()).getPlayerReport();
            if (report != null)
            {
                busyShareReport = true;
                // The link is the body text followed by weburl + "?get=" + report + "&lang=" +
                // language; for weburl W, report R and language L it ends in "W?get=R&lang=L".
                String message = res.getString(R.string.sent_message_body) +
                        report.weburl +
                        "?get=" + report.report +
                        "&lang=" + res.getString(R.string.sent_language);
                String subject = res.getString(R.string.sent_message_subject);
                String title = res.getString(R.string.sent_title);
                startIntentToShare(title, subject, message, REQUEST_CODE);
            }
        }
    }

    protected abstract void startIntentToShare(final String pTitle, final String pSubject, final String pMessage, final int request_code);
}
