/*
 * Carries one conversion run's settings from the dialog to IGCConverter: input and output folders,
 * line colour, optimisation bit flags, and how timestamps are chosen and coloured.
 */
package de.velbetor.igc;

/** GuiInfo für Konverterlauf */
public class GuiInfo {

  public String filePath = null;
  public String destfilePath = null;
  public String lcolor = null;
  public int flagOptimierung = 0;
  public int anzahlTS = 0;
  /**
   * When true, anzahlTS is a number of timestamps; when false, it is the gap in fixes between two
   * timestamps.
   */
  boolean tsByAnzahl = true;
  boolean encodeTsColors = false;

  public GuiInfo
  (String filePath, 
      String destfilePath, 
      String lcolor, 
      int flagOptimierung, 
      int anzahlTS,
      boolean tsByAnzahl,
      boolean encodeTsColors) {
    
    this.filePath = filePath;
    this.destfilePath = destfilePath;
    this.lcolor = lcolor;
    this.flagOptimierung = flagOptimierung;
    this.anzahlTS = anzahlTS;
    this.tsByAnzahl = tsByAnzahl;
    this.encodeTsColors = encodeTsColors;
  }
}
