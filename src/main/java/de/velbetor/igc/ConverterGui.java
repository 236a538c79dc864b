/*
 * Builds and runs a single SWT window that collects options for converting IGC flight files to
 * KML, then hands each conversion to a background thread. main creates the display and calls
 * getShell, which lays out the controls, menus and listeners and opens the window; main then runs
 * the event loop until the shell is disposed. Widget listeners keep the chosen colour, timestamp
 * mode and target directory in shared fields and locals. The File menu's open() stores the
 * selected file names, and the Start button's convertFiles passes them with the options to an
 * IGCConverter thread, then clears them so each selection is converted once.
 */
package de.velbetor.igc;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ExpandEvent;
import org.eclipse.swt.events.ExpandListener;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ExpandBar;
import org.eclipse.swt.widgets.ExpandItem;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

import de.velbetor.jutils.general.Formatter;

/**
 * Holds the widgets and selection state that the listeners created in getShell share with the menu
 * actions; one instance owns one shell and its two images.
 */
public class ConverterGui {
	

	protected Shell shell;
	
	protected Image image;
	protected Image appimage;
	protected int numNewCreds;
	/**
	 * Directory of the last file selection, as returned by the file dialog; it is reused as the
	 * dialog's starting folder and passed to the converter as the source path.
	 */
	private String filePath;
	/**
	 * Target directory chosen in the directory dialog; it stays null until one is chosen and is
	 * passed on unchanged.
	 */
	String destfilePath;
    /**
     * Names of selected files that are not yet converted, relative to filePath; null when nothing
     * is pending, which convertFiles reports instead of starting a thread.
     */
    private String[] fileNames;
	
	/**
	 * Appended after every message line, with a plain newline as the fallback when the property is
	 * absent.
	 */
	final String lineSep = System.getProperty("line.separator","\n");
	final String javaver = System.getProperty("java.version");
	//Ausgabe des Programms

	private Text fText;
    /**
     * Bit flags OR-ed into the optimisation value passed to the converter: FAI alone gives 1, FAI
     * and OLC together give 5.
     */
    static final int OPT_FAI=1;
    static final int OPT_OLC=4;
    boolean colorEncode=false;
    /**
     * Mirrors which timestamp radio is selected: true reads the count spinner, false the
     * fixes-per-timestamp spinner. It starts true to match radioTs1's initial selection.
     */
    boolean tsByAnzahl=true;
    
	
	//RESOURCEN
	protected static ResourceBundle resCONV=ResourceBundle.getBundle("de.velbetor.igc.CONV_Ressourcen");
	
	/**
	 * Runs the standard SWT loop: dispatch pending events, sleep when none are left, and stop once
	 * the shell is closed and disposed.
	 */
	public static void main(String[] args){
		Display display = new Display();
		ConverterGui exp = new ConverterGui();
		Shell shell = exp.getShell(display);
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		// The two images are disposed before their display. By then the shell is already gone,
		// so nothing still draws with them.
		exp.dispose();
		display.dispose();
		System.out.println("Dispose Converter GUI");
		return;
	      	
	      	}// end Main
	
	/**
	 * Releases both images loaded in getShell, so it must run only after getShell; before that
	 * both fields are null.
	 */
	private void dispose(){
		image.dispose();
		appimage.dispose();
	}
	
	/**
	 * Creates, lays out and opens the main window and returns it, leaving the event loop to the
	 * caller. It overwrites shell and both image fields, so it is meant to run once per instance.
	 */
	public Shell getShell(Display display) {

		// Mutable colour shared by two listeners: the colour dialog listener writes it, and the
		// Start listener reads it for every conversion.
		final RGB rgbVal = new RGB(0x64, 0x00, 0xcf);
		
		
		// Pruefung der Java-Version
		
		String versionWarning=null;
		try {
			// Parses the first three characters of java.version. For example "1.4.2" gives 1.4 and
			// raises the warning, while "1.8.0" gives 1.8 and does not. A string that does not
			// parse is swallowed by the catch below, and then no warning is shown.
			BigDecimal jver = new BigDecimal(javaver.substring(0,Math.min(3, javaver.length())));
			if(jver.floatValue()<1.5) 
		versionWarning=new StringBuffer("Installierte Java-Version : ")
		       .append(javaver)
		    .append(lineSep).append("Es wird empfohlen Java 1.5 oder höher zu installieren !").toString();	
		}
		catch(NumberFormatException nfe) {}
		
		// The icon is read from the class's package on the classpath, and try-with-resources
		// closes the stream after the image is built.
		try (InputStream in = ConverterGui.class.getResourceAsStream("logo.ico")) {
			appimage = new Image(display, in);
		} catch (IOException e) {}
		shell = new Shell(display); 
		// This FillLayout is replaced by the FormLayout set further down, before the window is
		// shown.
		shell.setLayout(new FillLayout());
		shell.setText("Converter");
		shell.setImage(appimage);
		
		  
		// Beschriftung der obersten Zeile
		final Label headlb = new Label(shell, SWT.WRAP);
		headlb.setText("IGC-Datei Converter. Erzeugt eine KML Datei für Google Earth");
		
		//Go Button
		Button b = new Button(shell, SWT.PUSH);
		b.setText("Start");
		b.setToolTipText("Konvertierung starten");
		
		// Message Fenster
		Text text = new Text(shell, SWT.MULTI | SWT.BORDER | SWT.READ_ONLY | SWT.LEFT | SWT.H_SCROLL 
                | SWT.V_SCROLL);
		
		// The message area starts with the default text from the resource bundle, followed by the
		// version warning and a blank line when a warning was built.
		text.setText(new StringBuffer(resCONV.getString("Default_Message")).append(lineSep).toString());
		if(versionWarning!=null)									
		text.append(new StringBuffer(versionWarning).append(lineSep).append(lineSep).toString());
		text.setToolTipText("Message Fenster");
		
		// Expandbar
	
		ExpandBar bar = new ExpandBar(shell, SWT.NONE);
			
		//Bild im GruppenTitlebar
		try (InputStream in = ConverterGui.class.getResourceAsStream("eclipse.png")) {
			image = new Image(display, in);
		} catch (IOException e) {}
		Composite comp = new Composite(bar, SWT.NONE);
		GridLayout gridLayout = new GridLayout(4, false);
		comp.setLayout(gridLayout);
			
		//TIMESTAMP ASSISTENT 
		Group tsGroup= new Group(comp, SWT.NONE);
		GridLayout gl= new GridLayout(2, false);
		tsGroup.setLayout(gl);
		tsGroup.setText("Timestamps");
		// The group spans one column and four rows of the four-column grid, so the controls added
		// after it fill the remaining three columns beside it.
		tsGroup.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 4));
		tsGroup.setToolTipText(resCONV.getString("totipTimestamp"));
			
		final Button radioTs1= new Button(tsGroup, SWT.RADIO);
		radioTs1.setText(resCONV.getString("LabelAnzahlTS"));
		radioTs1.setToolTipText(resCONV.getString("totipTimestamp"));
		radioTs1.setSelection(true);
		final Spinner spinner= new Spinner(tsGroup, SWT.BORDER);
		// Starts at 10 within the range 0 to 99, and is read as the timestamp count while radioTs1
		// is selected.
		spinner.setSelection(10);	
		spinner.setMinimum(0);
		spinner.setMaximum(99);
		spinner.setToolTipText(resCONV.getString("totipTimestamp"));
		
		final Button radioTs2= new Button(tsGroup, SWT.RADIO);	
		radioTs2.setText("IGC-Fixe je Timestamp");
		radioTs2.setToolTipText(resCONV.getString("totipTimestamp2"));
		final Spinner spinner2= new Spinner(tsGroup, SWT.BORDER);
		// Starts at 2 within the range 1 to 50; it is disabled at the end of getShell and enabled
		// only while radioTs2 is selected.
		spinner2.setSelection(2);
		spinner2.setMinimum(1);
		spinner2.setMaximum(50);
		spinner2.setToolTipText(resCONV.getString("totipTimestamp2"));
		
		final Button chencode = new Button(tsGroup, SWT.CHECK);
		chencode.setText(resCONV.getString("LabelCE"));
		chencode.setToolTipText(resCONV.getString("totipCE"));

		// Blank labels fill grid cells so that each label and button pair lines up in its columns.
		Label lempty = new Label(comp, SWT.NONE);
		lempty.setText("  ");
		
		// Farbe des Tracks
		Label colorLabel = new Label(comp, SWT.NONE);
		colorLabel.setText("Farbe des Flugpfades");
		colorLabel.setToolTipText(resCONV.getString("totipFarbe"));

		Button colorButton = new Button(comp, SWT.PUSH);
		colorButton.setText("...");
		colorButton.setToolTipText(resCONV.getString("totipFarbe"));
		
		lempty = new Label(comp, SWT.NONE);
		lempty.setText("  ");
		
		// Zielverzeichnis der kml Dateien
		Label dirl = new Label(comp, SWT.NONE);
		dirl.setText("Zielverzeichnis");
		dirl.setToolTipText(resCONV.getString("totipZieldir"));
		Button dird = new Button(comp, SWT.PUSH | 
				SWT.LEFT);
		dird.setText("...");
		dird.setToolTipText(resCONV.getString("totipZieldir"));
		
		lempty = new Label(comp, SWT.NONE);
		lempty.setText("  ");
		
		// Optimierung FAI-OLC Daten
		final Button chkfai = new Button(comp, SWT.CHECK);
		chkfai.setText("FAI-OLC Optimierung");
		chkfai.setToolTipText(resCONV.getString("totipFai"));
		chkfai.setSelection(true);
		
		lempty = new Label(comp, SWT.NONE);
		lempty.setText("  ");
		lempty = new Label(comp, SWT.NONE);
		lempty.setText("  ");

		final Button chkolc = new Button(comp, SWT.CHECK);
		chkolc.setText("OLC Optimierung");
		chkolc.setToolTipText("Optimierung für 7 Wegpunkte" + lineSep + "Kann einen Moment dauern.");
		// Disabled from the start, but its selection still feeds OPT_OLC in the Start listener
		// whenever it is checked.
		chkolc.setEnabled(false);
		
		// Bar defintion
		ExpandItem item0 = new ExpandItem(bar, SWT.NONE, 0);
		// Preferred height of the options panel, which is added to the collapsed offset when the
		// item expands.
		final int barheight = comp.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
		// Offset from the heading to the bar's bottom while collapsed, and the base when expanded:
		// with a 120-pixel panel, expanding moves the bottom to 182 pixels below the heading.
		final int barheight0 = 62;
		item0.setText("Optionen für die Google Earth Anzeige ");
		item0.setHeight(comp.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
		item0.setControl(comp);
		item0.setImage(image);

		//LAYOUT Definitionen
		final int marginw = 10;
		final int marginh = 10;
		
		FormLayout onLayout = new FormLayout();
		onLayout.marginWidth = marginw;
		onLayout.marginHeight = marginh;
		shell.setLayout(onLayout);
		Point textsize = headlb.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		// The heading gets its single-line width as a hint. The resize listener later replaces it
		// with the client width minus both margins, so the wrapped text follows the window.
		final FormData labelData = new FormData(textsize.x, SWT.DEFAULT);
		labelData.left = new FormAttachment(0, 0);
		labelData.right = new FormAttachment(100,0);
		headlb.setLayoutData(labelData);
		
		FormData gdat = new FormData();
		// The Start button sits at the bottom right, inset by the margin again within the layout
		// margin.
		gdat.right = new FormAttachment(100, -marginw);
		gdat.bottom = new FormAttachment(100, 0);
		b.setLayoutData(gdat);
		
		final FormData gbar = new FormData();
		gbar.left = new FormAttachment(0, 0);
		gbar.right = new FormAttachment(100,0);
		gbar.top = new FormAttachment(headlb, 10);
		// The expand listener changes the bottom attachment of gbar, and the following
		// shell.layout() moves the text area that is attached under the bar.
		// The bar's height is fixed by its bottom attachment to the heading, not by its contents.
		// This is why expanding and collapsing must reset the attachment.
		gbar.bottom = new FormAttachment(headlb, barheight0 );
		
		bar.setLayoutData(gbar);
        bar.setSpacing(8);
		
		FormData gtext = new FormData();
		gtext.left = new FormAttachment(0,0);
		gtext.right = new FormAttachment(100,0);
		// The message area fills the space between the bar and the Start button, 10 pixels from
		// each, so it grows and shrinks with both the window and the bar.
		gtext.top = new FormAttachment(bar, 10);
		gtext.bottom = new FormAttachment(b, -10);
		text.setLayoutData(gtext);
		
		filePath=null;
	   
		createMenuBar();
		
		
		shell.addListener(SWT.Resize, new Listener() {
			public void handleEvent(Event e) {
				Rectangle rect = shell.getClientArea();
                   // For a client area 540 wide, the heading width becomes 520, so the wrapping
                   // label recomputes its line breaks on the next layout.
                   labelData.width = rect.width - 2 * marginw;
                   shell.layout();
			}
		});
		
		shell.addShellListener(new ShellAdapter(){
			public void shellClosed(ShellEvent e) {
				   // Lets the close go ahead, which disposes the shell and ends the loop in main.
				   e.doit=true;
				
				}
			});
		
		// Konvertieren !
		 
		b.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
                      int anz=0;
                      // Only the spinner of the selected timestamp mode is read; the other
                      // spinner's value is ignored.
                      if(tsByAnzahl) anz=spinner.getSelection();
                      else anz=spinner2.getSelection();
					// KML-Farbe im Format aabbggrr
					String colorstr = "7f";
					// Blue, green and red are appended in that order after the fixed 7f alpha, so
					// for the default colour the parts come out as 0xcf, then 0x00, then 0x64.
					colorstr = new StringBuffer(colorstr).append(Formatter.asHex(rgbVal.blue,2)).toString();
					colorstr = new StringBuffer(colorstr).append(Formatter.asHex(rgbVal.green,2)).toString();
					colorstr = new StringBuffer(colorstr).append(Formatter.asHex(rgbVal.red,2)).toString();
					int optimierung=0;
					if(chkfai.getSelection()) optimierung |= OPT_FAI;
					if(chkolc.getSelection()) optimierung |= OPT_OLC;
					// Recomputed from the check box on every click, so colorEncode matches the box
					// at conversion time.
					if(chencode.getSelection()) colorEncode=true;
					else colorEncode=false;
					convertFiles(tsByAnzahl,anz,colorstr,optimierung,colorEncode);
			}
		});
		
	
		colorButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The dialog opens on the current colour, so reopening it shows the last choice.
				ColorDialog cd = new ColorDialog(shell, SWT.APPLICATION_MODAL);
				cd.setRGB(rgbVal);
				// A cancelled dialog returns null and leaves the colour as it was.
				if(cd.open()==null) return;
				// Copies the components into the shared RGB instead of replacing it, because the
				// Start listener holds the same final reference.
				rgbVal.red=cd.getRGB().red;
				rgbVal.green=cd.getRGB().green;
				rgbVal.blue	=cd.getRGB().blue;
				System.out.println(new StringBuffer("FARBE: ")
				    .append(rgbVal.toString()).toString());
			}	
		});
		
		
		bar.addExpandListener(new ExpandListener(){
			public void itemExpanded(ExpandEvent e) {
				gbar.bottom=new FormAttachment(headlb, barheight0+barheight);
				// The item counts as expanded only after this event, so the layout that sizes the
				// options panel runs afterwards.
				shell.getDisplay().asyncExec(new Runnable() {
					public void run() {
						shell.layout();
					}
				});

			}
			public void itemCollapsed(ExpandEvent e) {
				// Restores the collapsed attachment and lays out the shell right away.
				gbar.bottom=new FormAttachment(headlb, barheight0);
				shell.layout();
			}
			
		});
		
	
		dird.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog dd = new DirectoryDialog(shell);
				dd.setMessage("kml Zielverzeichnis auswählen");
				String dir=dd.open();
				// Abbrechen behält das gewählte Zielverzeichnis
				if(dir!=null) destfilePath=dir;
			    System.out.println(new StringBuffer("Zielverzeichnis: ")
			        .append(destfilePath).toString());
			}
			});
			
			   
		radioTs1.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			    // Switching the mode updates the flag read by Start and enables only the matching
			    // spinner.
			    tsByAnzahl=true;
			    spinner.setEnabled(true);
			    spinner2.setEnabled(false);
			}	
		});
		radioTs2.addSelectionListener(new SelectionAdapter() {
		    public void widgetSelected(SelectionEvent e) {
		        tsByAnzahl=false;
		        spinner.setEnabled(false);
		        spinner2.setEnabled(true);	
		   	}
		});          
		
		chencode.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
	
				// Checking colour encoding forces the fixes-per-timestamp mode. setSelection alone
				// raises no Selection event in SWT, so notifyListeners runs radioTs2's listener to
				// update tsByAnzahl and the spinners. Unchecking the box leaves the mode as it is.
				if(chencode.getSelection()) {
					radioTs2.setSelection(true);
					radioTs1.setSelection(false);
					radioTs2.notifyListeners(SWT.Selection, new Event());
				}
			}	
		});

	// fText is set here, before any menu action or Start click can use it, because both only run
	// once the event loop dispatches.
	fText = text;
	shell.setMinimumSize(new Point(500, 330));
	shell.pack();
	shell.open();
	// The fixed bounds are applied after pack and open, so they replace the packed size: 600 by
	// 500 when the OS name starts with Lin, 550 by 400 otherwise.
	String os=System.getProperty("os.name");
	if(os.startsWith("Lin")) {
		System.out.println("Running on Linux");
		shell.setBounds(100, 100, 600, 500);
	}
	else{
	System.out.println(os);
	shell.setBounds(100, 100, 550, 400);
	}

	// Matches the initial radio state, in which radioTs1 is selected and its spinner is the one in
	// use.
	spinner2.setEnabled(false);

	return shell;
}

  /**
   * Builds the bar with File first and Help second, which fixes their order, and installs it on
   * the shell; shell must already exist.
   */
  private Menu createMenuBar() {
	  Menu menuBar = new Menu (shell, SWT.BAR);
	  //Create the file Menu 
	  createFileMenu(menuBar);
	  //Create the Help menu 
	  createHelpMenu(menuBar);
	  shell.setMenuBar(menuBar);
	  return menuBar;
  }
		

/**
 * Items are added in the order select, separator, exit, and the menu listener relies on this order
 * when it indexes 1 and 2.
 */
private void createFileMenu(Menu menuBar) {
	//Createmenu
	final Menu menu= new Menu(shell, SWT.DROP_DOWN);
	MenuItem itemFile = new MenuItem (menuBar, SWT.CASCADE);
    itemFile.setText(resCONV.getString("File_Menu_L"));
    itemFile.setMenu(menu);
    MenuItem subItem;
    menu.addMenuListener(new MenuListener(){
    	public void menuShown(MenuEvent e) {
    	    Menu m=(Menu) e.widget;
    	    MenuItem menuItems[]=m.getItems();
    	    // On show and on hide alike, the items at index 1 and 2 are enabled, which requires
    	    // the menu to hold at least three items.
    	    menuItems[1].setEnabled(true);
    	    menuItems[2].setEnabled(true);    
    	}
    	public void menuHidden(MenuEvent e) {
    		Menu m=(Menu) e.widget;
    	    MenuItem menuItems[]=m.getItems();
    	    menuItems[1].setEnabled(true);
    	    menuItems[2].setEnabled(true); 
    	    
    	}
    	
    	} );
    subItem = new MenuItem(menu, SWT.NONE);
    subItem.setText (resCONV.getString("Select"));
    // MOD1 is SWT's primary platform modifier, so the usual control or command key with N opens
    // the file selection.
    subItem.setAccelerator (SWT.MOD1 + 'N');
    subItem.addSelectionListener(new SelectionAdapter() {
    	public void widgetSelected(SelectionEvent e) {
    		open();
    	}
    });
    // Create a separator line
	new MenuItem (menu, SWT.SEPARATOR);
	subItem = new MenuItem (menu, SWT.NONE);
	subItem.setText ("Exit");
	subItem.setAccelerator (SWT.MOD1 + 'Q');
	subItem.addSelectionListener(new SelectionAdapter () {
		public void widgetSelected(SelectionEvent e) {
			shell.close();
		}
	});
   
}

/**
 * Adds a Help cascade with a single item, which shows an information box built from bundle texts
 * plus the running OS and Java version.
 */
private void createHelpMenu(Menu parent) {
	Menu menu = new Menu(parent);
	MenuItem header = new MenuItem(parent, SWT.CASCADE);
	header.setText(resCONV.getString("Help_Menu_L"));
	header.setMenu(menu);
	MenuItem item = new MenuItem(menu, SWT.PUSH);
	item.setText(resCONV.getString("Help_Menu_I"));
	item.addSelectionListener( new SelectionAdapter(){
	public void widgetSelected(SelectionEvent e) {
	    MessageBox box = new MessageBox(shell,SWT.OK |SWT.ICON_INFORMATION);
		box.setText(resCONV.getString("About.title"));				
		box.setMessage(new StringBuffer(resCONV.getString("About.description")).append(lineSep)
			.append("Version 1.1").append(lineSep).append("Läuft auf : ").append(System.getProperty("os.name"))
			.append(lineSep).append(" mit Java Version: ").append(javaver).append(lineSep)
			.append("Web: http://converter.example").append(lineSep)
			.append("Lizenz: Gnu GPL http://www.gnu.org/copyleft/gpl.html").toString());				  
		box.open();
		}
	});
}

/**
 * Shows a modal message box on the main shell with the given SWT style bits, for example SWT.OK |
 * SWT.ICON_ERROR.
 */
protected void displayMessage(String msg,int style) {
	MessageBox box = new MessageBox(shell,style);
	box.setMessage(msg);
	box.open();
}
 

/**
 * Runs on the UI thread from the Start listener; when no selection is pending it only appends a
 * prompt to the message area.
 */
final void convertFiles(boolean tsModus,int anz,String lcolor,int opti,boolean encodeColors) {
		if(fileNames==null) {
			fText.append(new StringBuffer(resCONV.getString("Default_Message2")).append(lineSep).toString());
			return;
		}
		// The options are bundled as immutable values once per run, so changes made in the window
		// afterwards do not reach a conversion already started.
		GuiInfo guiInfo=new GuiInfo(filePath,destfilePath,lcolor,opti,anz,tsModus,encodeColors);
		// The logger gets the display together with the message area it writes to.
		SwtLogger logger=new SwtLogger(shell.getDisplay(),fText);
		// Konvertierung in eigenem Thread
		Thread t = new Thread(new IGCConverter(fileNames,guiInfo,logger));
		t.start();
		// Clearing the names after the start means a second Start without a new selection prints
		// the prompt instead of converting the same files again.
		fileNames =null;
		return;
	
}
	   
/**
 * Reached from the File menu's select item. It stores a new selection and returns true when the
 * dialog is confirmed, and returns false on cancel.
 */
final boolean open() {
	       FileDialog openDialog = new FileDialog (shell, SWT.OPEN | SWT.MULTI);
	       // The first filter shows IGC files and the second shows every file; the filter names
	       // come from the bundle in the same order.
	       openDialog.setFilterExtensions(new String[] {"*.igc;","*.*"});
	       openDialog.setFilterNames(new String[] {resCONV.getString("Save_Dialog_Filter"),resCONV.getString("Save_Dialog_Filter_All")});
	                // Set the initial filter path according
	                // to anything they've selected or typed in
	       if (filePath != null)
	                  openDialog.setFilterPath(filePath);
	           // Call open () on the FileDialog to open the dialog
	           
	       String name= openDialog.open();
	           //Dieser Abschnitt wird ausgeführt, wenn der Anwender entweder

	           //OK, oder Abbrechen geklickt hat.
	      if (name == null) { //Kein PFAD !
	           //Abbrechen: Auswahl und Meldungen bleiben unverändert
	               return false;
	      }
	       // The returned names are relative to the filter path, which is stored next and passed
	       // on as filePath.
	       fileNames=openDialog.getFileNames();
	           // Store the path of the selected file
	       filePath=openDialog.getFilterPath();
	       // Echoes each selected name on its own line under a heading, so the user sees what
	       // Start will convert.
	       fText.append(new StringBuffer("Konvertiere Datei(en):").append(lineSep).toString());
	       for(int i=0;i<fileNames.length;i++) {
	       fText.append(new StringBuffer(fileNames[i]).append(lineSep).toString());
	       }
	     
	     
	      return true;
	
	  }
	
}
