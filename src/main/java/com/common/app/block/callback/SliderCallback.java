/*
 * Listener told the index of the slider item that became selected.
 */
package com.common.app.block.callback;

public interface SliderCallback {

    void onSliderChanged(int selectedItem);
}
