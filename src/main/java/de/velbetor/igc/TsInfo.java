package de.velbetor.igc;

import de.velbetor.jutils.general.Const;
import de.velbetor.jutils.general.FaiHelper;
import de.velbetor.jutils.general.Formatter;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

/**
 * Builds one track point entry for a fix from its neighbours: camera view, speed, vario, turn rate
 * and an optional vario colour.
 */
public class TsInfo {

    public String name = null;
    public String desc = null;
    public String coordinaten = null;
    public String timestamp = null;

    public String camLongitude = null;
    public String camLatitude = null;
    public String camAltitude = null;
    public String camHeading = null;
    public String camTilt = null;
    public String camRoll = null;

    public String iconcolor = null;
    private static double kmh = 3.6;
    private static int transparency = 0x7f000000; // halb transparent
    private static int red = 0xff;  // ff
    private static int green = 0xff00;

    private int signum(int arg){
        if (arg < 0) return -1;
        return 1;
    }
    
    /**
     * @param fix current fix
     * @param fixFront Fix with least date
     * @param fixNext Fix with highest date
     * @param igc date of fixFront
     * @param encodevario option if iconcolor will be encoded
     */
    public TsInfo( FixInfo fix, FixInfo fixFront, FixInfo fixNext,
            Date igc, boolean encodevario ){

        coordinaten = fix.getCoordinatenText();

        camLatitude = fix.lat.toString();
        camLongitude = fix.lon.toString();
        camAltitude = String.valueOf( fix.elipsAlt + 30 );
        // Dieses Fenster ist über 30 Meter des Piloten
    	int heading = (int)FaiHelper.kurs( fix.lat.doubleValue(),  fixNext.lat.doubleValue(),  fix.lon.doubleValue(),  fixNext.lon.doubleValue() );
    	int headingF = (int)FaiHelper.kurs( fixFront.lat.doubleValue(),  fix.lat.doubleValue(),  fixFront.lon.doubleValue(),  fix.lon.doubleValue() );
    	// Headings lie in -180..180; when both are near 180 with opposite signs, one is shifted by
    	// 360 so that the difference below stays small, e.g. 170 and -170 become 190 and -170 only
    	// if the sign rule below picks them.
    	if( Math.abs(heading) > 90 && Math.abs(headingF) > 90 &&  signum(heading) != signum(headingF)){
    		// Kursänderung über 180 Grad, nur wenn heading und headingF beide größer 90 - d.h. nahe 180
    		if( heading < 0 )
    			heading += 360;
    		else
    			headingF += 360;
    	}
        // Stores the possibly shifted heading, so it can exceed 180.
        camHeading = String.valueOf(heading);
        camTilt = "70";     
        camRoll = "0";
        
        // Each calendar starts from the date of the front fix and gets its time of day; a fix with
        // an earlier time than the fix before it lies after midnight UTC, on the next day.
        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();
        Calendar cfix = Calendar.getInstance();
        c1.setTime( igc );
        c2.setTime( igc );
        cfix.setTime( igc );
        setCalendarTime( c1, fixFront );
        setCalendarTime( c2, fixNext );
        setCalendarTime( cfix, fix );
        if( cfix.before( c1 ) ) cfix.add( Calendar.DATE, 1 );
        if( c2.before( cfix ) ) c2.add( Calendar.DATE, 1 );
        
        long fix1ms = c1.getTimeInMillis();
        long fix2ms = c2.getTimeInMillis();
        // Seconds between the front and next fix; IGC times have whole seconds, so fixes with the
        // same time count as one second apart.
        double deltaTime = (fix2ms-fix1ms)/1000.0;
        if (deltaTime == 0) deltaTime = 1;
        int deltaDist = getDistance( fixFront, fixNext );        
        
        // Metres per second times 3.6 gives km/h, e.g. 100 m in 10 s gives 36.00.
        BigDecimal velocity = new BigDecimal(kmh * deltaDist/deltaTime).setScale(2,BigDecimal.ROUND_HALF_UP);
        BigDecimal vario = new BigDecimal((fixNext.pressAlt-fixFront.pressAlt) / deltaTime ).setScale(2,BigDecimal.ROUND_HALF_UP);
        // Turn rate uses twice the heading change over the whole interval between the neighbours.
        BigDecimal omega = new BigDecimal((heading-headingF)*2.0/deltaTime).setScale(2,BigDecimal.ROUND_HALF_UP);
        // Tilt rises 2 degrees per m/s of vario from 70, e.g. +2.5 m/s gives 75.0.
        double tilt = 70.0 + vario.doubleValue()*10d/5d;
        camTilt = String.valueOf(tilt);
        
        desc = getDescriptionText( fix, velocity.toString(), String.valueOf(heading), vario.toString(), omega.toString() );
        timestamp = Const.geTimestampFormat.format( cfix.getTime() );
        name = Const.timeFormat.format( cfix.getTime() );
        if( encodevario )
            iconcolor = getVarioEncode( vario.doubleValue() );
    }
    
    private int getDistance(FixInfo fix1, FixInfo fix2){
        return FaiHelper.distanceF1(fix1.lat.doubleValue(),  fix2.lat.doubleValue(),  fix1.lon.doubleValue(),  fix2.lon.doubleValue() );
    }


    /**
     * Only hour, minute and second are replaced; milliseconds stay as Calendar.getInstance() left
     * them, so fix1ms and fix2ms may differ by a few ms.
     */
    private void setCalendarTime(Calendar cfix, FixInfo fix ){
        cfix.set( Calendar.HOUR_OF_DAY, Integer.parseInt(fix.hour) );
        cfix.set( Calendar.MINUTE, Integer.parseInt(fix.minute) );
        cfix.set( Calendar.SECOND, Integer.parseInt(fix.second) );         
    } 
    
    private String getVarioEncode( double vario ){
        // Farbe als AABBGGRR: Sinken rot, Steigen grün; je stärker das Vario (max. 4 m/s),
        // desto weniger werden die anderen beiden Farbanteile beigemischt
        double dratio = 255d * Math.min( Math.abs(vario) / 4d, 1d);
        int ratio = (int)dratio;
        int farbe = transparency;
        if( vario <= 0)
            farbe = farbe + red +  65792 * ( 255 - ratio );
        else
            farbe = farbe + green + 65537 * ( 255 - ratio );

        return Formatter.asHex( farbe, 8 );
    }
    /**
     * Returns an HTML table; values are inserted without escaping.
     */
    private String getDescriptionText( FixInfo fix, String v, String kurs, String vario, String om ){
        StringBuffer desc = new StringBuffer();
        desc.append( "<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\">");
        desc.append( "<tr><td>Zeit:</td>");
        desc.append( new StringBuffer( "<td>")
                .append( fix.hour ).append(":").append( fix.minute ).append(":").append( fix.second )
                .append( "</td></tr>" ).toString() );
        desc.append( new StringBuffer( "<tr><td>H&ouml;he:</td>")
                .append( "<td>").append( fix.elipsAlt ).append( " m</td></tr>")
                .toString() );    
        desc.append( new StringBuffer( "<tr><td>Latitude:</td>" )
                .append( "<td>").append( fix.lat.toString() ).append( " Grad</td></tr>")
                .toString() );
        desc.append( new StringBuffer( "<tr><td>Longitude:</td>" )
                .append( "<td>").append( fix.lon.toString() ).append( " Grad</td></tr>")
                .toString() );

        desc.append( new StringBuffer( "<tr><td>V :</td>" )
                .append( "<td>").append( v ).append( " km/h</td></tr>")
                .toString() );
        desc.append( new StringBuffer( "<tr><td>Kurs:</td>" )
                .append( "<td>").append( kurs ).append( " Grad</td></tr>")
                .toString() );
    
        desc.append( new StringBuffer( "<tr><td>Vario:</td>" )
                .append( "<td>").append( vario ).append( " m/sec</td></tr>")
                .toString() );
        desc.append( new StringBuffer( "<tr><td>&omega;:</td>" )
                .append( "<td>").append( om ).append( " Grad/sec</td></tr></table>")
                .toString() );

        return desc.toString();
    }
    
}
