package com.quanetix.android.ubapl.sync;

/**
 * One record of a journal's data, kept as the bytes the server sent.
 */
public class InteractionRecord {
    private byte[] data;
    private int offset;
    private int length;

    public InteractionRecord(byte[] data) {
        this(data, 0, data.length, false);
    }

    /**
     * @param copy true to keep a copy of the bytes instead of the given array
     */
    public InteractionRecord(byte[] in, int offset, int length, boolean copy) {
        if (copy) {
            data = new byte[length];
            System.arraycopy(in, offset, data, 0, length);
            this.offset = 0;
        } else {
            data = in;
            this.offset = offset;
        }
        this.length = length;
    }

    public byte[] toBytes() {
        byte[] x = new byte[length];
        System.arraycopy(data, offset, x, 0, length);
        return x;
    }

    /**
     * copies the record into buf at location.
     * @return the location after the record
     */
    public int writeTo(byte[] buf, int location) {
        System.arraycopy(data, offset, buf, location, length);
        return location + length;
    }
}
