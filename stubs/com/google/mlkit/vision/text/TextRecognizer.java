/*
 * Stand-in for ML Kit's TextRecognizer (not served): no served package reads text from an image, so every frame
 * gives an empty Text, as a completed gms Task.
 */
package com.google.mlkit.vision.text;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.util.Collections;

public class TextRecognizer {

    TextRecognizer() {
    }

    public Task<Text> process(InputImage image) {
        return Tasks.forResult(new Text(Collections.<Text.TextBlock>emptyList()));
    }

    public void close() {
    }
}
