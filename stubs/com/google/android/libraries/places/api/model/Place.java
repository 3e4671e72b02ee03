/*
 * Stand-in for the Places SDK's Place (not served): an address place read back from its id by ParsedAddress.
 */
package com.google.android.libraries.places.api.model;

public class Place {

    public enum Field { ID, NAME, ADDRESS, ADDRESS_COMPONENTS, LAT_LNG }

    private final String name;
    private final String address;
    private final AddressComponents addressComponents;

    Place(String name, String address, AddressComponents addressComponents) {
        this.name = name;
        this.address = address;
        this.addressComponents = addressComponents;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public AddressComponents getAddressComponents() {
        return addressComponents;
    }
}
