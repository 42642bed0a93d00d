package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Reads a packed resource. It holds a 4-byte item count, then one 4-byte size per item, then the
 * item bodies back to back. Every header int is XORed with key.
 */
public class PackReader {
    private DataInputStream df;
    int sizes[];
    private int offsets[];
    private int key;
    private int index;
    private int mode;
    String lastString;
    private static final int ALLOC_NONE = 0;
    private static final int ALLOC_PARTLY = 2;
    
    public PackReader(String s, int key)
    {
        this.key = 0;
        mode = ALLOC_PARTLY;
        lastString = "";
        // mode ends as ALLOC_NONE, so getNextItem and skipNextItems take the sequential stream
        // branch.
        mode = ALLOC_NONE;
        this.key = key;
        index = 0;
        try
        {
            // Any failure here is swallowed, and sizes may stay null or partly filled.
            df = new DataInputStream(getClass().getResourceAsStream(s));
            sizes = new int[df.readInt() ^ key];
            offsets = new int[sizes.length];
            // item data starts after the item count and the size table
            int i = 4 * (sizes.length + 1);
            // With 3 items the header is 4 + 3*4 = 16 bytes, so item 0 starts at offset 16 and
            // item 1 at 16 + sizes[0].
            for (int j = 0; j < sizes.length; j++)
            {
                sizes[j] = df.readInt() ^ key;
                offsets[j] = i;
                i += sizes[j];
            }
        }
        catch (Exception exception)
        {
            (new StringBuffer("")).append(s).append(":").append(exception).toString();
        }
    }
    
    /**
     * Returns the next item in pack order; items come off the stream strictly in sequence. Returns
     * null once index is past the last item, because sizes[index] throws and the outer catch
     * handles it.
     */
    public final byte[] getNextItem(boolean asString)
    {
        byte result[] = null;
        try
        {
            if (mode != ALLOC_NONE)
            {
                int i;
                for (i = index; i < ((Object []) (null)).length; i++)
                    ;
                index = i;
                result = null;
                ((Object []) (null))[index] = null;
                index++;
            }
            else{
                result = new byte[sizes[index]];
                
                try{
                	// Byte i is XORed with key byte i % 4, counted from the low end. With key
                	// 0x11223344, bytes 0 to 4 use 0x44, 0x33, 0x22, 0x11, 0x44.
                	for (int i = 0; i < result.length; i++)
                        result[i] = (byte)(df.readByte() ^ (byte)(key >> (i % 4 << 3)));
                }catch (Exception exception1){
            		(new StringBuffer("getNextItem")).append(exception1).toString();
            	}
                
                index++;
            }
        }
        catch (Exception exception)
        {
            (new StringBuffer("==== Pack.getNextItem(bool):\n\t\t")).append(exception).toString();
        }
        return result;
    }
    
    /**
     * In the sequential mode this skips up to i items by their byte sizes and returns how many
     * were skipped. It stops at the first failure; flag is not used, and i <= 0 skips nothing.
     */
    public final int skipNextItems(int i, boolean flag)
    {
        int j = 0;
        if (mode != ALLOC_NONE)
            try
            {
                if (!flag)
                {
                    if (index + i >= sizes.length || index + i < 0)
                        return -1;
                    index += i;
                    return i;
                }
                if (i != 0)
                    return -1;
                else
                    return 0;
            }
            catch (Exception exception)
            {
                (new StringBuffer("==== UnpackerNew.skipNextItems(int, bool):, ALLOC_FULL || ALLOC_PARTLY\n\t\t")).append(exception).toString();
            }
        else
            try
            {
                for (int k = 0; k < i; k++)
                {
                    df.skipBytes(sizes[index]);
                    index++;
                    j++;
                }
            }
            catch (Exception exception1)
            {
                (new StringBuffer("==== UnpackerNew.skipNextItems(int, bool), ALLOC_NONE:\n\t\t")).append(exception1).toString();
            }
        return j;
    }
    
    public PackReader()
    {
    }
    
    /**
     * Big-endian. Masking with 255 stops sign extension, so byte 0xFF counts as 255, not -1.
     */
    public static int readInt(byte data[], int offset)
    {
        int b0 = 255 & data[offset];
        int b1 = 255 & data[offset + 1];
        int b2 = 255 & data[offset + 2];
        int b3 = 255 & data[offset + 3];
        return b0 << 24 | b1 << 16 | b2 << 8 | b3;
    }
    
    /**
     * Big-endian. Returns the byte count so callers can advance their offset.
     */
    public static int writeInt(byte data[], int offset, int value)
    {
        data[offset] = (byte)(value >> 24);
        data[offset + 1] = (byte)(value >> 16 & 0xff);
        data[offset + 2] = (byte)(value >> 8 & 0xff);
        data[offset + 3] = (byte)value;
        return 4;
    }
    
    /**
     * Big-endian and signed: bytes 0xFF 0xFE give -2.
     */
    public static short readShort(byte data[], int offset)
    {
        int high = 255 & data[offset];
        int low = 255 & data[offset + 1];
        return (short)(high << 8 | low);
    }
    
    public static int writeShort(byte data[], int offset, int value)
    {
        data[offset] = (byte)(value >> 8 & 0xff);
        data[offset + 1] = (byte)value;
        return 2;
    }
    
    /**
     * Output starts with the 2-byte length that DataOutputStream.writeUTF writes. Returns null if
     * encoding throws, for example for a null string.
     */
    public static byte[] encodeUTF(String s)
    {
        byte data[] = null;
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
        try
        {
            dataoutputstream.writeUTF(s);
            data = bytearrayoutputstream.toByteArray();
        }
        catch (Exception exception) { }
        return data;
    }
    
    private static String decodeUTF(byte data[])
    {
        String s = "";
        ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(data);
        DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);
        try
        {
            s = datainputstream.readUTF();
        }
        catch (Exception exception) { }
        return s;
    }
    
    /**
     * The copied range must begin with the 2-byte length prefix, since readUTF reads it. Malformed
     * input gives "".
     */
    public static String readUTF(byte data[], int offset, int length)
    {
        byte copy[] = new byte[length];
        for (int k = 0; k < length; k++)
            copy[k] = data[offset + k];
        
        return decodeUTF(copy);
    }
    
    /**
     * Repeats the mask over the range; a 3-byte mask over 5 bytes uses mask bytes 0, 1, 2, 0, 1. A
     * null or empty mask leaves data unchanged.
     */
    public static void xorBytes(byte data[], int offset, int length, byte mask[])
    {
        if (mask == null)
            return;
        if (mask.length == 0)
            return;
        for (int pos = offset; pos < offset + length;)
        {
            int maskIndex = 0;
            while (pos < offset + length) 
            {
                if (maskIndex == mask.length)
                    maskIndex = 0;
                data[pos] ^= mask[maskIndex];
                pos++;
                maskIndex++;
            }
        }
        
    }
    
    public static byte[] encodeUTFBytes(String s)
    {
        byte data[] = null;
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
        try
        {
            dataoutputstream.writeUTF(s);
            data = bytearrayoutputstream.toByteArray();
        }
        catch (Exception exception) { }
        return data;
    }
    
    private static String decodeUTFBytes(byte data[])
    {
        String s = "";
        ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(data);
        DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);
        try
        {
            s = datainputstream.readUTF();
        }
        catch (Exception exception) { }
        return s;
    }
    
    /**
     * Copies the 2-byte prefix plus the length it holds; a prefix of 5 copies 7 bytes.
     */
    public static String readPrefixedUTF(byte data[], int offset)
    {
        int j = readShort(data, offset);
        byte copy[] = new byte[2 + j];
        for (int k = 0; k < copy.length; k++)
            copy[k] = data[offset + k];
        
        return decodeUTFBytes(copy);
    }
    
    /**
     * Lowercase hex, two digits per byte. Integer.toHexString of a negative byte gives 8 digits
     * (ffffff80 for -128), so substring(6) keeps the last two; {0x0A, -1} gives "0aff".
     */
    public static String toHex(byte data[])
    {
        String s = "";
        for (int i = 0; i < data.length; i++)
        {
            String s1 = Integer.toHexString(data[i]);
            if (s1.length() == 1)
                s1 = "0" + s1;
            else
            if (s1.length() > 2)
                s1 = s1.substring(6);
            s += s1;
        }
        
        return s;
    }
}
