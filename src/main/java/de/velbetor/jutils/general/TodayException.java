/*
 * Checked exception for failures in the helper library; each of the three constructors passes its
 * message, its cause or both straight on to Exception.
 */
package de.velbetor.jutils.general;

/**
 * Fehler der Hilfsbibliothek, z.B. bei einer FTP-Übertragung
 */
public class TodayException extends Exception {

    public TodayException(String message) {
        super(message);
    }

    public TodayException(String message, Throwable cause) {
        super(message, cause);
    }

    public TodayException(Throwable cause) {
        super(cause);
    }
}
