/*
 * decrypt never returns a value: whatever the data, it throws GeneralSecurityException, so every
 * caller takes its failure path. The constructor ignores its key.
 */
package com.valrora.albumsorter;

import java.security.GeneralSecurityException;

/**
 * Stand-in that refuses: the app's hidden strings (the config address and the download prefix)
 * stay encrypted, and the key that would decrypt them is not in this source. decrypt always
 * throws, so MainActivity configures itself from its cached config and Player sets up its ads
 * with an empty config.
 */
public class StringCipher {

    public StringCipher(String key) {
    }

    public String decrypt(String data) throws GeneralSecurityException {
        throw new GeneralSecurityException("The key for the app's hidden strings is not available");
    }
}
