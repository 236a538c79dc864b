package de.velbetor.jutils.general;

/**
 * FaiHelfer bietet Algorithmen für Distanzen und Gültigkeiten nach FAI
 */
public class FaiHelper {

    public static double gradToRad = Math.PI / 180.0;

    /**
     * Gibt Distanz zwischen zwei Koordinatenpunkten in metern zurück mit Genauigkeit F1 für grundlegende Berechnungen
     * @param lat1 Breitengrad von Punkt 1
     * @param lat2 Breitengrad von Punkt 2
     * @param lon1 Längengrad von Punkt 1
     * @param lon2 Längengrad von Punkt 2
     * @return Distanz in Metern
     */
    public static int distanceF1(
        double lat1,
        double lat2,
        double lon1,
        double lon2) {
        // Degrees are converted to radians before the spherical law of cosines.
        lat1 = gradToRad * lat1;
        lat2 = gradToRad * lat2;
        lon1 = gradToRad * lon1;
        lon2 = gradToRad * lon2;
        double dist = distance(lat1, lat2, lon1, lon2);
        // Central angle times mean earth radius; truncated to whole metres.
        dist = 6371000.0 * dist; // Erdradius ca. 6371 km

        return (int) dist;
    }
    
    /**
     * Errechnet Distanz zwischen zwei Punkten in rad und dem Erdradius
     * @param lat1 rad von Breitengrad 1
     * @param lat2 rad von Breitengrad 2
     * @param lon1 rad von Längengrad 1
     * @param lon2 rad von Längengrad 2
     * @return dist in rad
     */
    public static double distance(double lat1, double lat2, double lon1,
            double lon2) {
            double f1, f2;
            // a= sin(slat1)*sin(slat2) + cos(slat1)*cos(slat2)*cos(s1-s2)
            f1 = Math.sin(lat1) * Math.sin(lat2);
            f2 = Math.cos(lat1) * Math.cos(lat2);
            // Rounding can push the argument slightly above 1 for identical points, giving NaN.
            return Math.acos(f1 + f2*Math.cos(lon1 - lon2));
    }


    /**
     * Berechnet den Kurs von Punkt 1 nach Punkt 2
     * @param lat1 Breitengrad von Punkt 1
     * @param lat2 Breitengrad von Punkt 2
     * @param lon1 Längengrad von Punkt 1
     * @param lon2 Längengrad von Punkt 2
     * @return Kurs in Grad zwischen -180 und 180
     */
    public static double kurs(
        double lat1,
        double lat2,
        double lon1,
        double lon2) {
      lat1 =  gradToRad * lat1;
      lat2 =  gradToRad * lat2;
      // Longitudes are negated so that the sign test below picks the east or west half of the
      // circle.
      lon1 = -gradToRad * lon1;
      lon2 = -gradToRad * lon2;

      double dist = distance(lat1, lat2, lon1, lon2);
      double kurs = 0;
      
      
      // For identical points dist is 0, so the division gives NaN. On a meridian rounding can push
      // the cosine just past 1 or -1, so it is held inside the range of acos.
      double cosKurs = Math.max(-1, Math.min(1,
              (Math.sin(lat2) - Math.sin(lat1)*Math.cos(dist)) /
              (Math.sin(dist)*Math.cos(lat1))));
      if( Math.sin(lon2-lon1) < 0 )
        kurs = Math.acos(cosKurs);
      else
        kurs = Math.PI*2 - Math.acos(cosKurs);

      // Maps 0..2π into -π..π, so the result lies in -180..180 degrees.
      if( kurs > Math.PI )
        kurs -= Math.PI*2;

      return kurs / gradToRad;
    }

    /**
     * Berechnet ob das 3 Eckige Wettbewerbsgebiet gültig ist über Metermaße ints
     * @param s1 m
     * @param s2 m
     * @param s3 m
     * @return true, wenn das Dreieck FAI-gültig ist
     */
    public static boolean isFAI3EckInt(int s1, int s2, int s3) {
        // Integer sum overflows for sides summing past Integer.MAX_VALUE metres.
        int laenge = ( s1 + s2 + s3 );
        if( laenge < 500000 ){
            int faimin =  (laenge * 28) / 100;
            if( s1 < faimin )
                return false;
            if( s2 < faimin )
                return false;
            if( s3 < faimin )
                return false;
        }
        else {
            int faimin =  laenge / 4;
            int faimax =  (laenge * 45) / 100;
            if( s1 < faimin || s1 > faimax )
                return false;
            if( s2 < faimin || s2 > faimax )
                return false;
            if( s3 < faimin || s3 > faimax )
                return false;
        }
        return true;
    }




}
