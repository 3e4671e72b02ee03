package net.midanex.sdk.event.datachannel;

import net.midanex.sdk.DataChannelModule;

/**
 * The acknowledgement of message {@link #id} by user {@link #uid}, with its flag.
 */
public class DataChannelAckEvent {
    public final DataChannelModule module;
    public final int id;
    public final int flag;
    public final String uid;

    public DataChannelAckEvent(DataChannelModule module, int id, int flag, String uid) {
        this.module = module;
        this.id = id;
        this.flag = flag;
        this.uid = uid;
    }
}
