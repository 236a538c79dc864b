package de.velbetor.igc;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

public class PathOptimizerTest {

    /**
     * The first three turn points must be corners A, B and C in that order, to five decimals.
     */
    static void pruefeEcken(Vector wp) {
        for (int i = 0; i < 3; i++) {
            FixInfo fix = (FixInfo) wp.elementAt(i);
            assertEquals(TestFlug.ECKEN[i][0], fix.lat.doubleValue(), 0.00001);
            assertEquals(TestFlug.ECKEN[i][1], fix.lon.doubleValue(), 0.00001);
        }
    }

    static int laenge(Vector wp) {
        // Triangle length as the sum of the varPath of the three turn points.
        return ((FixInfo) wp.elementAt(0)).varPath + ((FixInfo) wp.elementAt(1)).varPath
            + ((FixInfo) wp.elementAt(2)).varPath;
    }

    @Test
    public void findetDasDreieckDirektUndUeberStichprobe() {
        // 91 Fixe, unter 2 x DIMGUESS: direkte Suche über alle Fixe
        Vector direkt = new PathOptimizer(TestFlug.fixe(30)).processFAI();
        pruefeEcken(direkt);
        int alt = PathOptimizer.DIMGUESS;
        // DIMGUESS is static, so it is restored in finally, or later tests would run with 20.
        PathOptimizer.DIMGUESS = 20;
        try {
            // ab 2 x DIMGUESS: jeder 4. Fix als Stichprobe (Ecke B an Fix 30 fehlt darin), dann Feinsuche
            Vector stichprobe = new PathOptimizer(TestFlug.fixe(30)).processFAI();
            pruefeEcken(stichprobe);
            // The sampled search must reach the same length as the direct one.
            assertEquals(laenge(direkt), laenge(stichprobe));
        } finally {
            PathOptimizer.DIMGUESS = alt;
        }
    }

    @Test
    public void dreieckAusDenLetztenDreiFixen() {
        // davor nur die Mitte von A-B: jedes Dreieck damit ist kürzer oder kein FAI-Dreieck
        Vector fixe = new Vector(TestFlug.fixe(1).subList(0, 3));
        // The midpoint of A-B (k = 1 of fixe(2)) is placed in front of A, B and C.
        fixe.add(0, TestFlug.fixe(2).elementAt(1));
        pruefeEcken(new PathOptimizer(fixe).processFAI());
    }
}
