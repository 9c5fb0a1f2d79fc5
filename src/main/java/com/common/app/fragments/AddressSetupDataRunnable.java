package com.common.app.fragments;

/**
 * Runnable that holds eleven string values and passes them unchanged, in order, to the fragment's
 * setupData handler when run.
 */
public final class AddressSetupDataRunnable implements Runnable {
    public final AddressFragment fragment;
    public final String value1;
    public final String value2;
    public final String value3;
    public final String value4;
    public final String value5;
    public final String value6;
    public final String value7;
    public final String value8;
    public final String value9;
    public final String value10;
    public final String value11;

    public AddressSetupDataRunnable(AddressFragment fragment, String value1, String value2, String value3, String value4, String value5, String value6, String value7, String value8, String value9, String value10, String value11) {
        this.fragment = fragment;
        this.value1 = value1;
        this.value2 = value2;
        this.value3 = value3;
        this.value4 = value4;
        this.value5 = value5;
        this.value6 = value6;
        this.value7 = value7;
        this.value8 = value8;
        this.value9 = value9;
        this.value10 = value10;
        this.value11 = value11;
    }

    @Override
    public final void run() {
        // Argument order must match the handler's parameter order, because all eleven values are
        // plain Strings and a swap would not fail to compile.
        fragment._lambda$setupData$2$AddressFragment(value1, value2, value3, value4, value5, value6, value7, value8, value9, value10, value11);
    }
}
