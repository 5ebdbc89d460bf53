import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 *	This is the shop screen where users can display a confirmation dialog asking the user 
 *  if they would like to purchase the highlighted item.
 */
public final class ShopCanvas2 extends Canvas implements Runnable
{
	// This is the pet object that is used throughout the application.
	private PetSimulation pet = null;

	// Reference to the holding midlet so we can call methods on it.
	private MobilePet midlet = null;
	
	// This is an instance of the ResourceLoader class.
	private ResourceLoader resources = null;
	
	// These are the bounds of the item images.
	private int slotWidth = 52;
	private int slotHeight = 52;
	
	// This is the title image for the shop.
	private Image titleImage;
	
	// This is the screen to display confirmation to purchase items.
	private Image panelImage;
	private Image moneyImage;
	private Image arrowsImage;
	private Image soldOutImage;
	
	// This is an instance of the Background class.
	private Background scene = null;
	
	// This is a list of the item images.
	private Vector itemImages;
	
	// This is the index of the selected item in the list.
	private int sel = 0;
	
	// This is the selected item, an instance of the ShopItem class.
	private ShopItem selectedItem = null;
	 
	// Whether the "Are you sure?" confirmation is being shown.
	private boolean confirming = false;
	
	// Whether a successful purchase has been made.
	private boolean purchased = false;
	
	// This is the main thread of the canvas.
	public Thread thread = null;
	
	/**
	 *	This is the constructor.
	 */
	public ShopCanvas2(MobilePet midlet, PetSimulation pet, ResourceLoader resources)
	{
		setFullScreenMode(true);
		this.midlet = midlet;
		this.pet = pet;
		this.resources = resources;
	}
	
	/**
	 *	This method loads the resources for the canvas.
	 */
	public final void loadImages()
	{
		// Load the images.
	    titleImage = resources.loadImage("/shop/title.png");
	    panelImage = resources.loadImage("/game_panel.png");
	    moneyImage = resources.loadImage("/money.png");
	    arrowsImage = resources.loadImage("/arrows.png");
	    soldOutImage = resources.loadImage("/shop/soldout.png");
	    	    
	    itemImages = new Vector();
	    for (int i = 0; i < resources.shopItems.size(); i++)
	    {
	    	// Item images are paired with shopItems by index, so item i must be stored as
	    	// item{i}.png.
	    	itemImages.addElement(resources.loadImage("/shop/item" + i + ".png"));
	    }
	    	    
	    sel = 0;
	    resources.cacheSoundByName("cashreg");
	    
	    // This needs at least one shop item; elementAt(0) on an empty Vector throws.
	    selectedItem = (ShopItem)resources.shopItems.elementAt(sel);
	}
	
	/**
	 *	This method purges the resources for the scene to recover memory.
	 */
	public final void unloadImages()
	{
		titleImage = null;
		itemImages = null;
		this.panelImage = null;
		this.moneyImage = null;
		this.arrowsImage = null;
		this.soldOutImage = null;
		
		if (resources.autoGc) System.gc();
	}
	
	/**
	 *	This method sets the background for the scene.
	 */
	public final void setScene(Background scene)
	{
		this.scene = scene;
	}
	
	/**
	 *	This method returns whether the images have been unloaded.
	 */
	public final boolean isUnloaded()
	{
		// Only the title image is checked; the other images are cleared together with it in
		// unloadImages.
		if (titleImage == null) return true;
		return false;
	}
	
	/**
	 *	This method draws the screen.
	 */
	public final void paint(Graphics g)
	{
		
		// Draw the background.
		if (scene != null)
			scene.paint(g);
		else
		{
			// Clear the screen.
			g.setColor(0x99ccff);
			g.fillRect(0, 0, getWidth(), getHeight());
		}
		
		// The main panel is positioned from resources.panelImage, while the confirmation overlay
		// below uses this canvas's own panelImage.
		int x = ((getWidth() - resources.panelImage.getWidth()) / 2);
		int y = ((getHeight() - resources.panelImage.getHeight()) / 2);
		// Draw the panel.
		
		g.drawImage(resources.panelImage, x, y, Graphics.LEFT | Graphics.TOP);
	    
	    // Draw the title of the menu.
	    int yy = y - (titleImage.getHeight() / 2);
	    // The title straddles the panel's top edge by half its height, so it is clamped to stay 2
	    // pixels inside the screen.
	    if (yy < 2) yy = 2;
	    g.drawImage(titleImage, ((getWidth() - titleImage.getWidth()) / 2), yy, Graphics.LEFT | Graphics.TOP);
	    
		// Draw the arrows.
		g.drawImage(arrowsImage, ((getWidth() - arrowsImage.getWidth()) / 2), y + resources.panelImage.getHeight() - arrowsImage.getHeight() + 2, Graphics.LEFT | Graphics.TOP);
	    
	    y += 20;
	    x += 15;
	    
	    // Draw the selected item's image.
	    Image itemImage = (Image)itemImages.elementAt(sel);
	    // Centers the item image in the 52 by 52 slot; a 40 pixel wide image gets a 6 pixel
	    // offset.
	    g.drawImage(itemImage, x + ((slotWidth - itemImage.getWidth()) / 2), y + ((slotHeight - itemImage.getHeight()) / 2), Graphics.LEFT | Graphics.TOP);
	    
	    // Only single-purchase items that are already owned get the sold out overlay.
	    if (pet.getItemCount(sel) > 0 && !selectedItem.multiple)
	    	g.drawImage(soldOutImage, x, y, Graphics.LEFT | Graphics.TOP);
	    
	    // Draw the selected item's name.
	    String[] lines = BitmapFont.split("\n", resources.fontOutline.wrapText(selectedItem.name, resources.panelImage.getWidth() - 40 - slotWidth));
	    yy = y + ((slotHeight - resources.fontOutline.getLineHeight()) / 2);
	    
	    for (int i = 0; i < lines.length; i++)
	    {
	    	resources.fontOutline.drawString(g, lines[i], x + slotWidth + 10, yy);
	    	yy += resources.fontOutline.getLineHeight();
	    }
	    
	    // Draw the selected item's description.
	    String[] desc;
	    int yyy;
	    yyy = y + (slotHeight + 10);
	    
	    desc = BitmapFont.split("\n", resources.fontOutline.wrapText(selectedItem.description, resources.panelImage.getWidth() - 30));
	    for (int i = 0; i < desc.length; i++)
	    {
	    	resources.fontOutline.drawString(g, desc[i], x, yyy);
	    	yyy += resources.fontOutline.getLineHeight();
	    }
	    
	    int yz = yyy + (resources.fontOutline.getLineHeight() / 2);
	    
	    // The spaces after "Cost" leave room for the money icon, drawn at the width of "Cost ".
	    resources.fontOutline.drawString(g, "Cost    " + selectedItem.price + "   (" + pet.getItemCount(sel) + " in suitcase)", x, yz);
	    g.drawImage(moneyImage, x + resources.fontOutline.stringWidth("Cost "), yz - 2, Graphics.LEFT | Graphics.TOP);
	    
	    yz += resources.fontOutline.getLineHeight();
	    
	    resources.fontOutline.drawString(g, "You Have    " + pet.getMoney(), x, yz);
	    g.drawImage(moneyImage, x + resources.fontOutline.stringWidth("You Have "), yz - 2, Graphics.LEFT | Graphics.TOP);
	    
		// If the user has not yet purchased the item.
	    if (!confirming && !purchased)
	    {
	    	resources.drawBottomLeftText(g, this, "Back");
	    	
		    // Buy is offered only when the pet can afford the item and it is either multiple or
		    // not yet owned. keyPressed uses the same rule.
		    if (pet.getMoney() >= selectedItem.price && (selectedItem.multiple || (pet.getItemCount(sel) == 0 && !selectedItem.multiple)))
		    {
		    	resources.drawBottomRightText(g, this, "Buy!");
		    }
	    }
		else
		{
		    x = (getWidth() - panelImage.getWidth()) / 2;
		    y = (getHeight() - panelImage.getHeight()) / 2;
		    
		    // Draw the paper for the text.
		    g.drawImage(panelImage, x, y, Graphics.LEFT | Graphics.TOP);
		    
		    // Draw the text.
		    String text = "";
		    
		    if (purchased)
		    {
		    	text = "Thank You!\n" + selectedItem.name + " has been added to your suitcase.\n\nTo view your suitcase select 'Pet Info' from the main menu then select 'Suitcase'.";
		    	resources.drawBottomRightText(g, this, "OK");
		    }	
			else if (confirming)
			{
				text = "Are you sure you want to buy " + selectedItem.name + " for " + selectedItem.price + "?";
				resources.drawBottomLeftText(g, this, "No");
				resources.drawBottomRightText(g, this, "Yes");				
			}	
			
			String[] textLines = BitmapFont.split("\n", resources.fontOutline.wrapText(text, 130));
			// Centers the text block with 3 pixels between lines; 4 lines at height 12 fill 60
			// pixels, so yy is (height - 60) / 2.
			yy = (getHeight() - (textLines.length * (resources.fontOutline.getLineHeight() + 3))) / 2;
			for (int i = 0; i < textLines.length; i++)
			{
				resources.fontOutline.drawString(g, 
				textLines[i], 
				(getWidth() - resources.fontOutline.stringWidth(textLines[i])) / 2, 
				yy);
				yy += resources.fontOutline.getLineHeight() + 3;
			}
		}
	}
	
	/**
	 *	This method handles key events.
	 */
	public final void keyPressed(int keyCode)
	{
		//Check to see if they are pressing the left soft key.
		if ((keyCode == -6 && !resources.altKeyLayout) || (resources.altKeyLayout && (keyCode == -21 || keyCode == 21)))
		{
			// Dismiss the confirmation screen.
			if (confirming)
			{
				confirming = false;
				purchased = false;
			}
			//Otherwise go back to the pet menu.
			else
			{
				midlet.showPetMenuScreen();
			}
			
			return;
		}
		
		//Check to see if they are pressing the right soft key.
		if ((keyCode == -7 && !resources.altKeyLayout) || (resources.altKeyLayout && (keyCode == -22 || keyCode == 22)))
		{
			// If the confirmation message is being displayed.
			if (purchased)
			{
				// Dismiss the confirmation.
				purchased = false;
				confirming = false;
			}
			else if (confirming)
			{
				// If the answer is yes, buy the item.
				resources.playSoundByName("cashreg");
				// confirming stays true after a purchase, and the next right or left soft key
				// clears both flags.
				purchased = true;
				// The sound plays and the thank-you flag is set before the purchase is recorded
				// with the selected index and price.
				pet.buyItem(sel, selectedItem.price);
			}
			else 
			{
				// If the user has enough money and hasn't already purchased the item, prompt them to buy it.
				if (pet.getMoney() >= selectedItem.price && (selectedItem.multiple || (pet.getItemCount(sel) == 0 && !selectedItem.multiple)))
					confirming = true;
			}
			
			return;
		}
		    
	    int action = getGameAction(keyCode);
	    
		// If the user pressed up, move to the previous item in the list.
		if ((action == Canvas.UP || action == Canvas.LEFT) && !confirming)
		{
			// Browsing is blocked while the thank-you message is shown, and the !confirming check
			// blocks it during the prompt.
			if (purchased)
				return;
			
			// Selection wraps from the first item to the last, and the down branch wraps back to
			// the first.
			if (sel == 0) 
				sel = resources.shopItems.size() - 1;
			else
				sel--;
			
			selectedItem = (ShopItem)resources.shopItems.elementAt(sel);
		}
		// If the user pressed down, move to the next item in the list.
		else if ((action == Canvas.DOWN || action == Canvas.RIGHT) && !confirming)
		{			
			if (purchased)
				return;
			
			if (sel == resources.shopItems.size() - 1) 
				sel = 0;
			else
				sel++;
			
			selectedItem = (ShopItem)resources.shopItems.elementAt(sel);
		}
	}
	
	/**
	 *	This method starts the canvas thread.
	 */
	public final void startThread()
	{
		// Start the thread
		if (thread == null)
		{
			thread = new Thread(this);
			thread.start();
		}
	}
	
	/**
	 *	This method stops the canvas thread.
	 */
	public final void stopThread()
	{
		thread = null;
	}
	
	/**
	 *	This method holds the main loop of the canvas.
	 */
	public final void run()
	{
		// This is the main loop.
	    Thread current = Thread.currentThread();
	    // hideNotify clears the field to end this loop, and showNotify starts a fresh thread.
	    while (thread == current)
	    {
	    	// Update the scene.
	    	if (scene != null)
	    		scene.update();
	    	
	    	//Draw everything.
    		repaint();
    		// serviceRepaints waits for the paint to finish, so each 50 ms tick draws at most one
    		// frame.
    		serviceRepaints();
	    	
	    	// Sleep for 50 milliseconds.
	    	try
	    	{
	    		Thread.sleep(50);
	    	}
	    	catch (Exception e) {}
	    }
	}
	
	/**
	 *	This method is called when the screen this canvas is on has been shown.
	 */
	public final void showNotify()
	{
		startThread();
	}
	/**
	 *	This method is called when the screen this canvas is on is hidden.
	 */
	public final void hideNotify()
	{
		stopThread();
	}
}
