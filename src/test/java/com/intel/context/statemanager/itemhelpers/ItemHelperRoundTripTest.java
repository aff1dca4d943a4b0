/*
 * Serializes items to their JSON wire form with ItemHelper and parses them back, checking the wire
 * fields and that the class, type, activity and timestamp survive. A terminal context and two
 * custom types go through the same round trip.
 */
package com.intel.context.statemanager.itemhelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.intel.context.item.Custom;
import com.intel.context.item.Item;
import com.intel.context.item.TerminalContext;
import com.intel.context.item.terminalcontext.Face;
import com.intel.context.item.terminalcontext.Orientation;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ItemHelperRoundTripTest {

    /**
     * The item is changed in place before serializing, so the caller's item also carries this
     * activity and timestamp.
     */
    private static Item roundTrip(Item item) throws Exception {
        item.setActivity("walking");
        item.setTimestamp(1500000000000L);
        String json = ItemHelper.serialize(item);
        JSONObject wire = new JSONObject(json);
        assertEquals(item.getContextType(), wire.getString("type"));
        // The millisecond timestamp from 200 is written as this UTC date string, and the internal
        // mTimestamp field is left out of value.
        assertEquals("2017-07-14T02:40:00Z", wire.getString("dateTime"));
        assertTrue(!wire.getJSONObject("value").has("mTimestamp"));
        Item back = ItemHelper.deSerialize(json);
        assertEquals(item.getClass(), back.getClass());
        assertEquals(item.getContextType(), back.getContextType());
        assertEquals("walking", back.getActivity());
        assertEquals(1500000000000L, back.getTimestamp());
        return back;
    }

    @Test
    public void itemsSurviveTheJsonRoundTrip() throws Exception {
        Item terminal = roundTrip(new TerminalContext(Face.FACE_UP, Orientation.ORIENTATION_UNKNOWN));
        // getStateValue gives just the value object, with enums written by name.
        assertEquals("{\"face\":\"FACE_UP\",\"orientation\":\"ORIENTATION_UNKNOWN\"}", ItemHelper.getStateValue(terminal));

        // A custom type of another company goes the Gson way, an unknown Intel one through CustomHelper.
        for (String urn : new String[] {"urn:acme:context:type:mood", "urn:x-intel:context:type:unknown"}) {
            Custom custom = new Custom(urn);
            // A value holding both a number and an array checks that nested JSON survives the
            // round trip unchanged.
            custom.setCustomValue(new JSONObject("{\"level\":3,\"tags\":[\"a\"]}"));
            Custom back = (Custom) roundTrip(custom);
            assertEquals(3, back.getCustomValue().getInt("level"));
            assertEquals("a", back.getCustomValue().getJSONArray("tags").getString(0));
        }
    }
}
