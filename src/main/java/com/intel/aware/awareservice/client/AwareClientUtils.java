/*
 * Static helpers for the aware-service client: they translate between enums and platform codes,
 * look up contacts through the phone-lookup provider, validate URN strings, read typed values out
 * of JSONObjects and create rule-engine tables for entity classes not yet in the database. Network
 * types map to TelephonyManager constants and Wi-Fi strengths to fixed RSSI thresholds, and each
 * reverse lookup scans the enum through its forward mapping. createTables first calls
 * excludeExistingTables, which reads sqlite_master, then issues CREATE TABLE for the classes left,
 * and both close the RuleStore in their finally blocks. The class also carries three Gson-named
 * integer fields set by its constructor.
 */
package com.intel.aware.awareservice.client;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.intel.context.core.LocalService;
import com.intel.context.item.ContextType;
import com.intel.context.item.network.NetworkType;
import com.intel.context.item.network.WifiSignalStrength;
import com.intel.context.provider.ContextProviderManager;
import com.intel.context.rules.engine.store.RuleStore;
import com.intel.context.rules.engine.mapping.EntityTable;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Internal Helpers.
 */
public class AwareClientUtils {

    public static void logError(String message) {
        Log.e("Environment", message);
    }

    /**
     * Appends each element's toString with the token only between elements, so [1, 2, 3] with ", "
     * gives "1, 2, 3" and an empty collection gives an empty string; a null element throws from
     * toString.
     */
    public static String join(Collection<?> collection, String token) {
        StringBuilder stringBuilder = new StringBuilder();
        Iterator<?> it = collection.iterator();
        while (it.hasNext()) {
            stringBuilder.append(it.next().toString());
            if (it.hasNext()) {
                stringBuilder.append(token);
            }
        }
        return stringBuilder.toString();
    }

    /**
     * The caller's list is pruned in place, because excludeExistingTables removes from and returns
     * the same list. Classes for which EntityTable.fromClass gives null are skipped, and an
     * exception stops the loop, leaving any tables already created in place.
     */
    public static void createTables(List<Class> tableList, RuleStore rulesEngineStore) {
        tableList = excludeExistingTables(tableList, rulesEngineStore);
        String sqlBuilder;
        try {
            for (Class aClass : tableList) {
                EntityTable entity = EntityTable.fromClass(aClass);
                if (entity != null) {
                    sqlBuilder = entity.toCreateTableSql();
                    rulesEngineStore.getDatabase().execSQL(sqlBuilder);
                }
            }
        } catch (Exception e) {
            Log.e("RulesEngine", "Error", e);
        } finally {
            rulesEngineStore.close();
        }
    }

    /**
     * Reads every table name from sqlite_master, then removes each class whose
     * EntityTable.simpleName of its class name is among them.
     */
    @SuppressWarnings("unchecked")
    private static <T> List<Class> excludeExistingTables(List<Class> tableList,
                                                         RuleStore rulesEngineStore) {
        List<String> dbTables = new ArrayList<String>();
        Cursor cursor = null;
        try {
            cursor = rulesEngineStore.getDatabase().query("sqlite_master", "name".split(","),
                    "type='table'", null, null, null, null);
            // With zero rows dbTables stays empty and no class is removed; otherwise the first row
            // is read after moveToFirst and the loop reads each row after it.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                dbTables.add(cursor.getString(cursor.getColumnIndex("name")));
                while (cursor.moveToNext()) {
                    dbTables.add(cursor.getString(cursor.getColumnIndex("name")));
                }
            }
        } catch (Exception e) {
            // If the query fails, the existing tables are unknown, so every class is removed from
            // the list and no CREATE TABLE is attempted.
            Log.e("RulesEngine", "Unable to read existing tables", e);
            tableList.clear();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            rulesEngineStore.close();
        }

        // Matches are collected first and removed afterwards, since removing from tableList inside
        // its own for-each loop would throw ConcurrentModificationException.
        List<Class> classesToDropFromTableList =  new ArrayList<Class>();
        for (Class aClass : tableList) {
            if (dbTables.contains(EntityTable.simpleName(aClass.getName()))) {
                classesToDropFromTableList.add(aClass);
            }
        }
        for (Class aClass : classesToDropFromTableList) {
            tableList.remove(aClass);
        }
        return tableList;
    }

    /**
     * Takes milliseconds since the epoch and renders them in GMT with a literal Z appended, so 0
     * gives "1970-01-01T00:00:00Z" and the milliseconds are dropped. A new SimpleDateFormat is
     * built per call because that class is not thread-safe to share.
     */
    public static String formatTimestamp(long timestamp) {
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        String formatStr = formatter.format(timestamp);
        return formatStr.concat("Z");
    }

    /**
     * Walks WifiSignalStrength in declaration order, from VERY_LOW up, and returns the first level
     * whose threshold is at or above the reading. A reading above every threshold gives EXCELLENT.
     */
    public static WifiSignalStrength signalStrengthFromRssi(int strength) {
        for (WifiSignalStrength level : WifiSignalStrength.values()) {
            // Thresholds come from signalStrengthToRssi, where less negative means stronger.
            // Taking the order given above, a reading of -65 passes neither -80 nor -70 and stops
            // at GOOD (-60). An enum value that signalStrengthToRssi does not list would throw
            // here.
            if (strength <= signalStrengthToRssi(level)) {
                return level;
            }
        }
        return WifiSignalStrength.EXCELLENT;
    }

    /**
     * Get contact name from a phone lookup using the phone number
     * @param phoneNumber
     * @return contact name
     */
    public static String getContactName(Context context, String phoneNumber) {
        // Only the first matching row is used. A null cursor or no match returns an empty string,
        // and the cursor is closed on both paths.
        String contactName = "";
        Cursor cursor = queryPhoneLookup(context, phoneNumber);
        if (cursor != null && cursor.moveToFirst()) {
            contactName = cursor.getString(cursor.getColumnIndex(
                    ContactsContract.PhoneLookup.DISPLAY_NAME));
        }
        if (cursor != null) {
            cursor.close();
        }
        return contactName;
    }

    /**
     * Get the contact's phone number from a phone lookup using a number, such as an SMS address
     * @param number
     * @return phone number
     */
    public static String getPhoneNumber(Context context, String number) {
        // Same lookup as getContactName but returns the NUMBER column, so a raw address can be
        // normalised to the stored number; an empty string means no match.
        String phoneNumber = "";
        Cursor cursor = queryPhoneLookup(context, number);
        if (cursor != null && cursor.moveToFirst()) {
            phoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.NUMBER));
        }
        if (cursor != null) {
            cursor.close();
        }
        return phoneNumber;
    }

    private static  Cursor queryPhoneLookup(Context context, String identifier){
        ContentResolver cr = context.getContentResolver();
        // The identifier is URI-encoded before being appended so characters such as + or # stay
        // part of the path segment. The query may return null, which both callers check.
        Uri uri = Uri.withAppendedPath(
                ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(identifier));
        String[] projection = new String[]{
                ContactsContract.PhoneLookup._ID,
                ContactsContract.PhoneLookup.DISPLAY_NAME,
                ContactsContract.PhoneLookup.NUMBER};
        String selection = null;
        String[] selectionArgs = null;
        String sortOrder = null;
        return cr.query(uri, projection, selection,
                selectionArgs, sortOrder);
    }

    /**
     * Returns the NetworkType given an integer read from the aware service.
     * @param networkCode codes based on TelephonyManager
     * @return NetworkType
     */
    public static NetworkType networkTypeFromCode(int networkCode) {
        // Linear search: the first enum value whose code equals networkCode wins, so -1 gives
        // WIFI. A code no value maps to gives UNKNOWN, but a NetworkType value that
        // networkTypeToCode does not list makes it throw before reaching the end.
        for (NetworkType type : NetworkType.values()) {
            if (networkTypeToCode(type) == networkCode) {
                return type;
            }
        }
        return NetworkType.UNKNOWN;
    }


    /**
     * Null and any unlisted enum value throw IllegalArgumentException. WIFI has no
     * TelephonyManager constant and is given -1 so networkTypeFromCode can round-trip it.
     */
    public static int networkTypeToCode(NetworkType networkType) {
        if (networkType == null) {
            throw new IllegalArgumentException("NetworkType is null");
        }
        if (networkType.equals(NetworkType._1xRTT)) {
            return TelephonyManager.NETWORK_TYPE_1xRTT;
        } else if (networkType.equals(NetworkType.CDMA)) {
            return TelephonyManager.NETWORK_TYPE_CDMA;
        } else if (networkType.equals(NetworkType.EDGE)) {
            return TelephonyManager.NETWORK_TYPE_EDGE;
        } else if (networkType.equals(NetworkType.EVDO_0)) {
            return TelephonyManager.NETWORK_TYPE_EVDO_0;
        } else if (networkType.equals(NetworkType.EVDO_A)) {
            return TelephonyManager.NETWORK_TYPE_EVDO_A;
        } else if (networkType.equals(NetworkType.GPRS)) {
            return TelephonyManager.NETWORK_TYPE_GPRS;
        } else if (networkType.equals(NetworkType.HSDPA)) {
            return TelephonyManager.NETWORK_TYPE_HSDPA;
        } else if (networkType.equals(NetworkType.HSPA)) {
            return TelephonyManager.NETWORK_TYPE_HSPA;
        } else if (networkType.equals(NetworkType.HSUPA)) {
            return TelephonyManager.NETWORK_TYPE_HSUPA;
        } else if (networkType.equals(NetworkType.IDEN)) {
            return TelephonyManager.NETWORK_TYPE_IDEN;
        } else if (networkType.equals(NetworkType.UMTS)) {
            return TelephonyManager.NETWORK_TYPE_UMTS;
        } else if (networkType.equals(NetworkType.UNKNOWN)) {
            return TelephonyManager.NETWORK_TYPE_UNKNOWN;
        } else if (networkType.equals(NetworkType.LTE)) {
            return TelephonyManager.NETWORK_TYPE_LTE;
        } else if (networkType.equals(NetworkType.HSPAP)) {
            return TelephonyManager.NETWORK_TYPE_HSPAP;
        } else if (networkType.equals(NetworkType.EVDO_B)) {
            return TelephonyManager.NETWORK_TYPE_EVDO_B;
        } else if (networkType.equals(NetworkType.EHRPD)) {
            return TelephonyManager.NETWORK_TYPE_EHRPD;
        } else if (networkType.equals(NetworkType.WIFI)) {
            return -1;
        } else {
            throw new IllegalArgumentException("Invalid NetworkType");
        }
    }

    /**
     * Fixed thresholds in dBm, read as the upper bound of each level by signalStrengthFromRssi;
     * null or an unlisted value throws.
     */
    public static int signalStrengthToRssi(WifiSignalStrength signalStrength) {
        if (signalStrength == null) {
            throw new IllegalArgumentException("Invalid WifiSignalStrength");
        }
        if (signalStrength.equals(WifiSignalStrength.EXCELLENT)) {
            return -30;
        } else if (signalStrength.equals(WifiSignalStrength.VERY_GOOD)) {
            return -40;
        } else if (signalStrength.equals(WifiSignalStrength.GOOD)) {
            return -60;
        } else if (signalStrength.equals(WifiSignalStrength.LOW)) {
            return -70;
        } else if (signalStrength.equals(WifiSignalStrength.VERY_LOW)) {
            return -80;
        } else {
            throw new IllegalArgumentException("Invalid WifiSignalStrength");
        }
    }

    /**
     * Case-insensitive substring match against the fully qualified item class name, with
     * Locale.ENGLISH so case mapping does not vary with the device locale. The first builtin match
     * wins, so a short keyword can hit an unintended type; an empty keyword matches the first type
     * and a null keyword throws NullPointerException.
     */
    public static ContextType findContextType(String keyword) {
        List<ContextType> builtin = Arrays.asList(ContextType.values());
        for (ContextType type : builtin) {
            if (type.getItemClass().getName().toUpperCase(Locale.ENGLISH).contains(keyword.toUpperCase
                    (Locale.ENGLISH))) {
                return type;
            }
        }
        return findCustomContextType(keyword);
    }

    private static ContextType findCustomContextType(String keyword) {
        LocalService.getInstance().getProviderRegistry();
        // Custom types are searched only when no builtin type matches; null means neither list
        // matched.
        List<ContextType> custom = ContextProviderManager.getCustomTypes();
        for (ContextType type : custom) {
            if (type.getItemClass().getName().toUpperCase(Locale.ENGLISH).contains(keyword.toUpperCase(Locale.ENGLISH))) {
                return type;
            }
        }
        return null;
    }

    /**
     * Reaches the hidden android.os.ServiceManager by reflection, asks for the binder registered
     * as "awareservice" and wraps it with the AIDL Stub. It returns null when the service is not
     * registered or when anything in the reflective call throws.
     */
    public static com.intel.aware.awareservice.IAwareService getAwareService() {
        try {
            Class<?> sm = Class.forName("android.os.ServiceManager");
            Method method = sm.getMethod("getService", new Class[]{String.class});
            IBinder binder = (IBinder) method.invoke(null, new Object[]{"awareservice"});
            if (null == binder) return null;
            return com.intel.aware.awareservice.IAwareService.Stub.asInterface(binder);
        } catch (Throwable ex) {
            Log.e("AwareServiceClient", "Failure get aware service");
            return null;
        }
    }

    /**
     * Needs at least four colon-separated parts, "urn" first, a second part other than context or
     * x-intel, and ":context:" anywhere. "urn:x:context:foo" passes, while "urn:context:a:b" fails
     * on its second part and "urn:x:context" fails on the count.
     */
    public static boolean isValidUrn(String urn) {
        if (urn == null) return false;
        String[] parts = urn.split(":");
        boolean containsContext = urn.contains(":context:");
        if (parts.length < 4) {
            return false;
        }
        return parts[0].equals("urn")
                && !parts[1].equals("context")
                && !parts[1].equals("x-intel")
                && containsContext;
    }

    /**
     * A parse failure or a missing type key leaves type as the empty string, which isValidUrn
     * rejects for having fewer than four parts, so the result is false.
     */
    public static boolean isValidCustomIdentifier(String customStateJson) {
        String type = "";
        try {
            JSONObject json = new JSONObject(customStateJson);
            type = json.getString("type");
        } catch (JSONException e) {
            Log.e("UrnUtils", "Unable to validate custom identifier on json string. Bad item " +
                    "representation?");
        }
        return isValidUrn(type);
    }

    /**
     * Reads the property as text and parses it, so non-integer text such as "abc" gives null
     * rather than an exception.
     */
    public static Integer getInteger(JSONObject json, String prop){
        return (Integer)getTypedValue(json, prop, "Integer");
    }

    public static String getString(JSONObject json, String prop){
        return (String)getTypedValue(json, prop, "String");
    }

    /**
     * Sets the three fields; their Gson serialized names match the field names.
     */
    public AwareClientUtils(int deltX, int deltY, int deltZ)
    {

        this.deltX = deltX;
        this.deltY = deltY;
        this.deltZ = deltZ;
    }

    @com.google.gson.annotations.SerializedName("deltX")
    public int deltX;
    @com.google.gson.annotations.SerializedName("deltY")
    public int deltY;
    @com.google.gson.annotations.SerializedName("deltZ")
    public int deltZ;

    /**
     * Delegates to mapFromFd on a new AwareServiceClientJni instance created on each call and
     * returns its int unchanged.
     */
    public static int mapFdValues(int fd, String columnName, Map valueMap)
    {
       return new AwareServiceClientJni().mapFromFd(fd, columnName, valueMap);
    }

    /**
     * A missing property, an unrecognised type name or any exception, such as a wrong JSON type or
     * unparseable text, yields null. BigDecimal.valueOf uses the double's canonical string, so 0.1
     * becomes 0.1 rather than its binary expansion.
     */
    public static Object getTypedValue(JSONObject json, String prop, String type){
        try{
            if(json.has(prop)){
                if("Integer".equals(type)){
                    return Integer.valueOf(json.getString(prop));
                }else if("String".equals(type)){
                    return json.getString(prop);
                }else if("BigDecimal".equals(type)){
                    return BigDecimal.valueOf(json.getDouble(prop));
                }else if("Boolean".equals(type)){
                    return json.getBoolean(prop);
                }else if("JsonArray".equals(type)){
                    return json.getJSONArray(prop);
                }
            }
        }catch(Exception e){
        }
        return null;
    }
}
