package com.intel.context.item.itemcreator;

import com.intel.context.item.ContextType;
import com.intel.context.item.itemcreator.ish.ActivityRecognitionISHCreator;
import com.intel.context.item.itemcreator.ish.AudioISHCreator;
import com.intel.context.item.itemcreator.ish.DevicePositionISHCreator;
import com.intel.context.item.itemcreator.ish.EEISHCreator;
import com.intel.context.item.itemcreator.ish.EarTouchISHCreator;
import com.intel.context.item.itemcreator.ish.FlickISHCreator;
import com.intel.context.item.itemcreator.ish.GlyphISHCreator;
import com.intel.context.item.itemcreator.ish.InstantActivityISHCreator;
import com.intel.context.item.itemcreator.ish.LiftISHCreator;
import com.intel.context.item.itemcreator.ish.PanZoomTiltISHCreator;
import com.intel.context.item.itemcreator.ish.PedometerISHCreator;
import com.intel.context.item.itemcreator.ish.TappingISHCreator;
import com.intel.context.item.itemcreator.ish.TerminalContextISHCreator;
import com.intel.context.item.itemcreator.ish.UDGISHCreator;

/**
 * Picks the item creator that reads the records of a context type's data looper.
 */
public final class ItemCreatorFactory {

    private ItemCreatorFactory() {
    }

    /**
     * @param type the context type
     * @param ish true for the records of the sensor hub (v2) loopers, false for the
     *            records of the legacy loopers
     * @return the creator, or null when none reads that kind of record for the type
     */
    public static IItemCreator getItemCreator(ContextType type, boolean ish) {
        String id = type.getIdentifier();
        if (!ish) {
            // Of the legacy loopers, only the DTW gesture one has a creator for its records.
            return id.equals(ContextType.USER_DEFINED_GESTURE.getIdentifier()) ? new UDGCreator() : null;
        }
        if (id.equals(ContextType.ACTIVITY_RECOGNITION.getIdentifier())) {
            return new ActivityRecognitionISHCreator();
        } else if (id.equals(ContextType.AUDIO.getIdentifier())) {
            return new AudioISHCreator();
        } else if (id.equals(ContextType.DEVICE_POSITION.getIdentifier())) {
            return new DevicePositionISHCreator();
        } else if (id.equals(ContextType.ENERGY_EXPENDITURE.getIdentifier())) {
            return new EEISHCreator();
        } else if (id.equals(ContextType.GESTURE_EAR_TOUCH.getIdentifier())) {
            return new EarTouchISHCreator();
        } else if (id.equals(ContextType.GESTURE_FLICK.getIdentifier())) {
            return new FlickISHCreator();
        } else if (id.equals(ContextType.GLYPH.getIdentifier())) {
            return new GlyphISHCreator();
        } else if (id.equals(ContextType.INSTANT_ACTIVITY.getIdentifier())) {
            return new InstantActivityISHCreator();
        } else if (id.equals(ContextType.LIFT.getIdentifier())) {
            return new LiftISHCreator();
        } else if (id.equals(ContextType.PANZOOMTILT.getIdentifier())) {
            return new PanZoomTiltISHCreator();
        } else if (id.equals(ContextType.PEDOMETER.getIdentifier())) {
            return new PedometerISHCreator();
        } else if (id.equals(ContextType.TAPPING.getIdentifier())) {
            return new TappingISHCreator();
        } else if (id.equals(ContextType.TERMINAL_CONTEXT.getIdentifier())) {
            return new TerminalContextISHCreator();
        } else if (id.equals(ContextType.USER_DEFINED_GESTURE.getIdentifier())) {
            return new UDGISHCreator();
        }
        return null;
    }
}
