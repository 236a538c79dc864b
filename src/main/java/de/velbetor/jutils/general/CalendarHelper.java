/*
 * Converts between Calendar values and day.month.year text, with day and month padded to two
 * digits.
 */
package de.velbetor.jutils.general;

import java.util.Calendar;

public class CalendarHelper {
    
    public static String getDateString( Calendar c ) {
        int mon = (1+c.get(Calendar.MONTH));
        return new StringBuffer( c.get(Calendar.DATE) < 10 ? "0" : "" )
                .append(c.get(Calendar.DATE)).append( mon < 10 ? ".0" : "." )
                .append( mon ).append( "." ).append(c.get(Calendar.YEAR)).toString();
    }

    public static Calendar fromDateString( String date ) {
        Calendar c =Calendar.getInstance();
        // Reads fixed positions, so the text needs a two-digit day and month and a four-digit
        // year; the time of day stays as getInstance set it.
        c.set( Integer.parseInt(date.substring(6,10)),
                Integer.parseInt(date.substring(3,5))-1,
                Integer.parseInt(date.substring(0,2)) );
        return c;
    }
    


}
