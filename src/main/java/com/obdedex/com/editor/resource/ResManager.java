/*
 * Base for resource managers: subclasses name a cache directory; loadResource does nothing.
 */
package com.obdedex.com.editor.resource;

public abstract class ResManager {

    public void loadResource() {

    }


    public abstract String getCacheDir();

}
