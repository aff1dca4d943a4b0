/*
 * Checks calculateRotation: for the back camera the degrees come back unchanged, and for the front
 * camera they turn the other way (90 gives 270, 270 gives 90, while 0 and 180 stay the same).
 */
package com.simplemobiletools.fotoinmotion.storage;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class RotationCalculatorTest {
    @Test
    public void backCameraTurnsWithTheDeviceAndFrontCameraTheOtherWay() {
        assertEquals(0, RotationCalculator.INSTANCE.calculateRotation(0, false));
        assertEquals(90, RotationCalculator.INSTANCE.calculateRotation(90, false));
        assertEquals(270, RotationCalculator.INSTANCE.calculateRotation(270, false));
        assertEquals(0, RotationCalculator.INSTANCE.calculateRotation(0, true));
        assertEquals(270, RotationCalculator.INSTANCE.calculateRotation(90, true));
        assertEquals(180, RotationCalculator.INSTANCE.calculateRotation(180, true));
        assertEquals(90, RotationCalculator.INSTANCE.calculateRotation(270, true));
    }
}
