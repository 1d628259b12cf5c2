/*
 * Implemented by preview views that resize their inner children by a single scale factor.
 */
package com.obdedex.com.print.preview.view;

public interface ChildScalable {

    void setChildScale(float scale);

}
