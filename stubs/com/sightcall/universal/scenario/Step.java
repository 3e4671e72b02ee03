/*
 * Stand-in for the video-call "universal" package's Step (not served): the state of one step of the call's scenario,
 * posted by the stand-in Universal.
 */
package com.sightcall.universal.scenario;

public class Step {

    public enum State { ACTIVE, FAILURE }

    public static class StateEvent {

        private final State state;

        public StateEvent(State state) {
            this.state = state;
        }

        public State state() {
            return state;
        }
    }
}
