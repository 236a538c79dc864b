package de.velbetor.jutils.general;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.Test;

/**
 * Gegen einen echten FTP-Server (Apache FtpServer) auf 127.0.0.1, Port 21 wie bei connect(server)
 */
public class CommonFtpTest {

    /**
     * A BaseUser gets WritePermission only when schreiben is set; the other account gets no
     * authorities at all.
     */
    static void benutzer(UserManager um, String name, String pwd, File home, boolean schreiben) throws Exception {
        BaseUser u = new BaseUser();
        u.setName(name);
        u.setPassword(pwd);
        u.setHomeDirectory(home.getPath());
        // The explicit Authority type argument lets singletonList produce the List<Authority> that
        // setAuthorities expects.
        if (schreiben) u.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        um.save(u);
    }

    @Test
    public void hochladenHerunterladenUndFehler() throws Exception {
        File dir = Files.createTempDirectory("ftp").toFile();
        File home = new File(dir, "home");
        home.mkdir();
        FtpServerFactory sf = new FtpServerFactory();
        ListenerFactory lf = new ListenerFactory();
        lf.setServerAddress("127.0.0.1");
        lf.setPort(21);
        sf.addListener("default", lf.createListener());
        UserManager um = new PropertiesUserManagerFactory().createUserManager();
        benutzer(um, "pilot", "geheim", home, true);
        benutzer(um, "gast", "gast", home, false);
        sf.setUserManager(um);
        FtpServer server = sf.createServer();
        server.start();
        try {
            File lokal = new File(dir, "flug.kml");
            byte[] inhalt = "<kml>\n<Document/>\n</kml>\n".getBytes();
            Files.write(lokal.toPath(), inhalt);
            // The remote name is relative to the user's home folder, which is why the file appears
            // directly in home.
            assertTrue(CommonFtp.putFile("127.0.0.1", "pilot", "geheim", "flug.kml", lokal.getPath()));
            assertArrayEquals(inhalt, Files.readAllBytes(new File(home, "flug.kml").toPath()));

            File ini = new File(dir, "ftp.xml");
            // This getFile overload takes the server, user name and password from the Server,
            // Username and Password elements of the given file.
            Files.write(ini.toPath(), ("<Ftp><Server>127.0.0.1</Server><Username>pilot</Username>"
                + "<Password>geheim</Password></Ftp>").getBytes());
            File zurueck = new File(dir, "zurueck.kml");
            assertTrue(CommonFtp.getFile(ini.getPath(), "flug.kml", zurueck.getPath()));
            assertArrayEquals(inhalt, Files.readAllBytes(zurueck.toPath()));

            // A failed login and a missing remote file are both reported as false.
            assertFalse(CommonFtp.getFile("127.0.0.1", "pilot", "falsch", "flug.kml", zurueck.getPath()));
            assertFalse(CommonFtp.getFile("127.0.0.1", "pilot", "geheim", "fehlt.kml", zurueck.getPath()));
            // der Server verweigert dem Gast das Hochladen
            assertFalse(CommonFtp.putFile("127.0.0.1", "gast", "gast", "gast.kml", lokal.getPath()));
            // The refused upload must leave no file behind in the shared home folder.
            assertFalse(new File(home, "gast.kml").exists());
        } finally {
            server.stop();
        }
    }
}
