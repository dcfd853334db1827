/*
 * readElement takes one tag byte, then a length, then that many content bytes, and advances pos so
 * the next call reads the following element. next is the single bounds-checked byte read, so data
 * that ends mid-header throws IOException.
 */
package com.fentenix.utils;

import java.io.IOException;

/**
 * Reads DER (ASN.1) elements one after another from a byte array: tag, length (short or long
 * form), content.
 */
public final class DerReader {
    private final byte[] data;
    private int pos;

    public DerReader(byte[] data) {
        this.data = data;
    }

    public DerElement readElement() throws IOException {
        int tag = next();
        int length = next();
        // Long form: the low seven bits count the length bytes that follow. For example, 0x82 0x01
        // 0x00 means two bytes, giving 256.
        if ((length & 0x80) != 0) {
            int bytes = length & 0x7f;
            if (bytes == 0 || bytes > 4) {
                throw new IOException("Invalid DER: length of " + bytes + " bytes");
            }
            length = 0;
            for (int i = 0; i < bytes; i++) {
                length = (length << 8) | next();
            }
        }
        // A four-byte length with its top bit set shifts into a negative int, which this check
        // rejects.
        if (length < 0 || length > data.length - pos) {
            throw new IOException("Invalid DER: length past the end");
        }
        byte[] value = new byte[length];
        System.arraycopy(data, pos, value, 0, length);
        pos += length;
        return new DerElement(tag & 0x1f, value);
    }

    private int next() throws IOException {
        if (pos >= data.length) {
            throw new IOException("Invalid DER: unexpected end");
        }
        return data[pos++] & 0xff;
    }
}
