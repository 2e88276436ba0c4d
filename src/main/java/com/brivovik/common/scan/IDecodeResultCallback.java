/*
 * Callback for decodes that produce a DecodeResult, with one method each for success, failure and
 * an unrecognised barcode.
 */
package com.brivovik.common.scan;

/**
 * Receives the outcome of a QrCodeDecodeManager or BrivovikDecodeManager decode on the UI thread.
 */
public interface IDecodeResultCallback {
    void onDecodeSucceed(DecodeResult result);

    void onDecodeFailed(DecodeResult result);

    void onUnknownBarcode(DecodeResult result);
}
