/*
 * Fills a given image array, on a background thread, from a record store cache or else from the
 * server. run reads records 1 to n from the store when a stored marker string equals the set's
 * name. Any failure there, including a missing store or a bad marker, makes it ask the server for
 * the name plus ".dat". onResponse decodes that reply as length-prefixed blocks, one per image,
 * and reports the result through the callback. It then rewrites the store and the marker so the
 * next load comes from the cache. The images array is filled in place, so callers read the decoded
 * images from the array they passed in.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class ImageLoader implements ResponseHandler, Runnable {

    private Image[] images;
    private Callback callback;
    private String name;
    
    private String storeName;


    public final void load(String recordName, String dbName, Image[] images, Callback callback) {
        this.callback = callback;
        this.name = recordName;
        this.storeName = dbName;
        this.images = images;
        // Returns at once; the callback fires later on the loader thread, or from the server
        // response.
        new Thread( this ).start();
    }
    
    public final void run() {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore( this.storeName, false );
            String cachedName = AppUtils.readRecordString( this.name );
            // A marker that differs from the name means the cache is missing or holds another set;
            // the throw sends control to the download below.
            if (cachedName.equals( this.name ) == false) {
                throw new Exception("");
            }
            int count = this.images.length;
            for (int i=0; i < count; ++i) {
                // Record ids in a record store start at 1, so image i is record i+1.
                byte[] record = rs.getRecord( i+1 );
                this.images[i] = Image.createImage( record, 0, record.length );
            }
            callback.onResult(this, true);
            rs.closeRecordStore();
        } catch (Throwable e) {
        	if (rs != null) {
        		try {
        			rs.closeRecordStore();
        		} catch (Exception ex) {}
        	}
                // not cached yet: fetch the image set from the server
                ServerGateway.getInstance().fetchImageFile( this.name+".dat", this );
        }
    }

    public final void onResponse(byte[] content) {
        InputStream stream = null;
        try {
            // Blocks are kept so they can be written to the store once every image has decoded.
            byte[][] data = new byte[this.images.length][];
            stream = new ByteArrayInputStream( content );
            int count = this.images.length;
            for (int i=0; i < count; ++i) {
                byte[] block = readBlock( stream );
                this.images[i] = Image.createImage( block, 0, block.length );
                data[i] = block;
            }
            // The callback runs before the store is rewritten, so the images are shown without
            // waiting for the save.
            callback.onResult( this, true );
            
            saveToStore( this.storeName, data );

            // The marker is written last, after the records, so a later run only trusts a store
            // that has had a full save attempt.
            AppUtils.writeRecordString( this.name, this.name );
        } catch (Throwable e) {
            callback.onResult( this, false );
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ex) {
                    ConsoleLog.warn( "Could not close inputstream.\n" + ex.getMessage() );
                }
            }
        }
    }
    
    public final void onResult(ErrorException ex) {}
    
    /**
     * An existing store is deleted and recreated, so the new records again get ids 1 to n in data
     * order, as run expects. Errors are swallowed, which leaves the store without the full set.
     */
    public static final void saveToStore(String storeName, byte[][] data) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore( storeName, true );
            if (rs.getNumRecords() > 0) {
                rs.closeRecordStore();
                RecordStore.deleteRecordStore( storeName );
                rs = RecordStore.openRecordStore( storeName, true );
            }                
            for (int i=0; i < data.length; ++i) {
                rs.addRecord( data[i], 0, data[i].length );
            }
            rs.closeRecordStore();
        } catch (Throwable e) {
            if (rs != null) {
                try { rs.closeRecordStore(); } catch (Throwable ex) {}
            }
        }
    }
    
    // each block is prefixed by its length as a big-endian 32-bit int
    public static final byte[] readBlock(InputStream is) throws IOException {
        int length = 0;
        // Worked example: the bytes 00 00 01 02 give length 258. If the stream has already ended,
        // read returns -1 and the top bits fill with ones, so the length goes negative and is
        // rejected.
        length |= is.read() << 24;
        length |= is.read() << 16;
        length |= is.read() << 8;
        length |= is.read();
        if (length < 0) {
            throw new IOException( "Invalid block length: " + length );
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream( Math.min( length, 4096 ) );
        byte[] buffer = new byte[4096];
        
        int offset = 0;
        // Reads in chunks of up to 4096 bytes until the length is reached. A stream that ends
        // early is reported by the check after the loop.
        while (length - offset > 0) {
            int count = is.read( buffer, 0, Math.min( buffer.length, length - offset ) );
            if (count == -1) {
                break;
            }
            out.write( buffer, 0, count );
            offset += count;
        }
        if (offset < length) {
            throw new IOException( "Unexpected end of stream." );
        }
        return out.toByteArray();
    }

}
