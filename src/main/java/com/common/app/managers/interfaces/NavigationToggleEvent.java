package com.common.app.managers.interfaces;

/**
 * Interface to enable or disable the navigation using a button
 */
public interface NavigationToggleEvent {
    /**
     * Enable the navigation button
     */
    void enableNavigation();

    /**
     * Disable the navigation button
     */
    void disableNavigation();
}
