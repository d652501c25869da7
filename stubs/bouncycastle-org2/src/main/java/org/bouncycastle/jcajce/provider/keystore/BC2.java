package org.bouncycastle.jcajce.provider.keystore;

/**
 * Part of the relocated BouncyCastle stand-in packaging: the provider looks its key store
 * mappings up under its own name, which the relocation renamed to "BC2".
 */
public class BC2
{
    public static class Mappings
        extends BC.Mappings
    {
    }
}
