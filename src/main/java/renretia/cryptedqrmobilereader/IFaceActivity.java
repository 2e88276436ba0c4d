/*
 * Hosts the face check fragment and hands it control of the back key.
 */
package renretia.cryptedqrmobilereader;

import android.app.Activity;
import android.os.Bundle;

/**
 * Hosts IFaceActivityFragment, the face check screen.
 */
public class IFaceActivity extends Activity {

    /**
     * The layout must place IFaceActivityFragment under R.id.fragment, because onBackPressed looks
     * it up there and casts it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iface);
    }

    /**
     * The fragment releases the camera and the engine, then returns to the main screen.
     */
    @Override
    public void onBackPressed() {
        ((IFaceActivityFragment) getFragmentManager().findFragmentById(R.id.fragment)).onBackPressed();
    }
}
