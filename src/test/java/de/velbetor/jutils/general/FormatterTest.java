/*
 * Checks Formatter's string output: amounts get comma thousands separators and two decimals, or
 * ".-" when whole; percentages get two decimals plus " %"; hex is lower-case and zero-padded to a
 * fixed width.
 */
package de.velbetor.jutils.general;

import static org.junit.Assert.*;

import java.math.BigDecimal;

import org.junit.Test;

public class FormatterTest {

    @Test
    public void betragMitTausendernUndStrich() {
        assertEquals("1,234,567.-", Formatter.asBetrag(new BigDecimal("1234567")));
        // Three decimals are cut to two, so .891 shows as .89.
        assertEquals("1,234,567.89", Formatter.asBetrag(new BigDecimal("1234567.891")));
        // Minus ohne Komma dahinter
        assertEquals("-123.45", Formatter.asBetrag(new BigDecimal("-123.45")));
        assertEquals("-123,456.-", Formatter.asBetrag(new BigDecimal("-123456")));
        // A single decimal is padded, so -1234.5 shows as -1,234.50.
        assertEquals("-1,234.50", Formatter.asBetrag(new BigDecimal("-1234.5")));
    }

    @Test
    public void prozent() {
        assertEquals("13.57 %", Formatter.asProzent(new BigDecimal("13.567")));
    }

    @Test
    public void hexMitNullenUndBegrenzt() {
        assertEquals("00ff", Formatter.asHex(255, 4));
        // 0x12345 needs five digits, so the result is capped at ffff.
        assertEquals("ffff", Formatter.asHex(0x12345, 4));
        assertEquals("00", Formatter.asHex(0, 2));
    }
}
