/*
 * Checks TsInfo's speed, climb and name when the neighbouring fixes share one second. The fix
 * helper sets both altitudes equal and the time to 10:00 and the given second.
 */
package de.velbetor.igc;

import static org.junit.Assert.*;

import java.math.BigDecimal;
import java.util.Date;

import org.junit.Test;

public class TsInfoTest {

    static FixInfo fix(String lat, String lon, int alt, String sekunde) {
        FixInfo fix = new FixInfo(new BigDecimal(lat), new BigDecimal(lon), alt, alt);
        fix.setTime("10", "00", sekunde);
        return fix;
    }

    @Test
    public void nachbarnMitGleicherZeitZaehlenEineSekunde() {
        // Logger mit mehreren Fixen je Sekunde: davor und danach tragen dieselbe Zeit
        TsInfo ts = new TsInfo(fix("47.00050", "11.0", 1001, "00"), fix("47.0", "11.0", 1000, "00"),
            fix("47.00100", "11.0", 1002, "00"), new Date(), true);
        // The outer fixes lie 0.001° of latitude and 2 m of height apart; counted as one second,
        // this gives 2.00 m/sec and 399.60 km/h.
        assertTrue(ts.desc.contains("<td>2.00 m/sec</td>"));
        assertTrue(ts.desc.contains("<td>399.60 km/h</td>"));
        assertEquals("10:00:00", ts.name);
    }
}
