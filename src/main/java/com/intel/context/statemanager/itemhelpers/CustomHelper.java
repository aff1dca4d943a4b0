/*
 * Reads and writes the data of Custom items as a JSON object under the key customValue, in both
 * the live value and the historical value. Every entry point first rejects items that are not
 * Custom. JSON failures are rethrown as IllegalArgumentException rather than logged. ItemHelper
 * reaches these methods only by reflection, by name, so all five public static signatures must
 * stay as they are.
 */
package com.intel.context.statemanager.itemhelpers;

import com.intel.context.item.Custom;
import com.intel.context.item.Item;

import org.json.JSONException;
import org.json.JSONObject;

public final class CustomHelper {

    private CustomHelper() {
    }

    /**
     * Fills in the item from JSON.
     * 
     * @param item the destination item
     * @param json the source JSON
     */
    public static void fromJson(final Item item, final String json) {
        // When called through ItemHelper's reflection, this exception arrives wrapped in
        // InvocationTargetException, where it is only logged.
        if (!(item instanceof Custom)) {
            throw new IllegalArgumentException("Wrong type of item: "
                    + item.getClass().getSimpleName());
        }
        Custom customItem = (Custom) item;
        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject(json);
            JSONObject customValueObject = jsonObj.getJSONObject("customValue");
            customItem.setCustomValue(customValueObject);
        } catch (JSONException e) {
            // Both a malformed string and a missing customValue key end up as
            // IllegalArgumentException carrying the JSON error message.
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    /**
     * Serializes an item to JSON.
     * 
     * @param item the source item
     */
    public static String toJson(final Item item) {
        if (!(item instanceof Custom)) {
            throw new IllegalArgumentException("Wrong type of item: "
                    + item.getClass().getSimpleName());
        }
        Custom customItem = (Custom) item;
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("customValue", customItem.getCustomValue());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
        return jsonObj.toString();
    }
    
    public static String getHistoricalValue(final Item item) {
        return toJson(item);
    }

    /**
     * Fills in the item from a historical item JSON.
     * 
     * @param item the destination item
     * @param json the source historical JSON
     */
    public static void fromHistorical(final Item item, final String json) {
        if (!(item instanceof Custom)) {
            throw new IllegalArgumentException("Wrong type of item: "
                    + item.getClass().getSimpleName());
        }
        Custom customItem = (Custom) item;
        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject(json);
            // The historical form nests the data one level deeper, under value.customValue. This
            // matches the object that toJson writes and that ItemHelper.toHistorical stores under
            // value.
            JSONObject customValueObject = jsonObj.getJSONObject("value");
            customValueObject = customValueObject.getJSONObject("customValue");
            customItem.setCustomValue(customValueObject);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }
    
    /**
     * Returning null makes ItemHelper.toHistorical leave the extension key out entirely for Custom
     * items.
     */
    public static String getHistoricalExtension(final Item item) {
        return null;
    }
}
