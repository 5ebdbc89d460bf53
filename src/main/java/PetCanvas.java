import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Rendering canvas for the pet screens (animation, naming dialog, messages).
// Extends LCDUI Canvas and runs its own render loop on a background thread.
public final class PetCanvas extends Canvas implements Runnable
{
	// Keypad mapping for T9-style text entry: each row lists the characters
	// accessible by repeatedly pressing the corresponding digit key (0-9).
	// 'nameSlots' tracks which character is selected per slot as the user
	// cycles through a slot by pressing the same key repeatedly, similar to
	// classic phone keypad text entry.
	private char[][] keypadChars = new char[][] {    {'0',' '},
											         {'1',' '},
										             {'a','b','c','A','B','C','2',' '},
										             {'d','e','f','D','E','F','3',' '},
										             {'g','h','i','G','H','I','4',' '},
										             {'j','k','l','J','K','L','5',' '},
										             {'m','n','o','M','N','O','6',' '},
										             {'p','q','r','s','P','Q','R','S','7',' '},
										             {'t','u','v','T','U','V','8',' '},
										             {'w','x','y','z','W','X','Y','Z','9',' '}};

	private ResourceLoader resources;
	private MobilePet midlet = null;
	private PetSimulation simulation = null;

	private int repaintDelay = 50;
	private boolean paused = false;
	private Thread thread = null;

	// When true, the naming/setup dialog is overlaid on the pet animation.
	private boolean namingMode = false;

	// Gender selection assets.
	private Image genderSelectImage = null;
	private Image genderDeselectImage = null;
    private boolean boySelected = true;

    // "OK" button assets for the naming screen submit action.
    private Image okDeselectedImage;
    private Image okSelectedImage;

    private Image bubbleImage;
    
    public int nameCursor = 0;		// Selected name slot (0-8).
    public int screen = 0;			// Which panel of the naming dialog is active: 0 = gender, 1 = name entry, 2 = OK button.

    // Name buffer of 9 characters, starting with the default name.
    private String name = "Bertie   ";

    // Current T9 selection per slot: nameSlots[slot][0] = digit key last pressed, nameSlots[slot][1] = index into that digit's char list.
    private int[][] nameSlots = new int[][] {  {2,4},
										       {3,1},
	 									       {7,2},
	 									       {8,0},
	 									       {4,2},
	 									       {3,1},
	 									       {0,1},
	 									       {0,1},
	 									       {0,1},
	 									       {0,1}};

	private PetAnimation animation = null;

	// Tracks which animation state index is currently displayed so we can detect state changes each frame.
	private int animationIndex = -1;

	// True once the current animation has been loaded and started.
	private boolean animationDone = false;

	private ScreenLoader animationLoader = null;
	
	public PetCanvas(MobilePet midlet, PetSimulation simulation, ResourceLoader resources)
	{
		super();
		this.setFullScreenMode(true);
		this.midlet = midlet;
		this.resources = resources;
		this.simulation = simulation; 
		
	}
	
	// Loads all static UI resources (gender/OK buttons, bubble) and plays a sound effect.
	public final void loadResources()
	{
		if (resources.debugLog)
			resources.log("PetCanvas.loadResources()", true);

		genderSelectImage = resources.loadImage("/boy_girl_select.png");
		genderDeselectImage = resources.loadImage("/boy_girl_deselect.png");

		
		okDeselectedImage = resources.loadImage("/ok_deselected.png");
		okSelectedImage = resources.loadImage("/ok_selected.png");
		bubbleImage = resources.loadImage("/bubble.png");
		
 	    resources.playSoundByName("quack2");

		if (resources.debugLog)
			resources.log("PetCanvas.loadResources(): Resources loaded.", true);
	}
		
	// Releases all loaded images/animation data so the GC can reclaim memory when the canvas is hidden.
	public final void purgeResources()
	{
		if (resources.debugLog)
			resources.log("PetCanvas.purgeResources()", true);
		
		// Clearing the field also ends the render loop in run().
		thread = null;

		genderSelectImage = null;
		genderDeselectImage = null;
		
		okDeselectedImage = null;
		okSelectedImage = null;
		bubbleImage = null;
		
		   if (animation != null)
		    {
		    	animation.unload();
		    	animation = null;
		    	animationDone = false;
		    	// Resetting to -1 makes the next render pass load the animation for the current
		    	// state again.
		    	animationIndex = -1;
		    }
		   
		   
		if (resources.autoGc)
			System.gc();
		
		if (resources.debugLog)
			resources.log("PetCanvas.purgeResources(): Resources purged.", true);
	}
	
	public final boolean isResourcesPurged(){
		
		// okDeselectedImage serves as the marker: loadResources() sets it and purgeResources()
		// clears it.
		if (okDeselectedImage == null)
			return true;
		else
			return false;
		
	}
	
	public final void resetAnimation(){
		
		if (animation != null)
			animation.reset();
	}
	
	public final void start()
	{
		if (thread == null)
		{
			thread = new Thread(this);
			thread.start();
		}
	}
	
	public final void stop()
	{
		thread = null;
	}
	
	public final void run()
	{
		Thread thisThread = Thread.currentThread();
		
		// The loop runs only while this thread is still the one stored in 'thread'. stop() and
		// purgeResources() end it by clearing the field, after the current frame finishes.
		while (thread == thisThread)
		{
			try
			{
				if (!paused)
				{
					// When the simulation state changes, unload the old animation and load the new one.
					// Loading is handed to a ScreenLoader.
	               if (simulation.getState() != animationIndex)
	               {
	                  animationDone = false;
	                  
	            	  if (animation != null)
	            	  {
	            		  animation.unload();
	            		  animation = null;
	            		  
  	            			if (resources.autoGc)
		            			System.gc();
	            	  	
	            	  }
	            	  
	                  // animationIndex starts at -1, which no state code uses, so the first pass,
	                  // and the first pass after a purge, always load an animation.
	                  animationIndex = simulation.getState();
	                  animation = new PetAnimation(resources, simulation.statePaths[animationIndex]);
	    			  // The loader reports back through onAnimationFinished(); until then
	    			  // animationDone stays false and paint() shows the loading screen.
	    			  animationLoader = new ScreenLoader(animation, this);
	                  animationLoader.startAsync();
	               }
	               
			       // Show the naming/setup dialog once the egg has hatched and the player hasn't yet
			       // chosen a gender.
			       if (simulation.getGender() == -1 && simulation.isHatched())
			       	namingMode = true;
				}
				
				this.repaint();
				this.serviceRepaints();
				
				// 50 ms between frames caps the loop at about 20 repaints per second.
				Thread.sleep(repaintDelay);				
			}
			catch (Exception ex)
			{
				// Each exception is caught inside the loop, so one failed frame or load does not
				// end the render loop.
				ex.printStackTrace();
			}
		}

	}


    // Marks the animation as loaded and starts it, unless it has been replaced or purged meanwhile.
    public final void onAnimationFinished(PetAnimation loaded)
    {
    	// A loader for an animation that has since been replaced or purged may still finish. Its
    	// result is ignored, so only the current animation is started.
    	if (loaded != animation)
    		return;
    	animationDone = true;
    	loaded.start();
    }
	
	public final void paint(Graphics g)
	{
		g.setColor(0xffffff);
		g.fillRect(0, 0, getWidth(), getHeight());
		
		if (!animationDone)
			paintLoading(g);
		else
		{
            paintAnimation(g);
         
            // The naming dialog is drawn only after the animation has loaded, on top of the pet.
            if (namingMode)
                paintNaming(g);
		}
	         
		resources.drawBottomLeftText(g, this, "Exit");
		resources.drawBottomRightText(g, this, "Menu");

	}

	// Draws the current frame of the active animation, aligned according to the frame's alignment metadata.
	public final void paintAnimation(Graphics g)
	{
		if (animation != null)
		{
			Image image = animation.getCurrentImage();
			
			if (image != null)
			{
	            
	            // anchoring
	            int x = 0;
	            int y = 0;
	            
	            // Any alignment other than RIGHT or HCENTER keeps x at 0, and the same holds for
	            // the anchor and y. Example: a 100 px wide image with HCENTER on a 240 px screen
	            // gets x = 70.
	            if (animation.getCurrentAlignment() == Graphics.RIGHT)
	            	x = getWidth() - image.getWidth();
	            else if (animation.getCurrentAlignment() == Graphics.HCENTER)
	            	x = (getWidth() - image.getWidth()) >> 1;
	            
	            if (animation.getCurrentAnchor() == Graphics.BOTTOM)
	            	y = getHeight() - image.getHeight();
	            else if (animation.getCurrentAnchor() == Graphics.VCENTER)
	            	y = (getHeight() - image.getHeight()) >> 1;
	            
				g.drawImage(image, x, y, Graphics.TOP|Graphics.LEFT);
				
			}
			
		}
		
		if (!simulation.isHatched())
		{
			  // Egg not yet hatched: show a countdown instead of the pet.
			  g.drawImage(resources.panelSmallImage,(getWidth() - resources.panelSmallImage.getWidth())/2,2, Graphics.TOP|Graphics.LEFT);
				// Under 60 s the one-minute text is used; otherwise the minutes shown are seconds
				// / 60 + 1. So 60 s and 119 s show 2 minutes, and 120 s shows 3.
				if (simulation.getSecondsUntilHatch() < 60)
					resources.fontOutline.drawString(g,"Egg will hatch in 1 minute ", (getWidth() - resources.fontOutline.stringWidth("Egg will hatch in 1 minute"))/2, 2 + 12);
				else
					resources.fontOutline.drawString(g,"Egg will hatch in " + ((simulation.getSecondsUntilHatch() / 60) + 1) + " minutes", (getWidth() - resources.fontOutline.stringWidth("Egg will hatch in " + ((simulation.getSecondsUntilHatch() / 60) + 1) + " minutes"))/2, 2 + 12);						
		}
		else
		{
			if (animation.getMessage().length() > 0)
			{
				// Draw a speech bubble carrying the current animation's message text.
				g.drawImage(bubbleImage,3,3,  Graphics.TOP|Graphics.LEFT);
				resources.fontCartoon.drawString(g, animation.getMessage(), 3 + (bubbleImage.getWidth() - resources.fontCartoon.stringWidth(animation.getMessage()))/2, 3 + 9);
			}
		}
		
		
	}

	// Draws the loading screen image centred while the animation is loading.
	public final void paintLoading(Graphics g)
	{
		Image image;
		
		if ((image = midlet.loadingScreen.getImage()) != null)
			g.drawImage(image, (getWidth() - image.getWidth()) / 2, (getHeight() - image.getHeight()) / 2, Graphics.TOP|Graphics.LEFT);

	}

	// Draws the naming/setup dialog: congrats text, gender picker, and per-slot name entry,
	// followed by an OK button.
	public final void paintNaming(Graphics g)
	{
	int xt = (getWidth() - resources.panelImage.getWidth()) / 2;
	int yt = (getHeight() - resources.panelImage.getHeight()) / 2;
		
	g.drawImage(resources.panelImage,xt,yt, Graphics.TOP|Graphics.LEFT);
	
	yt += 7;
	
	// congrats text
	resources.fontCartoon.drawString(g,resources.congratsText, (getWidth() - resources.fontCartoon.stringWidth(resources.congratsText))/2, yt + 10);
	yt += 10 + resources.fontCartoon.getLineHeight() + 10;
	// drawWrappedString returns the number of lines drawn here, so yt moves down by that many line
	// heights plus 2 px.
	yt += resources.fontOutline.drawWrappedString(g, resources.newPetText, xt + 20, yt, -1, resources.panelImage.getWidth() - 40) * resources.fontOutline.getLineHeight() + 2;
	
	resources.fontOutline.drawString(g,"Boy", xt + 50, yt);
	resources.fontOutline.drawString(g,"Girl", xt + 50 + 49, yt);
	
	
	// The Boy label sits at xt + 50 and the Girl label 49 px to its right. The frame is drawn 7 px
	// above and 7 px left of Boy, or 8 px left of Girl. It uses the selected image only while the
	// gender panel is active.
	if (boySelected)
	{
		if (screen == 0)
		{
			g.drawImage(genderSelectImage, xt + 50 - 7, yt - 7, Graphics.TOP|Graphics.LEFT);
		}
		else
		{
			g.drawImage(genderDeselectImage, xt + 50 - 7, yt - 7, Graphics.TOP|Graphics.LEFT);
		}
	}
	else
	{
		
		if (screen == 0)
		{
			g.drawImage(genderSelectImage, xt + 50 - 8 + 49, yt - 7, Graphics.TOP|Graphics.LEFT);
		}
		else
		{
			g.drawImage(genderDeselectImage, xt + 50 - 8 + 49, yt - 7, Graphics.TOP|Graphics.LEFT);
		}
		
	}

	yt += genderSelectImage.getHeight();
	resources.fontOutline.drawString(g,"Name:", xt + 20, yt);
	yt += resources.fontOutline.getLineHeight();
	
	int width = 12;
	int height = 14;
	int x = xt + 20;
	int y = yt;
	
	// Nine boxes 12 px wide with a 2 px gap give a 14 px step and a 124 px row. 'name' must hold
	// at least nine characters for substring().
	for (int i = 0; i < 9; i++)
	{
		if (screen == 1)
		{
			g.setColor(0xffffff);
			g.fillRect(x, y, width, height);
		}
		
		g.setColor(0x000000);
		g.drawRect(x, y, width, height);

		if (screen == 1)
		{
			if (i == nameCursor)
			{
				g.drawRect(x - 1, y - 1, width + 2, height + 2);					
			}
		}
		
		resources.fontOutline.drawString(g,name.substring(i, i + 1),x + 4, y + 3);
		
		x += width + 2;
		
	}

	y += 24;
	
	// Both OK states are centred using the selected image's width.
	if (screen == 2)
		g.drawImage(okSelectedImage, (getWidth() - okSelectedImage.getWidth()) / 2, y, Graphics.TOP|Graphics.LEFT);
	else
		g.drawImage(okDeselectedImage, (getWidth() - okSelectedImage.getWidth()) / 2, y, Graphics.TOP|Graphics.LEFT);	
		
	}
	
	public final void hideNotify()
	{
	}
	
	public final void showNotify()
	{
	}

	public final void keyPressed(int keyCode)
	{
		// Soft keys are checked before any game action, so Exit and Menu work even while the
		// naming dialog is open. altKeyLayout switches between codes -6/-7 and ±21/±22.
		if (
				(resources.altKeyLayout == false && keyCode == -6)
				|| 
				(resources.altKeyLayout && (keyCode == -21 || keyCode == 21))
			)
		{
			midlet.shutdown();
		}
		else if (
				(resources.altKeyLayout == false && keyCode == -7)
				|| 
				(resources.altKeyLayout && (keyCode == -22 || keyCode == 22))
			)
		{
			midlet.showPetMenuScreen();
		}
		else
		{
		    int gameAction = this.getGameAction(keyCode);
		    
            // ready
            if (namingMode)
            {
            	  if (screen == 0)
            	  {
	            	  if (gameAction == LEFT || gameAction == RIGHT)
	            	  {
	            		  boySelected = !boySelected;
	            	  }
            	  }
            	  else if (screen == 1)
            	  {
                      // Returning after a digit skips the UP/DOWN panel switch below. This matters
                      // on devices that also map digit keys such as 2 and 8 to game actions.
                      if (enterNameDigit(keyCode))
                      {
                      	return;
                      }
                      else
                      {
                    	  // keys left and right
                          if (gameAction == RIGHT)
                          {
                          	// The cursor wraps across the nine slots 0-8 in both directions.
                          	if (nameCursor == 8)
                          	{
                          		nameCursor=0;
                          	}
                          	else
                          	{
                          		nameCursor++;
                          	}
                          }
                          else if (gameAction == LEFT)
                          {
                        	  if (nameCursor == 0)
                        	  {
                        		  nameCursor = 8;
                        	  }
                        	  else
                        	  {
                        		  nameCursor--;
                        	  }                        	  
                          }
                          
                      }	
            	  }
            	  else if (screen == 2)
            	  {
            		  if (gameAction == FIRE)
            		  {
            			  
            			  // trim() drops the space padding of the slot buffer, so "Bertie   "
            			  // becomes "Bertie".
            			  simulation.setName(name.trim());
            			  
            			  if (boySelected)
            				  simulation.setGender(0);
            			  else
            				  simulation.setGender(1);
            			  
            			  // The render loop reopens the dialog only while gender is -1, so setting
            			  // the gender above keeps it closed.
            			  namingMode = false;
            		  }
            		  
            	  }
                  

                   // UP and DOWN cycle through the three panels with wrap-around: UP from 0 goes
                   // to 2, and DOWN from 2 goes to 0.
                   if (gameAction == UP)
                	  screen = (screen == 0 ? 2 : --screen);
                  else if (gameAction == DOWN)
                	  screen = (screen == 2 ? 0 : ++ screen);  
                  
            }
		}
	}

	// Returns true if the pressed key was a 0-9 digit and the name buffer was updated accordingly.
	private boolean enterNameDigit(int keyCode)
	{

      int index = -1;
       
      // Any key other than KEY_NUM0 to KEY_NUM9 leaves index at -1 and falls through to cursor and
      // panel handling.
      switch (keyCode)
      {
           case Canvas.KEY_NUM0: index = 0; break;
           case Canvas.KEY_NUM1: index = 1; break;
           case Canvas.KEY_NUM2: index = 2; break;
           case Canvas.KEY_NUM3: index = 3; break;
           case Canvas.KEY_NUM4: index = 4; break;
           case Canvas.KEY_NUM5: index = 5; break;
           case Canvas.KEY_NUM6: index = 6; break;
           case Canvas.KEY_NUM7: index = 7; break;
           case Canvas.KEY_NUM8: index = 8; break;
           case Canvas.KEY_NUM9: index = 9; break;
      }
       
      if (index == -1)
           return false;

       // selects a character
      if (nameSlots[nameCursor][0] == index)
      {
    	  // Pressing the same digit again steps through its row and wraps: key 2 goes a, b, c, A,
    	  // B, C, 2, space, then back to a. A different digit restarts at its first character.
    	  if (nameSlots[nameCursor][1] == keypadChars[index].length - 1)
    	  {
    		  nameSlots[nameCursor][1] = 0;
    	  }
    	  else
    		  nameSlots[nameCursor][1]++;    		  
      }
      else
      {
    	  nameSlots[nameCursor][0] = index;
    	  nameSlots[nameCursor][1] = 0;
      }

      // reconstructs name buffer from current slot selections
      name = "";
      
      // The whole buffer is rebuilt from nameSlots, so the initial slots spell the default ({2,4}
      // = 'B', {3,1} = 'e', {7,2} = 'r' and so on). nameSlots has ten rows, so the buffer becomes
      // ten characters and only the first nine are drawn.
      for (int i = 0; i < nameSlots.length; i++)
      {
    	  name += keypadChars[nameSlots[i][0]][nameSlots[i][1]];
      }

      return true;

	}
	
	
	
	
}
