/*
 * Keeps the program's loaded assets in static fields and fills them from files under /res:
 * localized texts and allowed symbol sets from a sectioned text file, interface images from a pack
 * into fixed slots, and sounds from a second pack. Images must be loaded before positionIcons,
 * which reads the widths of slots 25, 26 and 27 to place two pairs of icons at random, with one
 * icon of each pair in each half of the screen.
 */
package Main;

import javax.microedition.lcdui.Image;

import unnamed.ScreenLayout;
import unnamed.SoundPlayer;
import unnamed.Unpacker;

public final class Resources
    {
	public static String resPath = "/res";
    
	public static String interfacePakPath = "/interface.pak";
	public static String splashPath = "/dasuppa.png";
	private static String soundPakPath = "/sound.pak";
	public static String smilesPath = "/Chat/smiles1.png";
    
	private static String allowedSymbolsKey = "AllowedSymbols";
	private static String allStringsKey = "AllStrings";
    
	public static String[] texts = null;
	public static SoundPlayer sounds;
    
	private static int imageCapacity = 100;
	/**
	 * Slots are indexed by the section numbers given to loadInterfaceImages, so each number used
	 * there must be below this capacity.
	 */
	public static Image images[] = new Image[imageCapacity];
	public static  Image background = null;
	public static byte interfaceBytes[] = null;
	public static  byte soundBytes[] = null;
    
    /**
     * Image slots whose widths positionIcons reads, in the order of the four tileOffsets entries
     * it sets.
     */
    private static int[] resolvedIcons = {
        27,
        25,
        27,
        26
    };
    
	public static         StringBuffer[] allowedSymbols = null;
    
	public static void loadStrings ()
        {
		final String localPath = "/text.res";
        
		Resources.texts = Games.Common.Classes.SmoothScroller.loadSection (Resources.resPath + localPath, Resources.allStringsKey);        
        
		final String[] chars = Games.Common.Classes.SmoothScroller.loadSection (Resources.resPath + localPath, Resources.allowedSymbolsKey);
		Resources.allowedSymbols = new StringBuffer[chars.length];
        
		for (int i = 0; i < chars.length; ++i)
			Resources.allowedSymbols [i] = new StringBuffer (chars [i]);
        }
    
	public static void loadInterfaceImages ( int sections[] )
        {
		byte[] bytes;
		// The path is reset before opening, so an earlier assignment to it does not redirect this
		// load.
		Resources.interfacePakPath = "/interface.pak";
		Unpacker.openPack (Resources.resPath + Resources.interfacePakPath, 0x10030984);
        
		try
            {
			// The first nine pack items are skipped, and then each sections entry uses exactly one
			// item in pack order. Example: {44, -1, 45} puts item 10 in slot 44, skips item 11 and
			// puts item 12 in slot 45.
			Unpacker.skipItems (9, false);
            
			for (int i = 0; i < sections.length; ++i)
                if (sections[i] < 0)
                    Unpacker.skipItems (1, false);
                else
                    {
                    bytes = Unpacker.readNextItem ();
                    Resources.images[sections[i]] = Image.createImage (bytes, 0, bytes.length);
                    }
            }
		catch (final Exception e) { new StringBuffer ().append ("=>\t loadInterface (1): ").append (e).toString (); }
        
		// Reached after success and after a caught exception, so the pack is closed either way.
		Unpacker.closePack ();
        }
    
	public static void loadSounds ()
        {
		try
            {
			Resources.sounds = new SoundPlayer ();
			SoundPlayer.volume = 50;
            
			Unpacker.openPack (Resources.resPath + Resources.soundPakPath, 0x10030984);
            
			for (int i = 0; i < Unpacker.getItemCount (); ++i)
                Resources.sounds.addSound (Unpacker.readNextItem ());
            
			Unpacker.closePack ();
            }
		catch (final Exception e)
            {
			new StringBuffer ().append ("=>\t loadSounds: ").append (e).toString ();
			// The pack is closed on failure too.
			Unpacker.closePack ();
            }
        
        }
    
    
    public static void positionIcons ()
        {
        final int sizes[] = new int[resolvedIcons.length];
        
        for (int i = 0; i < resolvedIcons.length; i++)
            sizes[i] = Resources.images[resolvedIcons[i]].getWidth ();
        
        // For pairs (0,1) and (2,3), a coin flip picks the left icon. Its offset runs from minus
        // half its width to half the screen minus its width; the other runs from half the screen
        // to the screen width minus half its width.
        for (int i = 0; i < 2; i++)
            {
            final int icon1Type = (GameCanvas.random (100) < 50 ? 0 : 1);
            final int icon1 = ( ((icon1Type == 0) ? i * 2 : i * 2 + 1) );
            final int icon2 = ( ((icon1Type == 0) ? i * 2 + 1 : i * 2) );
            
            ScreenLayout.tileOffsets[icon1] = GameCanvas.randomRange (-sizes[icon1] / 2, ScreenLayout.screenWidth / 2 - sizes[icon1] );
            ScreenLayout.tileOffsets[icon2] = GameCanvas.randomRange (ScreenLayout.screenWidth / 2, ScreenLayout.screenWidth - sizes[icon2] / 2 );
            }
        }}
