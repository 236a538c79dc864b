package de.velbetor.igc;

import java.math.BigDecimal;
import java.util.Vector;

/**
 * Testflug: ein FAI-Dreieck A-B-C-A mit Fixen alle 10 Sekunden ab 10:00:00
 */
class TestFlug {

    /**
     * Corners A, B and C as latitude and longitude in degrees.
     */
    static final double[][] ECKEN = { { 47.0, 11.0 }, { 47.0, 11.3 }, { 47.2, 11.15 } };

    /** n Fixe je Schenkel und der Endpunkt A */
    static Vector fixe(int n) {
        Vector fixe = new Vector();
        // k runs to 3n inclusive, giving 3n + 1 points; the last one is A again.
        for (int k = 0; k <= 3 * n; k++) {
            // Leg index is k / n. The % 3 wraps k = 3n back to A, where t is 0.
            double[] p = ECKEN[(k / n) % 3];
            double[] q = ECKEN[(k / n + 1) % 3];
            double t = (k % n) / (double) n;
            FixInfo fix = new FixInfo(grad(p[0] + (q[0] - p[0]) * t), grad(p[1] + (q[1] - p[1]) * t),
                1000 + k, 1050 + k);
            // 10 s per point from 10:00:00 (36000 s), e.g. point 6 at 10:01:00.
            zeit(fix, 36000 + 10 * k);
            fixe.add(fix);
        }
        return fixe;
    }

    /** Uhrzeit des Fixes aus den Sekunden seit Mitternacht */
    static void zeit(FixInfo fix, int s) {
        // e.g. 86390 s gives 23:59:50. Callers wrap past midnight with % 86400.
        fix.setTime(zwei(s / 3600), zwei(s / 60 % 60), zwei(s % 60));
    }

    /** IGC-Text mit Datum (ddmmyy), Pilot und den B-Zeilen der Fixe */
    static String igc(Vector fixe, String datum) {
        StringBuffer igc = new StringBuffer("AXXX001\r\nHFDTE").append(datum)
            .append("\r\nHFPLTPILOT:Hans Muster\r\n");
        for (int i = 0; i < fixe.size(); i++) {
            FixInfo fix = (FixInfo) fixe.elementAt(i);
            // B record: hhmmss, latitude ddmmmmm N, longitude dddmmmmm E, validity A, then two
            // five-digit altitudes.
            igc.append("B").append(fix.hour).append(fix.minute).append(fix.second)
                .append(gradMin(fix.lat.doubleValue(), "%02d")).append("N")
                .append(gradMin(fix.lon.doubleValue(), "%03d")).append("EA")
                .append(String.format("%05d%05d", fix.pressAlt, fix.elipsAlt)).append("\r\n");
        }
        return igc.toString();
    }

    private static BigDecimal grad(double g) {
        // auf tausendstel Minuten gerundet, wie es eine B-Zeile hält
        return new BigDecimal(Math.round(g * 60000) / 60000.).setScale(5, BigDecimal.ROUND_HALF_UP);
    }

    private static String gradMin(double g, String gradFormat) {
        long tausendstel = Math.round(g * 60000);
        // e.g. 47.2 gives 2832000 thousandths: 47 degrees and 12000, written as 4712000.
        return String.format(gradFormat + "%05d", tausendstel / 60000, tausendstel % 60000);
    }

    private static String zwei(int z) {
        return String.format("%02d", z);
    }
}
