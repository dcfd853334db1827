package com.fentenix.utils;

import java.math.BigInteger;

/**
 * One DER (ASN.1) element: its tag number (the low five bits of the tag, so 16 is a SEQUENCE and
 * 2 an INTEGER) and its content bytes.
 */
public final class DerElement {
    private final int type;
    private final byte[] value;

    DerElement(int type, byte[] value) {
        this.type = type;
        this.value = value;
    }

    public int getType() {
        return type;
    }

    /** Reads the elements a constructed element (a SEQUENCE) holds. */
    public DerReader getReader() {
        return new DerReader(value);
    }

    /** The content of an INTEGER, two's complement, big-endian. */
    public BigInteger getBigInteger() {
        // For example, content {0x00, 0x80} gives 128 and {0x80} alone gives -128, so a positive
        // value keeps its leading zero byte. Empty content throws.
        return new BigInteger(value);
    }
}
