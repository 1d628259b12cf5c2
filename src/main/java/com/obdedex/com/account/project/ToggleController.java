/*
 * Stores a SwitchListener that receives changes to three separate boolean states.
 */
package com.obdedex.com.account.project;

public class ToggleController {
    private SwitchListener listener;

    /**
     * Package-private, so only classes in this package can create a controller.
     */
    ToggleController(SwitchListener listener) {
        this.listener = listener;


    }

    public void reset() {

    }

    public void enable() {

    }

    public void disable() {

    }

    public interface SwitchListener {
        void onFirstStateChanged(boolean state);

        void onSecondStateChanged(boolean state);

        void onThirdStateChanged(boolean state);
    }
}
