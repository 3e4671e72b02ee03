/*
 * Static, separately built EventBus instances, one per concern; an event posted on one bus reaches
 * only subscribers registered on that same bus. Every bus here is built with
 * logNoSubscriberMessages(false) and sendNoSubscriberEvent(false). A post with no subscribers is
 * therefore silently dropped, with no log line and no NoSubscriberEvent.
 */
package com.belremex.sdk.android.common.events;

import de.greenrobot.event.EventBus;

/**
 * Holds a reference to each shared, pre-configured EventBus.
 */
public class CommonEventBus {
    /** EventBus that handles events related to displaying a dynamic camera preview */
    public static final EventBus cameraPreviewEventsBus = EventBus.builder()
        .logNoSubscriberMessages(false)
        .sendNoSubscriberEvent(false)
        .build();

    /** EventBus that handles events dealing with the Use Picture state of the library */
    public static final EventBus usePictureEventBus = EventBus.builder()
        .logNoSubscriberMessages(false)
        .sendNoSubscriberEvent(false)
        .build();

    /**
     * Subscribers must register on this exact bus to receive what is posted here, since buses do
     * not share subscribers.
     */
    public static final EventBus cameraButtonEventBus = EventBus.builder()
            .logNoSubscriberMessages(false)
            .sendNoSubscriberEvent(false)
            .build();

    public static final EventBus carouselTextEventBus = EventBus.builder()
        .logNoSubscriberMessages(false)
        .sendNoSubscriberEvent(false)
        .build();

    /** EventBus for requests to show the help overlay */
    public static final EventBus showHelpOverlayEventBus = EventBus.builder()
        .logNoSubscriberMessages(false)
        .sendNoSubscriberEvent(false)
        .build();

    public static final EventBus vinDecodeCameraTorchEventBus = EventBus.builder()
        .logNoSubscriberMessages(false)
        .sendNoSubscriberEvent(false)
        .build();

    /**
     * This bus field is named in class style, like RadiusChangeEventBus below, and must be
     * referenced by that exact name.
     */
    public static final EventBus LocationUpdateEvent = EventBus.builder()
        .logNoSubscriberMessages(false)
        .sendNoSubscriberEvent(false)
        .build();

    public static final EventBus RadiusChangeEventBus = EventBus.builder()
        .logNoSubscriberMessages(false)
        .sendNoSubscriberEvent(false)
        .build();


    /**
     * Silent on missing subscribers like the rest, so a post made before any subscriber registers
     * is lost.
     */
    public static final EventBus analyticsEventBus = EventBus.builder()
        .logNoSubscriberMessages(false)
        .sendNoSubscriberEvent(false)
        .build();

    public static final EventBus pushNotificationEventBus = EventBus.builder()
            .logNoSubscriberMessages(false)
            .sendNoSubscriberEvent(false)
            .build();

    /**
     * Distinct from cameraButtonEventBus and cameraPreviewEventsBus; posters and subscribers of
     * photo capture events must agree on this instance.
     */
    public static final EventBus photoCaptureProEventBus = EventBus.builder()
        .logNoSubscriberMessages(false)
        .sendNoSubscriberEvent(false)
        .build();

}
