/*
 * Holds the settings and shared assets the canvases use: flags, panel images, two bitmap fonts,
 * the shop item list and a sound table. It also provides helpers to pick random ints, load images
 * and text lines, draw soft-key labels, log with memory figures, and play or prefetch sounds by
 * name. loadResources must run before the fonts, panel images, shop items or soundPlayer are used.
 * soundPaths and soundTypes are parallel arrays, so one index selects a path together with its
 * MIME type.
 */
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ResourceLoader
{
	public boolean				altKeyLayout		= true;// Use soft key codes -21/-22 instead of -6/-7
	public boolean				autoGc				= true;// Call System.gc() after purging?
	public boolean				debugLog			= false;// Log some basic information
	public String				congratsText		= "Congratulations!!";
	public String				newPetText			= "You have a new pet, select its gender and name below.";
	public Display				display				= null;
	public Image				panelImage			= null;
	public Image				panelSmallImage		= null;
	public BitmapFont			fontCartoon			= null;
	public BitmapFont			fontOutline			= null;
	public Vector				shopItems;// All items (ShopItem)
	public boolean				soundEnabled		= true;
	public AudioPlayer			soundPlayer;
	public String[]				soundPaths			=
	{
			"/sounds/duck.mp3",// 0
			"/sounds/fanfare.wav",// 1
			"/sounds/cashreg.wav",// 2
			"/sounds/click.wav",// 3
			"/sounds/chime_up.wav",// 4
			"/sounds/start.wav",// 5
			"/sounds/gulp.wav",// 6
			"/sounds/quack2.wav",// 7
			"/sounds/slam.wav",// 8
			"/sounds/hit.wav",// 9
			"/sounds/dot.wav",// 10
	};
	public String[]				soundTypes			=
	{
			"audio/mpeg",// 0
			"audio/x-wav",// 1
			"audio/x-wav",// 2
			"audio/x-wav",// 3
			"audio/x-wav",// 4
			"audio/x-wav",// 5
			"audio/x-wav",// 6
			"audio/x-wav",// 7
			"audio/x-wav",// 8
			"audio/x-wav",// 9
			"audio/x-wav",// 10
	};
	private Random				random				= new Random();
	/**
	 * Collects every logged message with a trailing newline, in addition to the console output.
	 */
	public StringBuffer			logBuffer			= new StringBuffer();
	private Runtime				runtime				= Runtime.getRuntime();

	/**
	 * Returns 0..|max|-1 from the absolute remainder; for example, nextInt -7 with max 5 gives -2
	 * and then 2. A max of 0 returns 0 instead of dividing by zero.
	 */
	public final int randomInt( int max )
	{
		int value = 0;
		if( max == 0 )
		{
			System.out.println( "Sanity check " + max );
		} else
		{
			value = Math.abs( random.nextInt() % max );
		}
		return value;
	}

	public final void loadResources()
	{
		if( debugLog )
		{
			log( "ResourceLoader.loadResources()", true );
		}
		// Images
		panelImage = loadImage( "/panel.png" );
		panelSmallImage = loadImage( "/panel_small.png" );
		// Fonts
		fontCartoon = new BitmapFont( "/fonts/cartoon" );
		fontOutline = new BitmapFont( "/fonts/pxlhgr_outline" );
		// Shop items
		shopItems = new Vector();
		String[] lines = readLines( "/shop/items.txt" );
		String[] tokens;
		String name, description;
		int price;
		boolean multiple;
		int[] boosts;
		for( int i = 0; i < lines.length; i++ )
		{
			// Ignore empty lines/comments
			if( lines[i].trim().length() == 0 || lines[i].startsWith( "#" ) )
			{
				continue;
			}
			// Else read in this item
			name = lines[i].trim();
			description = lines[i + 1].trim();
			price = Integer.parseInt( lines[i + 2].trim() );
			multiple = lines[i + 3].trim().equals( "multiple" );
			ShopItem item = new ShopItem( name, description, price, multiple );
			// Boosts
			tokens = BitmapFont.split( ",", lines[i + 4].trim() );
			boosts = new int[5];
			for( int t = 0; t < tokens.length; t++ )
			{
				boosts[t] = Integer.parseInt( tokens[t].trim() );
			}
			// Add
			item.setBoosts( boosts[0], boosts[1], boosts[2], boosts[3], boosts[4] );
			// After an item, i += 5 and the loop's i++ advance six lines, so the line following
			// the boosts line is skipped without being checked.
			shopItems.addElement( item );
			// Next
			i += 5;
		}
		// Sound
		soundPlayer = new AudioPlayer();
		if( debugLog )
		{
			log( "Resources loaded.", true );
		}
	}

	public final Image loadImage( String path )
	{
		// Prints the path and returns null when the image cannot be created, so callers receive
		// null instead of an exception.
		Image image = null;
		try
		{
			image = Image.createImage( path );
		} catch( Exception e )
		{
			System.out.println( "Unable to load image: " + path );
		}
		return image;
	}

	public final String[] readLines( String path )
	{
		StringBuffer buffer = new StringBuffer();
		try
		{
			InputStream in = null;
			int c;
			if( ( in = getClass().getResourceAsStream( path ) ) != null )
			{
				// Each byte becomes one char, so only single-byte text reads correctly; a missing
				// resource leaves the buffer empty.
				while( ( c = in.read() ) != -1 )
				{
					buffer.append( (char) c );
				}
				// Close
				in.close();
			}
		} catch( Exception e )
		{
			System.out.println( e.toString() );
		}
		// Parse and return
		return BitmapFont.split( "\n", buffer.toString() );
	}

	public final void drawBottomLeftText( Graphics graphics, Canvas canvas, String text )
	{
		// Places the label 5 px from the left edge and 5 px above the bottom edge in the cartoon
		// font.
		fontCartoon.drawString( graphics, text, 5, canvas.getHeight() - fontCartoon.getLineHeight() - 5 );
	}

	public final void drawBottomRightText( Graphics graphics, Canvas canvas, String text )
	{
		// Right-aligns the label 5 px from the right edge by subtracting its measured width.
		fontCartoon.drawString( graphics, text, canvas.getWidth() - 5 - fontCartoon.stringWidth( text ), canvas.getHeight()
				- fontCartoon.getLineHeight() - 5 );
	}

	public final void log( String message, boolean prepend_memory )
	{
		if( prepend_memory )
		{
			long free = runtime.freeMemory();
			long total = runtime.totalMemory();
			// For example, 300000 free of 1000000 total appends "(300000/1000000  30% free)".
			if( total > 0 )
			{
				// Add memory details
				message =
						message + " (" +
								free
								+ "/"
								+ total
								+ "  "
								+ ( free * 100 / total )
								+ "% free)";
			}
		}
		System.out.println( message );
		logBuffer.append( message );
		logBuffer.append( "\n" );
	}

	public final void playSoundByName( String name )
	{
		if( !soundEnabled )
		{
			return;
		}
		for( int i = 0; i < soundPaths.length; i++ )
		{
			// Matching is a case-insensitive substring test on the trimmed name, and the first hit
			// wins; for example, "slam" selects index 8.
			if( soundPaths[i].toLowerCase().indexOf( name.toLowerCase().trim() ) >= 0 )
			{
				playSound( i );
				return;
			}
		}
		// error
		System.out.println( "Unable to play " + name );
	}

	public final void playSound( int index )
	{
		// Sound disabled?
		if( !soundEnabled )
		{
			return;
		}
		// Prefetch & playback (ignore errors)
		try
		{
			System.out.println( "Playing sound " + soundPaths[index] );
			// Playback errors are swallowed, so a failed sound never interrupts the caller.
			soundPlayer.playResource( soundPaths[index], soundTypes[index] );
		} catch( Exception e )
		{
		}
	}

	public final void cacheSoundByName( String name )
	{
		if( !soundEnabled )
		{
			return;
		}
		for( int i = 0; i < soundPaths.length; i++ )
		{
			if( soundPaths[i].toLowerCase().indexOf( name.toLowerCase().trim() ) >= 0 )
			{
				cacheSound( i );
				return;
			}
		}
		// error
		System.out.println( "Unable to cache " + name );
	}

	public final void cacheSound( int index )
	{
		// Sound disabled?
		if( !soundEnabled )
		{
			return;
		}
		// Prefetch (ignore errors)
		try
		{
			// Prefetches through the player so that a later playSound for this index has the
			// resource ready; errors are swallowed.
			soundPlayer.prefetch( soundPaths[index], soundTypes[index] );
		} catch( Exception e )
		{
		}
	}
}
