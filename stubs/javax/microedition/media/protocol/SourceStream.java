// Stand-in for the JSR-135 (MMAPI) type that MicroEmulator 2.0.4 lacks; only the members the client calls.
package javax.microedition.media.protocol;

import javax.microedition.media.Controllable;

public interface SourceStream extends Controllable
{
    int NOT_SEEKABLE = 0;
    int SEEKABLE_TO_START = 1;
    int RANDOM_ACCESSIBLE = 2;

    ContentDescriptor getContentDescriptor();

    long getContentLength();

    int read(byte[] b, int off, int len) throws java.io.IOException;

    int getTransferSize();

    long seek(long where) throws java.io.IOException;

    long tell();

    int getSeekType();
}
