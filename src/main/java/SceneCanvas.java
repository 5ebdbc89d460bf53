/*
 * Shows a splash or scene screen. Paint draws the Background when one is set, otherwise fills
 * backgroundColor, then centres the image on top. showNotify and hideNotify start and stop a
 * thread that updates the scene and repaints every 50 ms. Any key hands the canvas back to the
 * midlet through onSplashDone.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SceneCanvas extends Canvas implements Runnable
{
	private int			backgroundColor	= 0x00FFFFFF;
	private Image		image			= null;
	private MobilePet	midlet			= null;
	private Background	scene			= null;
	public Thread		thread			= null;

	public SceneCanvas( String image_path, MobilePet midlet, boolean fullscreen )
	{
		setFullScreenMode( fullscreen );
		this.midlet = midlet;
		// Load the image
		try
		{
			// If loading fails, image stays null and paint skips it.
			image = Image.createImage( image_path );
		} catch( Exception e )
		{
		}
	}

	public final void setBackgroundColor( int hexRRGGBB )
	{
		this.backgroundColor = hexRRGGBB;
	}

	public final void setScene( Background scene )
	{
		this.scene = scene;
	}

	public final void release()
	{
		image = null;
		midlet = null;
		System.gc();
	}

	public final Image getImage()
	{
		return image;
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
		// Centered image on top
		if( image != null )
		{
			g.drawImage( image,
					( getWidth() - image.getWidth() ) / 2,
					( getHeight() - image.getHeight() ) / 2,
					( Graphics.TOP | Graphics.LEFT ) );
		}
	}

	public final void keyPressed( int keyCode )
	{
		midlet.onSplashDone( this );
	}

	public final void startThread()
	{
		// Only a set scene needs animating; without one the canvas paints only when the system
		// asks it to.
		if( thread == null && scene != null )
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
		// The loop ends once stopThread or a new thread replaces this field.
		while( thread == curr )
		{
			// Update animated background
			if( scene != null )
			{
				scene.update();
			}
			// Redraw
			repaint();
			serviceRepaints();
			try
			{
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
