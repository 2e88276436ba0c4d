/*
 * Runs the camera scanning flow from end to end: MainActivity starts RenretiaScanActivity, the
 * test feeds camera preview frames, and the scan screen returns an Intent that is handed back to
 * MainActivity.onNewIntent. Encrypted and old codes are read either in one scan or in two halves
 * when MainActivity.box is checked. Results are checked on the DisplayImgTxtActivity that opens,
 * or on the HTML and image files written under mdirHtml. Other tests call decodeNewQr and
 * decodeOldQr directly to check the error alerts for malformed codes. The static MainActivity
 * fields oldQR, lifecycle and box drive each flow and are set before each read.
 */
package renretia.cryptedqrmobilereader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivovik.common.QrFrames;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.TimerTask;

/** Reads encrypted and old 2-D codes with the camera, single and double, and shows what they hold. */
@RunWith(RobolectricTestRunner.class)
public class ScanCodeTest {

    /**
     * Each test's main activity, set up fresh in startBehindLicence.
     */
    private MainActivity main;
    /**
     * Kept after openScan so a test can call surfaceChanged again with the same holder.
     */
    private ShadowSurfaceView.FakeSurfaceHolder holder;

    @Before
    public void startBehindLicence() {
        // Registering camera 0 gives the scan screen a camera to open.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        // AsyncTasks run on the calling thread, so background decoding has finished by the time
        // each call returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Every media file, such as the beep, reports a 150 ms duration, so the players can be
        // prepared and started.
        ShadowMediaPlayer.setMediaInfoProvider(beep -> new ShadowMediaPlayer.MediaInfo(150, 0));
        main = BehindLicence.startMain();
        ShadowAlertDialog.reset();
    }

    /** What the "Read 2D code" (or "Read old 2D code") button does. */
    private void pressRead(boolean old) {
        main.Reset();
        main.resetParam();
        // oldQR and lifecycle are statics that choose how the returned code is decoded, so they
        // are set before AvviaScansione starts the scan screen.
        MainActivity.oldQR = old;
        MainActivity.lifecycle = 3;
        main.AvviaScansione();
    }

    /** Opens the scan screen the main screen asked for, with its camera previewing. */
    private RenretiaScanActivity openScan() {
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(RenretiaScanActivity.class.getName(), open.getComponent().getClassName());
        RenretiaScanActivity screen = Robolectric.buildActivity(RenretiaScanActivity.class, open).setup().get();
        // A surface backed by a SurfaceTexture gives the camera something to preview into without
        // a real view.
        final Surface surface = new Surface(new SurfaceTexture(false));
        holder = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Surface getSurface() {
                return surface;
            }
        };
        screen.surfaceCreated(holder);
        // The preview starts only after surfaceCreated and then surfaceChanged with a size, here
        // 640 by 480.
        screen.surfaceChanged(holder, 0, 640, 480);
        assertTrue(shadowOf(screen.mCamera).isPreviewing());
        return screen;
    }

    /** Shows the scan screen a frame without a code, then one with this code; returns its answer. */
    private Intent scan(byte[] code) {
        RenretiaScanActivity screen = openScan();
        ShadowCamera camera = shadowOf(screen.mCamera);
        // The frames must match the preview size the screen picked, which is read from its private
        // fields.
        int width = ReflectionHelpers.getField(screen, "mPreviewWidth");
        int height = ReflectionHelpers.getField(screen, "mPreviewHeight");

        camera.invokePreviewCallback(QrFrames.blank(width, height));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("a frame without a code must not end the scan", shadowOf(screen).getNextStartedActivity());

        camera.invokePreviewCallback(QrFrames.frame(code, width, height));
        shadowOf(Looper.getMainLooper()).idle();
        Intent answer = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), answer.getComponent().getClassName());
        // The camera is released and its field set to null once a code is found.
        assertNull("the camera closes after a code", screen.mCamera);
        return answer;
    }

    @Test
    public void focusColoursTheOverlayFlashTogglesAndVolumesShow() {
        pressRead(false);
        RenretiaScanActivity screen = openScan();
        // Two seconds of looper time let the screen ask for autofocus.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(shadowOf(screen.mCamera).hasRequestedAutoFocus());
        CameraOverlayView overlay = screen.findViewById(R.id.camera_overlay_view);
        shadowOf(screen.mCamera).invokeAutoFocusCallback(false, screen.mCamera);
        // A failed focus puts the overlay in mode 2, and a successful one two seconds later puts
        // it in mode 1.
        assertEquals(2, (int) ReflectionHelpers.getField(overlay, "mType"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        shadowOf(screen.mCamera).invokeAutoFocusCallback(true, screen.mCamera);
        assertEquals(1, (int) ReflectionHelpers.getField(overlay, "mType"));

        // The torch toggles only when the device reports a flash and the parameters list the torch
        // mode.
        shadowOf(screen.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        shadowOf(screen.mParameters).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF,
                Camera.Parameters.FLASH_MODE_TORCH);
        screen.attivaFlash(null);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, screen.mCamera.getParameters().getFlashMode());
        screen.attivaFlash(null);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, screen.mCamera.getParameters().getFlashMode());

        // Showing a multi-code status with two codes expected and one found makes the multi-code
        // layout visible.
        screen.displayMultibarcodeStatus(2, 1, new int[] {1});
        assertEquals(View.VISIBLE, screen.findViewById(R.id.multi_layout).getVisibility());

        screen.closeCamera();
        // With the camera already closed, the flash toggle must return without throwing; the test
        // has no other check here.
        screen.attivaFlash(null);
    }

    @Test
    public void failBeepRepeatsWhileNoCodeIsFoundWithOnePlayerAPreview() {
        pressRead(false);
        RenretiaScanActivity screen = openScan();
        MediaPlayer first = ReflectionHelpers.getField(screen, "mMediaFail");
        TimerTask beep = ReflectionHelpers.getField(screen, "mTimerTask");
        // Running the timer task by hand stands in for the repeating beep when no code is found,
        // and starts the fail player.
        beep.run();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(first.isPlaying());

        // A second surfaceChanged ends the old player and makes a new player and a new timer task,
        // so only one beep player lives per preview.
        screen.surfaceChanged(holder, 0, 640, 480);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertNotSame(first, ReflectionHelpers.getField(screen, "mMediaFail"));
        assertNotSame(beep, ReflectionHelpers.getField(screen, "mTimerTask"));
    }

    /**
     * The image is 6 by 4 so shownResult can read pixel (1, 1) inside it.
     */
    private static byte[] png(int color) {
        Bitmap bitmap = Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Builds the plain code as fixed tags in order, with text, image and html in the second, third
     * and fourth tags, then any extra tags appended after the last fixed one.
     */
    private static byte[] newCode(String text, byte[] image, String html, byte[]... tail) {
        return BehindLicence.join(BehindLicence.tag(0x62, new byte[0]), BehindLicence.tag(0x61, text.getBytes()),
                BehindLicence.tag(0x75, image), BehindLicence.tag(0x60, html.getBytes()),
                BehindLicence.tag(0x63, new byte[0]), BehindLicence.join(tail));
    }

    /** The text screen the main screen opened, with its text and image. */
    private DisplayImgTxtActivity shownResult(String text, int color) {
        Intent shown = shadowOf(main).getNextStartedActivity();
        assertEquals(DisplayImgTxtActivity.class.getName(), shown.getComponent().getClassName());
        DisplayImgTxtActivity screen = Robolectric.buildActivity(DisplayImgTxtActivity.class, shown).setup().get();
        assertEquals(text, ((TextView) screen.findViewById(R.id.txData)).getText().toString().replace('\u00a0', ' '));
        Bitmap image = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.image)).getDrawable()).getBitmap();
        // One pixel is enough to check the right PNG was decoded, since each image is filled with
        // one colour.
        assertEquals(color, image.getPixel(1, 1));
        return screen;
    }

    @Test
    public void encryptedCodeShowsItsTextAndImage() {
        pressRead(false);
        main.onNewIntent(scan(BehindLicence.encrypt(newCode("Mario Rossi, 1970", png(Color.RED), ""))));
        shownResult("Mario Rossi, 1970", Color.RED);
    }

    @Test
    public void doubleEncryptedCodeIsReadInTwoAndJoined() {
        // A checked box makes MainActivity expect the code in two scans.
        MainActivity.box.setChecked(true);
        byte[] code = BehindLicence.encrypt(newCode("Two codes make one", png(Color.GREEN), ""));
        pressRead(false);
        // The encrypted code is split at byte 128; after the first half lifecycle is 4 and nothing
        // is shown yet, and the second half completes it.
        main.onNewIntent(scan(Arrays.copyOfRange(code, 0, 128)));
        assertEquals(4, MainActivity.lifecycle);
        main.onNewIntent(scan(Arrays.copyOfRange(code, 128, code.length)));
        shownResult("Two codes make one", Color.GREEN);
    }

    @Test
    public void oldCodeShowsItsTextAndImage() {
        pressRead(true);
        // An old code is the tags alone, with no encryption and no wrapping tags.
        main.onNewIntent(scan(BehindLicence.join(BehindLicence.tag(0x61, "Old code".getBytes()),
                BehindLicence.tag(0x75, png(Color.BLUE)))));
        shownResult("Old code", Color.BLUE);
    }

    @Test
    public void doubleOldCodeJoinsTextThenImage() {
        MainActivity.box.setChecked(true);
        pressRead(true);
        main.onNewIntent(scan(BehindLicence.tag(0x61, "First half, ".getBytes())));
        // The second half carries its text under tag 0x6B, and that text is added after the first
        // half's text, giving "First half, second half".
        main.onNewIntent(scan(BehindLicence.join(BehindLicence.tag(0x6B, "second half".getBytes()),
                BehindLicence.tag(0x75, png(Color.YELLOW)))));
        shownResult("First half, second half", Color.YELLOW);
    }

    @Test
    public void htmlAndExtraImagesAreWrittenAndShown() throws Exception {
        File dir = ReflectionHelpers.getStaticField(MainActivity.class, "mdirHtml");
        byte[] first = png(Color.RED), second = png(Color.BLUE);
        // Each image is tagged and then stripped of its first byte, keeping the next first.length
        // + 3 bytes; the two are concatenated in order.
        byte[] images = BehindLicence.join(Arrays.copyOfRange(BehindLicence.tag(0, first), 1, first.length + 4),
                Arrays.copyOfRange(BehindLicence.tag(0, second), 1, second.length + 4));
        // decodeNewQr is called directly, skipping the camera, with lifecycle set as a fresh scan
        // would leave it.
        MainActivity.lifecycle = 3;
        main.decodeNewQr(BehindLicence.encrypt(newCode("", new byte[0], "<p>Hi</p>",
                BehindLicence.tag(0x77, new byte[0]), BehindLicence.tag(0x78, images))));

        // The HTML goes to code.html and the extra images to 1.jpg and 2.jpg in the order they
        // were joined.
        assertEquals("<p>Hi</p>", new String(Files.readAllBytes(new File(dir, "code.html").toPath())));
        assertArrayEquals(first, Files.readAllBytes(new File(dir, "1.jpg").toPath()));
        assertArrayEquals(second, Files.readAllBytes(new File(dir, "2.jpg").toPath()));
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The browser is opened with a file URI pointing at the written HTML.
        assertEquals(Uri.fromFile(new File(dir, "code.html")), view.getData());
    }

    private String decodeError(byte[] plain) {
        // Alerts are reset so the latest alert belongs to this decode, and the result is returned
        // as title, colon, message.
        ShadowAlertDialog.reset();
        MainActivity.lifecycle = 3;
        main.decodeNewQr(BehindLicence.encrypt(plain));
        ShadowAlertDialog alert = Shadow.extract(ShadowAlertDialog.getLatestAlertDialog());
        return alert.getTitle() + ": " + alert.getMessage();
    }

    @Test
    public void codesOutOfFormatAreRefused() {
        byte[] text = BehindLicence.tag(0x61, "x".getBytes());
        // Each malformed layout maps to its own code: a first tag of 0x65 gives 1062, and text
        // followed at once by tag 0x60 gives 1075.
        assertEquals("Error Code 1062: Code Format Error!",
                decodeError(BehindLicence.join(BehindLicence.tag(0x65, new byte[0]), text)));
        assertEquals("Error Code 1075: Code Format Error!",
                decodeError(BehindLicence.join(BehindLicence.tag(0x62, new byte[0]), text, BehindLicence.tag(0x60, new byte[0]))));
        // An extra tag of 0x76 after the fixed tags gives 1077, and one stray byte after tags 0x77
        // and 0x78 gives the 1002 consistency error.
        assertEquals("Error Code 1077: Code Format Error!",
                decodeError(newCode("x", new byte[0], "", BehindLicence.tag(0x76, new byte[0]))));
        assertEquals("Error Code 1002:  Consistency Error",
                decodeError(newCode("x", new byte[0], "", BehindLicence.tag(0x77, new byte[0]),
                        BehindLicence.tag(0x78, new byte[0]), new byte[] {1})));

        ShadowAlertDialog.reset();
        // Unchecking the box makes this a single old code, so an image tag with no text tag before
        // it raises 1061.
        MainActivity.box.setChecked(false);
        main.decodeOldQr(BehindLicence.tag(0x75, new byte[2]));
        ShadowAlertDialog alert = Shadow.extract(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Error Code 1061", alert.getTitle().toString());
    }
}
