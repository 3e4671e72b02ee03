/*
 * Stand-in for the video-call "universal" package's Scenario (not served): the status of the call's scenario, posted
 * by the stand-in Universal.
 */
package com.sightcall.universal.scenario;

public class Scenario {

    public enum Status { IDLE, ACTIVE, ENDED }

    public static class StatusEvent {

        private final Status status;

        public StatusEvent(Status status) {
            this.status = status;
        }

        public Status status() {
            return status;
        }
    }
}
