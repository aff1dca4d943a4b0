/*
 * Converts items between objects and two JSON layouts. The live form has type, dateTime, optional
 * activity and value keys; the historical form has contextType, clientCreatedTime, optional
 * extension and value keys. Items whose context type passes the URN check or the supported-type
 * list are handled generically with Gson. All others are delegated by reflection to a static
 * helper class in this package named after the item's class plus Helper, which must expose public
 * static fromJson, toJson, getHistoricalValue, getHistoricalExtension and fromHistorical, and for
 * hybrid types fromHybridHistorical(String). Reflection and parse failures are logged and become
 * null results rather than exceptions.
 */
package com.intel.context.statemanager.itemhelpers;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.intel.aware.awareservice.client.AwareClientUtils;
import com.intel.context.item.ContextType;
import com.intel.context.item.Item;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility class for serializing/de-serializing
 * Items.
 */
public final class ItemHelper {
    private final static String logTag = ItemHelper.class.getName();

    private ItemHelper() {
    }

    /**
     * Serializes an item on Json form.
     *
     * @param item the item
     * @return The serialized item or null if the item is null or cannot be serialized
     */
    public static String getStateValue(final Item item) {
        if (item == null) {
            return null;
        }
        final String stateValue;
        // Items with a valid URN or a supported identifier get the flat Gson state. Any other item
        // goes through the helper's toJson, which also yields null when no matching helper or
        // method is found.
        if (AwareClientUtils.isValidUrn(item.getContextType())
                || isSupportedIdentifier(item.getContextType())) {
            stateValue = getStateValueWithGSON(item);
        } else {
            stateValue = toJson(item);
        }
        return stateValue;
    }

    /**
     * Gson writes the fields of the runtime item, and then the mId, mTimestamp and mActivity keys
     * are removed, so that only the type-specific data remains. remove on an absent key does
     * nothing, so JSON without those keys passes through unchanged. A JSONException while
     * reparsing gives null.
     */
    public static String getStateValueWithGSON(final Item item) {
        String json;
        Gson gson = new Gson();
        try {
            json = gson.toJson(item);
            JSONObject jsonObj = new JSONObject(json);
            jsonObj.remove("mId");
            jsonObj.remove("mTimestamp");
            jsonObj.remove("mActivity");
            json = jsonObj.toString();
        } catch (JSONException e) {
            json = null;
        }
        return json;
    }

    /**
     * Gets the item state value for historical values.
     * 
     * @param item the item
     * @return the historical state value
     */
    public static String getHistoricalValue(final Item item) {
        String serializedValue = null;
        if (item != null) {
            // The helper's static getHistoricalValue(Item) is looked up by name. getMethod also
            // returns public static methods inherited from a superclass. A helper that extends
            // BaseHelper without declaring its own version therefore runs BaseHelper's, which
            // binds statically to BaseHelper.toJson and returns null.
            String helperClassFullName = getHelperClassName(item);
            try {
                Class<?> helperClass = Class.forName(helperClassFullName);
                Method method = helperClass.getMethod("getHistoricalValue", Item.class);
                // The null receiver works only because the helper methods are static. An exception
                // thrown inside the helper arrives as InvocationTargetException and is logged, not
                // rethrown.
                serializedValue = (String) method.invoke(null, item);
            } catch (IllegalArgumentException e) {
                Log.e(logTag, "Error serializing item");
            } catch (IllegalAccessException e) {
                Log.e(logTag, "Error serializing item");
            } catch (InvocationTargetException e) {
                Log.e(logTag, "Error serializing item");
            } catch (SecurityException e) {
                Log.e(logTag, "Error serializing item");
            } catch (NoSuchMethodException e) {
                Log.e(logTag, "Error serializing item");
            } catch (ClassNotFoundException e) {
                Log.e(logTag, "Error serializing item");
            }
        }
        return serializedValue;
    }

    public static String getHistoricalExtension(final Item item) {
        String serializedValue = null;
        if (item != null) {
            // A null result is normal here: toHistorical then leaves out the extension key, as it
            // does for CustomHelper.
            String helperClassFullName = getHelperClassName(item);
            try {
                Class<?> helperClass = Class.forName(helperClassFullName);
                Method method = helperClass.getMethod("getHistoricalExtension", Item.class);
                serializedValue = (String) method.invoke(null, item);
            } catch (IllegalArgumentException e) {
                Log.e(logTag, "Error serializing item");
            } catch (IllegalAccessException e) {
                Log.e(logTag, "Error serializing item");
            } catch (InvocationTargetException e) {
                Log.e(logTag, "Error serializing item");
            } catch (SecurityException e) {
                Log.e(logTag, "Error serializing item");
            } catch (NoSuchMethodException e) {
                Log.e(logTag, "Error serializing item");
            } catch (ClassNotFoundException e) {
                Log.e(logTag, "Error serializing item");
            }
        }
        return serializedValue;
    }

    /**
     * Serializes an item to JSON.
     * 
     * @param item the item
     * @return the serialized item or null if the item is null or cannot be serialized
     */
    public static String serialize(final Item item) {
        if (item == null) {
            return null;
        }
        // custom and supported items are serialized with Gson
        if (AwareClientUtils.isValidUrn(item.getContextType())
                || isSupportedIdentifier(item.getContextType())) {
            return serializeWithGson(item);
        }
        JSONObject itemJson = new JSONObject();
        try {
            // getContextType() returns a String here, since it is passed to isSupportedIdentifier.
            // toString() therefore keeps the identifier itself, which deSerialize later hands to
            // ContextType.getValueOf.
            itemJson.put("type", item.getContextType().toString());
            if (item.getActivity() != null) {
                itemJson.put("activity", item.getActivity());
            }
            // deSerialize reads this key back with the pattern yyyy-MM-dd'T'HH:mm:ss in GMT, so
            // the two must agree for a round trip to succeed.
            itemJson.put("dateTime", AwareClientUtils.formatTimestamp(item.getTimestamp()));
            JSONObject subObject = new JSONObject(toJson(item));
            itemJson.put("value", subObject);
            return itemJson.toString();
        } catch (JSONException e) {
            Log.e(logTag, "Error serializing item");
        } catch (UnsupportedOperationException e) {
            Log.e(logTag, "Error serializing item");
        } catch (NullPointerException e) {
            Log.e(logTag, "Error serializing item");
        }
        return null;
    }

    /**
     * Builds the same envelope as serialize, but the value is the Gson dump of the item with
     * mActivity, mTimestamp and mId removed. Activity and time travel as the top-level activity
     * and dateTime keys instead, and the id is not carried at all. parseItem undoes this layout.
     */
    private static String serializeWithGson(final Item customItem) {
        String json;
        Gson gson = new Gson();
        JSONObject jsonObject = new JSONObject();
        try {
            json = gson.toJson(customItem);
            JSONObject jsonObj = new JSONObject(json);
            jsonObj.remove("mActivity");
            jsonObj.remove("mTimestamp");
            jsonObj.remove("mId");
            jsonObject.put("type", customItem.getContextType().toString());
            jsonObject.put("dateTime", AwareClientUtils.formatTimestamp(customItem.getTimestamp()));
            if (customItem.getActivity() != null) {
                jsonObject.put("activity", customItem.getActivity());
            }
            JSONObject subObject = jsonObj;
            jsonObject.put("value", subObject);
        } catch (JSONException e) {
            Log.e(logTag, "Error serializing item");
            return null;
        }
        return jsonObject.toString();
    }

    /**
     * De-serializes from a JSON to an Item.
     * 
     * @param itemJson the item on JSON form
     * @return the item
     */
    public static Item deSerialize(final String itemJson) {
        // A null input gives null. Strings that pass the custom-identifier check, or whose type
        // key is in the supported list, go to parseItem. isSupportedJson parses the whole string
        // once just for that check.
        if (itemJson == null) {
            return null;
        }
        // custom and supported items are de-serialized with Gson
        if (AwareClientUtils.isValidCustomIdentifier(itemJson) || isSupportedJson(itemJson)) {
            return parseItem(itemJson);
        }
        String type;
        Item item = null;
        // A new formatter is built on each call, because SimpleDateFormat instances are not
        // thread-safe. Setting GMT makes the parsed milliseconds independent of the device's time
        // zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            JSONObject json = new JSONObject(itemJson);
            type = json.getString("type");
            ContextType messageType = ContextType.getValueOf(type);
            // The empty item is created from the type string before any value is read. The helper,
            // chosen from the item's runtime class, then fills it in place.
            item = messageType.getInstance();
            if (json.has("activity")) {
                item.setActivity(json.getString("activity"));
            }
            JSONObject jsonObject = json.getJSONObject("value");
            // The private fromJson logs and swallows every reflection failure, including
            // exceptions raised by the helper. A bad value therefore still returns an item that
            // carries only activity and timestamp.
            fromJson(item, jsonObject.toString());
            // The timestamp is parsed last. If dateTime is missing or does not match the pattern,
            // the partly built item is dropped and null is returned.
            item.setTimestamp(formatter.parse(json.getString("dateTime")).getTime());
            return item;
        } catch (JSONException e) {
            Log.e(logTag, "Error de-serializing item");
        } catch (IllegalAccessException e) {
            Log.e(logTag, "Error de-serializing item");
        } catch (InstantiationException e) {
            Log.e(logTag, "Error de-serializing item");
        } catch (ParseException e) {
            Log.e(logTag, "Error de-serializing item");
        } catch (NullPointerException e) {
            Log.e(logTag, "Error de-serializing item");
        } catch (UnsupportedOperationException e) {
            Log.e(logTag, "Error de-serializing item");
        } catch (IllegalArgumentException e) {
            Log.e(logTag, "Error de-serializing item");
        } catch (SecurityException e) {
            Log.e(logTag, "Error de-serializing item");
        } catch (InvocationTargetException e) {
            Log.e(logTag, "Error de-serializing item");
        } catch (NoSuchMethodException e) {
            Log.e(logTag, "Error de-serializing item");
        } catch (JsonSyntaxException e) {
            Log.e(logTag, "Error de-serializing item");
        }
        return null;
    }

    /**
     * Gson builds the item directly from the value object, using the class that ContextType maps
     * the type to. Activity and dateTime are then restored from the envelope. Every exception is
     * caught, so a failure returns whatever was built: null if the type lookup or Gson failed, or
     * an item without a timestamp if only the date failed.
     */
    private static Item parseItem(final String itemJson) {
        Item item = null;
        try {
            JSONObject jsonObject = new JSONObject(itemJson);
            String type = jsonObject.getString("type");
            // try to de-serialize the value
            Gson gson = new Gson();
            JSONObject valueObject = jsonObject.getJSONObject("value");
            item = (Item) gson.fromJson(valueObject.toString(), ContextType.getValueOf(type)
                    .getItemClass());
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
            if (jsonObject.has("activity")) {
                item.setActivity(jsonObject.getString("activity"));
            }
            item.setTimestamp(formatter.parse(jsonObject.getString("dateTime")).getTime());
        } catch (JSONException e) {
            Log.e(logTag, "Error deserializing Json value for item");
        } catch (Exception e) {
            Log.e(logTag, "Error deserializing Json value for item");
        }
        return item;
    }

    /**
     * Serializes an item to its historical JSON form.
     * 
     * @param item the item
     * @return the serialized item or null if the item is null or cannot be serialized
     */
    public static String toHistorical(final Item item) {
        if (item == null) {
            return null;
        }
        // The keys are written in order: contextType, an optional extension, clientCreatedTime,
        // then value. The value is required, so a helper returning null from getHistoricalValue
        // aborts with null. A null extension simply leaves that key out.
        JSONObject itemJson = new JSONObject();
        try {
            itemJson.put("contextType", item.getContextType().toString());
            String extension = getHistoricalExtension(item);
            if (extension != null) {
                // Extension and value are reparsed into JSONObjects so that they nest as objects
                // rather than as quoted strings.
                JSONObject subExtension = new JSONObject(extension);
                itemJson.put("extension", subExtension);
            }
            itemJson.put("clientCreatedTime",
                    AwareClientUtils.formatTimestamp(item.getTimestamp()));
            String serializedItem = getHistoricalValue(item);
            if (serializedItem == null) {
                Log.e(logTag, "Error serializing item: item has null historical value");
                return null;
            }
            JSONObject subObject = new JSONObject(serializedItem);
            itemJson.put("value", subObject);
            return itemJson.toString();
        } catch (JSONException e) {
            Log.e(logTag, "Error serializing item");
        } catch (UnsupportedOperationException e) {
            Log.e(logTag, "Error serializing item");
        }
        return null;
    }



    /**
     * De-serializes from historical JSON to an Item.
     * 
     * @param serializedItem the item on historical JSON form
     * @return the item
     */
    public static Item fromHistorical(final String serializedItem) {
        Item item = null;
        if (serializedItem != null) {
            // Hybrid identifiers are rebuilt entirely by the type's helper from the raw string.
            // Other types get an empty instance that the helper's fromHistorical(Item, String)
            // fills. In both cases clientCreatedTime is then parsed and set here, replacing any
            // timestamp the helper set. A null item from the hybrid path makes setTimestamp throw
            // NullPointerException, which is caught, so the method returns null.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
            try {
                JSONObject json = new JSONObject(serializedItem);
                String contextTypeIdentifier = json.getString("contextType");
                ContextType contextType = ContextType.getValueOf(contextTypeIdentifier);
                // check if it is a hybrid type
                if (isHybridIdentifier(contextTypeIdentifier)) {
                    item = invokeFromHybridHistorical(contextType, serializedItem);
                } else {
                    item = contextType.getInstance();
                    fromHistorical(item, serializedItem);
                }
                item.setTimestamp(formatter.parse(json.getString("clientCreatedTime")).getTime());
                return item;
            } catch (JSONException e) {
                Log.e(logTag, "Error de-serializing item");
            } catch (IllegalAccessException e) {
                Log.e(logTag, "Error de-serializing item");
            } catch (InstantiationException e) {
                Log.e(logTag, "Error de-serializing item");
            } catch (NullPointerException e) {
                Log.e(logTag, "Error de-serializing item");
            } catch (UnsupportedOperationException e) {
                Log.e(logTag, "Error de-serializing item");
            } catch (ParseException e) {
                Log.e(logTag, "Error de-serializing item");
            } catch (IllegalArgumentException e) {
                Log.e(logTag, "Error de-serializing item");
            } catch (SecurityException e) {
                Log.e(logTag, "Error de-serializing item");
            } catch (InvocationTargetException e) {
                Log.e(logTag, "Error de-serializing item");
            } catch (NoSuchMethodException e) {
                Log.e(logTag, "Error de-serializing item");
            }
        }
        return null;
    }

    private static String getHelperClassName(final Item item) {
        // The helper name is derived from the runtime class: an item of class Custom maps to
        // com.intel.context.statemanager.itemhelpers.CustomHelper. A subclass of an item type
        // therefore looks for its own helper, not its parent's.
        String helperClassName = item.getClass().getSimpleName();
        String helperClassFullName = ItemHelper.class.getPackage().getName() + "."
                + helperClassName + "Helper";
        return helperClassFullName;
    }

    private static void fromJson(final Item item, final String json) {
        // Calls the helper's static fromJson(Item, String) to fill the item in place. It returns
        // nothing and only logs on failure, so callers cannot tell whether the item was filled.
        String helperClassFullName = getHelperClassName(item);
        try {
            Class<?> helperClass = Class.forName(helperClassFullName);
            Method method = helperClass.getMethod("fromJson", Item.class, String.class);
            method.invoke(null, item, json);
        } catch (IllegalArgumentException e) {
            Log.e(logTag, "Error de-serializing item");
        } catch (IllegalAccessException e) {
            Log.e(logTag, "Error de-serializing item");
        } catch (InvocationTargetException e) {
            Log.e(logTag, "Error de-serializing item");
        } catch (SecurityException e) {
            Log.e(logTag, "Error de-serializing item");
        } catch (NoSuchMethodException e) {
            Log.e(logTag, "Error de-serializing item");
        } catch (ClassNotFoundException e) {
            Log.e(logTag, "Error de-serializing item");
        }
    }

    private static String toJson(final Item item) {
        // Returns the helper's toJson output. It returns null for a null item or for any
        // reflection failure, and getStateValue passes that null straight to its own caller.
        String serializedValue = null;
        if (item != null) {
            String helperClassFullName = getHelperClassName(item);
            try {
                Class<?> helperClass = Class.forName(helperClassFullName);
                Method method = helperClass.getMethod("toJson", Item.class);
                serializedValue = (String) method.invoke(null, item);
            } catch (IllegalArgumentException e) {
                Log.e(logTag, "Error serializing item");
            } catch (IllegalAccessException e) {
                Log.e(logTag, "Error serializing item");
            } catch (InvocationTargetException e) {
                Log.e(logTag, "Error serializing item");
            } catch (SecurityException e) {
                Log.e(logTag, "Error serializing item");
            } catch (NoSuchMethodException e) {
                Log.e(logTag, "Error serializing item");
            } catch (ClassNotFoundException e) {
                Log.e(logTag, "Error serializing item");
            }
        }
        return serializedValue;
    }

    private static void fromHistorical(final Item item, final String serializedItem) {
        // The whole historical string is passed, not just the value, so the helper picks out the
        // parts it needs, as CustomHelper does with value.customValue.
        String helperClassFullName = getHelperClassName(item);
        try {
            Class<?> helperClass = Class.forName(helperClassFullName);
            Method method = helperClass.getMethod("fromHistorical", Item.class, String.class);
            method.invoke(null, item, serializedItem);
        } catch (IllegalArgumentException e) {
            Log.e(logTag, "Error de-serializing item");
        } catch (IllegalAccessException e) {
            Log.e(logTag, "Error de-serializing item");
        } catch (InvocationTargetException e) {
            Log.e(logTag, "Error de-serializing item");
        } catch (SecurityException e) {
            Log.e(logTag, "Error de-serializing item");
        } catch (NoSuchMethodException e) {
            Log.e(logTag, "Error de-serializing item");
        } catch (ClassNotFoundException e) {
            Log.e(logTag, "Error de-serializing item");
        }
    }

    private static Item invokeFromHybridHistorical(final ContextType contextType,
            final String serializedValue) {
        // No item exists yet, so the helper name comes from the ContextType's item class instead
        // of getHelperClassName. For example, an item class named ActivityRecognition resolves to
        // ActivityRecognitionHelper. Any failure gives null, which fromHistorical then turns into
        // a null result.
        String helperClassName = contextType.getItemClass().getSimpleName();
        String helperClassFullName = ItemHelper.class.getPackage().getName() + "."
                + helperClassName + "Helper";
        try {
            Class<?> helperClass = Class.forName(helperClassFullName);
            // hybrid helpers expose a static fromHybridHistorical(String)
            Method method = helperClass.getMethod("fromHybridHistorical", String.class);
            return (Item) method.invoke(null, serializedValue);
        } catch (IllegalArgumentException e) {
            Log.e(logTag, "Error de-serializing item");
        } catch (IllegalAccessException e) {
            Log.e(logTag, "Error de-serializing item");
        } catch (InvocationTargetException e) {
            Log.e(logTag, "Error de-serializing item");
        } catch (SecurityException e) {
            Log.e(logTag, "Error de-serializing item");
        } catch (NoSuchMethodException e) {
            Log.e(logTag, "Error de-serializing item");
        } catch (ClassNotFoundException e) {
            Log.e(logTag, "Error de-serializing item");
        }
        return null;
    }
    
    /**
     * checks if the identifier is in the list of supported item types
     * 
     * @param identifier the desired identifier to test
     * @return true if supported, false if not
     */
    private static boolean isSupportedIdentifier(final String identifier) {
        // The identifier array is rebuilt on every call and scanned with equals. A null identifier
        // never matches, because equals(null) is false, so null gives false.
        final String[] supportedItemsArray = new String[] {ContextType.BATTERY.getIdentifier(),
            ContextType.BEACONS.getIdentifier(), ContextType.CALENDAR.getIdentifier(),
            ContextType.ACTIVITY_RECOGNITION.getIdentifier(),
            ContextType.INSTALLED_APPS.getIdentifier(), ContextType.APPS.getIdentifier(),
            ContextType.AUDIO.getIdentifier(), ContextType.CALL.getIdentifier(),
            ContextType.CONTACTS.getIdentifier(), ContextType.DEVICE_INFORMATION.getIdentifier(),
            ContextType.MESSAGE.getIdentifier(), ContextType.NETWORK.getIdentifier(),
            ContextType.PEDOMETER.getIdentifier(), ContextType.TERMINAL_CONTEXT.getIdentifier(),
            ContextType.GLYPH.getIdentifier(), ContextType.DEVICE_POSITION.getIdentifier(),
            ContextType.SHAKING.getIdentifier(), ContextType.LIFT.getIdentifier(),
            ContextType.INSTANT_ACTIVITY.getIdentifier(),
            ContextType.USER_DEFINED_GESTURE.getIdentifier(),
            ContextType.PANZOOMTILT.getIdentifier(),
            ContextType.GESTURE_EAR_TOUCH.getIdentifier(),
            ContextType.GESTURE_FLICK.getIdentifier(), ContextType.TAPPING.getIdentifier(),
                ContextType.BEACONS.getIdentifier(), ContextType.PREDICTION.getIdentifier(),
                ContextType.ENERGY_EXPENDITURE.getIdentifier(),
            };
        for (String string : supportedItemsArray) {
            if (string.equals(identifier)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * checks if the json object in parameter is meant for a supported item. For that reason,
     * the function will extract the item identifier from the value of the "type" parameter
     * 
     * @param itemJsonString json string that represent the detected/historical item
     * @return true if supported, false if not
     */
    private static boolean isSupportedJson(final String itemJsonString) {
        String customItemIdentifier = "";
        try {
            // Only the type key is read. On a parse error or a missing key, the error is logged
            // and the initial identifier is checked instead.
            JSONObject json = new JSONObject(itemJsonString);
            customItemIdentifier = json.getString("type");
        } catch (JSONException e) {
            Log.e(logTag, "Unable to validate custom identifier on json string. "
                    + "Bad item representation?");
        }
        return isSupportedIdentifier(customItemIdentifier);
    }
    
    private static boolean isHybridIdentifier(final String identifier) {
        // Lists the types whose historical form is rebuilt by a helper's fromHybridHistorical, so
        // each of them needs a helper declaring that method. Activity recognition and pedometer
        // are also in the supported list, while music is not. Live music items therefore go
        // through the reflective helper toJson.
        final String[] hybridItems = new String[] {
                ContextType.ACTIVITY_RECOGNITION.getIdentifier(),
                ContextType.PEDOMETER.getIdentifier(),
                ContextType.MUSIC.getIdentifier()
        };
        for (String item : hybridItems) {
            if (item.equals(identifier)) {
                return true;
            }
        }
        return false;
    }
}
