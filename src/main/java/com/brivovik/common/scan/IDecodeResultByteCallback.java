/*
 * Callback for byte-result decodes, with one method for each outcome: success, failure, or a
 * barcode that is not recognised, each receiving the DecodeResultByte.
 */
package com.brivovik.common.scan;

/**
 * Receives the outcome of a BrivovikDecodeByteManager decode on the UI thread.
 */
public interface IDecodeResultByteCallback {
    void onDecodeSucceed(DecodeResultByte result);

    void onDecodeFailed(DecodeResultByte result);

    void onUnknownBarcode(DecodeResultByte result);
}
