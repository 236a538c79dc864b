/*
 * Holds one accepted position fix: signed decimal latitude and longitude, pressure and ellipsoid
 * altitude, the time of day as two-digit strings, and varPath, which starts at 0.
 */
package de.velbetor.igc;

import java.math.BigDecimal;

public class FixInfo {
  public BigDecimal lat;
  public BigDecimal lon;
  public int pressAlt;
  public int elipsAlt;
  public String hour;
  public String minute;
  public String second;
  public int varPath;

  public FixInfo(BigDecimal lat, BigDecimal lon, int pressAlt, int elipsAlt) {
    this.lat = lat;
    this.lon = lon;
    this.pressAlt = pressAlt;
    this.elipsAlt = elipsAlt;
    varPath = 0;
  }
  
  public void setTime (String hour, String minute, String second) {
    this.hour = hour;
    this.minute = minute;
    this.second = second;
  }
 
  /**
   * Longitude comes first, as KML expects, e.g. "8.50000,47.25000,1200".
   */
  public String getCoordinatenText() {
    return (new StringBuffer(lon.toString()).append(",").append(lat.toString()).append(",").append(elipsAlt)).
    toString();
  }
}
