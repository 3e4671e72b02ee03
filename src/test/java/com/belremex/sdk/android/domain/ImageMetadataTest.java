/*
 * Checks ImageMetadata's id and upload-state rules. The id is generated from the collection and
 * the order until one is set explicitly. The uploaded, previously-uploaded and retaken flags
 * follow from comparing the last-uploaded time with the last-modified time.
 */
package com.belremex.sdk.android.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ImageMetadataTest {

    @Test
    public void idIsTheGeneratedOneUnlessSet() {
        ImageMetadata metadata = new ImageMetadata();
        metadata.setCollectionId("claim");
        metadata.setOrder(4);
        assertEquals(ImageMetadata.generateId("claim", 4), metadata.getId());
        metadata.setId("Image_9");
        assertEquals("Image_9", metadata.getId());
    }

    @Test
    public void uploadedFollowsUploadAndChangeTimes() {
        ImageMetadata metadata = new ImageMetadata();
        metadata.setLastModified(100L);
        // Modified at 100 and never uploaded, so neither flag is set.
        assertFalse(metadata.isUploaded());
        assertFalse(metadata.isPreviouslyUploaded());

        metadata.setLastUploaded(150L);
        // The upload at 150 comes after the change at 100, so the photo counts as uploaded and not
        // retaken.
        assertTrue(metadata.isUploaded());
        assertFalse(metadata.isRetaken());

        // A change at 200, after the upload at 150, makes it not uploaded, previously uploaded and
        // retaken.
        metadata.setLastModified(200L);
        assertFalse(metadata.isUploaded());
        assertTrue(metadata.isPreviouslyUploaded());
        assertTrue(metadata.isRetaken());
    }
}
