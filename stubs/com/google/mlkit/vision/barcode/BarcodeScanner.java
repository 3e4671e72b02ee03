/*
 * Stand-in for ML Kit's BarcodeScanner (not served): hands the frame on to the served zxing core, which decodes every
 * barcode of the asked formats in it; the result comes as a completed gms Task.
 */
package com.google.mlkit.vision.barcode;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

/**
 * Unlike ML Kit, which runs its own detector and completes the Task later, this stub decodes with
 * zxing on the calling thread and returns an already completed Task. Only the five mapped format
 * flags are searched, and each Barcode holds just the decoded text.
 */
public class BarcodeScanner {

    private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
    private boolean closed;

    BarcodeScanner(BarcodeScannerOptions options) {
        EnumSet<BarcodeFormat> formats = EnumSet.noneOf(BarcodeFormat.class);
        if ((options.formats & Barcode.FORMAT_CODE_128) != 0) formats.add(BarcodeFormat.CODE_128);
        if ((options.formats & Barcode.FORMAT_CODE_39) != 0) formats.add(BarcodeFormat.CODE_39);
        if ((options.formats & Barcode.FORMAT_CODE_93) != 0) formats.add(BarcodeFormat.CODE_93);
        if ((options.formats & Barcode.FORMAT_DATA_MATRIX) != 0) formats.add(BarcodeFormat.DATA_MATRIX);
        if ((options.formats & Barcode.FORMAT_QR_CODE) != 0) formats.add(BarcodeFormat.QR_CODE);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
    }

    public Task<List<Barcode>> process(InputImage image) {
        if (closed) {
            return Tasks.forException(new IllegalStateException("BarcodeScanner is closed"));
        }
        List<Barcode> barcodes = new ArrayList<>();
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(image.toLuminanceSource()));
        try {
            for (Result result : new GenericMultipleBarcodeReader(new MultiFormatReader()).decodeMultiple(bitmap, hints)) {
                barcodes.add(new Barcode(result.getText()));
            }
        } catch (NotFoundException e) {
            // no barcode in this frame
        }
        return Tasks.forResult(barcodes);
    }

    public void close() {
        closed = true;
    }
}
