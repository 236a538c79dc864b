/*
 * Runs the IGC-to-KML conversion on flights generated by TestFlug and checks the resulting KML
 * document. Each test writes into its own temporary directory. konvertiere converts on the calling
 * thread with a logger that has no widget and parses the output file. starte instead runs the
 * converter as a Runnable on its own thread, with a SwtLogger writing into a Text, while the test
 * thread pumps events. The helpers then pick Placemarks by name, split their coordinates and list
 * the Folder IDs of the flight sections, so the assertions can compare counts, tuples and
 * timestamps.
 */
package de.velbetor.igc;

import static org.junit.Assert.*;

import de.velbetor.jutils.general.Const;
import de.velbetor.jutils.xml.XMLHelper;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class IGCConverterTest {

    File dir;

    @Before
    public void verzeichnis() throws Exception {
        // A fresh directory per test, so input and output files from different tests never meet.
        dir = Files.createTempDirectory("igc").toFile();
    }

    static String res(String key) {
        return IGCConverter.ressourcen.getString(key);
    }

    void schreibe(String name, String igc) throws Exception {
        FileWriter w = new FileWriter(new File(dir, name));
        w.write(igc);
        w.close();
    }

    /** Konvertiert ohne Fenster (der Logger sammelt nur) und liest die KML-Datei ein */
    Document konvertiere(String igc, int anzahlTS, boolean tsByAnzahl) throws Exception {
        schreibe("flug.igc", igc);
        // anzahlTS and tsByAnzahl are passed through to GuiInfo; only the input file name is
        // given, and GuiInfo supplies the folder.
        IGCConverter converter = new IGCConverter(new String[] { "flug.igc" },
            new GuiInfo(dir.getPath(), null, null, 1, anzahlTS, tsByAnzahl, false), new SwtLogger(null, null));
        String kml = new File(dir, "flug.igc.kml").getPath();
        // initConverter with the input and output paths comes before convertFile, which then
        // writes the KML that is parsed below.
        converter.initConverter(new File(dir, "flug.igc").getPath(), kml);
        converter.convertFile();
        return XMLHelper.fromFile(kml);
    }

    /** Konvertiert wie nach Start im Fenster: im eigenen Thread, der Logger schreibt ins Meldungsfenster */
    String starte(GuiInfo info) throws Exception {
        // Each call creates and, in finally, disposes its own Display, even when the converter
        // fails to finish.
        Display display = new Display();
        try {
            Text text = new Text(new Shell(display), SWT.MULTI);
            // The converter runs as a Runnable on a new thread. Its logger writes into the Text
            // through the display, so the test thread must pump events for any message to appear.
            new Thread(new IGCConverter(new String[] { "flug.igc" }, info, new SwtLogger(display, text))).start();
            // die letzte Meldung zu einer Datei endet mit dem Zeilenende
            for (int i = 0; i < 1000 && !text.getText().endsWith(Const.lineSep); i++) {
                while (display.readAndDispatch());
                // Polls at most 1000 times at 10 ms each, roughly 10 s, and then returns whatever
                // text has arrived by then.
                Thread.sleep(10);
            }
            return text.getText();
        } finally {
            display.dispose();
        }
    }

    /** Placemark mit dem Namen */
    static Element placemark(Document doc, String name) {
        // Compares against the first name element below each Placemark and returns the first
        // match, or null when no Placemark has that name.
        NodeList pms = doc.getElementsByTagName("Placemark");
        for (int i = 0; i < pms.getLength(); i++) {
            Element pm = (Element) pms.item(i);
            if (pm.getElementsByTagName("name").item(0).getTextContent().equals(name)) return pm;
        }
        return null;
    }

    static String[] koordinaten(Element e) {
        // After the outer whitespace is trimmed, each entry is one "lon,lat,alt" tuple.
        return e.getElementsByTagName("coordinates").item(0).getTextContent().trim().split("\\s+");
    }

    /** Namen der Timestamp-Ordner */
    static Vector tsOrdner(Document doc) {
        Vector namen = new Vector();
        NodeList folder = doc.getElementsByTagName("Folder");
        for (int i = 0; i < folder.getLength(); i++) {
            String id = ((Element) folder.item(i)).getAttribute("ID");
            // Only folders whose ID starts with "Flugabschnitt" are collected, in document order.
            if (id.startsWith("Flugabschnitt")) namen.add(id);
        }
        return namen;
    }

    @Test
    public void konvertiertMitFortschrittImMeldungsfenster() throws Exception {
        // fixe(20) gives 61 fixes at 10 s intervals, starting at 10:00:00.
        schreibe("flug.igc", TestFlug.igc(TestFlug.fixe(20), "150798"));
        String log = starte(new GuiInfo(dir.getPath(), null, "7f0000ff", 1, 10, true, true));
        File kml = new File(dir, "flug.igc.kml");
        assertTrue(log.contains("IGC-Datei: " + new File(dir, "flug.igc").getPath()));
        assertTrue(log.contains(res("Log_File_Written") + kml.getPath()));

        Document doc = XMLHelper.fromFile(kml.getPath());
        assertEquals(61, koordinaten(placemark(doc, "Extrusion")).length);
        // Longitude comes first in each tuple. The height 1050 is fix 0's second altitude, since
        // TestFlug sets 1000 + k and 1050 + k.
        assertEquals("11.00000,47.00000,1050", koordinaten(placemark(doc, "Extrusion"))[0]);
        // All six flight sections carry the date and the pilot header line in their descriptions.
        for (int s = 1; s <= 6; s++) {
            String desc = placemark(doc, "Flugabschnitt " + s).getElementsByTagName("description").item(0).getTextContent();
            assertTrue(desc.contains("Datum: 15.07.1998<br>PILOT = Hans Muster<br>"));
        }
        assertEquals("7f0000ff", doc.getElementsByTagName("color").item(0).getTextContent());
        // 61 Fixe, 10 Timestamps gewünscht: jeder 6. Fix, der erste um 10:01:00
        Element ts = placemark(doc, "10:01:00");
        // The step is 61 / 10 = 6 fixes; nine timestamps are expected, and the first, fix 6, falls
        // at 36000 + 60 s = 10:01:00.
        assertEquals(9, doc.getElementsByTagName("TimeStamp").getLength());
        assertEquals("1998-07-15T10:01:00Z", ts.getElementsByTagName("when").item(0).getTextContent());
        assertEquals(1, ts.getElementsByTagName("Camera").getLength());
        assertEquals(1, ts.getElementsByTagName("IconStyle").getLength());
        assertTrue(ts.getElementsByTagName("description").item(0).getTextContent().contains("km/h"));

        Element fai = placemark(doc, "FAI-OLC");
        String[] dreieck = koordinaten(fai);
        // The closed triangle has four points, with the last equal to the first, at corner A and
        // height 0.
        assertEquals(4, dreieck.length);
        assertEquals("11.00000,47.00000,0", dreieck[0]);
        assertEquals(dreieck[0], dreieck[3]);
        assertTrue(fai.getElementsByTagName("description").item(0).getTextContent().startsWith("FAI-OLC Dreieck der L&auml;nge 72."));
    }

    @Test
    public void schreibfehlerWirdNichtAlsGeschriebenGemeldet() throws Exception {
        schreibe("flug.igc", TestFlug.igc(TestFlug.fixe(10), "150798"));
        File fehlt = new File(dir, "fehlt");
        // The destination folder does not exist, so writing the KML must fail.
        String log = starte(new GuiInfo(dir.getPath(), fehlt.getPath(), null, 0, 10, true, false));
        assertFalse(log.contains(res("Log_File_Written")));
        // The failure message names the planned output path inside the missing folder.
        assertTrue(log.contains("KML-Datei nicht geschrieben: " + new File(fehlt, "flug.igc.kml").getPath()));
    }

    @Test
    public void flugUeberMitternacht() throws Exception {
        Vector fixe = TestFlug.fixe(10);
        for (int k = 0; k < fixe.size(); k++)
            TestFlug.zeit((FixInfo) fixe.elementAt(k), (86300 + 10 * k) % 86400); // 23:58:20 bis 00:03:20
        Document doc = konvertiere(TestFlug.igc(fixe, "150798"), 1, false);
        // vor, an und nach Mitternacht: Tag des Zeitpunkts, 2 m Steigen in 20 s
        String[][] zeiten = { { "23:59:50", "15" }, { "00:00:00", "16" }, { "00:00:10", "16" } };
        for (int i = 0; i < zeiten.length; i++) {
            Element ts = placemark(doc, zeiten[i][0]);
            assertEquals("1998-07-" + zeiten[i][1] + "T" + zeiten[i][0] + "Z", ts.getElementsByTagName("when").item(0).getTextContent());
            assertTrue(ts.getElementsByTagName("description").item(0).getTextContent().contains("<td>0.10 m/sec</td>"));
        }
    }

    @Test
    public void testLiefertDieWendepunkte() throws Exception {
        schreibe("flug.igc", TestFlug.igc(TestFlug.fixe(20), "150798"));
        // test() returns the turn points without writing a KML file. The logger is null here.
        Vector wp = new IGCConverter(new String[] { "flug.igc" },
            new GuiInfo(dir.getPath(), null, null, 1, 10, true, false), null).test();
        assertEquals(3, wp.size());
        PathOptimizerTest.pruefeEcken(wp);
        for (int i = 0; i < 3; i++)
            assertTrue(((FixInfo) wp.elementAt(i)).varPath > 22000);
        assertFalse(new File(dir, "flug.igc.kml").exists());
    }

    @Test
    public void leereZeileBeendetDasLesenNicht() throws Exception {
        String igc = TestFlug.igc(TestFlug.fixe(10), "150798");
        // The first B-line at 10:02 is fix 12. A blank CRLF line is inserted before it, and all 31
        // fixes must still arrive.
        int mitte = igc.indexOf("B1002");
        Document doc = konvertiere(igc.substring(0, mitte) + "\r\n" + igc.substring(mitte), 10, true);
        assertEquals(31, koordinaten(placemark(doc, "Extrusion")).length);
    }

    @Test
    public void letzterAbschnittReichtBisZumLetztenFix() throws Exception {
        // 64 Fixe: je Abschnitt 10, der sechste von Fix 50 bis 63
        Document doc = konvertiere(TestFlug.igc(TestFlug.fixe(21), "150798"), 0, true);
        String[] letzter = koordinaten(placemark(doc, "Flugabschnitt 6"));
        assertEquals(14, letzter.length);
        // The last fix is number 63, so its height is 1050 + 63 = 1113.
        assertEquals("11.00000,47.00000,1113", letzter[13]);
    }

    @Test
    public void timestampsLiegenInDenSechsAbschnitten() throws Exception {
        // 64 Fixe, Timestamp an jedem 2. Fix: die bis Fix 62 gehören zum sechsten Abschnitt
        Vector ordner = tsOrdner(konvertiere(TestFlug.igc(TestFlug.fixe(21), "150798"), 2, false));
        assertEquals(6, ordner.size());
        assertEquals("Flugabschnitt 6", ordner.lastElement());
        // kurzer Flug mit weniger Fixen als Abschnitten
        Vector fixe = new Vector(TestFlug.fixe(10).subList(0, 4));
        Document doc = konvertiere(TestFlug.igc(fixe, "150798"), 10, true);
        // With only four fixes, all of them fall into the sixth section, which is the only
        // timestamp folder.
        assertEquals(4, koordinaten(placemark(doc, "Extrusion")).length);
        assertEquals("[Flugabschnitt 6]", tsOrdner(doc).toString());
    }
}
