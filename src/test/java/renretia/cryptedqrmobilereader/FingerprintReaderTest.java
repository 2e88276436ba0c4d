package renretia.cryptedqrmobilereader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bribetra.iengine.ansiiso.AnsiIso;
import com.bribetra.iengine.ansiiso.RawImage;
import com.bribetra.iengine.ansiiso.SyntheticPrint;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;

import bluefin.reader.BlueFinReader;

/**
 * Connecting the reader, reading and matching a print, and switching the reader off, behind the
 * app's licence check, with the reader stand-in on the socket's streams.
 */
@RunWith(RobolectricTestRunner.class)
public class FingerprintReaderTest {

    private static final String ADDRESS = "00:11:22:33:44:55";
    private static final RawImage PRINT = SyntheticPrint.draw(1);

    private MainActivity main;
    private ComApp app;
    private BluetoothDevice device;

    @Before
    public void setUp() throws Exception {
        main = BehindLicence.startMain();
        app = (ComApp) main.getApplication();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        set("mBluetoothAdapter", adapter);
        device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName("BlueFin");
    }

    @Test
    public void connectsTheReaderChosenInTheDeviceList() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
        main.openBtUtil();
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, request).setup().get();
        ListView paired = list.findViewById(R.id.paired_devices);
        TextView row = (TextView) paired.getAdapter().getView(0, null, paired);
        assertEquals("BlueFin\n" + ADDRESS, row.getText().toString());

        paired.performItemClick(row, 0, 0);
        assertTrue(list.isFinishing());
        shadowOf(main).receiveResult(request, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        connected();
        assertTrue(ShadowToast.showedToast("Connecting"));
        assertTrue(ShadowToast.showedToast("Connected to BlueFin"));
        assertTrue(ShadowToast.showedToast("Ready"));
    }

    @Test
    public void readsThePrintThenMatchFailsWithTheEngineLicenceRefused() throws Exception {
        switchOnReader(connected());
        startRead();
        Bitmap shown = ((BitmapDrawable) ((ImageView) main.findViewById(R.id.image)).getDrawable()).getBitmap();
        assertEquals(SyntheticPrint.WIDTH, shown.getWidth());
        assertEquals(SyntheticPrint.HEIGHT, shown.getHeight());
        assertAlert("", "Please scan the fingerprint's 2-D code ");

        // a code's template of this very print was read before: the engine refuses its licence, so no match
        main.templateFP = new AnsiIso().isoCreateTemplate(PRINT);
        main.qrvalid = true;
        startRead();
        assertAlert("Match Failed", "User Not Verified with percentage: 0%");
    }

    @Test
    public void menuSwitchesTheReaderOff() throws Exception {
        Thread reader = switchOnReader(connected());
        main.onMenuItemSelected(0, new RoboMenuItem(R.id.action_settings));
        assertAlert("", "Fingerprint Device Disconnected");
        reader.join(5000);
        assertFalse(reader.isAlive());
    }

    @Test
    public void withNoReaderTheMenuWarnsNotConnected() throws Exception {
        // what onCreate builds after the licence check
        AlertDialog alert = new AlertDialog.Builder(main).setMessage(R.string.no_con).create();
        set("alert", alert);
        main.onMenuItemSelected(0, new RoboMenuItem(R.id.action_settings));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(alert, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void readerNotAnsweringTheSessionKey() throws Exception {
        shadowOf(connected()).getInputStreamFeeder().close();
        startRead();
        assertTrue(shown("Error Code 6304", "No response from reader while generating session key"));
    }

    private BluetoothSocket connected() throws InterruptedException {
        if (app.getBFService().getState() == 0) {
            app.getBFService().connect(device);
        }
        for (int i = 0; i < 500 && app.getBFService().getState() != 3; i++) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, app.getBFService().getState());
        return app.getBFService().getmSocket();
    }

    private static Thread switchOnReader(BluetoothSocket socket) {
        ShadowBluetoothSocket line = shadowOf(socket);
        return new BlueFinReader(PRINT.width, PRINT.height, PRINT.raw).attach(line.getOutputStreamSink(),
                line.getInputStreamFeeder());
    }

    /** Read fingerprint's dialog, START. */
    private void startRead() {
        main.loader();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertAlert(String title, String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        assertEquals(message, shadowOf(dialog).getMessage().toString());
    }

    private static boolean shown(String title, String message) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && title.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))
                    && message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
                return true;
            }
        }
        return false;
    }

    private void set(String name, Object value) throws Exception {
        Field field = MainActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(main, value);
    }
}
