/*
 * Stand-in for the closed com.hebca crypto SDK (no registry serves it), written from its callers:
 * object identifiers of the Chinese SM algorithms, as relocated-BouncyCastle identifiers.
 */
package com.hebca.ext.asn1;

import org2.bouncycastle.asn1.ASN1ObjectIdentifier;

public interface SMObjectIdentifiers {

    /** The SM3 hash (GM/T 0004). */
    ASN1ObjectIdentifier SM3 = new ASN1ObjectIdentifier("1.2.156.10197.1.401");
}
