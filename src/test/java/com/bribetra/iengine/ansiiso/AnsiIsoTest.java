/*
 * Exercises the fingerprint template engine on synthetic prints. After init refuses the licence
 * with ERROR_LICENSE, the test still converts, templates and matches prints. A second test checks
 * the AWT conversions of RawImage and of the size type.
 */
package com.bribetra.iengine.ansiiso;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.awt.image.BufferedImage;

public class AnsiIsoTest {

    @Test
    public void matchesPrintsBehindTheRefusedLicence() throws Exception {
        AnsiIso engine = new AnsiIso();
        engine.setLicenseContent(new byte[16], 16);
        try {
            engine.init();
            fail("licence accepted");
        } catch (AnsiIsoException e) {
            assertEquals(AnsiIso.ERROR_LICENSE, e.errorCode);
        }
        RawImage print = SyntheticPrint.draw(1);
        // The enrolled template is built from BMP bytes and the probe below from the RawImage
        // itself, so a match shows that both inputs give comparable templates.
        byte[] enrolled = engine.isoCreateTemplate(engine.convertBMP(SyntheticPrint.bmp(print)));
        engine.isoSetTemplateParameter(enrolled, TemplateParameter.PARAM_FINGER_POSITION,
                AnsiIso.FingerPosition.LEFT_THUMB.ordinal());
        // The finger position write is checked in the template bytes at offset 24.
        assertEquals(6, enrolled[24]);

        assertTrue(engine.isoVerifyMatch(enrolled, engine.isoCreateTemplate(print), 180) > 1);
        // With the same threshold, a print from another seed must score 0.
        assertEquals(0, engine.isoVerifyMatch(enrolled, engine.isoCreateTemplate(SyntheticPrint.draw(2)), 180));
        engine.terminate();
    }

    @Test
    public void rawImageRoundTripsThroughBufferedImage() {
        RawImage print = SyntheticPrint.draw(3);
        BufferedImage img = AwtUtils.toBufferedImage(print);
        assertEquals(print.width, img.getWidth());
        assertEquals(print.height, img.getHeight());
        assertArrayEquals(print.raw, (byte[]) img.getRaster().getDataElements(0, 0, print.width, print.height, null));
        Dimension size = AwtUtils.awt(AwtUtils.awt(new Dimension(print.width, print.height)));
        assertEquals(print.width, size.width);
        assertEquals(print.height, size.height);
    }
}
