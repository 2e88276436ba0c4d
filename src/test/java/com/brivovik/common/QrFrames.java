/*
 * Builds test inputs for the code decoders. frame encodes bytes as a QR symbol with ZXing and
 * paints it, centred, into the luma plane of an otherwise grey NV21 frame. Message assembles code
 * messages from length-prefixed fields.
 */
package com.brivovik.common;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

/**
 * Camera frames for the decoders: a QR symbol drawn with ZXing into an NV21 frame, and code
 * messages in the field layout com.brivovik.common.code.FieldParser defines.
 */
public final class QrFrames {
    public static final int WIDTH = 480;
    public static final int HEIGHT = 360;

    private QrFrames() {
    }

    /** An NV21 frame holding a QR symbol of these bytes (byte mode, ISO-8859-1: one char a byte). */
    public static byte[] frame(byte[] data) {
        return frame(data, WIDTH, HEIGHT);
    }

    /** The same in a frame of the given size. */
    public static byte[] frame(byte[] data, int width, int height) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        // ISO-8859-1 maps every byte from 0 to 255 to one character, so arbitrary binary data
        // survives the String round trip into the symbol.
        hints.put(EncodeHintType.CHARACTER_SET, "ISO-8859-1");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
        // Low error correction keeps the symbol as small as the data allows, and the margin is a
        // 2-module quiet zone.
        hints.put(EncodeHintType.MARGIN, 2);
        BitMatrix symbol;
        try {
            // With the default frame size this asks for 340 x 340 px in a 480 x 360 frame.
            // Encoding errors become IllegalArgumentException.
            symbol = new QRCodeWriter().encode(new String(data, StandardCharsets.ISO_8859_1), BarcodeFormat.QR_CODE, height - 20, height - 20, hints);
        } catch (WriterException e) {
            throw new IllegalArgumentException(e);
        }
        byte[] frame = blank(width, height);
        // Centring: a 340 px symbol in the default frame starts at left 70 and top 10.
        int left = (width - symbol.getWidth()) / 2, top = (height - symbol.getHeight()) / 2;
        for (int y = 0; y < symbol.getHeight(); y++) {
            for (int x = 0; x < symbol.getWidth(); x++) {
                // Only luma bytes are written, 16 for dark modules and 235 for light ones.
                frame[(top + y) * width + left + x] = (byte) (symbol.get(x, y) ? 16 : 235);
            }
        }
        return frame;
    }

    /** An NV21 frame holding a QR symbol of this text. */
    public static byte[] frame(String text) {
        return frame(text.getBytes(StandardCharsets.ISO_8859_1));
    }

    /** A grey NV21 frame without any code. */
    public static byte[] blank() {
        return blank(WIDTH, HEIGHT);
    }

    /** The same in a frame of the given size. */
    public static byte[] blank(int width, int height) {
        // NV21 needs width*height luma bytes plus half as many interleaved chroma bytes, so 480 x
        // 360 gives 259200. A value of 128 everywhere is mid grey with neutral chroma.
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        return frame;
    }

    /** Builds a message field by field: id (2 bytes), record length (3 bytes), language, data. */
    public static final class Message {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();

        /**
         * Every message opens with a type field (id 2) and a language field (id 3), each one byte
         * long.
         */
        public Message(int type, int language) {
            num(2, type).num(3, language);
        }

        public Message field(int id, int language, byte[] data) {
            // The length counts the language byte together with the data. Example: num(2, 5)
            // writes 00 02, then 00 00 02, then 00, then 05.
            int len = data.length + 1;
            // ByteArrayOutputStream.write(int) keeps only the low 8 bits, so the shifts emit the
            // id and the length big-endian.
            out.write(id >> 8);
            out.write(id);
            out.write(len >> 16);
            out.write(len >> 8);
            out.write(len);
            out.write(language);
            out.write(data, 0, data.length);
            return this;
        }

        public Message num(int id, int value) {
            return field(id, 0, new byte[] { (byte) value });
        }

        public Message text(int id, String text) {
            return field(id, 0, text.getBytes(StandardCharsets.UTF_8));
        }

        public byte[] bytes() {
            return out.toByteArray();
        }
    }
}
