package com.belremex.sdk.android.uiquickvaluation.mockdata;

/**
 * The vehicle models offered in the year/make/model pick until a vehicle service supplies them.
 */
public class MockDataCreator {

    public static String[] getModels() {
        return new String[]{"Accord", "Civic", "Camry", "Corolla", "F-150", "Model 3", "Mustang", "Silverado"};
    }
}
