/*
 * Declares an empty event type with no fields or behaviour.
 */
package com.obdedex.com.login.model;

public class LoginEvent {
}
