/*
 * Checks that split keeps every empty piece, and that wrapText keeps explicit line breaks, fits
 * each wrapped line within 100 pixels and drops no words, using the outline font loaded at phone
 * start-up.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class BitmapFontTest {
    @Test
    public void splitKeepsEmptyPiecesAndWrappingKeepsBreaksWithinTheWidth() throws Exception {
        assertArrayEquals(new String[] {"a", "", "b", ""}, BitmapFont.split("\n", "a\n\nb\n"));
        assertArrayEquals(new String[] {"0", " 5", "", "0"}, BitmapFont.split(",", "0, 5,,0"));

        BitmapFont font = Phone.start().resources().fontOutline;
        String paragraph = "The feeding game decreases your Duck's hunger and increases its happiness.";
        // The "Feeding\n\n" prefix gives a title line and an empty line that wrapping must keep.
        String[] lines = BitmapFont.split("\n", font.wrapText("Feeding\n\n" + paragraph, 100));
        assertEquals("Feeding", lines[0]);
        assertEquals("", lines[1]);
        assertTrue(lines.length > 4);
        String rejoined = "";
        for (int i = 2; i < lines.length; i++) {
            assertTrue(lines[i], font.stringWidth(lines[i]) <= 100);
            // Rejoining with single spaces matches the paragraph only if wrapping just turned
            // spaces into breaks.
            rejoined += (i > 2 ? " " : "") + lines[i];
        }
        assertEquals(paragraph, rejoined);
        Image screen = Image.createImage(176, 220);
        // -1 never equals the count, so every line is drawn and the count returned.
        assertEquals(lines.length, font.drawWrappedString(screen.getGraphics(), "Feeding\n\n" + paragraph, 0, 0, -1, 100));
    }
}
