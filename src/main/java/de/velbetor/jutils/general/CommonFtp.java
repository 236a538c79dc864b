/*
 * Uploads and downloads single files over FTP with Apache Commons Net. The static putFile and
 * getFile helpers take the credentials either directly or from an XML file with Server, Username
 * and Password elements. They create an instance, call its putFile or getFile, and then call
 * cleanup. Each instance transfer first calls init, which builds a fresh FTPClient, connects, logs
 * in and sets the file type and mode from the two flags. A TodayException from a transfer becomes
 * a false return in the static helpers.
 */
package de.velbetor.jutils.general;

import de.velbetor.jutils.xml.XMLHelper;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

import org.apache.commons.net.ProtocolCommandEvent;
import org.apache.commons.net.ProtocolCommandListener;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPConnectionClosedException;
import org.apache.commons.net.ftp.FTPReply;
import org.w3c.dom.Document;

public class CommonFtp {

    /**
     * With these defaults a transfer uses ASCII file type in passive mode; the static helpers
     * never call setModes, so they always transfer this way.
     */
    boolean binaryTransfer = false, active = false;
    String server;
    String username;
    String password;
    FTPClient ftp;

    /**
     * Echoes every command and reply to the writer and flushes after each one, so the log keeps
     * pace with the session.
     */
    private class PrintCommandListener implements ProtocolCommandListener {
        private PrintWriter writer;

        public PrintCommandListener(PrintWriter writer) {
            this.writer = writer;
        }

        public void protocolCommandSent(ProtocolCommandEvent event) {
            String message = event.getMessage();
            // Passwort nicht im Protokoll ausgeben
            if ("PASS".equalsIgnoreCase(event.getCommand())) {
                message = "PASS *******\r\n";
            }
            writer.print(new StringBuffer("FTP-PROTOKOLL SENT: ")
                .append(message)
                .toString());
            writer.flush();
        }

        public void protocolReplyReceived(ProtocolCommandEvent event) {
            writer.print(new StringBuffer("FTP-PROTOKOLL RECEIVE: ")
                .append(event.getMessage())
                .toString());
            writer.flush();
        }
    }

    /**
     * Konstruktor, merkt sich die Zugangsdaten
     * @param server Servername
     * @param user User
     * @param pwd Passwort
     */
    public CommonFtp(String server, String user, String pwd) {
        this.server = server;
        this.username = user;
        this.password = pwd;
    }

    public static final boolean putFile(
        String server,
        String username,
        String password,
        String remote,
        String local) {
          return transferFile(server, username, password, remote, local, false );
    }
    
    public static final boolean getFile(
        String server,
        String username,
        String password,
        String remote,
        String local) {
          return transferFile(server, username, password, remote, local, true );
    }
    
    public static final boolean putFile(
        String INIFILE,
        String remote,
        String local) {

          return transferFile(INIFILE, remote, local, false );
    }
    
    public static final boolean getFile(
        String INIFILE,
        String remote,
        String local) {

          return transferFile(INIFILE, remote, local, true );
    }
    
  public static final boolean transferFile(String INIFILE, String remote, String local, boolean get) {
    Document doc;
    try {
      // A file that cannot be read or parsed prints the stack trace and returns false; each
      // credential is the value of the first child of the first element with that name.
      doc = XMLHelper.fromFile(INIFILE);
    } catch (Exception e) {
      e.printStackTrace();
      return false; 
    }
    String server = XMLHelper.getFirstNodeByName(doc.getDocumentElement(), "Server").getFirstChild().
        getNodeValue();
    String username = XMLHelper.getFirstNodeByName(doc.getDocumentElement(), "Username").getFirstChild().
        getNodeValue();
    String password = XMLHelper.getFirstNodeByName(doc.getDocumentElement(), "Password").getFirstChild().
        getNodeValue();
    return transferFile(server, username, password, remote, local, get );
  }

  /**
   * Only a TodayException is caught, printed and turned into false; cleanup runs in every case
   * that reaches the try, to disconnect the client.
   */
  public static final boolean transferFile(String server, String username, String password, String remote, String local, boolean get) {

    CommonFtp myFtp = new CommonFtp(server, username, password);
    boolean rc = true;
    try {
      if (get) {
        myFtp.getFile(remote, local);
      }
      else {
        myFtp.putFile(remote, local);
      }      
    } catch( TodayException e ){
      e.printStackTrace();
      System.out.println( new StringBuffer("TE: ").append( e.getMessage() ).toString() );
      rc = false;
    } finally {
      myFtp.cleanup();
    }
    return rc;
  }


  /**
   * Ein File vom FTP herunterladen
   * @param remote - ueber FTP zu lesendes File
   * @param local - Name des lokalen Files, in das gespeichert wird
   * @throws TodayException
   */
  public void getFile(String remote, String local) throws TodayException {
    // retrieveFile reports a failed download by returning false, and that result is checked only
    // after the local stream is closed. The local file is opened, and so created or emptied,
    // before the download starts. Unlike putFile, this method does not disconnect itself, so
    // callers must call cleanup afterwards.
    boolean rc = true;
    try {
      init();
      OutputStream output = new FileOutputStream( local );
      try {
        rc = ftp.retrieveFile( remote, output);
      } finally {
        output.close();
      }
    } catch (FileNotFoundException e ) {
      // This catch has to come before the IOException one, because FileNotFoundException is its
      // subclass; it covers a local file that cannot be opened.
      throw new TodayException( "File Not Found", e );
    } catch (IOException e ){
      throw new TodayException( "IO Fehler", e );
    } 
    if( !rc )
      throw new TodayException( "FTP-File konnte nicht gelesen werden" );
      
  }


  /**
   * Ein File ueber FTP speichern
   * @param remote - Pfad, unter dem das File gespeichert werden soll
   * @param local - Name des lokalen Files, das hochgeladen werden soll
   * @throws TodayException
   */
  public void putFile(String remote, String local) throws TodayException {


    // The finally block disconnects here, so a later cleanup from the static wrapper finds the
    // client no longer connected and does nothing.
    try {
      init();
      InputStream input = new FileInputStream( local );
      // storeFile reports a refused upload by returning false, checked after the stream is closed.
      boolean rc;
      try {
        rc = ftp.storeFile( remote , input );
      } finally {
        input.close();
      }
      if( !rc )
        throw new TodayException( "FTP-File konnte nicht gespeichert werden" );
    }
    catch( FileNotFoundException e ) {
      throw new TodayException( "File Not Found", e );
    }
    catch( IOException e ) {
      throw new TodayException( "IO Fehler", e );
    }
    finally {
      cleanup();
    }
  }


  /**
   * FTP Verbindung aufbauen
   * @throws TodayException
   */
  private void init() throws TodayException {
    // Each call replaces the previous client, so every transfer opens its own connection; the
    // listener writes the session to standard output.
    ftp = new FTPClient();
    ftp.addProtocolCommandListener( new PrintCommandListener( new PrintWriter(System.out)) );
    if( ftp.isConnected() )
      return;
    try {
      ftp.connect(server);
      int reply = ftp.getReplyCode();
      // Only a 2xx reply to the connect counts as accepted; any other reply disconnects and
      // throws.
      if (!FTPReply.isPositiveCompletion(reply)) {
        ftp.disconnect();
        throw new TodayException( "FTP server refused connection." );
      }
      if ( !ftp.login(username, password)) {
        ftp.logout();
        throw new TodayException( "FTP server login not successfull" );
      }
      if (binaryTransfer) {
        ftp.setFileType( FTP.BINARY_FILE_TYPE);
      }
      else {
        ftp.setFileType( FTP.ASCII_FILE_TYPE);
      }
      // Passivmodus ist Standard
      if (!active) {
        ftp.enterLocalPassiveMode();
      }
      else {
          ftp.enterLocalActiveMode();
      }
    }
    catch (FTPConnectionClosedException e) {
        // FTPConnectionClosedException is itself an IOException, so it must be caught first; both
        // are printed and wrapped in a TodayException.
        e.printStackTrace();
        throw new TodayException(e);
    }
    catch (IOException e) {
        e.printStackTrace();
        throw new TodayException(e);
    }
  }


  /**
   * The flags are read only in init, so they take effect from the next instance transfer on.
   */
  public void setModes(boolean binary, boolean act) {
    active = act;
    binaryTransfer = binary;
  }




  public void cleanup() {
    // Needs init to have run once, because ftp is only assigned there; an IOException while
    // disconnecting is printed and then ignored.
    if (ftp.isConnected() ) {
    System.out.println("Disconnet FTP now");
      try {
        ftp.disconnect();
      }
      catch (java.io.IOException f) {
       System.out.println("IOException bei Disconnet FTP");
      }
    }
  }




}
