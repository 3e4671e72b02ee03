/*
 * Stand-in for the video-call SDK's scenario status (com.sightcall.universal.scenario.Scenario):
 * the status events its stand-in Universal posts.
 */
package com.sightcall.universal.scenario;

public final class Scenario {
    private Scenario() {
    }

    public enum Status {
        IDLE, ACTIVE, ENDED
    }

    public static final class StatusEvent {
        private final Status status;

        public StatusEvent(Status status) {
            this.status = status;
        }

        public Status status() {
            return status;
        }
    }
}
