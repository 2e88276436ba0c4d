/*
 * Client side of the reader's request and answer protocol on a connected Bluetooth socket. The
 * constructor wraps the socket's streams and sets isInit. BF_GetFPImg and BF_PowerOff send the
 * session id that BF_SetSessionKey stored in BFDeviceData, so they send an empty id until a key
 * has been accepted. Every command goes through command, which writes one framed request and
 * blocks until the matching answer has been read.
 */
package renretia.cryptedqrmobilereader;

import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Commands of the Bluetooth fingerprint reader over the connected socket.
 * Framing: a command is its code (1 byte), the data length (4 bytes, big-endian) and the data; the answer is the
 * same code, a status (1 byte, STATUS_OK or an error), the data length (4 bytes, big-endian) and the data.
 */
public class BF_ComUtil {

    private static final String TAG = "BF_ComUtil";

    /** Data: the session key; answer: the session id. */
    public static final int CMD_SET_SESSION_KEY = 0x10;
    /** Data: the session id; answer: the print image as BMP. */
    public static final int CMD_GET_FP_IMG = 0x20;
    /** Data: the session id; answer: no data, then the reader switches off. */
    public static final int CMD_POWER_OFF = 0x30;
    public static final int STATUS_OK = 0;
    public static final int STATUS_ERROR = 1;

    private DataInputStream mIn;
    private DataOutputStream mOut;
    /**
     * False when the socket streams could not be opened; mIn and mOut then stay null, so callers
     * check isIsInit before sending commands.
     */
    private boolean isInit = false;
    /**
     * True only after the reader accepted a session key, and reset at the start of each
     * BF_SetSessionKey.
     */
    private boolean secure = false;

    public BF_ComUtil(BluetoothSocket socket) {
        try {
            mIn = new DataInputStream(socket.getInputStream());
            mOut = new DataOutputStream(socket.getOutputStream());
            isInit = true;
        } catch (IOException e) {
            Log.e(TAG, "Socket streams not available", e);
        }
    }

    public boolean isIsInit() {
        return isInit;
    }

    public boolean isSecure() {
        return secure;
    }

    /**
     * Sends the session key; true when the reader answers. The session is secure when the reader accepts the key.
     */
    public boolean BF_SetSessionKey(byte[] key, BFDeviceData deviceData) {
        // Cleared first so that a failed or rejected attempt never leaves an earlier session
        // marked secure.
        secure = false;
        try {
            byte[] sessionId = command(CMD_SET_SESSION_KEY, key);
            if (sessionId != null) {
                deviceData.sessionId = sessionId;
                secure = true;
            }
            // A rejected key still returns true, because the reader did answer; isSecure tells
            // acceptance apart.
            return true;
        } catch (IOException e) {
            Log.e(TAG, "No answer to the session key", e);
            return false;
        }
    }

    /** The print image as BMP bytes, null when the reader gives none. */
    public byte[] BF_GetFPImg(BFDeviceData deviceData) {
        try {
            return command(CMD_GET_FP_IMG, deviceData.sessionId);
        } catch (IOException e) {
            Log.e(TAG, "No answer to get image", e);
            return null;
        }
    }

    /** True when the reader answers the power off. */
    public boolean BF_PowerOff(BFDeviceData deviceData) {
        try {
            // An error status gives null and therefore false, so only an OK answer counts.
            return command(CMD_POWER_OFF, deviceData.sessionId) != null;
        } catch (IOException e) {
            Log.e(TAG, "No answer to power off", e);
            return false;
        }
    }

    /** Sends a command and reads its answer: the answer's data, null for an error status. */
    private byte[] command(int code, byte[] data) throws IOException {
        mOut.writeByte(code);
        // The length goes out as a 4-byte big-endian int, so 16 key bytes are announced as 00 00
        // 00 10.
        mOut.writeInt(data.length);
        mOut.write(data);
        // Flushing pushes the whole frame out before this thread blocks waiting for the answer.
        mOut.flush();
        // A mismatched code throws, and each caller logs that and reports failure.
        if (mIn.readUnsignedByte() != code) {
            throw new IOException("Answer to another command");
        }
        int status = mIn.readUnsignedByte();
        // readInt reads the 4-byte big-endian length, and readFully blocks until that many bytes
        // arrive or throws at the end of the stream.
        byte[] answer = new byte[mIn.readInt()];
        mIn.readFully(answer);
        // The data of an error answer is read anyway, so the next answer starts at a frame
        // boundary.
        return status == STATUS_OK ? answer : null;
    }
}
