// Stand-in for the Bribetra iEngine ANSI/ISO fingerprint engine (com.bribetra.iengine.ansiiso.AnsiIso, a licensed
// native library not available here), done over SourceAFIS: BMP to 8-bit gray, ISO 19794-2:2005 templates and
// their match score. No licence exists for it here: init refuses every licence; the other calls work past init.
package com.bribetra.iengine.ansiiso;

import com.machinezoo.fingerprintio.TemplateFormat;
import com.machinezoo.sourceafis.FingerprintCompatibility;
import com.machinezoo.sourceafis.FingerprintImage;
import com.machinezoo.sourceafis.FingerprintImageOptions;
import com.machinezoo.sourceafis.FingerprintMatcher;
import com.machinezoo.sourceafis.FingerprintTemplate;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

public class AnsiIso {

    /** Finger positions, ordinal = ISO 19794-2 finger position code. */
    public enum FingerPosition {
        UNKNOWN_FINGER, RIGHT_THUMB, RIGHT_INDEX, RIGHT_MIDDLE, RIGHT_RING, RIGHT_LITTLE,
        LEFT_THUMB, LEFT_INDEX, LEFT_MIDDLE, LEFT_RING, LEFT_LITTLE
    }

    public static final int ERROR_LICENSE = 1101;
    public static final int ERROR_IMAGE = 1102;
    public static final int ERROR_TEMPLATE = 1103;

    /** SourceAFIS's score threshold (false match rate 0.01%); scores below it are no match. */
    private static final double MATCH_THRESHOLD = 40;
    /** Resolution of the reader's images. */
    private static final double DPI = 500;

    private byte[] license;

    public void setLicenseContent(byte[] license, int length) {
        this.license = java.util.Arrays.copyOf(license, length);
    }

    /** Refuses every licence: there is no valid licence for this stand-in. */
    public void init() {
        throw new AnsiIsoException(license == null ? "License not set" : "License is not valid", ERROR_LICENSE);
    }

    public void terminate() {
    }

    /** Decodes a BMP image into 8-bit gray (luma of each pixel). */
    public RawImage convertBMP(byte[] bmp) {
        BufferedImage img;
        try {
            img = ImageIO.read(new ByteArrayInputStream(bmp));
        } catch (IOException e) {
            img = null;
        }
        if (img == null) {
            throw new AnsiIsoException("Invalid BMP image", ERROR_IMAGE);
        }
        int width = img.getWidth();
        int height = img.getHeight();
        byte[] raw = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int rgb = img.getRGB(x, y);
                raw[y * width + x] = (byte) ((299 * ((rgb >> 16) & 0xFF) + 587 * ((rgb >> 8) & 0xFF) + 114 * (rgb & 0xFF)) / 1000);
            }
        }
        return new RawImage(width, height, raw);
    }

    /** Extracts the minutiae of a 500 dpi image into an ISO 19794-2:2005 template. */
    public byte[] isoCreateTemplate(RawImage image) {
        FingerprintImage fingerprint = new FingerprintImage(image.width, image.height, image.raw, new FingerprintImageOptions().dpi(DPI));
        return FingerprintCompatibility.exportTemplates(TemplateFormat.ISO_19794_2_2005, new FingerprintTemplate(fingerprint));
    }

    /** Writes the parameter into every finger view of the ISO 19794-2:2005 template. */
    public void isoSetTemplateParameter(byte[] template, TemplateParameter parameter, int value) {
        // record header: 24 bytes, finger view count at byte 22; each view: position, view/impression, quality,
        // minutiae count, 6 bytes per minutia, then the extended data block (2-byte length + data)
        int views = template[22] & 0xFF;
        int offset = 24;
        for (int i = 0; i < views; i++) {
            if (parameter == TemplateParameter.PARAM_FINGER_POSITION) {
                template[offset] = (byte) value;
            }
            offset += 4 + 6 * (template[offset + 3] & 0xFF);
            offset += 2 + (((template[offset] & 0xFF) << 8) | (template[offset + 1] & 0xFF));
        }
    }

    /**
     * Match score of two ISO 19794-2 templates: 0 below SourceAFIS's threshold, else SourceAFIS's score, which grows
     * with the similarity. SourceAFIS matches at any rotation, so maxRotation is not used.
     */
    public int isoVerifyMatch(byte[] template1, byte[] template2, int maxRotation) {
        FingerprintTemplate probe;
        FingerprintTemplate candidate;
        try {
            probe = FingerprintCompatibility.importTemplate(template1);
            candidate = FingerprintCompatibility.importTemplate(template2);
        } catch (RuntimeException e) {
            throw new AnsiIsoException("Invalid ISO template: " + e.getMessage(), ERROR_TEMPLATE);
        }
        double score = new FingerprintMatcher(probe).match(candidate);
        return score < MATCH_THRESHOLD ? 0 : (int) Math.round(score);
    }
}
