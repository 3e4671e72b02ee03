/*
 * Holds the message id, the sender's uid, the payload bytes and the module. The array is kept by
 * reference, as passed to the constructor.
 */
package net.midanex.sdk.event.datachannel;

import net.midanex.sdk.DataChannelModule;

/**
 * A message another user sent to this user out-of-band.
 */
public class DataChannelOutOfBandEvent {
    public final DataChannelModule module;
    public final int id;
    public final String uid;
    public final byte[] payload;

    public DataChannelOutOfBandEvent(DataChannelModule module, int id, String uid, byte[] payload) {
        this.module = module;
        this.id = id;
        this.uid = uid;
        this.payload = payload;
    }
}
