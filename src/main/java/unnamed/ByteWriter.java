/*
 * Accumulates bytes, shorts and ints in a growable byte array and hands them out as an array sized
 * to what was written; every append first calls ensureCapacity, then writes at offset size and
 * advances size.
 */
package unnamed;

/**
 * A simple byte writer whose buffer doubles in size
 * whenever more room is needed.
 * 
 **/
public final class ByteWriter
{
    private int size;
    private int capacity;

    private byte[] buffer;

    public ByteWriter()
    {
        size = 0;
        capacity = 1024;
        buffer = new byte[capacity];
    }

    /**
     * Doubles capacity until wc more bytes fit, then reallocates once and copies the first size
     * bytes; e.g. size 1000, capacity 1024, wc 100 gives 2048.
     */
    private void ensureCapacity(int wc)
    {
        while (size + wc > capacity)
        {
            capacity <<= 1;
        }
        if (capacity != buffer.length)
        {
            byte[] data = buffer;
            buffer = new byte[capacity];
            System.arraycopy(data, 0, buffer, 0, size);
        }
    }

    public final int getSize()
    {
        return size;
    }

    public final void reset()
    {
        size = 0;
        // Keeps the possibly grown capacity, so a writer that reached 4096 restarts with a
        // 4096-byte buffer.
        buffer = new byte[capacity];
        System.gc();
    }

    public final byte[] toByteArray(boolean trimMode)
    {
        byte[] data;
        // When the buffer is exactly full, the internal array itself is returned, not a copy.
        if (buffer.length == size)
        {
            data = buffer;
        }
        else
        {
            data = new byte[size];
            System.arraycopy(buffer, 0, data, 0, size);
        }

        return data;
    }

    public final void writeByte(byte b)
    {
        ensureCapacity(1);
        buffer[size++] = b;
    }

    public final void writeShort(short s)
    {
        ensureCapacity(2);
        size += PackReader.writeShort(buffer, size, s);
    }

    public final void writeInt(int i)
    {
        ensureCapacity(4);
        size += PackReader.writeInt(buffer, size, i);
    }

    public final void writeZeroByte()
    {
        ensureCapacity(1);
        buffer[size++] = 0;
    }

    public final void writeZeroShort()
    {
        ensureCapacity(2);
        size += PackReader.writeShort(buffer, size, 0);
    }

    public final void writeShortAt(int offset, short s)
    {
        PackReader.writeShort(buffer, offset, s);
    }

    public final void writeBytes(byte[] b)
    {
        ensureCapacity(b.length);
        System.arraycopy(b, 0, buffer, size, b.length);
        size += b.length;
    }
}
