/*
 * Holds the received bytes with the DataChannelModule they came from. The array is stored as
 * given, not copied.
 */
package net.midanex.sdk.event.datachannel;

import net.midanex.sdk.DataChannelModule;

/**
 * A message received in the current call.
 */
public class DataChannelInBandEvent {
    public final DataChannelModule module;
    public final byte[] payload;

    public DataChannelInBandEvent(DataChannelModule module, byte[] payload) {
        this.module = module;
        this.payload = payload;
    }
}
