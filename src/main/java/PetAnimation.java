import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 *	This class controls the animation of a pet.
 */
public final class PetAnimation implements Runnable
{
	// Reference to the ResourceLoader instance.
	private ResourceLoader resources = null;
	
	// This is the base resource path for the pet.
	private String basePath = "/";

    // This is whether the animation is paused.
    private boolean paused = false;   
    
    // This is the current animation frame.
    private int currentFrame = 0;
    
    // This is a list of lines in the affective resource's settings file.
	private String[] lines;
	
	// This is the number of images that have been loaded for this state.
    private int imageCount = 0;
    
    // This is the number of animation frames for this state.
    private int frameCount = 0;
    
    // These are the Images for this state.
    private Image[] images;
    
    // This is the associated message for this state.
    private String message = "";
    
    // This is the collection of settings for each frame of the current animation
    // such as jitter amount, delay, anchor, etc.
    private int[][] frameSettings;
    
    // These are the indexes of the frame settings.
    private int settingsCount = 5;
	/**
	 * These index the columns of each settingsCount-wide row of frameSettings.
	 */
	private int IDX_IMAGE = 0;
    private int IDX_DELAY = 1;
	private int IDX_ANCHOR = 2;
	private int IDX_ALIGN = 3;
	private int IDX_JITTER = 4;
	
   	// The number of milliseconds to sleep before looping the animation.
    private int loopDelay = 0;
    
   	// The frame of the animation to loop back to when reached the end.
    private int loopFrame = 0;
    
    // This is the animation thread
	private volatile Thread thread = null;
	
	/**
	 *	This is the constructor.
	 */
	public PetAnimation(ResourceLoader resources, String basePath)
	{
		this.resources = resources;
		this.basePath = basePath;
	}
	
    /**
     *	This method loads the resources for this affective state.
     */
	public final void load()
	{		
        if (resources.debugLog)
        	resources.log("PetAnimation.loadResources()", true);
        
		//Read the animation settings.
        lines = resources.readLines(basePath + "/anim.txt");
        // Any parse failure is caught inside parseSettings, so frameSettings can stay null and
        // start() then never launches the thread.
        parseSettings();
        
		// Load the images for the state.
        images = new Image[imageCount];        
        for (int i = 0; i < imageCount; i++)
        {
        	// Images are named by index, so "images=3" loads 0.png, 1.png and 2.png from basePath.
        	images[i] = resources.loadImage(basePath + "/" + i + ".png");
        }
        
        if (resources.debugLog)
        	resources.log("PetAnimation.loadResources(): Resources loaded.", true);
	} 
	
    /**
     *	This method purges the resources of this affective state to recover RAM.
     */
	public final void unload()
	{	
        if (resources.debugLog)
        	resources.log("PetAnimation.purgeResources()", true);
        
        thread = null;
		lines = null;
        
        for (int i = 0; i < imageCount; i++)
        	images[i] = null;
        images = null;
        frameSettings = null;

        // Garbage collect.
        if (resources.autoGc) System.gc();        
        if (resources.debugLog)
        	resources.log("PetAnimation.purgeResources(): Resources purged.", true);
	} 	

	/**
	 *	This method starts the animation.
	 */
	public final void start()
	{
        paused = false;
        // Restarting always begins from the first frame, even when a thread is already running.
        currentFrame = 0;
        
		// Without frame settings (not loaded, or unreadable) there is nothing to animate.
		if (thread == null && frameSettings != null)
		{
			thread = new Thread(this);
			thread.start();
		}
	}
	
	/**
	 *	This method is the animation loop.
	 */
	public final void run()
	{
		Thread t = Thread.currentThread();
		// The loop runs only while the thread field still names this thread, so unload() clearing
		// it ends the loop after the current sleep.
		while (thread == t)
		{
			try
			{				
				//Sleep for the frame delay (or a variance thereof).
				if (frameSettings[currentFrame][IDX_JITTER] > 0)
				{
					// A "min-max" delay stores min in IDX_DELAY and max in IDX_JITTER, so
					// "100-300" sleeps 100 plus resources.randomInt(200).
					int rndDelay = frameSettings[currentFrame][IDX_DELAY] + resources.randomInt(frameSettings[currentFrame][IDX_JITTER] - frameSettings[currentFrame][IDX_DELAY]);
					Thread.sleep(rndDelay);
				}
				else
					Thread.sleep(frameSettings[currentFrame][IDX_DELAY]);
				
				// If the animation isn't paused.
				if (!paused)
				{
					// If this is the last frame of the animation.
					if (currentFrame >= frameCount - 1)
					{
						//If there is a delay defined, sleep for it.
						if (loopDelay > 0) Thread.sleep(loopDelay);
						
						// Go back to the loop frame.
						currentFrame = loopFrame;
					}
					else
					{
						currentFrame++;
					}
				}
			}
	    	catch (Exception e)
	    	{
	    		e.printStackTrace();
	    	}
		}
	}
	
	/**
	 *	This returns the Image for the current animation frame.
	 */
	public final Image getCurrentImage()
	{
		// The image index from anim.txt must be below imageCount, or this indexes past the images
		// array.
		return images[frameSettings[currentFrame][IDX_IMAGE]];
	}
	
	/**
	 *	This returns the anchor point for current animation frame.
	 */
	public final int getCurrentAnchor()
	{
		return frameSettings[currentFrame][IDX_ANCHOR];
	}
	
	/**
	 *	This returns the text align for current animation frame.
	 */
	public final int getCurrentAlignment()
	{
		return frameSettings[currentFrame][IDX_ALIGN];
	}
	
	/**
	 *	This returns the status message.
	 */
	public final String getMessage()
	{
		return message;
	}
	
	/**
	 *	Resets the animation.
	 */
	public final void reset()
	{
		currentFrame = 0;
	}
	
	/**
	 *	This method reads in the details of this affective state resource.
	 */
	private void parseSettings()
	{
		try
		{
			// Read the number of images.
			imageCount = Integer.parseInt(readProperty("images"));
			
			// Read the loop delay.
			loopDelay = Integer.parseInt(readProperty("loop_delay"));
			
			// Read the loop frame.
			loopFrame = Integer.parseInt(readProperty("loop_frame"));
			
			// Read the frame count.
			frameCount = Integer.parseInt(readProperty("frames"));
			
			// Read the status message.
			message = readProperty("message");
			
			// Read the frame settings for this animation.
			frameSettings = new int[frameCount][settingsCount];
			int start = findLineIndex("frame_settings");
			for (int t = 0; t < frameCount; t++)
			{
				// Frame lines must directly follow the frame_settings header, one per frame, as
				// image index, delay or min-max, anchor, alignment.
				String[] parts = BitmapFont.split(",", lines[start + 1 + t]);
				
				//Read the image index
				frameSettings[t][IDX_IMAGE] = Integer.parseInt(parts[0].trim());
				
				//Determine whether there is a jitter delay defined.
				String delay = parts[1].trim();
				// A dash marks a min-max range, so a single delay cannot be written as a negative
				// number.
				if (delay.indexOf("-") >= 0)
				{
					//There is a jitter delay defined.
					String min = delay.substring(0, delay.indexOf("-")).trim();
					String max = delay.substring(delay.indexOf("-") + 1).trim();
					frameSettings[t][IDX_DELAY] = Integer.parseInt(min);
					frameSettings[t][IDX_JITTER] = Integer.parseInt(max);
				}
				else
				{
					frameSettings[t][IDX_DELAY] = Integer.parseInt(parts[1].trim());
					frameSettings[t][IDX_JITTER] = 0;
				}
				
				//Determine the anchor.
				if (parts[2].trim().equals("top"))
					frameSettings[t][IDX_ANCHOR] = Graphics.TOP;
				else if (parts[2].trim().equals("bottom"))
					frameSettings[t][IDX_ANCHOR] = Graphics.BOTTOM;
				else
					frameSettings[t][IDX_ANCHOR] = Graphics.VCENTER;
				
				//Determine the text alignment
				if (parts[3].trim().equals("left"))
					frameSettings[t][IDX_ALIGN] = Graphics.LEFT;
				else if (parts[3].trim().equals("right"))
					frameSettings[t][IDX_ALIGN] = Graphics.RIGHT;
				else
					frameSettings[t][IDX_ALIGN] = Graphics.HCENTER;
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 *	Returns the index of a start string in a collection of strings.
	 */
	public final int findLineIndex(String start)
	{
		for (int i = 0; i < lines.length; i++)
		{
			// Unlike readProperty, both sides are lowercased here, so the header matches in any
			// case.
			String line = lines[i].toLowerCase().trim();
			if (line.startsWith(start.toLowerCase()))
				return i;
		}
		return -1;
	}
	
	/**
	 *	Reads in a property from the affective state settings.
	 */
	private String readProperty(String name)
	{
		for (int i = 0; i < lines.length; i++)
		{
			String line = lines[i].trim();
			// Only the name is lowercased here, so property names in the file must be lowercase. A
			// line that merely starts with the name also matches, and a missing property returns
			// "", which makes parseInt throw.
			if (line.startsWith(name.toLowerCase()))
			{
				int idx = line.indexOf("=");
				if (idx >= 0)
					return line.substring(idx + 1).trim();
			}
		}
		return "";
	}
	
	public final String toString()
	{
		String s = "--- Resource " + basePath + " --------\n";
		s += "images=" + imageCount + "\n";
		s += "loop_frame=" + loopFrame + "\n";
		s += "loop_delay=" + loopDelay + "\n";
		s += "frame_settings\n";
		for (int x = 0; x < frameSettings.length; x++)
		{
			for (int y = 0; y < frameSettings[x].length; y++)
			{
				if (y > 0) s += ", ";
				s += frameSettings[x][y];
			}
			s += "\n";
		}
		return s;
	}
}
