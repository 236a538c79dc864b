/*
 * Converts a calendar date to its dd.MM.yyyy string and back, checking that the year, month and
 * day survive the round trip unchanged.
 */
package de.velbetor.jutils.general;

import static org.junit.Assert.*;

import java.util.Calendar;

import org.junit.Test;

public class CalendarHelperTest {

    @Test
    public void datumHinUndZurueck() {
        Calendar c = Calendar.getInstance();
        c.set(2010, Calendar.MARCH, 5);
        assertEquals("05.03.2010", CalendarHelper.getDateString(c));
        Calendar zurueck = CalendarHelper.fromDateString("05.03.2010");
        assertEquals(2010, zurueck.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, zurueck.get(Calendar.MONTH));
        assertEquals(5, zurueck.get(Calendar.DATE));
    }
}
