/*
 * Checks that SwtLogger delivers every message, in order, when a worker thread logs rapidly while
 * the UI thread only reads the Text now and then. The worker calls init and then logs numbered
 * markers for about 3.3 s, with a 20 µs busy wait between them. It records each marker in a
 * StringBuffer. The main thread pumps events every 100 ms until the worker has ended and the
 * widget holds at least as much text as was logged. It then compares the widget text, with every
 * "-." removed, against that record.
 */
package de.velbetor.igc;

import static org.junit.Assert.*;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

public class SwtLoggerTest {

    @Test
    public void keineMeldungGehtVerloren() throws Exception {
        Display display = new Display();
        try {
            Text text = new Text(new Shell(display), SWT.MULTI);
            final SwtLogger logger = new SwtLogger(display, text);
            // StringBuffer is synchronized, so the main thread can read its length while the
            // worker appends.
            final StringBuffer erwartet = new StringBuffer();
            // schreibt gut drei Sekunden lang, über mehrere Leerungen des Loggers hinweg
            Thread t = new Thread() {
                public void run() {
                    // init is called on the worker before the first message.
                    logger.init();
                    long ende = System.currentTimeMillis() + 3300;
                    for (int i = 0; System.currentTimeMillis() < ende; i++) {
                        String msg = "<" + i + ">";
                        logger.logMessage(msg);
                        erwartet.append(msg);
                        // A busy wait rather than a sleep, giving a pause much shorter than
                        // sleep's millisecond resolution.
                        for (long w = System.nanoTime() + 20000; System.nanoTime() < w;);
                    }
                }
            };
            t.start();
            String log = "";
            // The loop keeps going after the worker ends, until the widget has caught up with
            // everything logged.
            while (t.isAlive() || log.length() < erwartet.length()) {
                while (display.readAndDispatch());
                Thread.sleep(100);
                log = text.getText().replace("-.", "");
            }
            assertEquals(erwartet.toString(), log);
        } finally {
            display.dispose();
        }
    }
}
