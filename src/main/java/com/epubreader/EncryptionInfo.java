package com.epubreader;

import java.util.Map;

/**
 * What META-INF/encryption.xml says: the algorithm of each listed resource (by its path in the
 * EPUB), and the font obfuscation key derived from the publication's unique identifier.
 */
public class EncryptionInfo {
    public final Map<String, String> algorithms;
    public final byte[] obfuscationKey;

    public EncryptionInfo(Map<String, String> algorithms, byte[] obfuscationKey) {
        this.algorithms = algorithms;
        this.obfuscationKey = obfuscationKey;
    }
}
