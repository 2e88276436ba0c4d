// Stand-in for the Bluetooth (SPP) fingerprint reader that BF_ComUtil drives; no such device is available here.
// It answers BF_ComUtil's commands in BF_ComUtil's framing on a stream pair (in a test, the ShadowBluetoothSocket
// streams of the socket the app opened): session key -> a new session id, get image -> the print it was handed,
// as an 8-bit gray BMP, power off -> answers and goes silent.
package bluefin.reader;

import com.bribetra.iengine.ansiiso.AwtUtils;
import com.bribetra.iengine.ansiiso.RawImage;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.imageio.ImageIO;

import renretia.cryptedqrmobilereader.BF_ComUtil;

public class BlueFinReader implements Runnable {

    private static final int KEY_LENGTH = 32;

    private final int width;
    private final int height;
    private final byte[] gray;
    private DataInputStream in;
    private DataOutputStream out;
    private byte[] session;

    /** A reader whose sensor gives this print: 8-bit gray, rows top to bottom. */
    public BlueFinReader(int width, int height, byte[] gray) {
        this.width = width;
        this.height = height;
        this.gray = gray;
    }

    /** Switches the reader on, reading commands from fromApp and answering on toApp; returns its thread. */
    public Thread attach(InputStream fromApp, OutputStream toApp) {
        in = new DataInputStream(fromApp);
        out = new DataOutputStream(toApp);
        Thread thread = new Thread(this, "BlueFinReader");
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    @Override
    public void run() {
        try {
            while (true) {
                int code = in.readUnsignedByte();
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                boolean inSession = session != null && Arrays.equals(data, session);
                if (code == BF_ComUtil.CMD_SET_SESSION_KEY && data.length == KEY_LENGTH) {
                    session = new byte[4];
                    new SecureRandom().nextBytes(session);
                    answer(code, BF_ComUtil.STATUS_OK, session);
                } else if (code == BF_ComUtil.CMD_GET_FP_IMG && inSession) {
                    answer(code, BF_ComUtil.STATUS_OK, bmp());
                } else if (code == BF_ComUtil.CMD_POWER_OFF && inSession) {
                    answer(code, BF_ComUtil.STATUS_OK, new byte[0]);
                    out.close();
                    return;
                } else {
                    answer(code, BF_ComUtil.STATUS_ERROR, new byte[0]);
                }
            }
        } catch (EOFException e) {
            // the app closed the line
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void answer(int code, int status, byte[] data) throws IOException {
        out.writeByte(code);
        out.writeByte(status);
        out.writeInt(data.length);
        out.write(data);
        out.flush();
    }

    /** The print as an 8-bit gray BMP. */
    private byte[] bmp() throws IOException {
        ByteArrayOutputStream bmp = new ByteArrayOutputStream();
        ImageIO.write(AwtUtils.toBufferedImage(new RawImage(width, height, gray)), "bmp", bmp);
        return bmp.toByteArray();
    }
}
