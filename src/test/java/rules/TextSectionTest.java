package rules;

import static org.junit.Assert.*;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;

import Games.Common.Classes.SmoothScroller;
import harness.MidletRunner;

/**
 * SmoothScroller.loadSection: a "[Name]" header, one entry a CRLF line, "\n" for a line break, "~" closing the
 * section. A section with no "~" runs off the end of the file and throws, so every shipped section must close.
 */
@RunWith(MidletRunner.class)
public class TextSectionTest {
    @Test
    public void aSectionIsReadFromItsHeaderToItsTilde() throws Exception {
        // The other section comes first, so this also checks that the reader skips earlier
        // sections. The Java "\\n" writes a backslash and an n, which the reader turns into a line
        // break.
        write("sections.res", "[Other]\r\nnot this\r\n~\r\n[Name]\r\nfirst\\nsecond\r\nlast\r\n~\r\n");
        assertArrayEquals(new String[] {"first\nsecond", "last"}, SmoothScroller.loadSection("/rules/sections.res", "Name"));
        assertArrayEquals(new String[] {"not this"}, SmoothScroller.loadSection("/rules/sections.res", "Other"));
        // With no closing "~" the reader runs off the end of the text and throws
        // StringIndexOutOfBoundsException.
        write("open.res", "[Name]\r\nfirst\r\n");
        try {
            SmoothScroller.loadSection("/rules/open.res", "Name");
            fail("a section without ~ was read");
        } catch (StringIndexOutOfBoundsException expected) {
        }
    }

    /** The MIDlet's class path is target/test-classes, where this class lies. */
    private static void write(String name, String text) throws Exception {
        // The file goes next to this class on the MIDlet's class path, so the resource
        // "/rules/<name>" finds it.
        FileOutputStream out = new FileOutputStream("target/test-classes/rules/" + name);
        out.write(text.getBytes("US-ASCII"));
        out.close();
    }

    @Test
    public void everyShippedSectionClosesWithAsManyEntriesAsTheCodeReads() {
        assertTrue(SmoothScroller.loadSection("/res/text.res", "AllStrings").length >= 229); // texts[228]
        assertTrue(SmoothScroller.loadSection("/res/text.res", "AllowedSymbols").length >= 6); // allowedSymbols[5]
        String[] games = {"Checkers", "Reversi", "Rendzu", "SeaBattle", "Xox", "Racing", "BackGammon"};
        int[] highest = {17, 4, 3, 7, 3, 3, 4}; // the highest gameTexts index each game's class reads
        for (int i = 0; i < games.length; i++) {
            String[] texts = SmoothScroller.loadSection("/Games/" + games[i] + "/" + games[i] + ".res", "GameText");
            // The test uses greater-than because index 17 needs at least 18 entries.
            assertTrue(games[i] + " has " + texts.length, texts.length > highest[i]);
        }
    }
}
