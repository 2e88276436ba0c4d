/*
 * Checks that a newly made volume set from either decode resolver has no joined data yet.
 */
package com.brivovik.common.code;

import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The sets that collect a page's volumes until all of them are read. */
public class VolumeSetsTest {

    @Test
    public void aSetHoldingNoVolumeYetHasNoJoinedData() {
        // MultiBarcodeSet is an inner class, so each set is created on the resolver's instance.
        assertNull(DecodeResolver.get().new MultiBarcodeSet().getAllData());
        assertNull(DecodeResolverByte.get().new MultiBarcodeSet().getAllData());
    }
}
