package com.obdedex.com.testutil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric answers android.net.InetAddresses.isNumericAddress by resolving the name, so a host
 * name such as "localhost" counts as an address there, which Android never does. The OSS SDK then
 * wants a Host header set up for an address and fails before it sends. This shadow (registered in
 * robolectric.properties) answers as Android does: only an IPv4 or IPv6 literal is numeric.
 */
@Implements(android.net.InetAddresses.class)
public class ShadowInetAddresses {

    @Implementation
    protected static boolean isNumericAddress(String address) {
        return address.matches("\\d{1,3}(\\.\\d{1,3}){3}") || address.matches("\\[?[0-9a-fA-F:.%]*:[0-9a-fA-F:.%]*\\]?");
    }
}
