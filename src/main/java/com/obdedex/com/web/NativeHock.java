/*
 * Callbacks that ask the implementer to hide or show its other views.
 */
package com.obdedex.com.web;

public interface NativeHock {

    void hideOtherView();

    void showOtherView();
}
