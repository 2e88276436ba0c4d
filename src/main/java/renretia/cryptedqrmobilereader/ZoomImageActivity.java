/*
 * Displays one image that the launching intent passes as encoded bytes.
 */
package renretia.cryptedqrmobilereader;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Shows the picture handed over as PNG bytes in the "picture" extra, full screen.
 */
public class ZoomImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zoom_image);

        byte[] picture = getIntent().getByteArrayExtra("picture");
        ImageView image = (ImageView) findViewById(R.id.image);
        // The picture extra is required, since its length is read directly. Bytes that
        // BitmapFactory cannot decode give a null bitmap and leave the view empty.
        image.setImageBitmap(BitmapFactory.decodeByteArray(picture, 0, picture.length));
    }
}
