/*
 * Renders a VIN as a Code 128 barcode into the luminance plane of an NV21 buffer and passes it to
 * BarcodeScanningProcessor with matching frame metadata. It then idles the Robolectric main
 * looper, stops the processor and checks that the barcode callback got exactly one VIN, the
 * encoded one.
 */
package com.google.zxing.googleml.barcodescanning;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.client.android.SourceData;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.googleml.FrameMetadata;
import com.google.zxing.googleml.MLKitInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A camera frame holding a VIN barcode gives that VIN to the MLKitInterface.
 */
@RunWith(RobolectricTestRunner.class)
public class BarcodeScanningProcessorTest {

    private static final String VIN = "1HGCM82633A004352";

    @Test
    public void aFrameWithAVinBarcodeGivesTheVin() throws Exception {
        int width = 640;
        int height = 240;
        // The writer gives a width-by-height matrix, here 640 by 240, in which true marks a dark
        // module.
        BitMatrix code = new MultiFormatWriter().encode(VIN, BarcodeFormat.CODE_128, width, height);
        // an NV21 frame: the luminance plane, then the chroma at grey
        byte[] nv21 = new byte[width * height * 3 / 2];
        // Filling the whole buffer first sets the chroma part, the last width*height/2 = 76800
        // bytes, and the loop then overwrites the 153600 luminance bytes, 230400 bytes in all.
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Dark modules become luminance 0 and light ones 255. The cast is needed because
                // 255 is out of range for a signed byte, so it is stored as -1.
                nv21[y * width + x] = code.get(x, y) ? 0 : (byte) 255;
            }
        }
        List<String> vins = new ArrayList<>();
        // Only the barcode callback records anything, so a VIN reported through either text
        // callback leaves the list empty and fails the assertion.
        BarcodeScanningProcessor processor = new BarcodeScanningProcessor(new MLKitInterface() {
            @Override
            public void vinFromTextProcessor(String vin) {
            }

            @Override
            public void vinFromTextProcessor(String vin, SourceData sourceData) {
            }

            @Override
            public void vinFromBarCodeProcessor(String vin) {
                vins.add(vin);
            }
        });

        processor.process(ByteBuffer.wrap(nv21), new FrameMetadata.Builder().setWidth(width).setHeight(height).build(), null);
        // Runs whatever is queued on the main looper, so any callback posted there has run before
        // the processor is stopped and the list is checked.
        shadowOf(Looper.getMainLooper()).idle();
        processor.stop();

        assertEquals(List.of(VIN), vins);
    }
}
