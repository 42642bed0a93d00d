package unnamed;

import javax.microedition.media.Control;
import javax.microedition.media.protocol.DataSource;
import javax.microedition.media.protocol.SourceStream;

public final class MemoryDataSource extends DataSource
{
    private String contentType;
    private ByteStreamSource[] streams;
    
    public MemoryDataSource(String s, byte[] b, int i, int j)
    {
        super("");
        contentType = s;
        streams = new ByteStreamSource[1];
        streams[0] = new ByteStreamSource(s, b, 0, j);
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
    
    public final Control getControl(String s)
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
