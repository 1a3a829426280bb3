import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * This is a static logger whose console, ring-buffer and record-store outputs are switched
 * independently. Every write is synchronized on the class.
 */
public final class Log {
	private static final String LOG_NAME = "log";			/* The name of the log in the record store */
	private static int seq = 0;
	private static boolean consoleEnabled = true;
	private static boolean recordEnabled = true;
	private static boolean bufferEnabled = false;
	private static int maxSize = -1; 						/* -1 = no size limit on the record store */
	private static int bufferIndex = 0;
	private static String[] buffer = new String[10];
	static {
		Log.setRecordEnabled(true);
		Log.setConsoleEnabled(true);
		Log.setBufferEnabled(false);
	}
	
	/**
	 * Turns debugging using System.out on or off.
	 * @param enabledValue Use true to enable and
	 * false to disable
	 */
	public static final void setConsoleEnabled( final boolean enabledValue ){
		consoleEnabled = enabledValue;
	}
	
	/**
	 * Turns debugging to the record store on or off.
	 * @param enabledValue Use true to enable and
	 * false to disable
	 */
	public static final void setRecordEnabled( final boolean enabledValue ){
		recordEnabled = enabledValue;
	}
	
	/**
	 * Turns debugging into an array on or off.
	 * @param enabledValue Use true to enable and
	 * false to disable
	 */
	public static final void setBufferEnabled( final boolean enabledValue ){
		bufferEnabled = enabledValue;
	}
	
	/**
	 * Opens (or create) the record store that the log is saved in.
	 * @return a reference to the open record store, or null if the 
	 * routine fails to open the record store.
	 */
	private static RecordStore openStore(){
		RecordStore rs = null;
		try{
			rs = RecordStore.openRecordStore( LOG_NAME, true );
		}catch( RecordStoreFullException rsfe ){
			rsfe.printStackTrace();
		}catch( RecordStoreNotFoundException rsnfe ){
			rsnfe.printStackTrace();
		}catch( RecordStoreException rse ){
			rse.printStackTrace();
		}
		
		return rs;
	}
	
	/**
	 * Logs a message with a DEBUG prefix.
	 * @param message The message to log
	 */
	public static final synchronized void debug( final String message ){
		write( "DEBUG "+message );
	}
	
	/**
	 * Handles message redirection depending on what way of logging
	 * that is currently in use.
	 * @param s The message to log
	 */
	private static synchronized void write( final String s ){
		if( consoleEnabled )
			printConsole( s );
		
		if( bufferEnabled )
			appendBuffer( s );
		
		if( recordEnabled )
			writeRecord( s );
	}
	
	/**
	 * Prints the log message to the console using System.out.
	 */
	private static synchronized void printConsole(final String s ){
		System.out.println( s );
	}
	
	/**
	 * Keeps the ten latest log messages in an array.
	 * @param s The log message.
	 */
	private static synchronized void appendBuffer (final String s){
		// bufferIndex always points at the slot that will be overwritten next. After 12 messages
		// into 10 slots it is 2, and slots 0 and 1 hold the newest messages.
		buffer[bufferIndex] = null;
		buffer[bufferIndex] = s;
		bufferIndex = (bufferIndex + 1) % buffer.length;
	}
	
	/**
	 * Writes the log message to the record store.
	 * @param s The log message.
	 */
	private static synchronized void writeRecord( final String s ){
		/* log the message in LOG_NAME-recordstore */
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		final DataOutputStream dos = new DataOutputStream( baos );
		try{
			// Each record is an int sequence number followed by the UTF message with a trailing
			// newline. clearLog restarts numbering at 0.
			dos.writeInt( seq++ );
			dos.writeUTF( s+"\n" );
			dos.flush();
		}catch( IOException ie ){
			ie.printStackTrace();
		}
		final byte[] bytes = baos.toByteArray();
		try{
			dos.close();
		}catch( IOException ie ){
			ie.printStackTrace();
		}
		
		try{
			baos.close();
		}catch( IOException ie ){
			ie.printStackTrace();
		}
		
		// The store is opened and closed for every message. If it cannot be opened, the message is
		// skipped for the store only.
		final RecordStore rs = openStore();
		if( rs == null )
			return;
		
		boolean logFull = false;
		try{
			// The record is added before the size check. Exceeding maxSize, or a full store, then
			// deletes the whole log including this message.
			rs.addRecord( bytes, 0, bytes.length );
			/* clear the log when the record store grows beyond the limit */
			if( rs.getSize() > maxSize && maxSize != -1 )
				logFull = true;
			
		}catch( RecordStoreFullException rsfe ){
			/* no log, the record store is full */
			logFull = true;
		}catch( RecordStoreException rse ){
			rse.printStackTrace();
		}
		
		/* close the record store */
		try{
			rs.closeRecordStore();
		}catch( RecordStoreNotOpenException rsnoe ){
			rsnoe.printStackTrace();
		}catch( RecordStoreException rse ){
			rse.printStackTrace();
		}
		
		// The log is cleared only after the close, because deleting a record store fails while it
		// is still open.
		if( logFull )
			clearLog();
	}
	
	/**
	 * Clears the log by removing all messages and deleting the
	 * log record store.
	 */
	public static final synchronized void clearLog(){
		// This also empties the ring buffer and resets the sequence number. A store that does not
		// exist is not treated as an error.
		bufferIndex = 0;
		
		for( int j = 0; j < buffer.length; j++ ){
			buffer[j] = null;
		}
		
		seq = 0;
		try{
			RecordStore.deleteRecordStore( LOG_NAME );
		}catch( RecordStoreNotFoundException rsnfe ){
			return;
		}catch( RecordStoreException rse ){
			rse.printStackTrace();
		}
	}
}
