/*
 * Converts IGC flight logs into KML files. run handles each file name in turn: it builds the input
 * and output paths, calls initConverter, then calls convertFile. convertFile reads the log, builds
 * a KMLDocument with the whole track, track sections and timestamps, adds an FAI-OLC triangle when
 * that option is set, and writes the file. readIGCFile passes each line, by its first letter, to a
 * public parseXRecord method found by reflection. parseBRecord fills coordinates, and parseHRecord
 * fills header and igcDate; initConverter resets the lists for each file, but not igcDate.
 */
package de.velbetor.igc;

import de.velbetor.jutils.general.Const;
import de.velbetor.jutils.xml.XMLHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Konverter für IGC Dateien nach KML
 * 
 */

public class IGCConverter implements Runnable {

  private FileReader fFile;
  private BufferedReader bFile;

  private String infileName = null;
  private String outfileName = null;

  /**
   * Multiplied in to negate south latitudes and west longitudes.
   */
  private BigDecimal minus = new BigDecimal("-1");

  private final String lineSepXml = "\n";
  private final String lineSepHtml = "<br>";

  private Vector coordinates;
  private Vector header;

  /**
   * Number of sections the track is split into; writeFlightPath and addTimeStamps both use it, so
   * a timestamp's section matches the drawn section.
   */
  private int numFlightPoints = 6;
  /**
   * When set, it precedes the header lines in every section's description.
   */
  private String descriptionText = null;

  private KMLDocument kmldoc = null;

  private SwtLogger logger;
  private String[] fileNames;
  private String destfilePath;
  private String infilePath;

  /**
   * Flight date set by an HFDTE header line; until then it holds the time of construction, and it
   * keeps the last date read across files.
   */
  private Calendar igcDate = Calendar.getInstance();

  private GuiInfo guiInfo = null;

  protected static ResourceBundle ressourcen = 
    ResourceBundle.getBundle("de.velbetor.igc.CONV_Ressourcen");

  /**
   * Must run before readIGCFile, because fresh lists keep one file's fixes and headers out of the
   * next file's output.
   */
  public void initConverter(String infile, String outfile) {

    this.infileName = infile;
    this.outfileName = outfile;

    coordinates = new Vector();
    header = new Vector();
  }
  
  /**
   * File names are relative to guiInfo.filePath; nothing is read until run or test is called.
   */
  public IGCConverter(String[] filenames,
                      GuiInfo guiInfo,
                      SwtLogger logger) {

    fileNames = filenames;
    this.logger = logger;
    infilePath = guiInfo.filePath;
    destfilePath = guiInfo.destfilePath;
    this.guiInfo = guiInfo;
  }

  
  public void run() {
    
    System.out.println("START Konverter");
    logger.init();
    String inf;
    String outf;

    for (int i = 0; i < fileNames.length; i++) {
    
      inf = infilePath + Const.fileSep + fileNames[i];
      // Without a destination folder the KML goes beside the input with ".kml" appended, so
      // "a.igc" becomes "a.igc.kml".
      outf = (destfilePath == null)? inf + ".kml" :destfilePath + Const.fileSep + fileNames[i] + ".kml" ;
      logger.logMessage("IGC-Datei: " + inf);
      System.out.println("File: " + outf);
      initConverter(inf, outf);
      convertFile();
    }
  }
  
  /**
   * Reads only the first file, writes nothing, and returns the turnpoints PathOptimizer finds; the
   * output name stays null because no output is written.
   */
  public Vector test() {
    
    System.out.println("START Konverter");
    String inf;
    inf = infilePath + Const.fileSep + fileNames[0];
    
    System.out.println("File: " + inf);
    initConverter(inf, null);
    readIGCFile();

    PathOptimizer faiOptimizer = new PathOptimizer(coordinates);
    Vector wendepunkte = faiOptimizer.processFAI();
    
    return wendepunkte;
  }
  
  /**
   * Schreibt eine Karte (im XML-Format) 
   * mit dem Flugweg aus einer IGC Datei
   */
  public void convertFile() {
    // Order matters: the fixes must be read before the base document is built, and the base
    // document must exist before sections, timestamps or the triangle are added to it.
    long perf = System.currentTimeMillis();
    readIGCFile();
    long perf1 = System.currentTimeMillis();
    System.out.println("Dauer für Einlesen IGC: " + (perf1-perf)/1000.);
    kmldoc = new KMLDocument();
    kmldoc.genkmlBaseDocument(guiInfo.lcolor);
    writeFlightPath();
    logger.logMessage(Const.lineSep + ressourcen.getString("Log_Flugweg"));
    perf = System.currentTimeMillis();
    System.out.println("Dauer für Flugweg: " + (perf-perf1)/1000.);
    addTimeStamps();
    perf1 = System.currentTimeMillis();
    System.out.println("Dauer für Timestamps: " + (perf1-perf)/1000.);
    
    // The OPT_FAI bit of flagOptimierung turns on FAI-OLC triangle search.
    if ((guiInfo.flagOptimierung & ConverterGui.OPT_FAI) == ConverterGui.OPT_FAI) {
      logger.logMessage(Const.lineSep + ressourcen.getString("Log_FAI_OLC") + coordinates.size() + " ");
      PathOptimizer faiOptimizer = new PathOptimizer(coordinates);
      // writeFAI reads the first three elements of this result as the turnpoints.
      Vector wendepunkte = faiOptimizer.processFAI();
      logger.logMessage(Const.lineSep + ressourcen.getString("Log_FAI_Ready"));
      writeFAI ("FAI-OLC", wendepunkte);
    }
    
    try {
      XMLHelper.toXmlFile(outfileName, kmldoc.getDoc(), "UTF-8", "yes", "xml");
    } catch (Exception e) {
      e.printStackTrace();
      // A file that could not be written is reported as such, not as written.
      logger.logMessage(Const.lineSep + "KML-Datei nicht geschrieben: " + outfileName + " (" + e.getMessage() + ")" + Const.lineSep);
      return;
    }
    perf = System.currentTimeMillis();
    // This interval starts before the FAI search, so it covers that search and the file write.
    System.out.println("Dauer für Optimierung: " + (perf-perf1)/1000.);
    logger.logMessage(Const.lineSep + ressourcen.getString("Log_File_Written") + outfileName + Const.lineSep);
  }

  /**
   * Flugweg in KML Dokument schreiben
   */
  private void writeFlightPath() {

    // Any exception is printed and leaves the document partly filled; all sections share the same
    // description made from the header lines.
    try {
      StringBuffer txt = new StringBuffer();
      StringBuffer desb = new StringBuffer();
      
      txt.append(lineSepXml);
          
      if (descriptionText != null) { 
        desb.append(descriptionText);
      }
      for (Enumeration e = coordinates.elements(); e.hasMoreElements();) {
        FixInfo fix = (FixInfo) e.nextElement();
        txt.append("   " + fix.lon.toString() + "," + fix.lat.toString() + "," + fix.elipsAlt);
        txt.append(lineSepXml);
      }

      for (Enumeration e = header.elements(); e.hasMoreElements();) {
        desb.append((String) e.nextElement());
        desb.append(lineSepHtml);
      }
      kmldoc.addCoordinates("Extrusion", txt);
      int numElements = coordinates.size();
      // The track is split into numFlightPoints sections of fpSteps fixes; the inclusive bound
      // makes neighbouring sections share their boundary fix so the drawn line has no gaps. The
      // last section runs to the last fix, so with 100 fixes it holds fixes 80 to 99.
      int fpSteps = numElements/numFlightPoints;
      String name;
      for (int step = 0;  step < numFlightPoints; step++) {
        name = "Flugabschnitt " + (step+1);
        StringBuffer coString = new StringBuffer();
        // With fewer than six fixes fpSteps is 0, so sections 1 to 5 each hold only fix 0 and the
        // last section holds every fix; with no fixes, every section is empty.
        for (int i = step * fpSteps; (i <= ((step + 1) * fpSteps) || step == numFlightPoints - 1) && i < numElements; i++) {
          FixInfo fix = (FixInfo) coordinates.elementAt(i);
          coString.append("   " + fix.lon.toString() + "," + fix.lat.toString() + "," + fix.elipsAlt);
          coString.append(lineSepXml);
        }
        kmldoc.appFlightPath(name, desb.toString(), coString);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Zeitpunkte in KML Dokument schreiben
   */
  private void addTimeStamps() {

    // The flight date and the day after, so each TsInfo can pair its fix's time of day with the
    // right day.
    Date igcTag = igcDate.getTime();
    Calendar folgetag = (Calendar) igcDate.clone();
    folgetag.add(Calendar.DATE, 1);
    Date igcFolgetag = folgetag.getTime();
    int numElements = coordinates.size();
    int fpSteps = numElements/numFlightPoints;
    int tsSteps = 2;
    // An anzahlTS of 0 turns timestamps off.
    if (guiInfo.anzahlTS == 0) {
      logger.logMessage(Const.lineSep + ressourcen.getString("Log_NoTs"));
      return;
    } else {
      if (guiInfo.tsByAnzahl) {
        // As a count: 1000 fixes and anzahlTS 50 give one stamp every 20 fixes.
        tsSteps = numElements / guiInfo.anzahlTS;
      } else {
        tsSteps = guiInfo.anzahlTS;
      }
      // Keeps the step at least 1 for the division and loop below; for example, 30 fixes with a
      // count of 50 give 0.
      if (tsSteps < 1) tsSteps = 1;
      // Above 2000 stamps only a warning is logged; the stamps are still written.
      if (numElements/tsSteps > 2000) {
        logger.logMessage(Const.lineSep + ressourcen.getString("Log_ManyTs"));
      }
    }
    
    // Starting at tsSteps and stopping before numElements-tsSteps keeps i-1 and i+1 in range and
    // never stamps the first or last fix; for example, 100 fixes with a step of 20 stamp fixes 20,
    // 40 and 60.
    for (int i = tsSteps; i < numElements-tsSteps; i += tsSteps) {

      FixInfo fix = (FixInfo) coordinates.elementAt(i);
      FixInfo fixbefor = (FixInfo) coordinates.elementAt(i-1);
      FixInfo fixafter = (FixInfo) coordinates.elementAt(i+1);
      // Assigns each timestamp to the flight section that holds it; fixes past the last full
      // section, and all fixes when there are fewer than numFlightPoints, are in the last one.
      int abschnitt = (fpSteps == 0) ? numFlightPoints - 1 : Math.min(i/fpSteps, numFlightPoints - 1);
      
      // Fixes with an earlier time of day than the first fix lie after midnight UTC, on the next day.
      FixInfo erster = (FixInfo) coordinates.elementAt(0);
      // The joined two-digit fields form fixed-width HHMMSS text, whose order matches time order,
      // so "001500" sorts before "225000"; the fix compared is the one before the stamped fix.
      boolean nachMitternacht = (fixbefor.hour + fixbefor.minute + fixbefor.second)
        .compareTo(erster.hour + erster.minute + erster.second) < 0;
      TsInfo timestamp = new TsInfo(fix, fixbefor, fixafter, nachMitternacht ? igcFolgetag : igcTag, guiInfo.encodeTsColors);
      // Sections are numbered from 1, matching the "Flugabschnitt" names.
      kmldoc.appTimeStamp(timestamp, abschnitt+1);
    }
  }

  /**
   * Schreibt eine Wegpunkt eines FAI-OLC Dreiecks
   */
  private void writeFAI (String folderName, Vector wendepunkte) {

    // Needs at least three turnpoints, whose varPath values are summed as leg lengths and shown
    // divided by 1000 as km, e.g. 12000+15000+13000 gives 40.0 km.
    int laenge_s1 = ((FixInfo) wendepunkte.elementAt(0)).varPath;
    int laenge_s2 = ((FixInfo) wendepunkte.elementAt(1)).varPath;
    int laenge_s3 = ((FixInfo) wendepunkte.elementAt(2)).varPath;
    int laenge_fai = laenge_s1 + laenge_s2 + laenge_s3;
    
    // When the total is zero or less, no triangle folder is added.
    if (laenge_fai > 0) {

      String folderDescription = "FAI-OLC Dreieck der L&auml;nge " + laenge_fai / 1000. + " km";
      folderDescription += "<br> 1.Schenkel: " + laenge_s1 / 1000. + " km";
      folderDescription += "<br> 2.Schenkel: " + laenge_s2 / 1000. + " km";
      folderDescription += "<br> 3.Schenkel: " + laenge_s3 / 1000. + " km";
      StringBuffer coStr = new StringBuffer();
      
      for (Enumeration e = wendepunkte.elements(); e.hasMoreElements();) {
        FixInfo fix = (FixInfo) e.nextElement();
        // Turnpoints are drawn at altitude 0.
        coStr.append("   " + fix.lon.toString() + "," + fix.lat.toString() + "," + "0" + "\n");
      }
      
      // Repeating the first turnpoint closes the triangle outline.
      FixInfo fix = (FixInfo) wendepunkte.elementAt(0);
      coStr.append("   " + fix.lon.toString() + "," + fix.lat.toString() + "," + "0" + "\n");
      
      kmldoc.appTaskFolder(folderName, folderDescription, coStr);
    }
  }

  /**
   * Liest IGC Datei zeilenweise ein 
   * und führte für jede Zeile die entsprechende Parse-Methode aus
   */
  private void readIGCFile() {
    
    try {
      
      System.out.println("INIT");
      fFile = new FileReader(new File(infileName));
      bFile = new BufferedReader(fFile);

      String row;
      StringBuffer noparseRecs = new StringBuffer();
      // Only the end of the file ends reading; rows of one character or less are passed over.
      for (row = bFile.readLine();
           row != null;
           row = bFile.readLine()) {
        if (row.length() <= 1) continue;

        // A line starting with B calls parseBRecord, and one starting with H calls parseHRecord;
        // getMethod only finds public methods that take a single String.
        String methodname = "parse" + row.substring(0, 1) + "Record";
        Class arg1[] = { row.getClass() };
        String arg[] = { row };

        try {
          Method parser = getClass().getMethod(methodname, arg1);
          parser.invoke(this, arg);
        }
        catch (NoSuchMethodException e) {
          if (noparseRecs.indexOf(row.substring(0, 1), 0) < 0) {
            System.out.println("Methode nicht gefunden: " + methodname);
            noparseRecs.append(row.substring(0, 1));
          }
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }
      bFile.close();
      fFile.close();
    }
    catch (FileNotFoundException e) {
      e.printStackTrace();
    }
    catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * B-Zeile (Fix) aus IGC Datei parsen
   */
  public void parseBRecord(String record) {

    // Fixed columns counted from 0: time in 1-6, latitude in 7-14 with N or S last, longitude in
    // 15-23 with E or W last, validity flag in 24, pressure and ellipsoid altitude as five digits
    // each in 25-34.
    String latgrad = record.substring(7, 9);
    String latmin = record.substring(9, 14);
    String latrose = record.substring(14, 15);
    String longgrad = record.substring(15, 18);
    String longmin = record.substring(18, 23);
    String longrose = record.substring(23, 24);
    String valid = record.substring(24, 25);
    String pAlt = record.substring(25, 30);
    String eAlt = record.substring(30, 35);
    
    String hours = record.substring(1, 3);
    String minute = record.substring(3, 5);
    String second = record.substring(5, 7);
    
    // Minutes are stored multiplied by 1000, so dividing by 60000 gives degrees: "4712345N"
    // becomes 47 + 12345/60000 = 47.20575, kept to five decimal places.
    BigDecimal latitude = 
      new BigDecimal(latgrad)
      .add(new BigDecimal(Integer.parseInt(latmin) / 60000.))
      .setScale(5, BigDecimal.ROUND_HALF_UP);
    
    BigDecimal longitude = 
      new BigDecimal(longgrad)
      .add(new BigDecimal(Integer.parseInt(longmin) / 60000.))
      .setScale(5, BigDecimal.ROUND_HALF_UP);
    
    if (latrose.equals("S")) latitude = latitude.multiply(minus);
    if (longrose.equals("W")) longitude = longitude.multiply(minus);
    
    FixInfo fix = new FixInfo(latitude, longitude, Integer.parseInt(pAlt), Integer.parseInt(eAlt));
    fix.setTime(hours, minute, second);
    // Only fixes flagged "A" are kept; a fix with any other flag is parsed and then dropped.
    if (valid.equals("A")) coordinates.add(fix);
  }
  
  /**
   * H-Zeilen (Pilot, Datum, Segler, Bewerb, ...) aus IGC Datei parsen
   */
  public void parseHRecord(String record) {

    // A line with a colon becomes "title = value", with the title taken from column 5 up to the
    // last colon, e.g. "HFGTYGLIDERTYPE:XYZ" gives "GLIDERTYPE = XYZ".
    int len = record.length();
    int colon = record.lastIndexOf(':');
    String recSubType = record.substring(2, 5);
    String title = null;
    String value = null;
    if (colon > 0) {
      title = record.substring(5, colon);
      value = title + " = " + record.substring(colon + 1, len);
    } else
      if (recSubType.equalsIgnoreCase("DTE")) {
        String d = record.substring(5, len);
        int tag = Integer.parseInt(d.substring(0, 2));
        int monat = Integer.parseInt(d.substring(2, 4));
        int jahr = Integer.parseInt(d.substring(4, 6));
        // Two-digit years below 50 are taken as 20xx and the rest as 19xx, so 49 becomes 2049 and
        // 50 becomes 1950.
        jahr = (jahr < 50 ? jahr + 2000 : jahr + 1900);
        // Calendar zählt Monate ab 0
        igcDate.set(jahr, monat - 1, tag, 0, 0, 0);
        value = "Datum: " + d.substring(0, 2) + "." + d.substring(2, 4) + "." + jahr;
      } 

    // A line with no colon that is not DTE is dropped.
    if (value != null)
      header.add(value);
  }
}
