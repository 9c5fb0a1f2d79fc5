/*
 * Wraps a single call to the fragment's setAddressValues in a Runnable, so the call can be passed
 * around and run later without the caller keeping the eleven values itself.
 */
package com.common.app.fragments;

/**
 * Runnable that holds the eleven address values and passes them unchanged, in order, to the
 * fragment's setAddressValues when run.
 */
public final class AddressSetupDataRunnable implements Runnable {
    /**
     * The fields are public and final, so their values are fixed at construction and any holder of
     * the runnable can read them.
     */
    public final AddressFragment fragment;
    public final String firstName;
    public final String lastName;
    public final String street1;
    public final String street2;
    public final String city;
    public final String province;
    public final String country;
    public final String zip;
    public final String company;
    public final String phone;
    public final String email;

    public AddressSetupDataRunnable(AddressFragment fragment, String firstName, String lastName, String street1, String street2, String city, String province, String country, String zip, String company, String phone, String email) {
        this.fragment = fragment;
        this.firstName = firstName;
        this.lastName = lastName;
        this.street1 = street1;
        this.street2 = street2;
        this.city = city;
        this.province = province;
        this.country = country;
        this.zip = zip;
        this.company = company;
        this.phone = phone;
        this.email = email;
    }

    @Override
    public final void run() {
        // Each run passes exactly the references captured by the constructor, in constructor
        // order, with no null checks.
        fragment.setAddressValues(firstName, lastName, street1, street2, city, province, country, zip, company, phone, email);
    }
}
