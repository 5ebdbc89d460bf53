import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The animated scene behind the splash, main menu and menu screens: the sky with a drifting cloud.
 */
public final class Background
{
	/**
	 * The cloud is drawn cloudWidth pixels left of cloudX, so at cloudX 0 it sits just off the
	 * left edge.
	 */
	private int				width		= 0;
	private int				height		= 0;
	private ResourceLoader	resources	= null;
	private Image			cloudImage	= null;
	private int				cloudWidth	= 40;
	private int				cloudX		= 0;

	public Background( int width, int height, ResourceLoader resources )
	{
		this.width = width;
		this.height = height;
		this.resources = resources;
	}

	public final void loadResources()
	{
		cloudImage = resources.loadImage( "/games/play/cloud0.png" );
	}

	public final void purgeResources()
	{
		cloudImage = null;
	}

	public final boolean isPurged()
	{
		return cloudImage == null;
	}

	public final void paint( Graphics g )
	{
		// Grass below the sky, where the canvas is taller than the scene
		g.setColor( 0x66CC66 );
		g.fillRect( g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight() );
		// Sky
		g.setColor( 0x99CCFF );
		g.fillRect( 0, 0, width, height );
		// Cloud
		g.drawImage( cloudImage, cloudX - cloudWidth, 8, ( Graphics.TOP | Graphics.LEFT ) );
	}

	// One step of the cloud, which comes round again once it has left the sky
	public final void update()
	{
		// cloudX runs from 0 to width + cloudWidth - 1. With width 176 one pass takes 216 steps,
		// and the cloud then starts again off the left edge.
		cloudX = ( cloudX + 1 ) % ( width + cloudWidth );
	}
}
