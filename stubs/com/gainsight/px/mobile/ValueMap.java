package com.gainsight.px.mobile;

import java.util.LinkedHashMap;

/**
 * Stand-in for Gainsight PX's map of event properties (not served by any registry).
 */
public class ValueMap extends LinkedHashMap<String, Object> {
}
