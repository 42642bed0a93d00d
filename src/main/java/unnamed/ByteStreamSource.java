/*
 * Serves a private copy of a byte-array slice as a random-access media SourceStream with a fixed
 * content type. read, seek and tell all work on one shared position, which read advances by the
 * number of bytes it copies.
 */
package unnamed;

import javax.microedition.media.Control;
import javax.microedition.media.protocol.ContentDescriptor;
import javax.microedition.media.protocol.SourceStream;

public final class ByteStreamSource implements SourceStream
{
	/** Current read position. */
	public long position = 0L;
	private long length = 0;


	private ContentDescriptor contentDescriptor;
	private byte[] data = null;

	public ByteStreamSource(String contentType, byte[] bytes, int offset, int len)
	{
		// If any argument is rejected, the exception is swallowed and length stays 0, so read then
		// returns -1.
		try
		{
			this.contentDescriptor = new ContentDescriptor(contentType);
			data = new byte[len];
			System.arraycopy(bytes, offset, data, 0, len);
			this.length = data.length;
			this.position =0;
			
		}
		catch (Exception e)
		{
			// Invalid arguments leave the stream empty
		}

	}

	public final ContentDescriptor getContentDescriptor()
	{
		return this.contentDescriptor;
	}

	public final long getContentLength()
	{
		return this.length;
	}

	/* (non-Javadoc)
	 * @see javax.microedition.media.protocol.SourceStream#read(byte[], int, int)
	 */
	public final int read(byte[] buffer, int offset, int length)
	{

		if (buffer == null)
		{
			throw new NullPointerException();
		}
		if (offset < 0 || length < 0 || offset + length > buffer.length)
		{
			throw new IndexOutOfBoundsException();
		}
		
		if (length == 0)
		{
			return 0;
		}
		// With length 10, position 8 and a request of 5, only 2 bytes are copied; at position 10
		// this comes to 0, which gives -1 for end of stream.
		final int len = (int)(this.position + length > this.length ? this.length - this.position : length);
		if (len <= 0)
		{
			return -1;
		}

		System.arraycopy(this.data, (int) this.position, buffer, offset, len);
		this.position += len;
		return len;
	}

	public final Control getControl(String controlType)
	{
		return null;
	}

	public final Control[] getControls()
	{
		return null;
	}

	/* (non-Javadoc)
	 * @see javax.microedition.media.protocol.SourceStream#getTransferSize()
	 */
	public final int getTransferSize()
	{
		return -1;
	}

	public final long seek(long where)
	{
		// seek(15) on 10 bytes lands on 9, the last byte; on an empty stream the resulting -1 is
		// raised to 0.
		if (where >= this.length)
		{
			where = this.length - 1;
		}
		if (where < 0)
			where = 0;
		this.position = where;

		return this.position;
	}

	/* (non-Javadoc)
	 * @see javax.microedition.media.protocol.SourceStream#tell()
	 */
	public final long tell()
	{
		
			return this.position;
		
	}

	public final int getSeekType()
	{
		return SourceStream.RANDOM_ACCESSIBLE;
	}
}
