/*
 * Converts activity-recognition items to and from the historical JSON layout that ItemHelper
 * builds and reads. On the way out, the item's Gson state, minus the mId, mTimestamp and mActivity
 * keys, becomes the extension, and the value is the same JSON object for every item. On the way
 * back, ItemHelper finds fromHybridHistorical by reflection for hybrid types. It rebuilds the item
 * from the extension, then restores activity and timestamp from the top-level keys.
 */
package com.intel.context.statemanager.itemhelpers;

import android.util.Log;

import com.google.gson.Gson;
import com.intel.context.item.ActivityRecognition;
import com.intel.context.item.Item;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityRecognitionHelper extends BaseHelper {
    private final static String logTag = ActivityRecognitionHelper.class.getName();

    private ActivityRecognitionHelper() {
    }

    public static String getHistoricalValue(final Item item) {
        // fixed placeholder value; the item state is sent as the extension
        String historicalValue = "{\"typeId\": \"13413243\"}";
        return historicalValue;
    }
    
    public static String getHistoricalExtension(final Item item) {
        return ItemHelper.getStateValueWithGSON(item);
    }

    /**
     * Only JSONException and ParseException are caught. Either one is logged, and the item built
     * so far is returned. That item is null if the extension could not be read, and has no
     * timestamp if the clientCreatedTime string does not match the pattern.
     */
    public static Item fromHybridHistorical(final String value) {
        Item item = null;
        try {
            JSONObject jsonObject = new JSONObject(value);
            // try to de-serialize the value
            Gson gson = new Gson();
            JSONObject extensionObject = jsonObject.getJSONObject("extension");
            item = gson.fromJson(extensionObject.toString(), ActivityRecognition.class);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
            if (jsonObject.has("activity")) {
                item.setActivity(jsonObject.getString("activity"));
            }
            item.setTimestamp(formatter.parse(jsonObject.getString("clientCreatedTime")).getTime());
        } catch (JSONException e) {
            Log.e(logTag, "JSON error");
        } catch (ParseException e) {
            Log.e(logTag, "Parse error");
        }
        return item;
    }
}
