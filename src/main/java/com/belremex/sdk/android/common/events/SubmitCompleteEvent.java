package com.belremex.sdk.android.common.events;

/**
 * A {@link MainThreadEvent} that represents the signal emitted when
 * an API utility has finished submitting data
 */
public class SubmitCompleteEvent implements MainThreadEvent {

	/**
	 * Carries no payload; every instance reports SUBMIT_COMPLETE and behaves the same.
	 */
	@Override
	public EventType getType() {
		return EventType.SUBMIT_COMPLETE;
	}
}
