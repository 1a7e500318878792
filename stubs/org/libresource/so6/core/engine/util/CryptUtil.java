/*
 * Stand-in for the so6 library (org.libresource.so6), which no registry serves.
 */
package org.libresource.so6.core.engine.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * The reversible encoding in which a password travels in so6's properties (so6.user.password).
 */
public class CryptUtil {

    public static String encode(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String decode(String encoded) {
        return new String(Base64.getDecoder().decode(encoded), StandardCharsets.UTF_8);
    }
}
