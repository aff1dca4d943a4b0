/*
 * Checks ContextType.getValueOf. A known URN gives back the shared constant. Any other URN gives a
 * new type whose item class is Custom; that type counts as a state item, uses the URN as its short
 * name, and creates Custom items that carry the URN as their context type.
 */
package com.intel.context.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContextTypeTest {

    @Test
    public void findsTypesByUrnAndGivesCustomForUnknownOnes() throws Exception {
        assertSame(ContextType.GESTURE_FLICK, ContextType.getValueOf("urn:x-intel:context:type:device:gesture-flick"));
        // A constant's own identifier must look up the same constant again.
        assertSame(ContextType.NETWORK, ContextType.getValueOf(ContextType.NETWORK.getIdentifier()));
        assertEquals(ContextType.NETWORK.getIdentifier(), ContextType.NETWORK.getInstance().getContextType());

        String urn = "urn:acme:context:type:mood";
        ContextType custom = ContextType.getValueOf(urn);
        assertSame(Custom.class, custom.getItemClass());
        assertTrue(custom.isStateItem());
        assertEquals(urn, custom.getShortName());
        Item item = custom.getInstance();
        assertTrue(item instanceof Custom);
        assertEquals(urn, item.getContextType());
    }
}
