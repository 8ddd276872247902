/*
 * Displays a bundled HTML page from the app's assets in a WebView, with a close button tinted by
 * the drawable chosen in preferences. The custom WebViewClient swallows link navigation, so the
 * page stays on screen until the close button finishes the activity.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Activitys;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;

public class QuestionsDialogActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questions_dialog);
        setTitle("");

        WebView webView = (WebView) findViewById(R.id.webView);
        // The client is set before loadUrl, so link clicks are already intercepted by the time the
        // page is shown.
        webView.setWebViewClient(new NoNavigationWebViewClient());

        LinearLayout closeButton = (LinearLayout) findViewById(R.id.btnClose);
        closeButton.setBackgroundDrawable(getResources().getDrawable(Preferences.getDrawableStyleColor()));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        webView.loadUrl("file:///android_asset/cuestions.html");
    }

    // Blocks navigation away from the loaded page
    private class NoNavigationWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true tells the WebView that the app has handled the URL. Since nothing
            // else is done with it, a tapped link simply does nothing, while the explicit loadUrl
            // call above is unaffected.
            return true;
        }
    }

}
