/*
 * Shows the HTML text held by ParametersActivity in a WebView, choosing the declared charset by
 * whether the text mentions UTF-16. On back it goes to the text and image screen when the same
 * content also carried text or an image, and otherwise to MainActivity.
 */
package renretia.cryptedqrmobilereader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

public class DisplayHtmlActivity extends Activity {

    WebView localBrowser;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_html);

        localBrowser = (WebView) findViewById(R.id.localBrowser);

            String htmlStr = ParametersActivity.getHtml();


            // The check is case-insensitive. The if/else below runs afterwards in every case, so
            // its loadData call decides what is finally shown.
            if (htmlStr.toUpperCase().contains("UTF-8")){
            localBrowser.loadData(htmlStr, "text/html; charset=utf-8", "UTF-8");
        }

        if (htmlStr.toUpperCase().contains("UTF-16")){
            localBrowser.loadData(htmlStr, "text/html; charset=utf-16", "UTF-8");

        } else {

            localBrowser.loadData(htmlStr, "text/html; charset=utf-8", "UTF-8");

        }

    }

    @Override
    public void onBackPressed(){
        if(!ParametersActivity.getHasText() && !ParametersActivity.getHasImage())
        {
            Intent intent=new Intent(this,MainActivity.class);
            startActivity(intent);
        } else {

            Intent intent=new Intent(this,DisplayImgTxtActivity.class);
            startActivity(intent);
        }
    }

}
