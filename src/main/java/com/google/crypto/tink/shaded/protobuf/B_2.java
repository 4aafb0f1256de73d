package com.google.crypto.tink.shaded.protobuf;

import java.security.GeneralSecurityException;
import java.security.Provider;

/** Gets a JCE engine (such as a Mac) for an algorithm, from a given provider or the default lookup. */
public interface B_2 {
    Object g(String algorithm, Provider provider) throws GeneralSecurityException;
}
