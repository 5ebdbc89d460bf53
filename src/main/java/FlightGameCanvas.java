/*
 * Runs a timed flying minigame on a full-screen canvas. Arrow keys set the duck's velocity, and a
 * background thread advances the duck, clouds and birds about every 50 ms, detects collisions and
 * ends the round after durationSeconds. Paint draws the scene with an intro, countdown or results
 * panel on top. The key-event thread and the animation thread share the position, velocity, timer
 * and score fields. loadResources must run before the canvas is shown, since paint draws the
 * loaded images, and the pet is paid from the distance ratio when the left soft key is pressed
 * after time is up.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FlightGameCanvas extends Canvas implements Runnable
{
	// Misc.
	private MobilePet		midlet							= null;
	private ResourceLoader	resources						= null;
	private PetSimulation	pet							= null;
	// Intro
	private String			introText						=
																	"The aim of this game is to fly as far as you can whilst avoiding the on-coming birds. Flying further forward will increase your speed but a collision will cost you dearly.\n\nPress Any Key To Start";
	private boolean			introActive						= true;
	// Ducky
	private Image[]			duckFrames						= new Image[5];
	/**
	 * Counts 0..9 and paint shows duckFrames[frameIndex >> 1], so each of the five duck frames
	 * stays on screen for two ticks.
	 */
	private int				frameIndex						= 0;
	private int				playerX							= 10;
	private int				playerY							= 10;
	private int				velocityX						= 0;
	private int				velocityY						= 0;
	private int				playerWidth						= 60;
	private int				playerHeight					= 35;
	// Birds
	private Image[]			birdFrames						= new Image[4];
	/**
	 * Only the first birdCount rows are moved, drawn and tested; x and y are pixel positions and
	 * frame indexes birdFrames, cycling 0..3.
	 */
	private int[][]			birds							= new int[10][3];						// x,y,frame
	private int				birdSpeed						= 2;
	/**
	 * The collision box's left edge is playerX - 32 / 3, which is playerX - 10 in integer
	 * division.
	 */
	private int				hitLeftOffset					= 32;									// Adjusts X
	private int				hitHeight						= 35;
	/**
	 * Ticks left during which collisions are ignored; a hit sets it to 20.
	 */
	private int				hitCooldown						= 0;
	private int				birdCount						= 10;
	private Image			hitImage;
	// Panel
	private Image			panelImage;
	/**
	 * hitX, hitY and hitTimer hold the position of the rising hit image and the number of ticks it
	 * stays visible.
	 */
	private int				hitX;
	private int				hitY;
	private int				hitTimer;
	// Possible icons
	private Image			greenUpImage;
	private Image			redUpImage;
	private Image			moneyImage;
	// Background
	private Image[]			cloudImages						= new Image[6];
	/**
	 * The image index is 0..5; x starts anywhere up to four screen widths and is drawn only once
	 * it reaches the screen.
	 */
	private int[][]			clouds							= new int[15][3];						// Type, x, y
	private int				scrollSpeed						= 2;
	// Info
	private long			startTime						= 0;
	private long			durationSeconds					= 30;
	private boolean			timeUp							= false;
	// Other
	private int				screenWidth;
	/**
	 * Bottom edge of the clip rectangle that paint sets before drawing the panels.
	 */
	private int				panelBottom;
	private int				distance;
	/**
	 * Grows by the top tier's scroll speed every tick, so it serves as the 100% mark when the
	 * distance is scored.
	 */
	private int				maxDistance;
	private int				hitCount;								// Number of times collided in a single session
	private boolean			hasFeathers						= false;
	/**
	 * The animation loop runs only while this field refers to its own thread; setting it to null
	 * or to a new thread makes the old loop exit after its current pass.
	 */
	private Thread			thread							= null;

	public FlightGameCanvas( MobilePet midlet, PetSimulation pet, ResourceLoader resources )
	{
		setFullScreenMode( true );
		this.midlet = midlet;
		this.resources = resources;
		this.pet = pet;
		// resetGame uses getWidth and getHeight to place the duck, clouds and birds; screenWidth
		// is read afterwards for paint's visibility checks.
		resetGame();
		screenWidth = getWidth();
		panelBottom = 240;
	}

	public final void loadResources()
	{
		if( resources.debugLog )
		{
			resources.log( "FlightGameCanvas.loadResources()", true );
		}
		// Ducky flap
		for( int i = 0; i < duckFrames.length; i++ )
		{
			duckFrames[i] = resources.loadImage( "/games/play/duck_flap" + i + ".png" );
		}
		// Bird flap
		for( int i = 0; i < birdFrames.length; i++ )
		{
			birdFrames[i] = resources.loadImage( "/games/play/bird_flap" + i + ".png" );
		}
		// Clouds
		for( int i = 0; i < cloudImages.length; i++ )
		{
			cloudImages[i] = resources.loadImage( "/games/play/cloud" + i + ".png" );
		}
		// Ouch
		hitImage = resources.loadImage( "/games/play/ouch.png" );
		// Load the panel
		panelImage = resources.loadImage( "/game_panel.png" );
		// Arrows
		greenUpImage = resources.loadImage( "/games/green_up.png" );
		resources.loadImage( "/games/green_down.png" );
		redUpImage = resources.loadImage( "/games/red_up.png" );
		resources.loadImage( "/games/red_down.png" );
		// Other icons
		moneyImage = resources.loadImage( "/money.png" );
		// Sound...
		resources.cacheSoundByName( "slam" );
		if( resources.debugLog )
		{
			resources.log( "FlightGameCanvas.loadResources(): Resources loaded.", true );
		}
	}

	public final void purgeResources()
	{
		if( resources.debugLog )
		{
			resources.log( "FlightGameCanvas.purgeResources()", true );
		}
		// Stop the thread, just in case
		thread = null;
		// Ducky flap
		for( int i = 0; i < duckFrames.length; i++ )
		{
			duckFrames[i] = null;
		}
		// Bird flap
		for( int i = 0; i < birdFrames.length; i++ )
		{
			birdFrames[i] = null;
		}
		// Clouds
		for( int i = 0; i < cloudImages.length; i++ )
		{
			cloudImages[i] = null;
		}
		// Ouch
		hitImage = null;
		// Panel
		panelImage = null;
		// Arrows
		greenUpImage = null;
		redUpImage = null;
		// Other icons
		moneyImage = null;
		/* do not unload audio */
		if( resources.autoGc )
		{
			System.gc();
		}
		if( resources.debugLog )
		{
			resources.log( "FlightGameCanvas.purgeResources(): Resources purged.", true );
		}
	}

	public final boolean isPurged()
	{
		// The first duck frame serves as a marker for all images; this is also true if that one
		// image failed to load, since loadImage returns null on failure.
		return( duckFrames[0] == null );
	}

	// ///////////////////////////////////////////////////////////
	// Thread Animation
	// ///////////////////////////////////////////////////////////
	public final void run()
	{
		Thread curr = Thread.currentThread();
		while( thread == curr )
		{
			// During the intro nothing moves, but the loop below keeps repainting.
			if( !introActive )
			{
				// Time
				if( System.currentTimeMillis() >= ( startTime + ( durationSeconds * 1000 ) ) )
				{
					thread = null;
					timeUp = true;
					resources.playSoundByName( "fanfare" );
				}
				// Animate ducks
				if( frameIndex == ( ( duckFrames.length * 2 ) - 1 ) )
				{
					frameIndex = 0;
				} else
				{
					frameIndex++;
				}
				// Velocity
				playerX += velocityX;
				playerY += velocityY;
				// Keeps the duck between x -20 and 115 and between y 20 and the screen height
				// minus 40.
				if( playerX < -20 )
				{
					playerX = -20;
				}
				if( playerX > 115 )
				{
					playerX = 115;
				}
				if( playerY < 20 )
				{
					playerY = 20;
				}
				if( playerY > ( getHeight() - 40 ) )
				{
					playerY = getHeight() - 40;
				}
				// Velocity vs. Score
				if( playerX > 80 )
				{
					scrollSpeed = 4;
					birdSpeed = 7;
					if( hasFeathers )
					{
						scrollSpeed = 6;
						birdSpeed = 4;
					}
				} else if( playerX < 30 )
				{
					scrollSpeed = 2;
					birdSpeed = 3;
					if( hasFeathers )
					{
						scrollSpeed = 4;
						birdSpeed = 2;
					}
				} else
				{
					scrollSpeed = 3;
					birdSpeed = 5;
					if( hasFeathers )
					{
						scrollSpeed = 5;
						birdSpeed = 3;
					}
				}
				// The increase equals the fast tier's scroll speed, so a round spent entirely
				// right of x 80 with no hits scores 100%. For example, 600 ticks in the middle
				// tier give 1800 of 2400, which is 75%.
				if( hasFeathers )
				{
					// Maximum possible distance
					maxDistance += 6;
				} else
				{
					// Maximum possible distance
					maxDistance += 4;
				}
				distance += scrollSpeed;
				// Background items
				for( int i = 0; i < clouds.length; i++ )
				{
					clouds[i][1] -= scrollSpeed;
					// A cloud past x -100 reappears four screen widths to the right at a new
					// random height and keeps its image.
					if( clouds[i][1] <= -100 )
					{
						clouds[i][1] = getWidth() * 4;
						clouds[i][2] = resources.randomInt( getHeight() );
					}
				}
				// Collision cooldown
				if( hitCooldown > 0 )
				{
					hitCooldown--;
				}
				// Hit animation
				if( hitTimer > 0 )
				{
					hitTimer--;
					hitY -= 2;
				}
				// Move birds
				for( int i = 0; i < birdCount; i++ )
				{
					birds[i][0] -= birdSpeed;
					// Animate
					birds[i][2] = ( birds[i][2] == 3 ) ? ( 0 ) : ( birds[i][2] + 1 );
					// A bird past x -60 reappears three screen widths to the right at a new random
					// height.
					if( birds[i][0] <= -60 )
					{
						birds[i][0] = getWidth() * 3;
						birds[i][1] = resources.randomInt( getHeight() );
					}
					// Collision testing
					if( hitCooldown == 0 &&
							birds[i][0] >= ( playerX - ( hitLeftOffset / 3 ) ) &&
							birds[i][0] <= ( playerX + playerWidth - 5 ) &&
							birds[i][1] >= ( playerY - ( hitHeight / 2 ) ) &&
							birds[i][1] <= ( playerY + ( playerHeight / 2 ) ) )
					{
						// Uh oh!
						resources.playSoundByName( "slam" );
						hitTimer = 10;
						hitCooldown = 20;
						// The hit image starts at the duck's horizontal centre, playerX + 30, and
						// rises 2 px on each of its 10 ticks.
						hitX = playerX + ( playerWidth >> 1 );
						hitY = playerY;
						// Reduce distance
						hitCount++;
						// The 250 penalty applies only above 250, so a distance of 200 stays at
						// 200 and the distance never goes negative.
						if( distance > 250 )
						{
							distance -= 250;
						}
					}
				}
			}
			// Refresh the screen
			long start = System.currentTimeMillis();
			repaint();
			serviceRepaints();
			long end = System.currentTimeMillis();
			// Wait for some time (50ms = 1/20th of a second.)
			if( ( end - start ) < 50 )
			{
				try
				{
					Thread.sleep( 50 - ( end - start ) );
				} catch( Exception e )
				{
				}
			}
		}
	}

	public final void startGame()
	{
		// resetGame clears thread, so a new thread starts here on every call and any earlier loop
		// exits on its next check.
		resetGame();
		if( thread == null )
		{
			thread = new Thread( this );
			thread.start();
		}
	}

	public final void stopGame()
	{
		thread = null;
	}

	/**
	 * Rewinds the round to the intro state: clears the scores and hit timers, centres the duck,
	 * scatters the clouds and birds, and reads the pet's compass and feathers items.
	 */
	public final void resetGame()
	{
		thread = null;
		distance = 0;
		maxDistance = 0;
		hitCount = 0;
		frameIndex = 0;
		playerX = ( getWidth() - playerWidth ) / 2;
		playerY = ( getHeight() - playerHeight ) / 2;
		timeUp = false;
		introActive = true;
		// This start time is replaced when a key dismisses the intro, so the countdown begins
		// then.
		startTime = System.currentTimeMillis();
		// Cloud properties
		for( int i = 0; i < clouds.length; i++ )
		{
			clouds[i][0] = resources.randomInt( 6 );
			clouds[i][1] = resources.randomInt( 4 * getWidth() );
			clouds[i][2] = resources.randomInt( getHeight() );
		}
		// Bird properties
		for( int i = 0; i < birds.length; i++ )
		{
			// Birds start between one and four screen widths from the left edge, all beyond the
			// right edge.
			birds[i][0] = getWidth() + resources.randomInt( 3 * getWidth() );
			birds[i][1] = resources.randomInt( getHeight() );
			birds[i][2] = resources.randomInt( 4 );
		}
		hitTimer = 0;
		hitCooldown = 0;
		// Compass?
		if( pet.getItemCountByName( "map/compass" ) > 0 )
		{
			birdCount = 5;
			System.out.println( "slick compass" );
		} else
		{
			birdCount = 10;
		}
		// Feathers?
		if( pet.getItemCountByName( "extra feathers" ) > 0 )
		{
			hasFeathers = true;
			System.out.println( "nice threads!" );
		} else
		{
			hasFeathers = false;
		}
	}

	// ///////////////////////////////////////////////////////////
	// Graphics
	// ///////////////////////////////////////////////////////////
	public final void paint( Graphics g )
	{
		// Sky
		g.setColor( 0x99CCFF );
		g.fillRect( 0, 0, getWidth(), getHeight() );
		// Clouds
		for( int i = 0; i < clouds.length; i++ )
		{
			// Skips items still beyond the right edge; items partly off the left edge are still
			// drawn.
			if( clouds[i][1] <= screenWidth )
			{
				g.drawImage( cloudImages[clouds[i][0]], clouds[i][1], clouds[i][2], ( Graphics.TOP | Graphics.LEFT ) );
			}
		}
		// Birds
		for( int i = 0; i < birdCount; i++ )
		{
			if( birds[i][0] <= screenWidth )
			{
				g.drawImage( birdFrames[birds[i][2]], birds[i][0], birds[i][1], ( Graphics.TOP | Graphics.LEFT ) );
			}
		}
		// Ducky ...
		g.drawImage( duckFrames[( frameIndex >> 1 )], playerX, playerY, ( Graphics.TOP | Graphics.LEFT ) );
		// Hit?
		if( hitTimer > 0 )
		{
			g.drawImage( hitImage, hitX, hitY, ( Graphics.TOP | Graphics.LEFT ) );
		}
		// Panel goes over Ducky! :)
		g.setClip( 0, 0, screenWidth, panelBottom );
		// Centres the small panel; the large panel below it shares the same x.
		int panelX = ( getWidth() - resources.panelSmallImage.getWidth() ) >> 1;
		int panelY = 0;
		g.drawImage( resources.panelSmallImage, panelX, 2, ( Graphics.TOP | Graphics.LEFT ) );
		if( introActive )
		{
			panelY = 2 + ( resources.panelSmallImage.getHeight() + 3 );
			g.drawImage( panelImage, panelX, panelY, ( Graphics.TOP | Graphics.LEFT ) );
			panelY += 15;
			// Wrapped intro text, centered line by line
			String[] lines = BitmapFont.split( "\n",
					resources.fontOutline.wrapText( introText, 130 ) );
			for( int i = 0; i < lines.length; i++ )
			{
				resources.fontOutline.drawString( g, lines[i], ( getWidth() - resources.fontOutline.stringWidth( lines[i] ) ) / 2, panelY );
				panelY += ( resources.fontOutline.getLineHeight() + 2 );
			}
			resources.fontOutline.drawString( g, "Flight Training", ( getWidth() - resources.fontOutline.stringWidth( "Flight Training" ) ) >> 1, 13 );
			resources.drawBottomLeftText( g, this, "Menu" );
		}
		// Not over yet...
		else if( !timeUp )
		{
			// Shows whole seconds remaining. For example, 12.7 s elapsed gives diff 12 and "Time:
			// 18".
			long diff = ( ( System.currentTimeMillis() - startTime ) / 1000 );
			String s = "Time: " + ( durationSeconds - diff );
			resources.fontOutline.drawString( g, s, ( getWidth() - resources.fontOutline.stringWidth( s ) ) >> 1, 13 );
			resources.drawBottomLeftText( g, this, "Menu" );
		}
		// Overtime...
		else
		{
			panelY = 2 + ( resources.panelSmallImage.getHeight() + 3 );
			g.drawImage( panelImage, panelX, panelY, ( Graphics.TOP | Graphics.LEFT ) );
			resources.fontOutline.drawString( g, "Playtime Over!", ( getWidth() - resources.fontOutline.stringWidth( "Playtime Over!" ) ) >> 1, 13 );
			resources.drawBottomLeftText( g, this, "Continue" );
			// Results
			panelY += 15;
			panelX += 15;
			resources.fontOutline.drawString( g, "RESULTS", ( getWidth() - resources.fontOutline.stringWidth( "RESULTS" ) ) / 2, panelY );
			// Distance
			panelY += ( resources.fontOutline.getLineHeight() + 10 );
			// For example, 1800 * 100 / 2400 gives 75.
			int perc = ( distance * 100 ) / maxDistance;
			resources.fontOutline.drawString( g, "Distance", panelX, panelY );
			resources.fontOutline.drawString( g, perc + "%", panelX + 60, panelY );
			panelY += ( resources.fontOutline.getLineHeight() + 5 );
			// Money
			String moneyValue = Integer.toString( perc );
			// With no hits this shows "75 x 2", matching the double money payment in keyPressed.
			if( hitCount == 0 )
			{
				moneyValue += " x 2";
			}
			resources.fontOutline.drawString( g, "Money", panelX, panelY );
			g.drawImage( moneyImage, panelX + 60, panelY, ( Graphics.TOP | Graphics.LEFT ) );
			resources.fontOutline.drawString( g, moneyValue, panelX + 60 + moneyImage.getWidth() + 3, panelY );
			panelY += ( resources.fontOutline.getLineHeight() + 5 );
			// Training
			resources.fontOutline.drawString( g, "Training", panelX, panelY );
			// The Training, Happiness and Hunger rows show fixed arrow icons whatever the score.
			g.drawImage( greenUpImage, panelX + 60, panelY, ( Graphics.TOP | Graphics.LEFT ) );
			panelY += ( resources.fontOutline.getLineHeight() + 5 );
			// Happiness
			resources.fontOutline.drawString( g, "Happiness", panelX, panelY );
			g.drawImage( greenUpImage, panelX + 60, panelY, ( Graphics.TOP | Graphics.LEFT ) );
			panelY += ( resources.fontOutline.getLineHeight() + 5 );
			// Hunger
			resources.fontOutline.drawString( g, "Hunger", panelX, panelY );
			g.drawImage( redUpImage, panelX + 60, panelY, ( Graphics.TOP | Graphics.LEFT ) );
		}
	}

	// ///////////////////////////////////////////////////////////
	// Key control
	// ///////////////////////////////////////////////////////////
	public final void keyPressed( int keyCode )
	{
		// The left soft key is -6 in the standard layout and -21 or 21 in the alternative one; it
		// leaves the game in any phase but pays out only once time is up.
		if( ( !resources.altKeyLayout && keyCode == -6 ) ||
				( resources.altKeyLayout && ( keyCode == -21 || keyCode == 21 ) ) )
		{
			// Score results
			if( timeUp )
			{
				// Pays perc into play and into money, and pays the money a second time when the
				// round had no hits.
				int perc = ( distance * 100 ) / maxDistance;
				pet.play( perc );
				pet.addMoney( perc );
				if( hitCount == 0 )
				{
					pet.addMoney( perc );
				}
			}
			stopGame();
			midlet.showPetMenuScreen();
			return;
		} else if( ( !resources.altKeyLayout && keyCode == -7 ) ||
				( resources.altKeyLayout && ( keyCode == -22 || keyCode == 22 ) ) )
		{
			// The right soft key (-7, or -22 or 22 in the alternative layout) is ignored, so it
			// neither starts nor steers the game.
			return;
		}
		// Any key starts the game
		if( introActive )
		{
			introActive = false;
			startTime = System.currentTimeMillis();
			return;
		}
		// MOVE...
		int action = getGameAction( keyCode );
		if( action == Canvas.RIGHT )
		{
			velocityX = 3;
		} else if( action == Canvas.LEFT )
		{
			velocityX = -3;
		} else if( action == Canvas.UP )
		{
			velocityY = -3;
		} else if( action == Canvas.DOWN )
		{
			velocityY = 3;
		}
	}

	public final void keyReleased( int keyCode )
	{
		int action = getGameAction( keyCode );
		// Releasing either horizontal key stops horizontal movement, even while the opposite key
		// is still held.
		if( action == Canvas.LEFT || action == Canvas.RIGHT )
		{
			velocityX = 0;
		} else if( action == Canvas.UP || action == Canvas.DOWN )
		{
			velocityY = 0;
		}
	}
}
