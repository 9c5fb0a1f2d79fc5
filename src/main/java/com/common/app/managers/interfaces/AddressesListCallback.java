package com.common.app.managers.interfaces;

/**
 * Functions to be called on events in Addresses List
 */

public interface AddressesListCallback {
    /**
     * Call when default button clicked in Addresses List
     *
     * @param id The clicked address Id.
     */
    void updateDefault(String id, boolean isDefault);

    /**
     * Call when Address clicked in Addresses List
     *
     * @param id The clicked address Id.
     */
    void updateNav(String id);

}
