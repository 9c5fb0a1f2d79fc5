// Stand-in for the payment sheet's postal address: a plain data holder.
package com.google.android.gms.identity.intents.model;

public class UserAddress {
    private final String name, phoneNumber, companyName, address1, address2, locality, countryCode,
            administrativeArea, postalCode;

    /**
     * This stub has a public constructor and nine fields; the library's UserAddress arrives filled
     * from the payment sheet and also carries fields such as address3 and sortingCode.
     */
    public UserAddress(String name, String phoneNumber, String companyName, String address1, String address2,
                       String locality, String countryCode, String administrativeArea, String postalCode) {
        this.name = name;
        this.phoneNumber = phoneNumber;
        this.companyName = companyName;
        this.address1 = address1;
        this.address2 = address2;
        this.locality = locality;
        this.countryCode = countryCode;
        this.administrativeArea = administrativeArea;
        this.postalCode = postalCode;
    }

    public String getName() { return name; }

    public String getPhoneNumber() { return phoneNumber; }

    public String getCompanyName() { return companyName; }

    public String getAddress1() { return address1; }

    public String getAddress2() { return address2; }

    public String getLocality() { return locality; }

    public String getCountryCode() { return countryCode; }

    public String getAdministrativeArea() { return administrativeArea; }

    public String getPostalCode() { return postalCode; }
}
