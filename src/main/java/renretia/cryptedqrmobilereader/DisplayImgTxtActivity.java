/*
 * Shows the content held in ParametersActivity: the text, the decoded image, or both. When neither
 * is present it shows the face match result instead: the ok image with USER VERIFIED above a score
 * of 40, and the no image with USER DENIED otherwise. The text is escaped into HTML for the
 * TextView, and the button queues it for speech through TTSManager. A double tap on the image,
 * through zoomImage, passes the image as PNG bytes to ZoomImageActivity.
 */
package renretia.cryptedqrmobilereader;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;

public class DisplayImgTxtActivity extends Activity {

    ImageView image;
    TextView txData;
    private Button voce;
    boolean speaking = false;

    private long lastPressTime = 0;
    boolean mHasDoubleClicked = false;
    //E' il ritardo tra il tocco e il tocco successivo
    private static final long DOUBLE_PRESS_INTERVAL = 250; // in millis

    private TTSManager ttsManager = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_img_txt);

        image = (ImageView) findViewById(R.id.image);
        txData = (TextView) findViewById(R.id.txData);
        voce = (Button) findViewById(R.id.btnParla);

        String dg1 = "";

        if(ParametersActivity.getHasText()) {
            dg1=ParametersActivity.getText();
        }

        if(ParametersActivity.getHasImage()) {
            byte[] img = ParametersActivity.getImage();
            // decodeByteArray returns null for bytes it cannot decode, which leaves the ImageView
            // empty.
            Bitmap bitmap = BitmapFactory.decodeByteArray(img, 0, img.length);
            image.setImageBitmap(bitmap);

        }

        if (!ParametersActivity.getHasText() && !ParametersActivity.getHasImage()){

            // This is the same threshold of 40 that IFaceActivityFragment uses to decide access.
            if (ParametersActivity.getMatchFace() > 40) {
                image.setImageDrawable(getResources().getDrawable(R.drawable.ok));
                dg1 = "USER VERIFIED";
            } else {
                image.setImageDrawable(getResources().getDrawable(R.drawable.no));
                dg1 = "USER DENIED";
            }
        }

        txData.setMovementMethod(new ScrollingMovementMethod());

        // Angle brackets are escaped before the br tags are added, so the inserted tags stay
        // markup. Real CRLF and LF newlines, and the literal backslash-r-backslash-n text, all
        // become breaks. Example: "a b\nc<d" becomes "a&nbsp;b<br/>c&lt;d".
        dg1 = dg1.replace(" ","&nbsp;").replace(">","&gt;").replace("<","&lt;").replace("\r\n", "<br/>").replace("\n", "<br/>").replace("\\r\\n", "<br/>");

        txData.setText(Html.fromHtml(dg1));

        // This is empty only when the text flag was set with an empty string and there was no
        // image; the speak button then loses its background.
        if (dg1.equals("")){
            voce.setBackgroundColor(Color.TRANSPARENT);
        }

        ttsManager = new TTSManager();
        ttsManager.init(this);

        View.OnClickListener btManager = new View.OnClickListener()
        {
    
            public void onClick(View view)
            {
                if (!speaking) 
                {
                    // letturaTesto only queues the text and returns, so speaking is cleared again
                    // before the click handler ends.
                    speaking = true;

                    letturaTesto();

                    speaking = false;
                }
                else {
                    speaking = false;

                    onDestroy();

                }
            }
        };

        voce.setOnClickListener(btManager);

    }

    /**
     * Opens the zoom view only on the second of two calls within 250 ms. When the ImageView has no
     * drawable, the NullPointerException is caught and nothing happens.
     */
    public void zoomImage(View v) {


        findDoubleClick();

        if (mHasDoubleClicked) {
            try {

                // Get the bitmap
                Bitmap bmp = ((BitmapDrawable) image.getDrawable()).getBitmap();

                // Create internal mem to hold the bitmap
                ByteArrayOutputStream stream = new ByteArrayOutputStream();

                // Transform the bitmap in png and puts inside the memory buffer
                bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);

                // Extract from the memory buffer the array of bytes representing the
                // picture
                byte[] byteArray = stream.toByteArray();

                Intent intent = new Intent(this, ZoomImageActivity.class);

                // And pass the array of bytes to the new activity

                intent.putExtra("picture", byteArray);
                startActivity(intent);

            } catch (NullPointerException e) {

            }

        }
    }
    /**
     * Compares with the previous call and always records the new time. Example: taps at 1000, 1200
     * and 1400 ms give false, true and true, because each tap is measured from the one before.
     */
    private boolean findDoubleClick() {
        long pressTime = System.currentTimeMillis();
        if (pressTime - lastPressTime <= DOUBLE_PRESS_INTERVAL) {
            mHasDoubleClicked = true;
        } else {
            mHasDoubleClicked = false;
        }
        lastPressTime = pressTime;

        return mHasDoubleClicked;
    }

    public void letturaTesto()
    {

        // Empty text is not sent to the speech queue.
        if (!txData.getText().toString().equals("") ) {

            ttsManager.initQueue(txData.getText().toString());
        }

    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Releases the speech engine together with the activity.
        ttsManager.shutDown();
    }

    @Override
    public void onBackPressed(){

            // Back always returns to MainActivity, whatever screen came before.
            Intent intent=new Intent(this,MainActivity.class);
            startActivity(intent);

    }

}
