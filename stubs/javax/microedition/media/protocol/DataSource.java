// Stand-in for the JSR-135 (MMAPI) type that MicroEmulator 2.0.4 lacks; only the members the client calls.
package javax.microedition.media.protocol;

import javax.microedition.media.Controllable;

public abstract class DataSource implements Controllable
{
    private final String locator;

    public DataSource(String locator)
    {
        this.locator = locator;
    }

    public String getLocator()
    {
        return locator;
    }

    public abstract String getContentType();

    public abstract void connect() throws java.io.IOException;

    public abstract void disconnect();

    public abstract void start() throws java.io.IOException;

    public abstract void stop() throws java.io.IOException;

    public abstract SourceStream[] getStreams();
}
