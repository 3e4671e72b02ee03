/*
 * Stand-in for the device's video recorder under Robolectric (android.media.MediaRecorder; Robolectric's own shadow
 * records its settings but writes no file): on stop, a small plain MP4 file (an ftyp box and an empty mdat box) is left
 * at the output path, as a recording would. Installed for every Robolectric run by src/test/resources/robolectric.properties.
 */
package com.belremex.sdk.android.uivideocapture;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@Implements(MediaRecorder.class)
public class ShadowPlainVideoMediaRecorder extends ShadowMediaRecorder {

    private static final byte[] PLAIN_MP4 = {
            0, 0, 0, 20, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm',
            0, 0, 0, 8, 'm', 'd', 'a', 't'};

    @Implementation
    @Override
    protected void stop() {
        super.stop();
        File out = getOutputPath() == null ? null : new File(getOutputPath());
        if (out != null && !out.exists()) {
            try (FileOutputStream stream = new FileOutputStream(out)) {
                stream.write(PLAIN_MP4);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
