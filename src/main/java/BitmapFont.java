import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A font drawn from a glyph sheet: path + ".png" holds the printable ASCII characters
 * (32 to 126) side by side, each in a cell of the same width (the sheet's width / 95),
 * and path + ".txt" the width of each character in pixels, comma-separated.
 */
public final class BitmapFont
{
	private Image	glyphs		= null;
	private int[]	widths		= new int[95];
	private int		cellWidth	= 0;
	private int		cellHeight	= 0;

	public BitmapFont( String path )
	{
		// Any failure here, such as a missing file or too few widths, is only printed. Widths
		// parsed before the failure are kept and the rest stay 0.
		try
		{
			glyphs = Image.createImage( path + ".png" );
			// Each of the 95 glyphs has an equal cell, e.g. a 950-pixel sheet gives 10-pixel
			// cells, and character c starts at (c - 32) * cellWidth.
			cellWidth = glyphs.getWidth() / 95;
			cellHeight = glyphs.getHeight();
			InputStream in = getClass().getResourceAsStream( path + ".txt" );
			StringBuffer buffer = new StringBuffer();
			int c;
			// Each byte becomes one char, so the width file is read as single-byte text.
			while( ( c = in.read() ) != -1 )
			{
				buffer.append( (char) c );
			}
			in.close();
			String[] values = split( ",", buffer.toString() );
			// Only the first 95 values are used; fewer throw and end in the catch.
			for( int i = 0; i < widths.length; i++ )
			{
				widths[i] = Integer.parseInt( values[i].trim() );
			}
		} catch( Exception e )
		{
			System.out.println( "Unable to load font: " + path );
		}
	}

	// Splits at every occurrence of the delimiter, keeping empty pieces
	public static final String[] split( String delimiter, String text )
	{
		Vector pieces = new Vector();
		int start = 0;
		int end;
		// The delimiter must not be empty, since start only advances by its length. Empty text
		// gives one empty piece, and a trailing delimiter gives an empty last piece.
		while( ( end = text.indexOf( delimiter, start ) ) >= 0 )
		{
			pieces.addElement( text.substring( start, end ) );
			start = end + delimiter.length();
		}
		pieces.addElement( text.substring( start ) );
		String[] result = new String[pieces.size()];
		pieces.copyInto( result );
		return result;
	}

	// Draws the text with its top-left corner at x, y
	public final void drawString( Graphics g, String text, int x, int y )
	{
		for( int i = 0; i < text.length(); i++ )
		{
			int glyph = text.charAt( i ) - 32;
			// Glyph 0 is the space, which is only advanced past; characters outside the sheet draw
			// nothing.
			if( glyph > 0 && glyph < 95 )
			{
				g.drawRegion( glyphs, glyph * cellWidth, 0, widths[glyph], cellHeight, Sprite.TRANS_NONE, x, y,
						( Graphics.TOP | Graphics.LEFT ) );
			}
			x += charWidth( text.charAt( i ) );
		}
	}

	// Draws the text wrapped to width, at most maxLines lines (-1: all); returns the lines drawn
	public final int drawWrappedString( Graphics g, String text, int x, int y, int maxLines, int width )
	{
		String[] lines = split( "\n", wrapText( text, width ) );
		int count = 0;
		// A maxLines of -1 never equals count, so every line is drawn; 0 draws none.
		while( count < lines.length && count != maxLines )
		{
			drawString( g, lines[count], x, y + count * cellHeight );
			count++;
		}
		return count;
	}

	public final int getLineHeight()
	{
		return cellHeight;
	}

	public final int stringWidth( String text )
	{
		int width = 0;
		for( int i = 0; i < text.length(); i++ )
		{
			width += charWidth( text.charAt( i ) );
		}
		return width;
	}

	// Characters outside the sheet take no room
	private int charWidth( char c )
	{
		return( c >= 32 && c < 127 ? widths[c - 32] : 0 );
	}

	// Puts "\n" at word breaks so that no line is wider than width; the "\n" in the text stay
	public final String wrapText( String text, int width )
	{
		StringBuffer wrapped = new StringBuffer();
		String[] lines = split( "\n", text );
		for( int l = 0; l < lines.length; l++ )
		{
			if( l > 0 )
			{
				wrapped.append( '\n' );
			}
			String[] words = split( " ", lines[l] );
			int lineWidth = 0;
			for( int w = 0; w < words.length; w++ )
			{
				int wordWidth = stringWidth( words[w] );
				// widths[0] is the space width. The first word of a line never breaks, so a word
				// wider than width gets a line of its own, unsplit.
				if( w > 0 && lineWidth + widths[0] + wordWidth > width )
				{
					wrapped.append( '\n' );
					lineWidth = 0;
				} else if( w > 0 )
				{
					wrapped.append( ' ' );
					lineWidth += widths[0];
				}
				wrapped.append( words[w] );
				lineWidth += wordWidth;
			}
		}
		return wrapped.toString();
	}
}
