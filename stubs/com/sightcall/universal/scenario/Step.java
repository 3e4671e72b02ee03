/*
 * Stand-in for the video-call SDK's step state (com.sightcall.universal.scenario.Step): the state
 * events its stand-in Universal posts.
 */
package com.sightcall.universal.scenario;

public final class Step {
    private Step() {
    }

    public enum State {
        ACTIVE, FAILURE
    }

    public static final class StateEvent {
        private final State state;

        public StateEvent(State state) {
            this.state = state;
        }

        public State state() {
            return state;
        }
    }
}
