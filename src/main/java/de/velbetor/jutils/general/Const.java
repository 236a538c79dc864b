package de.velbetor.jutils.general;

import java.io.File;
import java.text.SimpleDateFormat;

/**
 * Gemeinsame Konstanten: Trennzeichen und Datumsformate
 */
public class Const {

    public static final String fileSep = File.separator;
    /**
     * Falls back to a bare newline when the line.separator property is not set.
     */
    public static final String lineSep = System.getProperty("line.separator", "\n");

    /**
     * KML TimeStamp (when) in UTC-Form; die Uhrzeit wird so geschrieben, wie sie im Calendar steht
     * (IGC-Zeiten sind UTC).
     */
    public static final SimpleDateFormat geTimestampFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
    /**
     * Time of day only, on the 24-hour clock, e.g. 10:01:00.
     */
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
}
