/*
 * Static helpers for device and locale facts: a stable device identifier, UTC timestamp formatting
 * and parsing, connectivity and SIM checks, a relative display format for message times, and a map
 * of locale, time zone, carrier and network values. formatTimestamp and getCommonParams read the
 * app context from LilithSdk.getContext(), so it must be available before they run.
 */
package com.galnotra.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.teldevo.support.R;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public final class DeviceUtils {
    /**
     * Builds a device identifier from build properties and the device serial.
     */
    public static String getDeviceId() {

        // The fixed prefix is followed by six digits, each the length of one build field mod 10; a
        // 7-character BOARD contributes 7 and a 12-character one contributes 2.
        String m_szDevIDShort = "35" +
            (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) +
            (Build.DEVICE.length() % 10) + (Build.MANUFACTURER.length() % 10) +
            (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10);
        String serial;

        try {
            // SERIAL is read reflectively; any exception, including a null value, drops to the
            // fixed fallback below.
            Field field = Build.class.getField("SERIAL");
            serial = field.get(null).toString();

            // The two int hash codes are widened to long and become the high and low halves of the
            // UUID. The same build fields and serial therefore always give the same id, and
            // devices sharing both strings share it.
            return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
        } catch (Exception e) {
            // Fall back to a fixed value when the serial is unavailable.
            serial = "serial";
        }

        return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
    }

    /**
     * A new SimpleDateFormat per call, since instances are not thread-safe. The English locale
     * keeps ASCII digits; new Date(0) formats as "1970-01-01T00:00:00Z".
     */
    static public String formatUtc(Date date) {
        TimeZone utcTimeZone = TimeZone.getTimeZone("UTC");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);
        sdf.setTimeZone(utcTimeZone);
        return sdf.format(date);
    }

    /**
     * Accepts only the formatUtc pattern, read as UTC. Text with an offset instead of the literal
     * Z throws ParseException, and sub-second precision is not kept.
     */
    static public Date parseUtc(String timestamp) throws java.text.ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        Calendar c = new GregorianCalendar();
        c.setTimeZone(TimeZone.getDefault());
        c.setTime(sdf.parse(timestamp));
        return c.getTime();
    }

    /**
     * Also true while a connection is still being set up, so a request made after this check can
     * still fail.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    static public String getLanguageCode() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Returns an empty string unless the SIM state is READY, for example with no SIM or a locked
     * SIM.
     */
    static private String getSimOperator(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context
                                                                                            .TELEPHONY_SERVICE);

        if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
            return telephonyManager.getSimOperatorName();
        }
        return "";
    }

    /**
     * The input is seconds as a decimal string, so "1700000000.25" becomes 1700000000250 ms;
     * non-numeric text throws NumberFormatException.
     */
    static public String formatTimestamp(String timestamp) {
        double t = Double.parseDouble(timestamp);

        final SimpleDateFormat sdf;
        Calendar gmt = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        gmt.setTimeInMillis((long) (t * 1000));

        Calendar local = Calendar.getInstance();
        local.setTimeInMillis(gmt.getTimeInMillis());

        // today is local midnight at the start of the current day, and yesterday is the midnight
        // one day earlier.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);

        Calendar yesterday = Calendar.getInstance();
        yesterday.set(Calendar.HOUR_OF_DAY, 0);
        yesterday.set(Calendar.MINUTE, 0);
        yesterday.set(Calendar.SECOND, 0);
        yesterday.set(Calendar.MILLISECOND, 0);
        yesterday.add(Calendar.DATE, -1);

        Context appContext = LilithSdk.getContext();
        // The time part follows the device's 12/24-hour setting and is appended to whichever date
        // pattern is chosen below.
        final String timeFormatPart = android.text.format.DateFormat.is24HourFormat(appContext) ?
                appContext.getString(R.string.dk__timestamp_format_time_24hour) :
                appContext.getString(R.string.dk__timestamp_format_time_12hour);

        // The comparisons are strict, so a time exactly at midnight falls into the next branch,
        // and future times count as today. For example, 09:00 today uses the today pattern, 23:00
        // yesterday the yesterday pattern, and a March date in the current year the this-year
        // pattern.
        if (local.after(today)) {
            sdf = new SimpleDateFormat(appContext.getString(R.string
                                                                .dk__timestamp_format_today) +
                                           timeFormatPart);
        } else if (local.after(yesterday)) {
            sdf = new SimpleDateFormat(appContext.getString(R.string
                                                                .dk__timestamp_format_yesterday) +
                                           timeFormatPart);
        } else if (local.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
            sdf = new SimpleDateFormat(appContext.getString(R.string
                                                                .dk__timestamp_format_this_year) +
                                           timeFormatPart);
        } else {
            sdf = new SimpleDateFormat(appContext.getString(R.string
                                                                .dk__timestamp_format_before_this_year) +
                                           timeFormatPart);
        }

        return sdf.format(local.getTime());
    }

    /**
     * For example "en_US"; an empty country gives "en_".
     */
    static public String getLocaleTag() {
        return getLanguageCode() + "_" + Locale.getDefault().getCountry();
    }

    /**
     * Returns null when disconnected or when the active network is neither Wi-Fi nor mobile.
     */
    static private String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnectedOrConnecting() &&
            networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return "Wi-Fi";
        } else if (networkInfo != null && networkInfo.isConnectedOrConnecting() &&
                   networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            return "Cellular";
        }

        return null;
    }

    /**
     * 1700000000123 ms becomes "1700000000.123"; Locale.US forces a dot as separator, the same
     * form formatTimestamp parses.
     */
    static public String currentTimeSeconds() {
        long t = System.currentTimeMillis();
        return String.format(Locale.US, "%.3f", t / 1000d);
    }

    /**
     * A new map on each call. The network key is omitted when getNetworkType returns null, while
     * carrier may be an empty string.
     */
    static public Map<String, String> getCommonParams() {
        Map<String, String> params = new HashMap<>();

        params.put("language", getLocaleTag());
        params.put("country", getCountry());
        params.put("time_zone", getTimeZoneId());
        params.put("carrier", getSimOperator(LilithSdk.getContext()));
        String network = getNetworkType(LilithSdk.getContext());
        if (null != network) {
            params.put("network", network);
        }
        return params;
    }

    static private String getCountry() {
        return Locale.getDefault().getCountry();
    }

    static private String getTimeZoneId() {
        return TimeZone.getDefault().getID();
    }
}
