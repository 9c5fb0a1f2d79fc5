package com.common.app.fragments;

import androidx.fragment.app.Fragment;

/**
 * Address form. It holds the eleven address values that AddressSetupDataRunnable hands over on
 * the UI thread.
 */
public class AddressFragment extends Fragment {

    String[] addressValues = new String[0];

    /**
     * Receives the values in the order of the CommonUtils address keys: first name, last name,
     * street 1, street 2, city, province, country, zip, company, phone and email.
     */
    void setAddressValues(String firstName, String lastName, String street1, String street2, String city, String province, String country, String zip, String company, String phone, String email) {
        addressValues = new String[]{firstName, lastName, street1, street2, city, province, country, zip, company, phone, email};
    }
}
