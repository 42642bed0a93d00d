/*
 * A static cache of open PackReader objects with one current pack that the item readers act on.
 * openPack selects or opens a pack by file name, readNextItem and skipItems advance through the
 * current pack, and closePack drops it from the cache; loadImages runs that sequence to build
 * images.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

//////////////////////////////////////////////////
// PackReader list
//////////////////////////////////////////////////
public final class Unpacker
{
	private static Vector packs=new Vector();
	
	private static PackReader currentPack=null;

	
	//////////////////////////////////////////////////
	public static int openPack(String fileName, int packKey)
	//////////////////////////////////////////////////
	{
		try
		{
			for(int i=0; i<packs.size(); i++)
			{
				// An already open pack is matched by its lastString and reused instead of creating
				// a new reader.
				if(((PackReader)(packs.elementAt(i))).lastString.compareTo(fileName) == 0)
				{
					currentPack = ((PackReader)(packs.elementAt(i)));
					return i;
				}
			}

			currentPack = new PackReader(fileName, packKey);
			packs.addElement(currentPack);
		} catch(Exception e)
		{
			new StringBuffer().append("==== Unpacker.openPack(String, byte):\n\t\t").append(e).toString();
			return -1;
		}

		// Index of the newly added pack, or -1 above if opening failed.
		return packs.size()-1;
	}
	
	
	//////////////////////////////////////////////////
	public static void closePack()
	//////////////////////////////////////////////////
	{
		if(currentPack != null)
		{
			packs.removeElement(currentPack);
            currentPack = null;
			System.gc();
		}
	}
	
	
	//////////////////////////////////////////////////
	public static byte[] readNextItem()
	//////////////////////////////////////////////////
	{
		if(currentPack != null)
		{
			return currentPack.getNextItem(true);
		}
		return null;
	}
	

	//////////////////////////////////////////////////
	public static int skipItems(int count, boolean keepRead)
	//////////////////////////////////////////////////
	{
		if(currentPack != null)
		{
			return currentPack.skipNextItems(count, false);
		}
		return 0;
	}
		
	
	//////////////////////////////////////////////////
	public static int getItemCount()
	//////////////////////////////////////////////////
	{
		if(currentPack != null)
			return currentPack.sizes.length;
		return 0;
	}
	
	
	//////////////////////////////////////////////////
	public static Image[] loadImages(String fileName, int packKey, final int[] indexes)
	//////////////////////////////////////////////////
	{
		byte[] data = null;
		openPack(fileName, 268634500);

		int maxIndex = -2;
		for (int i=0; i<indexes.length; i++)
			if (indexes[i]>maxIndex) maxIndex = indexes[i];
			
		// Slots follow the indexes, not pack order: with {2, -1, 0} the result has three slots,
		// item 0 goes to slot 2, item 1 is skipped, item 2 goes to slot 0 and slot 1 stays null.
		Image[] temp = new Image[maxIndex+1];
		
		try
		{
			for (int i=0; i<indexes.length; i++)
				if (indexes[i] >= 0)
				{
					data = readNextItem();
					temp[indexes[i]] = Image.createImage(data, 0, data.length);
				}
				else skipItems(1, false);
		} catch(Exception e)
		{
			new StringBuffer().append("=>Unpacker static loadImages: ").append(e).toString();
		}
		// The pack is closed even after a failure, leaving slots not yet filled as null.
		closePack();
		
		return temp;
	}
	
}
