/*
 * Part of the Google Places stand-in (the Places SDK is not served): its own parser of a typed US address, shared by
 * the new API (com.google.android.libraries.places.api) and the legacy one (com.google.android.gms.location.places).
 * "123 Main St, Springfield, IL 62704", "123 MAIN ST SPRINGFIELD IL" or "123 Main" become street number, route, city,
 * state and ZIP; a place id is those fields URL-encoded, so a place is read back from its id alone.
 */
package com.google.android.libraries.places.api.model;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public final class ParsedAddress {

    private static final String ID_PREFIX = "addr:";
    /** Street suffixes, short and long forms in pairs. */
    private static final String[] SUFFIXES = {
            "St", "Street", "Ave", "Avenue", "Rd", "Road", "Blvd", "Boulevard", "Dr", "Drive", "Ln", "Lane",
            "Ct", "Court", "Pl", "Place", "Pkwy", "Parkway", "Hwy", "Highway", "Cir", "Circle", "Ter", "Terrace",
            "Trl", "Trail", "Sq", "Square", "Way", "Way"};
    /** US states, code and name in pairs. */
    private static final String[] STATES = {
            "AL", "Alabama", "AK", "Alaska", "AZ", "Arizona", "AR", "Arkansas", "CA", "California", "CO", "Colorado",
            "CT", "Connecticut", "DE", "Delaware", "DC", "District of Columbia", "FL", "Florida", "GA", "Georgia",
            "HI", "Hawaii", "ID", "Idaho", "IL", "Illinois", "IN", "Indiana", "IA", "Iowa", "KS", "Kansas",
            "KY", "Kentucky", "LA", "Louisiana", "ME", "Maine", "MD", "Maryland", "MA", "Massachusetts",
            "MI", "Michigan", "MN", "Minnesota", "MS", "Mississippi", "MO", "Missouri", "MT", "Montana",
            "NE", "Nebraska", "NV", "Nevada", "NH", "New Hampshire", "NJ", "New Jersey", "NM", "New Mexico",
            "NY", "New York", "NC", "North Carolina", "ND", "North Dakota", "OH", "Ohio", "OK", "Oklahoma",
            "OR", "Oregon", "PA", "Pennsylvania", "RI", "Rhode Island", "SC", "South Carolina", "SD", "South Dakota",
            "TN", "Tennessee", "TX", "Texas", "UT", "Utah", "VT", "Vermont", "VA", "Virginia", "WA", "Washington",
            "WV", "West Virginia", "WI", "Wisconsin", "WY", "Wyoming"};

    private String number = "";
    private String route = "";
    private String city = "";
    private String state = "";
    private String zip = "";

    private ParsedAddress() {
    }

    /** The parts of a typed address, or null when nothing was typed. */
    public static ParsedAddress parse(String text) {
        // Predictions come only from parsing the typed text, with no lookup, so any text that is
        // not blank yields an address, real or not; the Places service answers with places it
        // knows.
        if (text == null || text.trim().isEmpty()) return null;
        List<String> tokens = new ArrayList<>(Arrays.asList(text.replace(",", " , ").trim().split("\\s+")));
        ParsedAddress address = new ParsedAddress();
        if (tokens.get(0).matches("\\d+[A-Za-z]?(-\\d+)?")) address.number = tokens.remove(0);
        trimCommas(tokens);
        int suffix = -1;
        for (int i = 0; i < tokens.size() && suffix < 0 && !",".equals(tokens.get(i)); i++) {
            if (suffixIndex(tokens.get(i)) >= 0) suffix = i;
        }
        if (!tokens.isEmpty() && tokens.get(tokens.size() - 1).matches("\\d{5}(-\\d{4})?")) {
            address.zip = tokens.remove(tokens.size() - 1);
        }
        trimCommas(tokens);
        // A state ends the text after a ZIP, a comma or a street suffix, so "123 Main Ct" keeps its court.
        for (int words = Math.min(3, tokens.size() - 1); words >= 1 && address.state.isEmpty(); words--) {
            int from = tokens.size() - words;
            int code = stateIndex(String.join(" ", tokens.subList(from, tokens.size())));
            if (code >= 0 && suffix < from
                    && (!address.zip.isEmpty() || suffix >= 0 || ",".equals(tokens.get(from - 1)))) {
                address.state = STATES[code];
                tokens.subList(from, tokens.size()).clear();
            }
        }
        trimCommas(tokens);
        int routeEnd = tokens.indexOf(",");
        if (suffix >= 0 && (routeEnd < 0 || suffix < routeEnd)) routeEnd = suffix + 1;
        if (routeEnd < 0) routeEnd = tokens.size();
        address.route = titleCase(tokens.subList(0, routeEnd));
        List<String> rest = tokens.subList(routeEnd, tokens.size());
        int lastComma = rest.lastIndexOf(",");
        address.city = titleCase(rest.subList(lastComma + 1, rest.size()));
        return address;
    }

    /** The address a place id of this stand-in holds, or null for any other id. */
    public static ParsedAddress fromPlaceId(String placeId) {
        // The place is read back from its id alone, with no request, where the Places SDK fetches
        // a place's details for an id from its service.
        if (placeId == null || !placeId.startsWith(ID_PREFIX)) return null;
        ParsedAddress address = new ParsedAddress();
        for (String pair : placeId.substring(ID_PREFIX.length()).split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) return null;
            String value = decode(pair.substring(eq + 1));
            switch (pair.substring(0, eq)) {
                case "number": address.number = value; break;
                case "route": address.route = value; break;
                case "city": address.city = value; break;
                case "state": address.state = value; break;
                case "zip": address.zip = value; break;
                default: return null;
            }
        }
        return address;
    }

    /**
     * The id spells out the fields URL-encoded, e.g.
     * addr:number=123&route=Main+St&city=&state=IL&zip=, where Places ids are opaque.
     */
    public String placeId() {
        return ID_PREFIX + "number=" + encode(number) + "&route=" + encode(route) + "&city=" + encode(city)
                + "&state=" + encode(state) + "&zip=" + encode(zip);
    }

    /** Street part: "123 Main St". */
    public String primaryText() {
        return join(" ", number, route);
    }

    /** City, state and ZIP: "Springfield, IL 62704". */
    public String secondaryText() {
        return join(", ", city, join(" ", state, zip));
    }

    public String fullText() {
        return join(", ", primaryText(), secondaryText());
    }

    public AutocompletePrediction toPrediction() {
        return new AutocompletePrediction(placeId(), primaryText(), secondaryText(), fullText());
    }

    /** The place with its components: street_number, route, locality, administrative_area_level_1, postal_code. */
    public Place toPlace() {
        // Components are built from the parsed fields, one type each, and skipped when empty; long
        // names come from the tables, so "Main St" gives "Main Street" and "IL" gives "Illinois".
        List<AddressComponent> components = new ArrayList<>();
        addComponent(components, number, number, "street_number");
        int suffix = route.lastIndexOf(' ') < 0 ? -1 : suffixIndex(route.substring(route.lastIndexOf(' ') + 1));
        String routeLong = suffix < 0 ? route
                : route.substring(0, route.lastIndexOf(' ') + 1) + SUFFIXES[suffix | 1];
        String routeShort = suffix < 0 ? route
                : route.substring(0, route.lastIndexOf(' ') + 1) + SUFFIXES[suffix & ~1];
        addComponent(components, routeLong, routeShort, "route");
        addComponent(components, city, city, "locality");
        int code = stateIndex(state);
        addComponent(components, code < 0 ? state : STATES[code | 1], state, "administrative_area_level_1");
        addComponent(components, zip, zip, "postal_code");
        return new Place(primaryText(), fullText(), new AddressComponents(components));
    }

    private static void addComponent(List<AddressComponent> components, String name, String shortName, String... types) {
        if (!name.isEmpty()) components.add(new AddressComponent(name, shortName, Arrays.asList(types)));
    }

    private static int suffixIndex(String word) {
        return indexOf(SUFFIXES, word.endsWith(".") ? word.substring(0, word.length() - 1) : word);
    }

    private static int stateIndex(String words) {
        int i = indexOf(STATES, words);
        return i < 0 ? -1 : i & ~1;
    }

    private static int indexOf(String[] table, String word) {
        for (int i = 0; i < table.length; i++) {
            if (table[i].equalsIgnoreCase(word)) return i;
        }
        return -1;
    }

    private static void trimCommas(List<String> tokens) {
        while (!tokens.isEmpty() && ",".equals(tokens.get(tokens.size() - 1))) tokens.remove(tokens.size() - 1);
        while (!tokens.isEmpty() && ",".equals(tokens.get(0))) tokens.remove(0);
    }

    private static String titleCase(List<String> words) {
        List<String> out = new ArrayList<>();
        for (String word : words) {
            if (",".equals(word)) continue;
            int suffix = suffixIndex(word);
            out.add(suffix >= 0 ? SUFFIXES[suffix]
                    : word.substring(0, 1).toUpperCase(Locale.US) + word.substring(1).toLowerCase(Locale.US));
        }
        return String.join(" ", out);
    }

    private static String join(String separator, String... parts) {
        List<String> kept = new ArrayList<>();
        for (String part : parts) {
            if (!part.isEmpty()) kept.add(part);
        }
        return String.join(separator, kept);
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
