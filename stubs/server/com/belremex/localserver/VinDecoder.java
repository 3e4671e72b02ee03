/*
 * Part of the local server that stands in for the claim services (see LocalServer): the vehicle service's VIN decode,
 * computed from the VIN itself. Check digit and model year follow the North American VIN rules; make, model, engine and
 * body styles come from a small table of maker prefixes (WMI) and the VIN's descriptor section.
 */
package com.belremex.localserver;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.Year;

final class VinDecoder {
    private static final String YEAR_CODES = "ABCDEFGHJKLMNPRSTVWXY123456789";
    private static final int[] WEIGHTS = {8, 7, 6, 5, 4, 3, 2, 10, 0, 9, 8, 7, 6, 5, 4, 3, 2};
    // WMI, make name, make code, kind, models
    private static final String[][] MAKERS = {
            {"1HG", "Honda", "HON", "car", "Accord", "Civic"},
            {"JHM", "Honda", "HON", "car", "Civic", "Fit"},
            {"1FA", "Ford", "FOR", "car", "Fusion", "Mustang"},
            {"1FT", "Ford", "FOR", "truck", "F-150", "Ranger"},
            {"1G1", "Chevrolet", "CHE", "car", "Malibu", "Cruze", "Impala"},
            {"1GC", "Chevrolet", "CHE", "truck", "Silverado 1500", "Colorado"},
            {"4T1", "Toyota", "TOY", "car", "Camry", "Corolla"},
            {"JTD", "Toyota", "TOY", "car", "Prius", "Yaris"},
            {"1N4", "Nissan", "NIS", "car", "Altima", "Sentra"},
            {"JN8", "Nissan", "NIS", "suv", "Rogue", "Murano"},
            {"WBA", "BMW", "BMW", "car", "3 Series", "5 Series"},
            {"WVW", "Volkswagen", "VOL", "car", "Jetta", "Golf", "Passat"},
            {"KMH", "Hyundai", "HYU", "car", "Elantra", "Sonata"},
            {"5YJ", "Tesla", "TES", "ev", "Model 3", "Model S"},
            {"1C4", "Jeep", "JEE", "suv", "Grand Cherokee", "Cherokee"},
            {"2HK", "Honda", "HON", "suv", "CR-V", "Odyssey"},
    };
    private static final String[][][] BODY_STYLES = {
            {{"SD", "Sedan 4D"}, {"CP", "Coupe 2D"}, {"HB", "Hatchback 5D"}, {"WG", "Wagon 5D"}},
            {{"SU", "Sport Utility 4D"}, {"VN", "Van"}, {"WG", "Wagon 5D"}},
            {{"PK", "Pickup Extended Cab"}, {"CC", "Pickup Crew Cab"}, {"RC", "Pickup Regular Cab"}},
    };
    private static final String[][] ENGINES = {
            {"2.0L 4 Cyl Gas", "2.5L 4 Cyl Gas", "3.5L V6 Gas"},
            {"2.4L 4 Cyl Gas", "3.6L V6 Gas"},
            {"3.5L V6 Turbo Gas", "5.0L V8 Gas"},
            {"Electric"},
    };

    private VinDecoder() {
    }

    /** Value of a VIN character in the check-digit sum, or -1 for a character a VIN can't hold (I, O, Q, others). */
    static int transliterate(char c) {
        if (c >= '0' && c <= '9') return c - '0';
        final int i = "ABCDEFGHJKLMNPRSTUVWXYZ".indexOf(c);
        return i < 0 ? -1 : "12345678123457923456789".charAt(i) - '0';
    }

    static boolean isValid(String vin) {
        if (vin == null || vin.length() != 17) return false;
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            final int v = transliterate(vin.charAt(i));
            if (v < 0) return false;
            sum += v * WEIGHTS[i];
        }
        final int check = sum % 11;
        return vin.charAt(8) == (check == 10 ? 'X' : (char) ('0' + check));
    }

    /** Model year from the 10th character; a letter in position 7 moves it to the 30-year cycle from 2010 (cars). */
    static int modelYear(String vin) {
        int year = 1980 + YEAR_CODES.indexOf(vin.charAt(9));
        if (Character.isLetter(vin.charAt(6)) && year + 30 <= Year.now().getValue() + 1) year += 30;
        return year;
    }

    /** Candidate vehicles for a VIN: one per body style its descriptor section allows; empty when the VIN is invalid. */
    static ArrayNode decode(ObjectMapper json, String raw) {
        final ArrayNode vehicles = json.createArrayNode();
        final String vin = raw == null ? null : raw.trim().toUpperCase();
        if (!isValid(vin) || YEAR_CODES.indexOf(vin.charAt(9)) < 0) return vehicles;
        String[] maker = null;
        for (String[] m : MAKERS) if (vin.startsWith(m[0])) maker = m;
        if (maker == null) return vehicles;
        final int kind = "car suv truck ev".indexOf(maker[3]) / 4;
        final int year = modelYear(vin);
        final int modelIndex = transliterate(vin.charAt(3)) % (maker.length - 4);
        final String[] engines = ENGINES[Math.min(kind, 3)];
        final String engine = engines[transliterate(vin.charAt(7)) % engines.length];
        final String[][] styles = BODY_STYLES[Math.min(kind, 3) % 3];
        // the descriptor section (positions 5-7) picks how many body styles and which one first
        final int first = transliterate(vin.charAt(4)) % styles.length;
        final int count = 1 + transliterate(vin.charAt(5)) % Math.min(3, styles.length);
        for (int k = 0; k < count; k++) {
            final String[] style = styles[(first + k) % styles.length];
            final ObjectNode v = vehicles.addObject();
            v.put("standardVehicleId", String.format("%s%d%02d%s", maker[2], year, modelIndex, style[0]));
            v.put("year", year);
            v.put("makeName", maker[1]);
            v.put("makeCode", maker[2]);
            v.put("modelName", maker[4 + modelIndex]);
            v.put("modelCode", String.format("%s%02d", maker[2], modelIndex));
            v.put("bodyStyleName", style[1]);
            v.put("bodyStyleCode", style[0]);
            v.put("engineName", engine);
            v.put("engineCode", engine.replaceAll("[^0-9A-Z]", ""));
            v.put("typeCode", kind == 2 ? "T" : "P");
            v.put("regionCode", "US");
            v.put("origin", vin.charAt(0) <= '5' ? "North America" : "Import");
            v.put("description", year + " " + maker[1] + " " + maker[4 + modelIndex] + " " + style[1] + " " + engine);
        }
        return vehicles;
    }
}
