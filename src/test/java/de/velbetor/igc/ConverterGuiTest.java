/*
 * Drives the converter window on a real SWT display. One Display is shared by the whole class, and
 * each test gets a fresh shell from ConverterGui, which is disposed after the test. Widgets are
 * found by walking the composite tree. Clicks and menu choices are simulated by firing Selection
 * events directly. Native file, folder, colour and message dialogs block inside their own event
 * loop, so the xdotool calls that answer them are started before the dialog opens. They run on a
 * background thread and type or click as a user would. warte() keeps events flowing while time
 * passes, so layout, timers and relayouts can happen before a test inspects widgets.
 */
package de.velbetor.igc;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ExpandBar;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Das Fenster auf einem echten Display (unter Xvfb); native Dialoge bedient xdotool wie ein Benutzer
 */
public class ConverterGuiTest {

    static Display display;
    ConverterGui gui;
    Shell shell;

    @BeforeClass
    public static void erzeugeDisplay() {
        display = new Display();
    }

    @AfterClass
    public static void entsorgeDisplay() {
        display.dispose();
    }

    @Before
    public void oeffneFenster() {
        // The short warte after getShell lets the new shell lay out and handle its startup events
        // before a test reads texts or bounds.
        gui = new ConverterGui();
        shell = gui.getShell(display);
        warte(300);
    }

    @After
    public void schliesseFenster() {
        // Some tests dispose the shell themselves, for example the Exit menu test, so the guard
        // keeps the second dispose from running on a dead widget.
        if (!shell.isDisposed()) shell.dispose();
    }

    static String res(String key) {
        // Expected texts come from the window's resource bundle, so the assertions follow whatever
        // the bundle holds rather than fixed strings.
        return ConverterGui.resCONV.getString(key);
    }

    void warte(long ms) {
        // Waits at least ms milliseconds while draining the event queue. readAndDispatch returns
        // false once the queue is empty, and the 10 ms sleep then keeps the loop from spinning.
        long ende = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < ende) {
            while (display.readAndDispatch());
            try { Thread.sleep(10); } catch (InterruptedException e) {}
        }
    }

    /** erstes Widget des Typs (bei Buttons mit dem Text) unter parent */
    Control finde(Composite parent, Class typ, String text) {
        // Depth-first, pre-order search: each child is tested before its own children, and the
        // first hit in child order wins. It returns null when nothing matches.
        Control[] kinder = parent.getChildren();
        for (int i = 0; i < kinder.length; i++) {
            // The text check casts to Button, so a non-null text only works when typ is Button or
            // a subclass of it.
            if (typ.isInstance(kinder[i]) && (text == null || ((Button) kinder[i]).getText().equals(text)))
                return kinder[i];
            if (kinder[i] instanceof Composite) {
                Control c = finde((Composite) kinder[i], typ, text);
                if (c != null) return c;
            }
        }
        return null;
    }

    Text text() {
        return (Text) finde(shell, Text.class, null);
    }

    /** die Optionen der Leiste (GTK zählt sie nicht zu den Kindern der Leiste) */
    Composite optionen() {
        // Item 0 of the first ExpandBar holds the options composite, so any change to the bar's
        // item order changes what this returns.
        return (Composite) ((ExpandBar) finde(shell, ExpandBar.class, null)).getItem(0).getControl();
    }

    void klicke(Control c) {
        // Only the listeners run, and no mouse input reaches the widget. For a check box this
        // means the selection state is not toggled, which is why a test sets it first.
        c.notifyListeners(SWT.Selection, null);
    }

    void menue(int menue, int eintrag) {
        // Menu bar index, then item index. For example, menue(0, 0) is File > Select, menue(0, 2)
        // is Exit and menue(1, 0) is the first Help entry.
        shell.getMenuBar().getItem(menue).getMenu().getItem(eintrag).notifyListeners(SWT.Selection, null);
    }

    /**
     * Tastatur und Maus wie ein Benutzer: xdotool führt nach je einer Pause die Aufrufe aus (je
     * Zeile die Argumente), während der Test in einem Dialog oder in warte() Ereignisse verarbeitet.
     */
    void xdotool(final String[][] aufrufe) {
        // A separate thread is needed because the test thread blocks inside the modal dialog it
        // opens next. Each call waits 2000 ms before it runs, so the dialog has time to appear.
        new Thread() {
            public void run() {
                try {
                    for (int i = 0; i < aufrufe.length; i++) {
                        Thread.sleep(2000);
                        // Builds the command line "xdotool" followed by the given arguments.
                        // waitFor keeps the calls strictly in order, and an exception ends the
                        // loop, so any later calls are skipped.
                        String[] cmd = new String[aufrufe[i].length + 1];
                        cmd[0] = "xdotool";
                        System.arraycopy(aufrufe[i], 0, cmd, 1, aufrufe[i].length);
                        new ProcessBuilder(cmd).inheritIO().start().waitFor();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    static File schreibeIgc(File dir) throws Exception {
        File igc = new File(dir, "flug.igc");
        FileWriter w = new FileWriter(igc);
        // Ten fixes per leg give 31 B-lines, dated with the ddmmyy string passed as the second
        // argument.
        w.write(TestFlug.igc(TestFlug.fixe(10), "150798"));
        w.close();
        return igc;
    }

    @Test
    public void fensterStartetMitMenuesUndMeldung() {
        // Checks the title, the File and Help menus with their first entries, the opening message
        // and the presence of the Start button.
        assertEquals("Converter", shell.getText());
        Menu bar = shell.getMenuBar();
        assertEquals(res("File_Menu_L"), bar.getItem(0).getText());
        assertEquals(res("Select"), bar.getItem(0).getMenu().getItem(0).getText());
        assertEquals(res("Help_Menu_L"), bar.getItem(1).getText());
        assertTrue(text().getText().startsWith(res("Default_Message")));
        assertNotNull(finde(shell, Button.class, "Start"));
    }

    @Test
    public void dateiWaehlenListetNamen() throws Exception {
        File igc = schreibeIgc(Files.createTempDirectory("gui").toFile());
        // menue(0, 0) opens the file dialog and blocks. After the pauses, ctrl+l opens the
        // location field, the absolute path is typed and Return confirms it.
        xdotool(new String[][] { { "key", "ctrl+l" }, { "type", "--delay", "20", igc.getAbsolutePath() },
            { "key", "Return" } });
        menue(0, 0);
        // Only the file name, not the path, is listed after the header line.
        assertTrue(text().getText().endsWith("Konvertiere Datei(en):" + gui.lineSep + "flug.igc" + gui.lineSep));
    }

    @Test
    public void abgebrochenerDateidialogAendertNichts() {
        String vorher = text().getText();
        // Escape is queued first; when it arrives, open() returns false and leaves the message
        // text exactly as it was.
        xdotool(new String[][] { { "key", "Escape" } });
        assertFalse(gui.open());
        assertEquals(vorher, text().getText());
        klicke(finde(shell, Button.class, "Start"));
        // With no file chosen, Start only appends the Default_Message2 hint.
        assertTrue(text().getText().endsWith(res("Default_Message2") + gui.lineSep));
    }

    @Test
    public void optionenVarioFarbeLeisteUndFarbdialog() {
        Button radioTs2 = (Button) finde(optionen(), Button.class, "IGC-Fixe je Timestamp");
        Button chencode = (Button) finde(optionen(), Button.class, res("LabelCE"));
        // setSelection plus a fired Selection event mimics a real click on the check box, which
        // the plain event would not toggle.
        chencode.setSelection(true);
        klicke(chencode);
        assertTrue(radioTs2.getSelection());
        assertFalse(((Button) finde(optionen(), Button.class, res("LabelAnzahlTS"))).getSelection());
        // Switching to per-fix timestamps selects the per-fix radio, deselects the count radio and
        // clears tsByAnzahl on the window.
        assertFalse(gui.tsByAnzahl);
        Composite gruppe = radioTs2.getParent();
        // Relies on the group's child order: the spinner at index 1 is disabled and the one at
        // index 3 is enabled in this mode.
        assertFalse(((Spinner) gruppe.getChildren()[1]).getEnabled());
        assertTrue(((Spinner) gruppe.getChildren()[3]).getEnabled());

        // Leiste mit der Maus aufklappen: die Optionen werden sichtbar, das Meldungsfenster rückt nach unten
        ExpandBar bar = (ExpandBar) finde(shell, ExpandBar.class, null);
        Composite optionen = optionen();
        int textY = text().getBounds().y;
        // The point 24 px into the bar, at spacing plus header height, is turned into screen
        // coordinates because xdotool moves the real pointer.
        Point kopf = bar.toDisplay(24, bar.getSpacing() + bar.getItem(0).getHeaderHeight());
        xdotool(new String[][] { { "mousemove", "" + kopf.x, "" + kopf.y, "click", "1" } });
        // 3.5 s covers xdotool's 2 s pause plus the click and the relayout that follows it.
        warte(3500);
        assertTrue(optionen.isVisible());
        assertTrue(optionen.getSize().y > 100);
        // The message text must have moved down by more than 100 px, making room for the opened
        // options.
        assertTrue(text().getBounds().y > textY + 100);

        // ein abgebrochener Farbdialog lässt die Farbe, wie sie war
        xdotool(new String[][] { { "key", "Escape" } });
        // The colour dialog opened by "..." blocks until the queued Escape closes it; the test
        // makes no assertion after this.
        klicke(finde(optionen, Button.class, "..."));
    }

    @Test
    public void startKonvertiertInsZielverzeichnis() throws Exception {
        File igc = schreibeIgc(Files.createTempDirectory("gui").toFile());
        File ziel = Files.createTempDirectory("ziel").toFile();
        // der Ordnerdialog beginnt bei den zuletzt benutzten Dateien: erst in den Home-Ordner wechseln
        xdotool(new String[][] { { "key", "alt+Home" }, { "key", "ctrl+l" },
            { "type", "--delay", "20", ziel.getAbsolutePath() + "/" }, { "key", "Return" } });
        // Child 6 of the options composite is taken to be the destination "..." button, so adding
        // or reordering options shifts this index.
        klicke(optionen().getChildren()[6]); // Zielverzeichnis "..."
        // The path was typed with a trailing "/", yet destfilePath must equal the folder path
        // without it.
        assertEquals(ziel.getAbsolutePath(), gui.destfilePath);
        // ein abgebrochener Ordnerdialog behält das Zielverzeichnis
        xdotool(new String[][] { { "key", "Escape" } });
        klicke(optionen().getChildren()[6]);
        // After the cancelled dialog, the destination folder must be unchanged.
        assertEquals(ziel.getAbsolutePath(), gui.destfilePath);
        xdotool(new String[][] { { "key", "ctrl+l" }, { "type", "--delay", "20", igc.getAbsolutePath() },
            { "key", "Return" } });
        menue(0, 0);
        klicke(finde(shell, Button.class, "Start"));
        // The output name is the input file name plus ".kml", placed in the chosen destination
        // folder.
        File kml = new File(ziel, "flug.igc.kml");
        // The conversion finishes asynchronously, so the test polls up to 100 times at 100 ms
        // each, about 10 s, for the written message.
        for (int i = 0; i < 100 && !text().getText().contains(res("Log_File_Written")); i++) warte(100);
        assertTrue(text().getText().contains(res("Log_File_Written") + kml.getAbsolutePath()));
        assertTrue(kml.length() > 0);
    }

    @Test
    public void startOhneAuswahlZeigtHinweis() {
        klicke(finde(shell, Button.class, "Start"));
        assertTrue(text().getText().endsWith(res("Default_Message2") + gui.lineSep));
    }

    @Test
    public void hilfeZeigtInfoBox() {
        // A one-element array, because the anonymous Runnable can only change captured state
        // through a final reference.
        final boolean[] offen = new boolean[1];
        // läuft nur, solange die modale Box ihre eigene Ereignisschleife dreht
        display.timerExec(500, new Runnable() {
            public void run() {
                offen[0] = true;
            }
        });
        xdotool(new String[][] { { "key", "Return" } });
        assertEquals(res("Help_Menu_I"), shell.getMenuBar().getItem(1).getMenu().getItem(0).getText());
        menue(1, 0);
        assertTrue(offen[0]);
    }

    @Test
    public void exitSchliesstFenster() {
        // Exit disposes the shell before menue returns, with no event dispatch needed.
        menue(0, 2);
        assertTrue(shell.isDisposed());
    }
}
