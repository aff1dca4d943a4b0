/*
 * Tests the item creators that ItemCreatorFactory hands out for each context type and record kind.
 * The hub helper wraps a record value in the value and error envelope and runs the creator for
 * sensor hub records. It then checks the item's context type and returns the item's state value as
 * JSON text, or null when the creator makes no item. The expected strings pin the exact JSON each
 * creator builds, including the order of its fields.
 */
package com.intel.context.item.itemcreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.intel.context.item.ContextType;
import com.intel.context.item.Item;
import com.intel.context.statemanager.itemhelpers.ItemHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ItemCreatorFactoryTest {

    /** Creates the item of a sensor hub record and gives its type and state value. */
    private static String hub(ContextType type, String value) {
        // The true flag selects the creator for sensor hub records; the legacy test below passes
        // false.
        Item item = ItemCreatorFactory.getItemCreator(type, true)
                .create("{\"value\":" + value + ",\"error\":\"none\"}");
        // A creator can return null for a record that holds no event, as the all-zero LIFT record
        // and the zero TAPPING record below show.
        if (item == null) {
            return null;
        }
        assertEquals(type.getIdentifier(), item.getContextType());
        return ItemHelper.getStateValue(item);
    }

    @Test
    public void turnsEachHubRecordIntoItsItem() {
        // Confidences come out at a tenth with the remainder dropped: 87 gives 8 and 13 gives 1.
        assertEquals("{\"activities\":[{\"name\":\"WALKING\",\"probability\":8},{\"name\":\"INCAR\",\"probability\":1}]}",
                hub(ContextType.ACTIVITY_RECOGNITION, "{\"values\":[{\"activity\":1,\"confidence\":87},{\"activity\":4,\"confidence\":13}]}"));
        assertEquals("{\"position\":\"BAG_STATIC\"}", hub(ContextType.DEVICE_POSITION, "{\"pos\":4}"));
        assertEquals("{\"calorie\":42}", hub(ContextType.ENERGY_EXPENDITURE, "{\"calorie\":42}"));
        assertEquals("{\"earTouch\":\"EAR_TOUCH_BACK\"}", hub(ContextType.GESTURE_EAR_TOUCH, "{\"eartouch\":2}"));
        assertEquals("{\"firstFlick\":\"LEFT_FLICK\",\"secondFlick\":\"VERTICAL_TWICE\"}",
                hub(ContextType.GESTURE_FLICK, "{\"flick\":161}"));
        assertEquals("{\"glyph\":\"LETTER_F\"}", hub(ContextType.GLYPH, "{\"prox_gesture\":16}"));
        assertEquals("{\"glyph\":\"NUMBER_ZERO\"}", hub(ContextType.GLYPH, "{\"prox_gesture\":10}"));
        assertEquals("{\"type\":\"JUMPING\"}", hub(ContextType.INSTANT_ACTIVITY, "{\"typeclass\":3}"));
        // A typeclass with no known activity maps to UNKNOWN rather than failing.
        assertEquals("{\"type\":\"UNKNOWN\"}", hub(ContextType.INSTANT_ACTIVITY, "{\"typeclass\":9}"));
        assertEquals("{\"look\":\"LOOK\",\"vertical\":\"NON_VERTICAL\"}", hub(ContextType.LIFT, "{\"look\":1,\"vertical\":2}"));
        assertNull(hub(ContextType.LIFT, "{\"look\":0,\"vertical\":0}"));
        assertEquals("{\"deltX\":1,\"deltY\":-2,\"deltZ\":3}", hub(ContextType.PANZOOMTILT, "{\"deltX\":1,\"deltY\":-2,\"deltZ\":3}"));
        // Only the prefix is checked; the stepsByPartOfDay object that follows is not pinned.
        assertTrue(hub(ContextType.PEDOMETER, "{\"step_count\":120,\"step_type\":0}").startsWith("{\"steps\":120,\"stepsByPartOfDay\":{"));
        assertEquals("{\"tapping\":\"DOUBLE_TAP\"}", hub(ContextType.TAPPING, "{\"stap\":2}"));
        assertNull(hub(ContextType.TAPPING, "{\"stap\":0}"));
        // Each terminal state gives both a face and an orientation, and the part the state does
        // not set reads as its UNKNOWN value.
        assertEquals("{\"face\":\"FACE_UNKNOWN\",\"orientation\":\"LANDSCAPE_DOWN\"}", hub(ContextType.TERMINAL_CONTEXT, "{\"state\":3}"));
        assertEquals("{\"face\":\"FACE_DOWN\",\"orientation\":\"ORIENTATION_UNKNOWN\"}", hub(ContextType.TERMINAL_CONTEXT, "{\"state\":5}"));
        // Enrollment records carry a text code under dtwgs_enroll, while match records carry an
        // index under dtwgesture, and each kind gives its own mode.
        assertEquals("{\"mode\":\"ENROLL\",\"enrollCode\":\"CONFUSED_WEAK_FORCE\"}",
                hub(ContextType.USER_DEFINED_GESTURE, "{\"dtwgs_enroll\":\"small_force\"}"));
        assertEquals("{\"mode\":\"MATCH\",\"index\":\"SECOND\"}", hub(ContextType.USER_DEFINED_GESTURE, "{\"dtwgesture\":\"2\"}"));
        // The db field of the record does not appear in the item.
        assertEquals("{\"audio\":[{\"name\":\"SPEECH\",\"probability\":100}]}", hub(ContextType.AUDIO, "{\"audio\":7,\"db\":40}"));
    }

    @Test
    public void legacyRecordsHaveACreatorOnlyForUserDefinedGestures() {
        // Legacy records use the same envelope, and here index 1 gives FIRST.
        Item item = ItemCreatorFactory.getItemCreator(ContextType.USER_DEFINED_GESTURE, false)
                .create("{\"value\":{\"dtwgesture\":\"1\"},\"error\":\"none\"}");
        assertEquals("{\"mode\":\"MATCH\",\"index\":\"FIRST\"}", ItemHelper.getStateValue(item));
        // Where no legacy creator exists the factory returns null, and BATTERY has no creator for
        // hub records either.
        assertNull(ItemCreatorFactory.getItemCreator(ContextType.GESTURE_FLICK, false));
        assertNull(ItemCreatorFactory.getItemCreator(ContextType.ENERGY_EXPENDITURE, false));
        assertNull(ItemCreatorFactory.getItemCreator(ContextType.BATTERY, true));
    }
}
