package renretia.cryptedqrmobilereader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.TextureView;
import android.widget.TextView;

import com.bribetra.commons.pc.RawImageUtils;
import com.bribetra.iface.IFace;
import com.bribetra.iface.InstanceContext;
import com.bribetra.iface.enums.DetectFacesFlag;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import renretia.cryptedqrmobilereader.camera.ICamera;
import renretia.cryptedqrmobilereader.face_detect.BribetraFaceDetector;

/** The hardware id and the face check, behind the face engine's licence. */
@RunWith(RobolectricTestRunner.class)
public class FaceCheckTest {

    @After
    public void uninit() throws Exception {
        field(BribetraFaceDetector.class, "ifaceInited").set(null, false);
        new File(MainActivity.LICENSE_FACE2).delete();
    }

    @Test
    public void hwidMenuShowsAndSavesHardwareId() throws Exception {
        MainActivity main = BehindLicence.startMain();
        File saved = new File(new File(MainActivity.LICENSE_FACE).getParentFile(), "hwid.txt");
        saved.delete();

        main.onMenuItemSelected(0, new RoboMenuItem(R.id.hwid));

        String hwid = new String(Files.readAllBytes(saved.toPath()));
        assertTrue(hwid.matches("[0-9a-f]{16}"));
        ShadowAlertDialog alert = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Hardware ID : ", alert.getTitle().toString());
        assertEquals(hwid + "\n\r UPPER CASE : " + hwid.toUpperCase(), alert.getMessage().toString());
    }

    @Test
    public void faceCheckBehindLicence() throws Exception {
        // the code's template: the engine's template of face 0 photographed elsewhere and smaller
        InstanceContext enrol = IFace.getInstance().createInstanceContext(1);
        enrol.detectFaces(RawImageUtils.toRawBGRImage(scene(0, 200, 300, 1.3)), 0, 0, new DetectFacesFlag[0]);
        byte[] code = BehindLicence.encrypt(BehindLicence.join(new byte[] {0x62, 0, 0, 0},
                BehindLicence.tag(0x61, new byte[0]), BehindLicence.tag(0x75, new byte[0]),
                BehindLicence.tag(0x60, new byte[0]), BehindLicence.tag(0x63, new byte[0]),
                BehindLicence.tag(0x77, enrol.getFaceContext(0).getTemplate())));

        MainActivity main = BehindLicence.startMain();
        main.decodeNewQr(code);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Error Code 7701", shadowOf(alert).getTitle().toString());
        assertTrue(shadowOf(alert).getMessage().toString().startsWith("License Not Found!"));

        // a licence file is present (any bytes): the face screen starts, the engine refuses it
        File licence = new File(MainActivity.LICENSE_FACE2);
        try (FileOutputStream out = new FileOutputStream(licence)) {
            out.write("not a licence".getBytes());
        }
        main.decodeNewQr(code);
        Intent faceScreen = shadowOf(main).getNextStartedActivity();
        assertEquals(IFaceActivity.class.getName(), faceScreen.getComponent().getClassName());

        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, front);
        ActivityController<IFaceActivity> controller = Robolectric.buildActivity(IFaceActivity.class, faceScreen).setup();
        IFaceActivity activity = controller.get();
        assertEquals("License for face recognition not found or incorrect ", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // behind the check: the engine API past init, the fragment's instance context set
        IFaceActivityFragment fragment = (IFaceActivityFragment) activity.getFragmentManager().findFragmentById(R.id.fragment);
        field(BribetraFaceDetector.class, "ifaceInited").set(null, true);
        BribetraFaceDetector detector = (BribetraFaceDetector) field(IFaceActivityFragment.class, "faceDetector").get(fragment);
        detector.init(null, (BribetraFaceDetector.Events) field(IFaceActivityFragment.class, "ifaceListener").get(fragment));
        fragment.instanceContext = IFace.getInstance().createInstanceContext(10);
        fragment.onSurfaceTextureAvailable(null, 0, 0);
        Object camera = field(IFaceActivityFragment.class, "camera").get(fragment);
        ShadowCamera shadowCamera = Shadow.extract(field(camera.getClass(), "camera").get(camera));

        // the same face, larger, in a front camera frame: verified
        detect(detector, shadowCamera, scene(0, 250, 330, 1.6));
        Rect[] rects = (Rect[]) field(OverlayView.class, "boundingRectangles").get(activity.findViewById(R.id.preview_overlay));
        assertEquals(4, rects.length);
        assertTrue(rects[3].contains(rects[0]) && rects[3].contains(rects[1]) && rects[3].contains(rects[2]));
        ShadowLooper.idleMainLooper(5000, TimeUnit.MILLISECONDS);
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertTrue(ParametersActivity.getMatchFace() > 40);
        assertEquals("USER VERIFIED", result(shadowOf(activity).getNextStartedActivity()));

        // a different face: denied
        detect(detector, shadowCamera, scene(1, 240, 320, 1.6));
        fragment.salva();
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertTrue(ParametersActivity.getMatchFace() <= 40);
        assertEquals("USER DENIED", result(shadowOf(activity).getNextStartedActivity()));

        // no instance context to match with: an error alert
        fragment.instanceContext = null;
        fragment.salva();
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals("ERROR...", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // the camera comes back after a pause
        ((TextureView) activity.findViewById(R.id.preview)).setSurfaceTexture(new SurfaceTexture(false));
        controller.pause().resume();
        assertTrue(((ICamera) camera).isRunning());

        // leaving the screen while it waits for a face ends the wait
        byte[] template = ParametersActivity.getUserTemplate();
        ParametersActivity.setUserTemplate(null);
        fragment.salva();
        controller.pause().stop().destroy();
        ParametersActivity.setUserTemplate(template);
        ShadowLooper.idleMainLooper(6500, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private static String result(Intent intent) {
        assertEquals(DisplayImgTxtActivity.class.getName(), intent.getComponent().getClassName());
        DisplayImgTxtActivity screen = Robolectric.buildActivity(DisplayImgTxtActivity.class, intent).setup().get();
        // the screen writes its spaces as non-breaking ones
        return ((TextView) screen.findViewById(R.id.txData)).getText().toString().replace('\u00A0', ' ');
    }

    /** A camera frame of the photo goes through the fragment to the detector, which keeps the face's template. */
    private static void detect(BribetraFaceDetector detector, ShadowCamera camera, BufferedImage photo)
            throws InterruptedException {
        ParametersActivity.setUserTemplate(null);
        camera.invokePreviewCallback(nv21(photo));
        for (int i = 0; i < 500 && (!detector.isReady() || ParametersActivity.getUserTemplate() == null); i++) {
            Thread.sleep(10);
        }
        assertNotNull("no face found", ParametersActivity.getUserTemplate());
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** An upright 480x640 photo on a plain wall: face 0 oval with brows, face 1 square with hair. */
    private static BufferedImage scene(int face, int x, int y, double scale) {
        BufferedImage image = new BufferedImage(480, 640, BufferedImage.TYPE_3BYTE_BGR);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(235, 235, 240));
        g.fillRect(0, 0, 480, 640);
        g.translate(x, y);
        g.scale(scale, scale);
        if (face == 0) {
            g.setColor(new Color(225, 180, 150));
            g.fillOval(-80, -100, 160, 210);
            g.setColor(new Color(40, 30, 30));
            g.fillOval(-50, -35, 26, 16);
            g.fillOval(24, -35, 26, 16);
            g.fillRect(-55, -55, 36, 6);
            g.fillRect(19, -55, 36, 6);
            g.setColor(new Color(170, 110, 100));
            g.fillOval(-10, -5, 20, 40);
            g.setColor(new Color(150, 40, 50));
            g.fillOval(-35, 55, 70, 16);
        } else {
            g.setColor(new Color(150, 100, 70));
            g.fillRoundRect(-95, -85, 190, 175, 60, 60);
            g.setColor(new Color(40, 25, 20));
            g.fillRect(-95, -85, 190, 30);
            g.setColor(new Color(30, 20, 20));
            g.fillOval(-45, -30, 22, 22);
            g.fillOval(23, -30, 22, 22);
            g.setColor(new Color(110, 60, 50));
            g.fillRect(-8, 0, 16, 25);
            g.setColor(new Color(90, 20, 30));
            g.fillRect(-20, 45, 40, 10);
        }
        g.dispose();
        return image;
    }

    /** The 640x480 NV21 frame a front camera mounted at 270 degrees gives of an upright photo. */
    private static byte[] nv21(BufferedImage upright) {
        int w = upright.getHeight();
        int h = upright.getWidth();
        byte[] frame = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int rgb = upright.getRGB(y, w - 1 - x);
                int r = (rgb >> 16) & 0xFF, g = (rgb >> 8) & 0xFF, b = rgb & 0xFF;
                frame[y * w + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if (x % 2 == 0 && y % 2 == 0) {
                    frame[w * h + y / 2 * w + x] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    frame[w * h + y / 2 * w + x + 1] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                }
            }
        }
        return frame;
    }
}
