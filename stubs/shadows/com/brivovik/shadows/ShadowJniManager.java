// Stand-in for the native 2-D code reader library "voiceyedecode" that JniManager loads: a
// Robolectric shadow answering only the native methods the app's jobs call. The code in the frame
// or image is a QR symbol, read with ZXing; its bytes are the code's message, fields laid out as
// com.brivovik.common.code.FieldParser defines (field = id 2 bytes + record length 3 bytes +
// record, record = language byte + data).
package com.brivovik.shadows;

import com.brivovik.common.code.JniManager;
import com.google.zxing.Result;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import javax.imageio.ImageIO;

@Implements(value = JniManager.class, isInAndroidSdk = false)
public class ShadowJniManager {
    /** Return code of a read that found a code. */
    static final int DECODED = 0xFF00;
    static final int FAILED = -1;

    /** "BN" and the symbol's bytes, for getCompressMsg. */
    private static byte[] compressMsg;
    /** The message read or made last, and the one (it or a sub-message) fields are read from. */
    private static byte[] mainMsg;
    private static byte[] currentMsg;

    @Resetter
    public static void reset() {
        compressMsg = null;
        mainMsg = null;
        currentMsg = null;
    }

    /** Reads the code in the frame as a message; see readFrame for the result. */
    @Implementation
    protected int[] nativeReadHardtackYUV(byte[] arPixel, int nWidth, int nHeight, int nImageFormat, int nIsAllSearch, boolean bUseIntensity, int nUseDetect) {
        Result symbol = readSymbol(arPixel, nWidth, nHeight, nImageFormat);
        if (symbol != null) {
            mainMsg = QrSymbolReader.bytes(symbol);
            currentMsg = mainMsg;
        }
        return readResult(symbol, arPixel, nWidth, nHeight);
    }

    /** Reads the code in the frame and keeps "BN" and its bytes for getCompressMsg. */
    @Implementation
    protected int[] nativeReadHardtackYUVoutCompressData(byte[] arPixel, int nWidth, int nHeight, int nImageFormat, int nIsAllSearch, boolean bUseIntensity, int nUseDetect) {
        Result symbol = readSymbol(arPixel, nWidth, nHeight, nImageFormat);
        if (symbol != null) {
            compressMsg = withBN(QrSymbolReader.bytes(symbol));
        }
        return readResult(symbol, arPixel, nWidth, nHeight);
    }

    /** Reads the code in the image file (PNG, JPEG, BMP); 0xFF00 when one was read, else -1. */
    @Implementation
    protected int nativeReadHardtackFromFile(String strImagePath, int nImageType, int nIsAllSearch) {
        try {
            return readImage(ImageIO.read(new File(strImagePath)));
        } catch (IOException e) {
            return FAILED;
        }
    }

    /** Reads the code in the image file's bytes; 0xFF00 when one was read, else -1. */
    @Implementation
    protected int nativeReadHardtackFromBuffer(byte[] buff, int nImageType, int nIsAllSearch) {
        try {
            return readImage(ImageIO.read(new ByteArrayInputStream(buff)));
        } catch (IOException e) {
            return FAILED;
        }
    }

    @Implementation
    protected byte[] nativeGetCompressMsg() {
        return compressMsg;
    }

    @Implementation
    protected void nativeReleaseDecodeMsg() {
        reset();
    }

    /** The record of the first field nFieldId of the current message, or null. */
    @Implementation
    protected byte[] nativeGetFieldData(int nFieldId) {
        return record(currentMsg, nFieldId, 0);
    }

    /** The record of the idxLangage-th field fieldId of the current message, or null. */
    @Implementation
    protected byte[] nativeGetMultiLangFieldByLangIndex(int idxLangage, int fieldId, int infoType) {
        return record(currentMsg, fieldId, idxLangage);
    }

    /**
     * Makes the data of the nFieldIndex-th field nFieldId of the main message the current
     * message; -1 when there is no such field.
     */
    @Implementation
    protected int nativeParseWbXmlSubADMsg(int nFieldId, int nFieldIndex) {
        byte[] rec = record(mainMsg, nFieldId, nFieldIndex);
        if (rec == null || rec.length < 1) {
            return -1;
        }
        currentMsg = Arrays.copyOfRange(rec, 1, rec.length);
        return nFieldIndex;
    }

    @Implementation
    protected void nativeChangeToMainADMsg() {
        currentMsg = mainMsg;
    }

    /**
     * Makes the joined volume data the main and current message. The stand-in's volumes carry the
     * message uncompressed; -1 when the data is no whole message.
     */
    @Implementation
    protected int nativeDecompressArrayArrayAndMakeMsg(byte[] compressData) {
        if (compressData == null || fieldsEnd(compressData) != compressData.length) {
            return -1;
        }
        mainMsg = compressData;
        currentMsg = mainMsg;
        return 0;
    }

    /**
     * Keeps the symbol's bytes both as the message fields are read from and, after "BN", for
     * getCompressMsg, as the two frame reads do.
     */
    private static int readImage(BufferedImage image) {
        if (image == null) {
            return FAILED;
        }
        int width = image.getWidth(), height = image.getHeight();
        Result symbol = QrSymbolReader.read(QrSymbolReader.pixels(image.getRGB(0, 0, width, height, null, 0, width), width, height), true);
        if (symbol == null) {
            return FAILED;
        }
        mainMsg = QrSymbolReader.bytes(symbol);
        currentMsg = mainMsg;
        compressMsg = withBN(mainMsg);
        return DECODED;
    }

    private static byte[] withBN(byte[] data) {
        byte[] msg = new byte[data.length + 2];
        msg[0] = 'B';
        msg[1] = 'N';
        System.arraycopy(data, 0, msg, 2, data.length);
        return msg;
    }

    private static Result readSymbol(byte[] frame, int width, int height, int format) {
        if (format != QrSymbolReader.FORMAT_NV21 || frame == null || frame.length < width * height) {
            return null;
        }
        return QrSymbolReader.read(QrSymbolReader.yuv(frame, width, height), true);
    }

    /**
     * nRtn, minIntensity, maxIntensity, detectStatus, x, y, width, height, direction: 0xFF00,
     * status 1 and the symbol's box when a code was read, else -1 and status 0. The intensities
     * are the frame's darkest and brightest luminance.
     */
    private static int[] readResult(Result symbol, byte[] frame, int width, int height) {
        int min = 255, max = 0;
        for (int i = 0; i < width * height && i < frame.length; i++) {
            int y = frame[i] & 0xFF;
            min = Math.min(min, y);
            max = Math.max(max, y);
        }
        if (symbol == null) {
            return new int[] { FAILED, min, max, 0, 0, 0, 0, 0, 0 };
        }
        int[] box = QrSymbolReader.rect(symbol);
        return new int[] { DECODED, min, max, 1, box[0], box[1], box[2], box[3], 0 };
    }

    /** The index-th record with this field id, walking the message's fields in order. */
    private static byte[] record(byte[] msg, int fieldId, int index) {
        int pos = 0;
        while (msg != null && pos + 5 <= msg.length) {
            int id = ((msg[pos] & 0xFF) << 8) | (msg[pos + 1] & 0xFF);
            int len = ((msg[pos + 2] & 0xFF) << 16) | ((msg[pos + 3] & 0xFF) << 8) | (msg[pos + 4] & 0xFF);
            if (pos + 5 + len > msg.length) {
                return null;
            }
            if (id == fieldId && index-- == 0) {
                return Arrays.copyOfRange(msg, pos + 5, pos + 5 + len);
            }
            pos += 5 + len;
        }
        return null;
    }

    /** Where the whole fields of the message end. */
    private static int fieldsEnd(byte[] msg) {
        int pos = 0;
        while (pos + 5 <= msg.length) {
            int len = ((msg[pos + 2] & 0xFF) << 16) | ((msg[pos + 3] & 0xFF) << 8) | (msg[pos + 4] & 0xFF);
            if (pos + 5 + len > msg.length) {
                break;
            }
            pos += 5 + len;
        }
        return pos;
    }
}
