/*
 * Checks that IntentManager.displayData opens each kind of decoded content in the right place and
 * returns 1 when it starts an activity and 0 when it cannot. Each test hands content to
 * displayData and then reads the next started Intent from the Robolectric shadow of one set-up
 * activity. Content comes either from a decoded QR frame or from a TypeText or TypeFilePacking
 * filled by hand. The file case also checks the bytes written to the cache and the content URI
 * given to the viewer.
 */
package renretia.cryptedqrmobilereader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.brivovik.common.QrFrames;
import com.brivovik.common.code.type.ContentsType;
import com.brivovik.common.code.type.TypeFilePacking;
import com.brivovik.common.code.type.TypeText;
import com.brivovik.common.scan.DecodeManagersTest;
import com.brivovik.common.scan.DecodeResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;

/** IntentManager.displayData shows typed contents: text in the app, addresses and files in a viewer. */
@RunWith(RobolectricTestRunner.class)
public class IntentManagerTest {

    /**
     * JUnit builds a new instance for each test, so every test gets a fresh, fully set-up activity
     * with its own cache directory and its own record of started activities.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void qrFrameOfAnMp3AddressIsViewedAsAudio() throws Exception {
        // A frame holding only the URL decodes to exactly one content item, and that item reports
        // type 22.
        DecodeResult result = DecodeManagersTest.qr(QrFrames.frame("http://example.org/a.mp3"), new DecodeManagersTest.Outcome());
        ArrayList<ContentsType> contents = result.getContensList();
        assertEquals(1, contents.size());
        assertEquals(22, contents.get(0).getContentsType());

        assertEquals(1, IntentManager.get().displayData(activity, 1, contents.get(0)));

        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("http://example.org/a.mp3"), view.getData());
        assertEquals("audio/*", view.getType());
    }

    @Test
    public void textIsShownByMainActivityWithTheContents() {
        TypeText text = new TypeText(253);
        text.setData("hello", "hello");

        assertEquals(1, IntentManager.get().displayData(activity, 1, text));

        Intent show = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), show.getComponent().getClassName());
        assertEquals(text, show.getParcelableExtra("CONTENTS"));
    }

    @Test
    public void filePackingIsWrittenInTheAppsCacheAndViewedWithItsMimeType() throws Exception {
        byte[] data = { 1, 2, 3, 4 };
        TypeFilePacking packing = new TypeFilePacking(0);
        // The extension is given as ".PDF", yet the file lands at tmp.pdf, so the dot is dropped
        // and the case lowered before the name is built.
        packing.setData(1, data, "plan", ".PDF", "application/pdf");

        assertEquals(1, IntentManager.get().displayData(activity, 0, packing));

        assertArrayEquals(data, Files.readAllBytes(new File(activity.getCacheDir(), "tmp.pdf").toPath()));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content", view.getData().getScheme());
        // Masking keeps only the read-grant bit, so the check holds whatever other flags
        // displayData sets.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Reading through the content resolver shows that the content URI serves the very bytes
        // written to the cache.
        try (InputStream in = activity.getContentResolver().openInputStream(view.getData())) {
            assertArrayEquals(data, in.readAllBytes());
        }
        assertEquals("application/pdf", view.getType());

        // a file that can't be written is not viewed
        assertTrue(new File(activity.getCacheDir(), "tmp.zip").mkdirs());
        // The extension "zip" has no dot and would map to tmp.zip, but that path is now a
        // directory, so the write fails, 0 comes back and no activity is started.
        packing.setData(1, data, "plan", "zip", "application/zip");
        assertEquals(0, IntentManager.get().displayData(activity, 0, packing));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
