package com.belremex.sdk.android.domain.quickvaluation;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Objects;

/**
 * A direct repair program shop and the city it is in. Two items with the same name and city are
 * the same shop.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DRPLocationItem implements Serializable {
    private String name;
    private String city;

    public DRPLocationItem() {
    }

    public DRPLocationItem(String name, String city) {
        this.name = name;
        this.city = city;
    }

    public String getName() {
        return name;
    }

    public String getCity() {
        return city;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DRPLocationItem)) {
            return false;
        }
        DRPLocationItem other = (DRPLocationItem) o;
        return Objects.equals(name, other.name) && Objects.equals(city, other.city);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, city);
    }
}
