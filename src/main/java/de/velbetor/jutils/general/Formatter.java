package de.velbetor.jutils.general;

import java.math.BigDecimal;

/**
 * Formatter Helferklasse
 */
public class Formatter {

    /**
     * Gibt nb mit 2 Nachkommastellen als Geldbetrag formatiert zurück
     * @param nb Number Objekt
     * @return Betrag als 1,234,567.- bzw. 1,234,567.89
     */
    public static String asBetrag(BigDecimal nb) {


        BigDecimal betrag = nb.setScale(2, BigDecimal.ROUND_HALF_UP);
        String strBetrag = betrag.toString();
        int strlen;
        String result = "";

        strlen = strBetrag.length();
        // Whole amounts end in ".-", e.g. 1234567 gives 1,234,567.- and 1234567.89 gives
        // 1,234,567.89.
        if (betrag.intValue() * 100 == betrag.unscaledValue().intValue()) {
            result = ".-";
        }
        else {
            result =   strBetrag.substring(strlen - 3, strlen);
        }
        strlen = strlen - 3;
        // The minus sign gets no comma after it, e.g. -123.45 stays -123.45.
        result = strBetrag.substring(Math.max(strlen - 3, 0), strlen) + result;
        strlen = strlen - 3;
        while (strlen > 0) {
            result = strBetrag.substring(Math.max(strlen - 3, 0), strlen) + (strlen == 1 && betrag.signum() < 0 ? "" : ",") + result;
            strlen = strlen - 3;
        }
        return  result;
    }




    /**
     * Gibt nb mit 2 Nachkommastellen als Prozentsatz formatiert zurück
     * @param nb Number Objekt
     * @return Betrag als 13.57 %
     */
    public static String asProzent(BigDecimal nb) {

        BigDecimal betrag = nb.setScale(2, BigDecimal.ROUND_HALF_UP);
        String strBetrag = betrag.toString();
        String result = "";

        result = strBetrag + " %";
        return  result;
    }

    /**
     * Gibt int im Hex Format mit anzStellen zurueck
     * @param number Zahl die formatiert werden soll
     * @param anzStellen Anzahl der Stellen des resultierenden Hex-Strings
     * @return Hex-String mit führenden Nullen
     */
    public static String asHex( int number, int anzStellen ){
        String result = "";
        if (number == 0) {
            for (int i = 0; i < anzStellen; i++)
                result += "0";
            return result;
        }
        // Both logs carry the same factor ln 10, which cancels in the ratio, leaving the number of
        // hex digits.
        double log16 = Math.log(16.0)*Math.log(10.0);
        // Negative numbers give NaN here; toHexString then returns all 8 digits unchanged.
        double lognumber = Math.log(number)*Math.log(10.0);
        double hexlog = lognumber / log16;
        double anz0 = anzStellen - hexlog;
        // Values needing more than anzStellen digits are clipped to all f.
        if( hexlog >= anzStellen ){
            for (int i = 0; i < anzStellen; i++)
                result += "f";
            return result;
        }
        result = Integer.toHexString( number );
        // Pads with zeros up to anzStellen, e.g. 0xff with 4 places gives 00ff.
        for (int i = 1; i < anz0; i++)
            result = "0" + result;
        return result;
    }
}
