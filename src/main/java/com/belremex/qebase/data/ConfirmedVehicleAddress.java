package com.belremex.qebase.data;

import java.io.Serializable;
import java.util.Objects;

/**
 * The vehicle's location address as entered or confirmed by the user. Two addresses are equal when
 * their street, city, state and postal code are; the verified mark is left out.
 */
public class ConfirmedVehicleAddress implements Serializable {
    private String addressLine;
    private String city;
    private String state;
    private String postalCode;
    private boolean verified;

    public String getAddressLine() { return addressLine; }

    public void setAddressLine(String addressLine) { this.addressLine = addressLine; }

    public String getCity() { return city; }

    public void setCity(String city) { this.city = city; }

    public String getState() { return state; }

    public void setState(String state) { this.state = state; }

    public String getPostalCode() { return postalCode; }

    public void setPostalCode(String postalCode) { this.postalCode = postalCode; }

    public boolean isVerified() { return verified; }

    public void setVerified(boolean verified) { this.verified = verified; }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ConfirmedVehicleAddress)) return false;
        ConfirmedVehicleAddress a = (ConfirmedVehicleAddress) o;
        return Objects.equals(addressLine, a.addressLine) && Objects.equals(city, a.city)
                && Objects.equals(state, a.state) && Objects.equals(postalCode, a.postalCode);
    }

    @Override
    public int hashCode() {
        return Objects.hash(addressLine, city, state, postalCode);
    }
}
