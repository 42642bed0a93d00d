/*
 * Exposes an in-memory byte array as a media DataSource backed by a single ByteStreamSource
 * stream. The connect, disconnect, start and stop calls do nothing, and no controls are offered.
 * rewind resets that stream's read position to 0 so the data can be read again from the start.
 */
package unnamed;

import javax.microedition.media.Control;
import javax.microedition.media.protocol.DataSource;
import javax.microedition.media.protocol.SourceStream;

public final class MemoryDataSource extends DataSource
{
    private String contentType;
    /**
     * Always holds exactly one element, which is why rewind touches only index 0.
     */
    private ByteStreamSource[] streams;
    
    public MemoryDataSource(String contentType, byte[] data, int offset, int length)
    {
        super("");
        this.contentType = contentType;
        streams = new ByteStreamSource[1];
        streams[0] = new ByteStreamSource(contentType, data, 0, length);
    }
    
    public final void connect()
    {
    }
    
    public final void disconnect()
    {
    }
    
    public final void start()
    {
    }
    
    public final void stop()
    {
    }
    
    public final Control getControl(String controlType)
    {
        return null;
    }
    
    public final Control[] getControls()
    {
        return null;
    }
    
    public final SourceStream[] getStreams()
    {
        return streams;
    }
    
    public final String getContentType()
    {
        return contentType;
    }
    
    public final void rewind()
    {
        streams[0].position = 0;
    }
}
