/*
 * Gives TextRecognitionProcessor three hand-built results, each one block with one line, and
 * collects what reaches vinFromTextProcessor(String). The cases are a VIN as its own word, a VIN
 * split over two words after a "VIN:" label, and a line with no VIN. The expected list holds
 * exactly two copies, so the third line must report nothing and neither of the first two may
 * report twice.
 */
package com.google.zxing.googleml.textrecognition;

import static org.junit.Assert.assertEquals;

import android.graphics.Rect;

import com.google.mlkit.vision.text.Text;
import com.google.zxing.client.android.SourceData;
import com.google.zxing.googleml.MLKitInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * How the text processor finds a VIN in recognised text.
 */
@RunWith(RobolectricTestRunner.class)
public class TextRecognitionProcessorTest {

    private static final String VIN = "1HGCM82633A004352";

    /**
     * Builds a Text holding one block of one line whose elements are the given words in order,
     * each with an empty Rect.
     */
    private static Text line(String... words) {
        List<Text.Element> elements = new ArrayList<>();
        for (String word : words) {
            elements.add(new Text.Element(word, new Rect()));
        }
        return new Text(Arrays.asList(new Text.TextBlock(Arrays.asList(new Text.Line(elements)))));
    }

    @Test
    public void aVinIsFoundInOneWordOrBehindItsLabel() {
        List<String> vins = new ArrayList<>();
        TextRecognitionProcessor processor = new TextRecognitionProcessor(new MLKitInterface() {
            @Override
            public void vinFromTextProcessor(String vin) {
                vins.add(vin);
            }

            @Override
            public void vinFromTextProcessor(String vin, SourceData sourceData) {
            }

            @Override
            public void vinFromBarCodeProcessor(String vin) {
            }
        });

        processor.onSuccess(line("MADE", "IN", VIN), null, null);
        // The 17-character VIN is split into its first 8 and last 9 characters, "1HGCM826" and
        // "33A004352", so it has to be rejoined across elements.
        processor.onSuccess(line("VIN:", VIN.substring(0, 8), VIN.substring(8)), null, null);
        // The word VIN appears here, but no 17-character code follows it.
        processor.onSuccess(line("NO", "VIN", "HERE"), null, null);

        assertEquals(List.of(VIN, VIN), vins);
    }
}
