package com.fentenix.utils;

import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.RSAPrivateCrtKeySpec;

/**
*A Java class for extracting an RSA CRT private key spec from a DER / ASN.1 stream
*a java.security.Key can be obtained getting an instance of the RSA KeyFactory algorithm
*and then calling KeyFactory.generatePrivate(decoder.getKeySpec())
*/
public final class RsaPrivateKeyDecoder {
    /**
    *reads a RSA private key
    *@param derStream a binary DER stream
    */
    public RsaPrivateKeyDecoder(byte[] derStream) throws IOException {
        // Expects the key as one outer SEQUENCE; anything else is rejected with IOException.
        DerElement root = new DerReader(derStream).readElement();
        //very basic check for the ASN.1 schema (16 = SEQUENCE)
        if(root.getType()!= 16) throw new IOException("Invalid DER: not a sequence");
        DerReader rootReader = root.getReader();
        // The version is skipped unchecked; the nine fields must appear in exactly this order, and
        // fewer elements fail while reading.
        rootReader.readElement(); //"Version"
        BigInteger modulus = rootReader.readElement().getBigInteger(); //"Modulus"
        BigInteger publicExponent = rootReader.readElement().getBigInteger(); //"PublicExponent"
        BigInteger privateExponent = rootReader.readElement().getBigInteger(); //"PrivateExponent"
        BigInteger primeP = rootReader.readElement().getBigInteger(); //"Prime1" -> P
        BigInteger primeQ = rootReader.readElement().getBigInteger(); //"Prime2" -> Q
        BigInteger primeExponentP = rootReader.readElement().getBigInteger(); //"Exponent1"
        BigInteger primeExponentQ = rootReader.readElement().getBigInteger(); //"Exponent2"
        BigInteger crtCoefficient = rootReader.readElement().getBigInteger(); //"Coefficient"
        // The spec holds all CRT values, so the KeyFactory gets no more checks than it applies
        // itself.
        this.keySpec=new RSAPrivateCrtKeySpec(modulus,publicExponent,privateExponent,primeP,primeQ,primeExponentP,primeExponentQ,crtCoefficient);
    }
    /**
    *the CRT private key spec to be used by a KeyFactory object
    */
    public final RSAPrivateCrtKeySpec getKeySpec(){return keySpec;}
    /**
     * Set only in the constructor, so a built decoder always has a spec.
     */
    private RSAPrivateCrtKeySpec keySpec;
}
