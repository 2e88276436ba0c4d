/*
 * Checks that the face engine binding turns a refused licence into an IFaceException with the
 * generic licence code and the engine's message.
 */
package com.bribetra.iface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bribetra.iface.enums.IFaceExceptionCode;

import org.junit.Test;

/** The binding's error path: the engine refuses the licence and the binding raises its error. */
public class IFaceLicenceTest {

    @Test
    public void refusedLicenceRaisesIFaceExceptionWithEngineMessage() {
        try {
            IFace.getInstance().initWithLicence("not a licence".getBytes());
            fail("licence accepted");
        } catch (IFaceException e) {
            assertEquals(IFaceExceptionCode.LICENSE_INTEGRATION_GENERIC, e.getCode());
            // The message also serves as the assertion text, so a failure shows what the engine
            // said.
            assertTrue(e.getMessage(), e.getMessage().toLowerCase().contains("license"));
        }
    }
}
