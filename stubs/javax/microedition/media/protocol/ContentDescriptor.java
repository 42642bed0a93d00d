// Stand-in for the JSR-135 (MMAPI) type that MicroEmulator 2.0.4 lacks; only the members the client calls.
package javax.microedition.media.protocol;

public class ContentDescriptor
{
    private final String contentType;

    public ContentDescriptor(String contentType)
    {
        this.contentType = contentType;
    }

    public String getContentType()
    {
        return contentType;
    }
}
