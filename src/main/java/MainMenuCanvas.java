/*
 * Draws the title screen each frame over a shared animated scene, or over a plain fill of
 * backgroundColor when no scene is set, with soft-key labels at the bottom. A thread runs while
 * the canvas is visible: showNotify starts it, hideNotify stops it, and each pass steps the scene,
 * repaints and sleeps. Key presses are matched against two key-code layouts chosen by
 * resources.altKeyLayout.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The title screen shown once after loading: Start leads to the splash screen, Exit saves and quits.
 */
public final class MainMenuCanvas extends Canvas implements Runnable
{
	private int				backgroundColor	= 0x00FFFFFF;
	private Image			titleImage		= null;
	private MobilePet		midlet			= null;
	private ResourceLoader	resources		= null;
	private Background		scene			= null;
	/**
	 * The loop in run checks this each pass, so setting it to null ends the loop after its current
	 * sleep.
	 */
	public Thread			thread			= null;

	public MainMenuCanvas( MobilePet midlet, ResourceLoader resources )
	{
		setFullScreenMode( true );
		this.midlet = midlet;
		this.resources = resources;
	}

	public final void loadResources()
	{
		// paint reads titleImage's width, so this must run before the canvas is first painted.
		titleImage = resources.loadImage( "/main_title.png" );
	}

	public final void purgeResources()
	{
		thread = null;
		titleImage = null;
	}

	public final void setBackgroundColor( int hexRRGGBB )
	{
		this.backgroundColor = hexRRGGBB;
	}

	public final void setScene( Background scene )
	{
		this.scene = scene;
	}

	public final void paint( Graphics g )
	{
		// Draw the scene first
		if( scene != null )
		{
			scene.paint( g );
		} else
		{
			// Fill the background
			g.setColor( backgroundColor );
			g.fillRect( 0, 0, getWidth(), getHeight() );
		}
		// Title near the top
		g.drawImage( titleImage, ( getWidth() - titleImage.getWidth() ) / 2, 30, ( Graphics.TOP | Graphics.LEFT ) );
		resources.drawBottomLeftText( g, this, "Exit" );
		resources.drawBottomRightText( g, this, "Start" );
	}

	public final void keyPressed( int keyCode )
	{
		// The left soft key is -6, or -21 or 21 with the alternate layout; the right soft key is
		// -7, or -22 or 22, and FIRE also starts.
		if( ( !resources.altKeyLayout && keyCode == -6 ) ||
				( resources.altKeyLayout && ( keyCode == -21 || keyCode == 21 ) ) )
		{
			midlet.shutdown();
		} else if( ( !resources.altKeyLayout && keyCode == -7 ) ||
				( resources.altKeyLayout && ( keyCode == -22 || keyCode == 22 ) ) ||
				getGameAction( keyCode ) == FIRE )
		{
			midlet.showSplash();
		}
	}

	public final void startThread()
	{
		// The guard stops a second loop from starting while one is running.
		if( thread == null )
		{
			thread = new Thread( this );
			thread.start();
		}
	}

	public final void stopThread()
	{
		thread = null;
	}

	public final void run()
	{
		Thread curr = Thread.currentThread();
		// Comparing with this run's own thread means an older loop exits even if thread is later
		// set to a new one.
		while( thread == curr )
		{
			// Update animated background
			if( scene != null )
			{
				scene.update();
			}
			// Redraw
			repaint();
			// serviceRepaints waits until the pending paint has run, so each frame is drawn before
			// the sleep.
			serviceRepaints();
			try
			{
				// 50 ms per pass gives about 20 steps a second, and the Background cloud moves one
				// pixel per step.
				Thread.sleep( 50L );
			} catch( Exception e )
			{
			}
		}
	}

	public final void showNotify()
	{
		startThread();
	}

	public final void hideNotify()
	{
		stopThread();
	}
}
