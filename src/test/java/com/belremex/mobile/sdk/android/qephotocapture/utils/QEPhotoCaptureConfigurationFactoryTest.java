/*
 * Checks that an item omitted from a photo-capture carousel built in a runtime-supplied order
 * stays out after the vehicle type changes and the carousel is read again.
 */
package com.belremex.mobile.sdk.android.qephotocapture.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belremex.sdk.android.common.legacy.CarouselItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QEPhotoCaptureConfigurationFactoryTest {

    @Test
    public void anOmittedItemStaysOmittedWhenAReorderedCarouselIsRebuilt() {
        QEPhotoCaptureConfigurationFactory factory =
                QEPhotoCaptureConfigurationFactory.getInstance(RuntimeEnvironment.getApplication(), false, "REORDERED");
        // reversed[i] = 12 - i puts item 12 first and item 0 last, which the next two asserts see
        // as Rear and VIN.
        int[] reversed = new int[13];
        for (int i = 0; i < 13; i++) reversed[i] = 12 - i;
        factory.setRuntimeProvidedItemOrder(reversed);
        factory.configure();
        List<CarouselItem> items = factory.getPhotoCaptureParameters().getCarouselItems();
        assertEquals("Rear", items.get(0).getMetaName());
        assertEquals("VIN", items.get(12).getMetaName());

        CarouselItem front = items.get(1);
        assertEquals("Front", front.getMetaName());
        factory.omitItem(front.getId());
        factory.setVehicleType(QEPhotoCaptureConfigurationFactory.VEHICLE_TYPE.SUV);

        items = factory.getPhotoCaptureParameters().getCarouselItems();
        // Thirteen items minus the omitted Front leave twelve; the loop below also makes sure
        // Front was not just moved to another position.
        assertEquals(12, items.size());
        assertTrue(factory.isOmitted(front.getId()));
        for (CarouselItem item : items) {
            assertTrue(!"Front".equals(item.getMetaName()));
        }
    }
}
