/*
 * Copies, archives and deletes a file in a temporary folder through CommonFile and checks the
 * result on disk after each step.
 */
package de.velbetor.jutils.general;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class CommonFileTest {

    @Test
    public void kopierenArchivierenLoeschen() throws Exception {
        File dir = Files.createTempDirectory("datei").toFile();
        File datei = new File(dir, "flug.kml");
        Files.write(datei.toPath(), "<kml/>".getBytes());
        File ziel = new File(dir, "ziel");
        ziel.mkdir();

        // auf einen Ordner kopiert behält die Datei ihren Namen
        CommonFile.copyFile(datei.getPath(), ziel.getPath());
        assertEquals("<kml/>", new String(Files.readAllBytes(new File(ziel, "flug.kml").toPath())));

        // archiviert: in den Ordner Archive daneben, mit Zeitstempel im Namen
        File archiv = new File(dir, "Archive");
        archiv.mkdir();
        // Archiving moves the file into the existing Archive folder next to it, so the original
        // path is gone.
        CommonFile.archiveFile(datei.getPath());
        assertFalse(datei.exists());
        String[] archiviert = archiv.list();
        assertEquals(1, archiviert.length);
        // The pattern fixes the archived name's form: the original name directly followed by the
        // digit groups of the stamp.
        assertTrue(archiviert[0].matches("flug\\.kml\\d{4}-\\d\\d-\\d\\d_\\d\\d_\\d\\d_\\d\\d_\\d{5}"));

        try {
            // The path no longer exists after archiving, so the delete must throw
            // IllegalArgumentException.
            CommonFile.deleteFile(datei.getPath());
            fail();
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage().startsWith("Delete: no such file"));
        }
    }
}
