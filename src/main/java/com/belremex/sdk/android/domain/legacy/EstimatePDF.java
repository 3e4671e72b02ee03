package com.belremex.sdk.android.domain.legacy;

import java.io.Serializable;

/**
 * The estimate's PDF as downloaded, kept in the persistence store.
 */
public class EstimatePDF implements Serializable {
    private byte[] bytes;

    public byte[] getBytes() { return bytes; }

    public void setBytes(byte[] bytes) { this.bytes = bytes; }
}
