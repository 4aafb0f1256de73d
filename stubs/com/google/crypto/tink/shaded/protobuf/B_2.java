// Stand-in for Tink's EngineWrapper: gets a JCE engine (such as a Mac) for an algorithm, from a
// given provider or the default lookup.
package com.google.crypto.tink.shaded.protobuf;

import java.security.GeneralSecurityException;
import java.security.Provider;

public interface B_2 {
    Object g(String algorithm, Provider provider) throws GeneralSecurityException;
}
