/*
 * Shows the FAQ page, whose address comes from the faq_url string resource, in a WebView inside a
 * scroll view. The WebView background is made transparent so the layout shows through, and
 * FaqWebViewClient keeps followed links inside the same WebView.
 */
package nl.zaltevo.timestables3;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ScrollView;

import nl.zaltevo.timestables.R;

public class InfoViewerFragment extends Fragment {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		ScrollView viewer =  (ScrollView) inflater.inflate(
				R.layout.info_fragment, container, false);
		
		WebView webView = (WebView) viewer.findViewById(R.id.webViewFAQ);
		String url = getActivity().getResources().getString(R.string.faq_url);

		webView.setWebViewClient(new FaqWebViewClient());
		webView.loadUrl(url);
		webView.setBackgroundColor(Color.TRANSPARENT);
		
		return viewer;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}


	// keeps followed links inside the WebView
	private class FaqWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Loading the url here and returning true tells the WebView that the navigation has
			// been handled, so the link is not passed on to another app.
			view.loadUrl(url);
			return true;
		}
	}

}
