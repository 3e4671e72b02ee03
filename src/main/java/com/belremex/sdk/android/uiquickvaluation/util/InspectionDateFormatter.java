/*
 * Formats the vehicle, location, owner and date fields of inspection assignments into display
 * strings, and tests whether an inspection date is at least three days old. Two parsers feed the
 * date methods: toDate reads local-time stamps with milliseconds, and drpDateStrToDate reads UTC
 * stamps ending in a literal Z, which the Drp variants use. The display methods show only a
 * 12-hour time when the date falls on the current day and a short or long calendar date otherwise.
 * Every method is static and builds its SimpleDateFormat objects on each call, so no formatter is
 * shared between threads.
 */
package com.belremex.sdk.android.uiquickvaluation.util;

import android.text.format.DateUtils;
import android.util.Log;

import com.belremex.sdk.android.domain.salvor.InspectionLocationAssignment;
import com.belremex.sdk.android.domain.salvor.SalvageAssignment;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class InspectionDateFormatter {
    private static final String TAG = "InspectionDateFormatter";

    /**
     * A null inspection gives null, unlike the three-argument overload, which gives an empty
     * string when all of its parts are null.
     */
    public static String getYmmStr(SalvageAssignment inspection) {
        if (inspection == null)
            return null;

        return getYmmStr(inspection.getVehYear(), inspection.getVehMake(), inspection.getVehModel());
    }

    /**
     * The inspection must be an InspectionLocationAssignment, or the cast throws. Missing parts
     * are skipped: address A, city C, state S and zip Z give "A\nC, S Z", while with only the
     * state set the result is ", S".
     */
    public static String getLocationStr(SalvageAssignment inspection) {

        InspectionLocationAssignment inspectionLocationAssignment= (InspectionLocationAssignment) inspection;
        String result = "";
        String locStr = inspectionLocationAssignment.getYardAddress();
        if (locStr != null) {
            result += locStr;
        }
        locStr = inspectionLocationAssignment.getYardCity();
        if (locStr != null) {
            result = result + "\n" + locStr;
        }
        locStr = inspectionLocationAssignment.getYardState();
        if (locStr != null) {
            result +=  ", " + locStr;
        }
        locStr = inspectionLocationAssignment.getYardZip();
        if (locStr != null) {
            result += " " + locStr;
        }

        return result;
    }

    /**
     * Builds up to three lines: owner name, phone and email. Phone parts are joined with no
     * separators and the country code in parentheses, so country 1, area a, number n and no
     * extension give "(1)an". The phone line is added only when at least one part is non-null. The
     * inspection must be a non-null InspectionLocationAssignment.
     */
    public static String getOwnerStr(SalvageAssignment inspection) {
        InspectionLocationAssignment inspectionLocationAssignment = (InspectionLocationAssignment) inspection;

        String result = "";
        String locStr = inspectionLocationAssignment.getVehOwner();
        if (locStr != null) {
            result += locStr;
        }
        String countryCodeStr = inspectionLocationAssignment.getVehOwnerCountryCode();
        String areaCodeStr = inspectionLocationAssignment.getVehOwnerAreaCode();
        String phoneNumberStr = inspectionLocationAssignment.getVehOwnerNumber();
        String extensionStr = inspectionLocationAssignment.getVehOwnerExtension();

        String thierPhone = "";
        if (countryCodeStr != null) {
            thierPhone = thierPhone + "(" + countryCodeStr + ")";
        }
        if (areaCodeStr != null) {
            thierPhone = thierPhone + areaCodeStr;
        }
        if (phoneNumberStr != null) {
            thierPhone = thierPhone + phoneNumberStr;
        }
        if (extensionStr != null) {
            thierPhone = thierPhone + extensionStr;
        }

        if (!"".equals(thierPhone)) {
            result = result + "\n" + thierPhone;
        }
        locStr = inspectionLocationAssignment.getVehOwnerEmail();
        if (locStr != null) {
            result += "\n" + locStr;
        }
        return result;
    }

    /**
     * Joins the non-null parts with single spaces: 2015, null, M gives "2015 M". A missing year
     * leaves a leading space, and all null parts give an empty string.
     */
    public static String getYmmStr(Integer year, String make, String model) {
        String result = "";
        if (year != null)
            result += year.toString();
        if (make != null)
            result += " " + make;
        if (model != null)
            result += " " + model;
        return result;
    }

    /**
     * Parses a UTC stamp through drpDateStrToDate. A stamp on the device's current day becomes a
     * time such as 03:45 PM, any other day becomes an abbreviated weekday with MM/dd, and null or
     * unparsable input gives an empty string.
     */
    public static String getFormattedDrpDate(String dateStr) {
        final SimpleDateFormat sdfToday = new SimpleDateFormat("hh:mm aa");
        final SimpleDateFormat sdfFuture = new SimpleDateFormat("EEE, MM/dd", Locale.getDefault());

        Date date = drpDateStrToDate(dateStr);

        return date != null ? (DateUtils.isToday(date.getTime()) ? sdfToday.format(date) : sdfFuture.format(date)) : "";
    }

    /**
     * Same as getFormattedDrpDate, except that days other than today show the full weekday and
     * month names.
     */
    public static String getFormattedDrpDateDescription(String dateStr) {
        final SimpleDateFormat sdfToday = new SimpleDateFormat("hh:mm aa");
        final SimpleDateFormat sdfFuture = new SimpleDateFormat("EEEE, MMMM dd", Locale.getDefault());

        Date date = drpDateStrToDate(dateStr);

        return date != null ? (DateUtils.isToday(date.getTime()) ? sdfToday.format(date) : sdfFuture.format(date)) : "";
    }

    /**
     * Same branching as getFormattedDrpDate, but reads local-time stamps with milliseconds through
     * toDate.
     */
    public static String getFormattedDateStr(String dateStr) {
        final SimpleDateFormat sdfToday = new SimpleDateFormat("hh:mm aa");
        final SimpleDateFormat sdfFuture = new SimpleDateFormat("EEE, MM/dd", Locale.getDefault());

        Date date = toDate(dateStr);

        return date != null ? (DateUtils.isToday(date.getTime()) ? sdfToday.format(date) : sdfFuture.format(date)) : "";
    }


    /**
     * Long-form counterpart of getFormattedDateStr, with full weekday and month names for days
     * other than today.
     */
    public static String getFormattedDateStrDescription(String dateStr) {
        final SimpleDateFormat sdfToday = new SimpleDateFormat("hh:mm aa");
        final SimpleDateFormat sdfFuture = new SimpleDateFormat("EEEE, MMMM dd", Locale.getDefault());

        Date date = toDate(dateStr);

        return date != null ? (DateUtils.isToday(date.getTime()) ? sdfToday.format(date) : sdfFuture.format(date)) : "";
    }

    /**
     * Unlike the short formatters, this returns null for null input. An unparsable string gives an
     * empty string, a date on the current day gives only the time, and any other date gives month,
     * day, year and time.
     */
    public static String getFullFormattedDateStr(String inputDate) {
        final SimpleDateFormat sdfToday = new SimpleDateFormat("hh:mm aa");
        final SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy hh:mm aa", Locale.getDefault());

        final String TAG="InspectionDateFormatter";
        Log.d(TAG, "getFullFormattedDateStr() called with: inputDate = [" + inputDate + "]");

        String dateStr="";
        // Parsed in the device's default time zone, the same way as toDate.
        DateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        Date date = null;

        if(inputDate==null)
            return null;

        try {
            date = f.parse(inputDate);
        } catch (ParseException e) {
            Log.e("InspDateParse",e.getMessage());
        }

        if (date != null) {
            if(DateUtils.isToday(date.getTime())) {
                dateStr= sdfToday.format(date);
            } else {
                dateStr= sdf.format(date);
            }
        }
        Log.d(TAG, "getFullFormattedDateStr() returned: " + dateStr);
        return dateStr!=null ? dateStr : "";
    }

    /**
     * UTC counterpart of getFullFormattedDateStr, with the same null, empty and today rules, but
     * the input must end in a literal Z.
     */
    public static String getFullFormattedDrpDateStr(String inputDate) {

        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        final SimpleDateFormat sdfToday = new SimpleDateFormat("hh:mm aa");
        final SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy hh:mm aa", Locale.getDefault());

        final String TAG="InspectionDateFormatter";

        Log.d(TAG, "getFullFormattedDrpDateStr() called with: inputDate = [" + inputDate + "]");
        String dateStr="";

        Date date = null;

        if(inputDate==null)
            return null;

        try {
            date = f.parse(inputDate);
        } catch (ParseException e) {
            Log.e(TAG,e.getMessage());
        }

        if (date != null) {
            if(DateUtils.isToday(date.getTime())) {
                dateStr= sdfToday.format(date);
            } else {
                dateStr= sdf.format(date);
            }
        }
        Log.d(TAG, "getFullFormattedDrpDateStr() returned: " + dateStr);
        return dateStr!=null ? dateStr : "";
    }

    /**
     * A null or unparsable string counts as not old.
     */
    public static boolean olderThanThreeDays(String dateStr) {
        Date date = toDate(dateStr);
        return date != null ? olderThanThreeDays(date) : false;
    }

    private static boolean olderThanThreeDays(Date date) {
        // Whole days are truncated toward zero: a difference of 71 hours converts to 2 and returns
        // false, while 72 hours converts to 3 and returns true. Future dates give a negative
        // difference and return false.
        long diff = new Date().getTime() - date.getTime();
        if (TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS) >= 3) {
            Log.i("DateStuff", "Inspection older than 3 days -- deleting");
            return true;
        }
        return false;
    }

    /**
     * Takes epoch milliseconds.
     */
    public static boolean olderThanThreeDays(long time) {
        return olderThanThreeDays(new Date(time));
    }


    /**
     * Reads stamps with milliseconds in the device's default time zone. Returns null for null
     * input or when parsing fails, logging the failure.
     */
    public static Date toDate(String inputDate) {

        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        Date date = null;

        if(inputDate==null)
            return null;

        try {
            date = f.parse(inputDate);
        } catch (ParseException e) {
            Log.e("InspDateParse",e.getMessage());
        }
        return date;
    }

    /**
     * Returns null for null input or on a parse failure; the input string is logged only when
     * parsing fails.
     */
    public static Date drpDateStrToDate(String inputDate) {

        // 'Z' is matched as a literal character, so the parser's time zone is set to UTC to read
        // the time as UTC.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        String TAG="InspectionDateFormatter";
        Date date = null;

        if(inputDate==null)
            return null;

        try {
            date = f.parse(inputDate);
        } catch (ParseException e) {
            Log.d(TAG, "drpDateStrToDate() called with: inputDate = [" + inputDate + "]");
            String msg= e.getMessage()!=null ? e.getMessage() : "Unable to parse inputDate.";
            Log.e(TAG,msg);
        }
        return date;
    }
}
