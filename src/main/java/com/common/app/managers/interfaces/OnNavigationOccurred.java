package com.common.app.managers.interfaces;

/**
 * Functions to be called on event occurs
 */

public interface OnNavigationOccurred {

    /**
     * Call when the activity finished getting the needed data for operation.
     *
     * @param direction new The new screen to navigate to.
     */
    void onNavigationOccurred(Direction direction);

    /**
     * Screens a navigation event can target; receivers switch on these constants.
     */
    enum Direction {
        CUSTOMER,
        SHIPPING,
    }
}
