/*
 * Declares the contract for a configuration panel: exposing its view and height, showing, hiding
 * and refreshing it, and following activity lifecycle and results.
 */
package com.obdedex.com.editor.ui;

import android.content.Intent;
import android.view.View;

public interface ConfigView {

    View getView();

    void show();

    void show(boolean animation);

    void hide();

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    void update(boolean create);

    void onResume();

    void onPause();

    int getHeight();

}
