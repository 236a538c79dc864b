package de.velbetor.igc;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

/**
 * Achtung: keine AusgabeMessage ohne Newline!!!
 */

public class SwtLogger implements Runnable
{	
	private Display display;
	private Text text;
	private Thread parent;
	private StringBuffer msg;
	private final String lineSep = System.getProperty("line.separator");
	
	
	public SwtLogger(Display display, Text text)
	{
		this.display=display;
		this.text=text;
		msg = new StringBuffer();
	}
	
	
	// appends the text on the SWT UI thread
    class Swtrun implements Runnable
    {    
    	String log;
    	public Swtrun(String log)
    	{
    		this.log=log;
    	}    	
        public void run()
        {            	            		            		
           text.append(log);
        }
    }

	
    /**
     * Flushes the buffer about once a second until the thread that called init ends; an empty
     * period writes "-." as a heartbeat.
     */
    public void run()
    {
    	while(parent.isAlive())
    	{    	
    	    try 
    	    {
    	    	parent.join(1000);    		
    	    }
    	    catch(InterruptedException e)
    	    {
    	    	System.out.println("Logger Interrupted Exception: "+e.getMessage());
    	    }
    	    String logStr;
    	    // msg is shared with logMessage on another thread; the lock of the StringBuffer keeps
    	    // appends out between toString and delete.
    	    synchronized(msg)
    	    {
    	    if(msg.length()>0)
    	    {
    	    	logStr= msg.toString();    	    	
    	    	msg.delete(0,msg.length());
    	    }
    	    else
    	    {
    	    	logStr = "-.";
    	    }
    	    }
    	    log(logStr);    	    
        }
        // What the parent appended after the last flush, before it ended
        if(msg.length()>0) log(msg.toString());
    }
    
	/**
	 * Must be called from the thread whose lifetime the logger follows; parent is null before
	 * this.
	 */
	public void init()
	{
		parent = Thread.currentThread();
		Thread t = new Thread(this);
		t.start();
	}	

    public void logMessage(String message)
    {
    	msg.append(message);
    }    
        
    private void log(String logStr)
    {
   	    display.asyncExec(new Swtrun(logStr));
    }	
}
