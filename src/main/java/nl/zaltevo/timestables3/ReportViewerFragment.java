/*
 * Builds and shows a server-generated progress report for one player inside a WebView. onCreate
 * loads the player named by the "playerid" argument, onCreateView wires the host screen's report,
 * refresh and share buttons, and onActivityCreated either shows the stored report or asks whether
 * to create one. Creating a report turns the player's table scores into JSON with Gson, posts it
 * through ConnectToServerForReport, saves the server's answer on the player and loads the report
 * URL. Once an upload starts, the createInProgress flag keeps the create dialog from appearing
 * again for the rest of this fragment's life.
 */
package nl.zaltevo.timestables3;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import nl.zaltevo.timestables.R;
import nl.zaltevo.timestables3.dialog.ConfirmDialog;
import nl.zaltevo.timestables3.misc.CheckDate;
import nl.zaltevo.timestables3.misc.Log;
import nl.zaltevo.timestables3.misc.Misc;
import nl.zaltevo.timestables3.model.DataWrappers;
import nl.zaltevo.timestables3.model.LogRecord;
import nl.zaltevo.timestables3.model.PlayerTimesTables;
import nl.zaltevo.timestables3.model.TableScore;
import nl.zaltevo.timestables3.persistant.DatabaseHelper;
import nl.zaltevo.timestables3.persistant.DatabaseManager;
import nl.zaltevo.timestables3.support.ConnectToServerForReport;

public class ReportViewerFragment extends Fragment {
  private WebView mWebView;
  private PlayerTimesTables mPlayer;
  private String mGroupKey;
  private String mDeviceId;
  private DatabaseHelper mDatabaseHelper;
  private ProgressBar mProgressBar;

  private ImageButton mRefresh;
  private ImageButton mShare;
  private boolean createInProgress = false;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The device id goes into every uploaded wrapper as client_id.
    mDeviceId = Misc.getDeviceId(getActivity().getApplicationContext());
    String playerId = getArguments().getString("playerid");

    // DatabaseManager must be initialized with the application context before getInstance is used,
    // so the fragment initializes it itself if nothing else has yet.
    if (!DatabaseManager.isInitialized()) {
      DatabaseManager.init(getActivity().getApplicationContext());
    }
    mPlayer = DatabaseManager.getInstance().getPlayerById(playerId);

    mGroupKey = mPlayer.getPlayerGroupKey();
    // A missing or empty group key is replaced by "x", so the uploaded wrapper never carries null
    // or an empty group_key.
    if ((mGroupKey == null) || (mGroupKey.length() == 0)) {
      mGroupKey = "x";
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // showPlayerReport returns false only when the player has no stored report, so the dialog and
    // the hidden progress bar apply just to that case.
    if (!showPlayerReport()) {

      showCreateDialog();

      // hide progressbar
      if (mProgressBar != null) {
        mProgressBar.setVisibility(View.GONE);
      }
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    RelativeLayout viewer = (RelativeLayout) inflater.inflate(R.layout.report_fragment, container, false);
    // The report, refresh and share buttons are looked up in the container's parent view, the host
    // screen's layout, not in the inflated report layout.
    View parentView = (View) container.getParent();

    mProgressBar = (ProgressBar) viewer.findViewById(R.id.progressBar);

    ImageButton reportButton = (ImageButton) parentView.findViewById(R.id.imgBtnReport);
    mRefresh = (ImageButton) parentView.findViewById(R.id.imgBtnRefresh);
    mShare = (ImageButton) parentView.findViewById(R.id.imgBtnShare);

    Misc.SetVisibility(reportButton, View.VISIBLE);
    // Refresh and share stay hidden until a page loads with a usable title; see onPageFinished.
    Misc.SetVisibility(mRefresh, View.INVISIBLE);
    Misc.SetVisibility(mShare, View.INVISIBLE);

    mWebView = (WebView) viewer.findViewById(R.id.webView);
    mWebView.getSettings().setJavaScriptEnabled(true);
    mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
    mWebView.getSettings().setSupportZoom(false);
    mWebView.getSettings().setBuiltInZoomControls(false);
    mWebView.getSettings().setLoadWithOverviewMode(true);


    mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    mWebView.setScrollbarFadingEnabled(true);
    // A transparent background lets the fragment's layout show through behind the report page.
    mWebView.setBackgroundColor(Color.TRANSPARENT); // make it transparent
    return viewer;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    // Remove the connection to the DB
    if (mDatabaseHelper != null) {
      OpenHelperManager.releaseHelper();
      mDatabaseHelper = null;
    }
  }


  //==========================================================================
  private String ExtractReportOfPlayer(PlayerTimesTables player) {
    // Stays null when hashing the player id throws NoSuchAlgorithmException, and uploadRecord then
    // receives null as the body.
    String reportJson = null;
    try {
      DataWrappers.RecordWrapper wrapper = new DataWrappers.RecordWrapper();
      wrapper.client_id = mDeviceId;
      // The player id is sent hashed through Misc.CalcHash, the step the catch below handles.
      wrapper.player_id = Misc.CalcHash(player.getId());
      wrapper.group_key = mGroupKey;
      wrapper.age_cat = player.getPlayerAge();
      // The language category is the default locale's language name as shown in that locale, e.g.
      // "English" for en_US.
      wrapper.lng_cat = Locale.getDefault().getDisplayLanguage();
      wrapper.records = new ArrayList<>();

      List<TableScore> tableScoresList;
      tableScoresList = DatabaseManager.getInstance().getTableScoresOfPlayer(mPlayer);
      for (TableScore ts : tableScoresList) {
        int table = ts.getTable();
        int[] corrects = ts.getCorrects();
        int[] faults = ts.getFaults();
        long[] meanTimes = ts.getMeanTimes();
        // Each score holds parallel arrays, and the loop length comes from meanTimes, so corrects
        // and faults must be at least as long; table 7 with three entries yields records for
        // indexes 0, 1 and 2 of table 7.
        int count = meanTimes.length;
        for (int index = 0; index < count; index++) {
          LogRecord lr = new LogRecord(table, index, corrects[index], faults[index], meanTimes[index]);
          wrapper.records.add(lr);
        }
      }
      Gson gson = new Gson();
      reportJson = gson.toJson(wrapper);
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    }
    return reportJson;
  }

  private void showCreateDialog() {
    // After uploadData has set createInProgress, the dialog is no longer offered.
    if (createInProgress == false) {
      ConfirmDialog dlg = new ConfirmDialog(getActivity(), R.layout.yesno_dialog, R.string.createreport, new nl.zaltevo.timestables3.dialog.ConfirmDialog.ReadyListener() {
        @Override
        public void confirm(boolean confirmed) {
          if (confirmed) {
            uploadData();
          }
        }
      });
      dlg.show();
    }
  }

  private void showReport(DataWrappers.ReportMetaData reportMetaData) {
    String url = getResources().getString(R.string.serverurl) + getResources().getString(R.string.reportpath);
    // The loaded URL comes from the stored metadata: apiurl with get set to the report id,
    // graph=correct_time, and lng taken from the sent_language resource.
    url = reportMetaData.apiurl + "?get=" + reportMetaData.report + "&" + "graph=correct_time" + "&lng=" + getResources().getString(R.string.sent_language);
    Log.d(url);
    // A fresh MyWebViewClient for each load drives the progress bar, the button visibility and the
    // error handling.
    mWebView.setWebViewClient(new MyWebViewClient());
    mWebView.setVisibility(View.VISIBLE);
    mWebView.loadUrl(url);

  }

  private void updateReportKeyToPlayer(String reportKey) {
    mPlayer.setReportKey(reportKey);
    // Persists the player so the report survives the fragment and is found again by
    // showPlayerReport.
    DatabaseManager.getInstance().updateOrCreatePlayer(mPlayer);
  }

  private void uploadData() {
    // Set before extraction and never cleared here, which keeps showCreateDialog silent from now
    // on.
    createInProgress = true;
    String jsonReport = ExtractReportOfPlayer(mPlayer);
    Log.v(jsonReport);
    uploadRecord(jsonReport);
  }

  private void uploadRecord(String jsonReport) {
    // The upload endpoint is the serverurl resource followed by uploadreportpath.
    String url = getResources().getString(R.string.serverurl) + getResources().getString(R.string.uploadreportpath);

    new ConnectToServerForReport() {
      @Override
      public void handleResult(boolean success, String jsonResult) {
        // On failure or a null response nothing changes on screen, and createInProgress stays
        // true.
        if (success && jsonResult != null) {
          Gson gson = new Gson();
          DataWrappers.ReportMetaData reportMetaData;

          reportMetaData = gson.fromJson(jsonResult, DataWrappers.ReportMetaData.class);
          // The whole JSON response string is passed as the report key, not a single field of the
          // parsed metadata.
          updateReportKeyToPlayer(jsonResult);
          showReport(reportMetaData);
        }
      }
    }.execute(url, jsonReport);
  }

  //==========================================================================
  public void requestUload() {
    DataWrappers.ReportMetaData report = mPlayer.getPlayerReport();
    if (report == null) {
      showCreateDialog();
    } else {
      uploadData();
    }
  }

  //==========================================================================
  public boolean showPlayerReport() {
    boolean result;
    DataWrappers.ReportMetaData report = mPlayer.getPlayerReport();
    if (report == null) {
      result = false;
    } else {
      showReport(report);
      if (CheckDate.countDaysAgo(report.created_at) > 30) {
        uploadData();
      }
      result = true;
    }
    return result;
  }

  /**
   * **********************************************************************************************
   * // MyWebViewClient class
   * ***********************************************************************************************
   */
  private class MyWebViewClient extends WebViewClient {
    /**
     * A page title starting with this text counts as a missing report.
     */
    private static final String ERROR404 = "404";

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
      super.onReceivedError(webView, errorCode, description, failingUrl);

      // Any load error shows a toast and hides the WebView; unlike onPageFinished, no create
      // dialog is offered here.
      Toast.makeText(ReportViewerFragment.this.getActivity().getApplicationContext(),
              R.string.errorreport, Toast.LENGTH_LONG)
              .show();

      webView.setVisibility(View.INVISIBLE);
      Log.d("onReceivedError:" + String.valueOf(errorCode));
      Log.d("onReceivedError:" + description);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      Log.d(url);
      // Returning true swallows every navigation the page requests, such as link taps, so only
      // showReport's loadUrl calls load pages.
      return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      super.onPageStarted(view, url, favicon);
      Log.d(url);
      Misc.SetVisibility(mProgressBar, View.VISIBLE);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);
      Misc.SetVisibility(mProgressBar, View.GONE);
      String title = view.getTitle();
      // A null title, or one starting with "404", counts as no report: the buttons are hidden and
      // the user is asked to create one unless an upload has already started.
      if ((title == null) || (title.startsWith(ERROR404))) {
        Misc.SetVisibility(mRefresh, View.INVISIBLE);
        Misc.SetVisibility(mShare, View.INVISIBLE);
        showCreateDialog();
      } else {
        Misc.SetVisibility(mRefresh, View.VISIBLE);
        Misc.SetVisibility(mShare, View.VISIBLE);
      }
    }
  }
}
