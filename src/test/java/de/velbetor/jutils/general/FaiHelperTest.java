/*
 * Checks FaiHelper's static routines on fixed inputs, given as two latitudes then two longitudes:
 * distances in whole metres, bearings in degrees, and FAI triangle legs in metres.
 */
package de.velbetor.jutils.general;

import static org.junit.Assert.*;

import org.junit.Test;

public class FaiHelperTest {

    @Test
    public void distanzInMetern() {
        // ein Breitengrad: 6371 km * pi / 180
        assertEquals(111194, FaiHelper.distanceF1(47.0, 48.0, 11.0, 11.0));
        // 0.3 degrees of longitude is scaled by cos 47°: 111194 × 0.3 × 0.682 ≈ 22750.
        assertEquals(22750, FaiHelper.distanceF1(47.0, 47.0, 11.0, 11.3));
    }

    @Test
    public void kursInDieVierRichtungen() {
        assertEquals(0.0, FaiHelper.kurs(47.0, 48.0, 11.0, 11.0), 0.01);
        // Due east yields 89.63 rather than 90, matching an initial great-circle bearing, which
        // starts slightly poleward.
        assertEquals(89.63, FaiHelper.kurs(47.0, 47.0, 11.0, 12.0), 0.01);
        assertEquals(180.0, Math.abs(FaiHelper.kurs(47.0, 46.0, 11.0, 11.0)), 0.01);
        // West comes back negative, so bearings run from -180 to 180.
        assertEquals(-89.63, FaiHelper.kurs(47.0, 47.0, 11.0, 10.0), 0.01);
    }

    @Test
    public void faiDreieckRegeln() {
        // unter 500 km: jeder Schenkel mindestens 28 %
        assertTrue(FaiHelper.isFAI3EckInt(28000, 36000, 36000));
        // The total is 100000, so 27.9 % fails while exactly 28 % in the line above passes.
        assertFalse(FaiHelper.isFAI3EckInt(27900, 36100, 36000));
        assertFalse(FaiHelper.isFAI3EckInt(20000, 19000, 14000));
        // ab 500 km: 25 % bis 45 %
        assertTrue(FaiHelper.isFAI3EckInt(200000, 190000, 140000));
        assertFalse(FaiHelper.isFAI3EckInt(200000, 200000, 130000));
        // The total is 1000000, and the 460000 leg is 46 %, above the 45 % cap.
        assertFalse(FaiHelper.isFAI3EckInt(460000, 270000, 270000));
    }
}
