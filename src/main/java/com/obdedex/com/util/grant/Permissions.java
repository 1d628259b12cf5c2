/*
 * Three package-private outcomes: granted, denied, or not found.
 */
package com.obdedex.com.util.grant;

enum  Permissions {
    GRANTED,
    DENIED,
    NOT_FOUND;
}
