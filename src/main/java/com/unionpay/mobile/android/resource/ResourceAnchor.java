package com.unionpay.mobile.android.resource;

/**
 * Marks the class loader that carries res/drawable/data.bin.
 */
public final class ResourceAnchor {
}
