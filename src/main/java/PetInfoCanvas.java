import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Handles the drawing of the PetInfo screen
 */
public final class PetInfoCanvas extends Canvas implements Runnable {

    private MobilePet midlet              = null;
    private PetSimulation    petData              = null;
    private ResourceLoader helper              = null;
    private Background scene              = null; // the scene drawn behind
    /**
     * Size of the box that an item image is centred in. The item name starts 10 px to the right of
     * it, and the description starts 10 px below it.
     */
    private int                  // the width and height of the items
            slotWidth           = 52,
            slotHeight          = 52;
    private Image                // various images:
            gaugeImage,
            gaugeBarImage,
            gaugeBarEndImage,
            infoTitleImage, 
            moneyImage,
            suitcaseTitleImage;
    private Image arrowsImage, gamePanelImage;
    /**
     * One image per shop item, stored in shop order, so a shop index is also an index into this
     * Vector.
     */
    private Vector itemImages             = null; // the images for items
    private int    selectedItem           = 0; // the selected item
    /**
     * Refreshed on every suitcase paint, so key handling acts on the entry from the last frame. It
     * is null when the suitcase is empty.
     */
    private ShopItem selectedEntry          = null; // selected shop item
    private boolean inSuitcase             = false; // in the suitcase?
    /**
     * After a use, both confirmingUse and itemUsed are true; the "has been used" message shows
     * until OK or Back clears both.
     */
    private boolean confirmingUse          = false; // confirming using an item
    private boolean itemUsed               = false; // item used
    /**
     * Copied at the moment of use, because the selected entry can change once the item is
     * consumed.
     */
    private String usedItemName           = ""; // the name of the item used
    // the thread that manages this canvas
    public Thread    thread               = null;

    /** Constructs a new PetInfoCanvas */
    public PetInfoCanvas(MobilePet midlet, 
                         PetSimulation petData, 
                         ResourceLoader helper) {
    
        // Full screen means all centring is done against the whole display.
        setFullScreenMode(true); // use all of the screen!
        this.helper  = helper; // save a pointer to the resource loader
        this.midlet  = midlet; // save a pointer to our midlet
        this.petData = petData; // save a pointer to the pet simulator class        
    }
    
    /**
     * Loads any resources that should always be used.
     */
    public final void loadResources() {

        if (helper.debugLog)
            helper.log("PetInfoCanvas.loadResources()", true);
    
        // resources that never change:
        gaugeImage          = helper.loadImage("/gauge.png");
        gaugeBarImage       = helper.loadImage("/gauge_bar.png");
        gaugeBarEndImage    = helper.loadImage("/gauge_bar_end.png");
        infoTitleImage      = helper.loadImage("/info_title.png");
        suitcaseTitleImage  = helper.loadImage("/suitcase_title.png");
        
        moneyImage          = helper.loadImage("/money.png");
        
        arrowsImage         = helper.loadImage("/arrows.png");
        
        gamePanelImage      = helper.loadImage("/game_panel.png");
    
        // create the image array for the items in the shop (so we can display
        // the image for the selected).
        itemImages = new Vector();
        
        // load in all of the images (one per item):
        for (int i = 0; i < helper.shopItems.size(); i++) {                                                                            
            // The file name is built from the shop index, so the images must be numbered item0.png
            // upward, one per shop item.
            itemImages.addElement(
                helper.loadImage("/shop/item" + i + ".png"));        
        }
        
        // cache audio:
        helper.cacheSoundByName("chime_up");

        if (helper.debugLog)
            helper.log("PetInfoCanvas.loadResources(): Resources loaded", true);
    }

    /**
     * Purges the resources used exclusively by this canvas.
     */
    public final void purgeResources() {
    
        if (helper.debugLog)        
            helper.log("PetInfoCanvas.purgeResources()", true);
        
        // release the images:
        gaugeImage          = null;
        gaugeBarImage       = null;
        gaugeBarEndImage    = null;
        infoTitleImage      = null;
        moneyImage          = null;
        suitcaseTitleImage  = null;
        itemImages          = null;
        arrowsImage         = null;
        gamePanelImage      = null;
        
        // Purging also clears the thread field, which ends the run loop, and closes any open
        // confirmation.
        thread              = null;
        confirmingUse       = false;
        
        // collect garbage:
        if (helper.autoGc)
            System.gc();
        
        if (helper.debugLog)
            helper.log("PetInfoCanvas.purgeResources(): Resources purged", true);
    }
    
    /**
     * Returns whether the resources have been purged.
     */
    public final boolean isResourcesPurged() {
        
        // Only gaugeImage is tested; load and purge always set every image together.
        if (gaugeImage == null)
            return true;
        else
            return false;
    }
    
    /**
     * Sets the scene to draw behind
     * @param scene The scene to draw behind.
     */
    public final void setScene(Background scene) {
        this.scene = scene; // set the scene to draw behind        
    }

    /**
     * Draws the pet info screen, or the suitcase when it is open.
     */
    public final void paint(Graphics g) {    
    
        // draw the scene:
        if (scene != null)
            scene.paint(g);
        
        // The suitcase replaces the whole info panel; only the scene is drawn beneath it.
        if (inSuitcase) { // draw the suitcase
            paintSuitcase(g);
            return;
        }
        
        // find the center of the screen (of the interior):
        int centerX = (getWidth() - helper.panelImage.getWidth()) / 2;
        int centerY = (getHeight() - helper.panelImage.getHeight()) / 2;        
    
        // draw the panel:
        g.drawImage(helper.panelImage, centerX, centerY, 
                    Graphics.TOP | Graphics.LEFT);
    
        // draw the pet info title:
        int titleY = 0;
        // The title straddles the panel's top edge but is never placed above y = 2.
        if ((titleY = centerY - (infoTitleImage.getHeight() / 2)) < 2)
            titleY = 2;
        g.drawImage(infoTitleImage, 
                    (getWidth() - infoTitleImage.getWidth()) / 2, 
                    titleY, 
                    Graphics.TOP | Graphics.LEFT);                         
    
        // draw the textual info:      
        int xPos  = centerX + 67,
            yPos  = centerY + 25,
            // small spacing between lines
            smlSpg = 3;
    
        // display pet's name:
        helper.fontOutline.drawString(g, "Name: " + petData.getName(),
                                    centerX + 15, yPos);
        
        // display the pet age and gender:
        yPos += helper.fontOutline.getLineHeight() + smlSpg;
        String petAgeAndSex = "Age: " + petData.getAgeDescription() + 
                "   Gender: ";
        // A gender of 0 shows Boy, and any other value shows Girl.
        petAgeAndSex += (petData.getGender() == 0) ? 
                            "Boy" : "Girl";
        // Before birth the age and gender line is replaced by a fixed text.
        if (!petData.isBorn())
            petAgeAndSex = "Age: 0   Gender:";
        helper.fontOutline.drawString(g, petAgeAndSex, centerX + 15, yPos);
    
    
        // Draw the gauges:    
        // draw hunger (hungry through to fully fed)        
        yPos += helper.fontOutline.getLineHeight() * 2 + (helper.fontOutline.getLineHeight() / 2);        
        helper.fontOutline.drawString(g, "Hunger", centerX + 15, yPos);
        
        String hungerDescription = "Not Hungry";
        // Thresholds on a 0 to 100 scale: 80+ Starving, 70 to 79 Very Hungry, 50 to 69 Hungry, 30
        // to 49 Peckish, below 30 Not Hungry.
        if (petData.getHungerAmount(100) >= 80)
            hungerDescription = "Starving";
        else if (petData.getHungerAmount(100) >= 70)
            hungerDescription = "Very Hungry";
        else if (petData.getHungerAmount(100) >= 50)
            hungerDescription = "Hungry";
        else if (petData.getHungerAmount(100) >= 30)
            hungerDescription = "Peckish";
        // Before birth the hunger text is blank, and no gauges or money are drawn.
        if (!petData.isBorn())
            hungerDescription = "";
        
        helper.fontOutline.drawString(g, 
                                    hungerDescription,
                                    xPos, yPos);            
        // draw happiness:        
        yPos += helper.fontOutline.getLineHeight() + smlSpg;        
        helper.fontOutline.drawString(g, "Happiness", centerX + 15, yPos);
        
        g.drawImage(gaugeImage, xPos, yPos, Graphics.TOP | Graphics.LEFT);
        if (petData.isBorn()) {
            // The full bar image is clipped to the stat scaled to 80 px, and the end cap is drawn
            // at the last filled column within the same clip. Example: a value of 50 fills columns
            // xPos + 1 to xPos + 50, and the cap starts at xPos + 50. A value of 0 gives an empty
            // clip, so nothing is drawn.
            g.setClip(xPos + 1, yPos + 1, 
                      petData.getHappinessAmount(80),
                      gaugeBarImage.getHeight()); // bar scaled to 80 pixels
            g.drawImage(gaugeBarImage,
                        xPos + 1, yPos + 1,
                        Graphics.TOP | Graphics.LEFT); 
            g.drawImage(gaugeBarEndImage,
                        xPos + 1 + petData.getHappinessAmount(80) - 1, 
                        yPos + 1, 
                        Graphics.TOP | Graphics.LEFT);             
        }
            
        // draw strength:
        yPos += helper.fontOutline.getLineHeight() + smlSpg;
        // The previous gauge left a narrow clip. Without this reset, the next label and gauge
        // frame would be cut off.
        g.setClip(0, 0, getWidth(), getHeight());
        helper.fontOutline.drawString(g, "Strength", centerX + 15, yPos);                                     
        
        g.drawImage(gaugeImage, xPos, yPos, Graphics.TOP | Graphics.LEFT);
        if (petData.isBorn()) {
            g.setClip(xPos + 1, yPos + 1, 
                      petData.getStrengthAmount(80),
                      gaugeBarImage.getHeight()); // bar scaled to 80 pixels
            g.drawImage(gaugeBarImage,
                        xPos + 1, yPos + 1,
                        Graphics.TOP | Graphics.LEFT);    
            g.drawImage(gaugeBarEndImage,
                        xPos + 1 + petData.getStrengthAmount(80) - 1, 
                        yPos + 1, 
                        Graphics.TOP | Graphics.LEFT); 
        }
            
        // draw training:
        yPos += helper.fontOutline.getLineHeight() + smlSpg;
        g.setClip(0, 0, getWidth(), getHeight());
        helper.fontOutline.drawString(g, "Training", centerX + 15, yPos);
        g.drawImage(gaugeImage, xPos, yPos, Graphics.TOP | Graphics.LEFT);
        if (petData.isBorn()) {
            g.setClip(xPos + 1, yPos + 1, 
                      petData.getHygieneAmount(80),
                      gaugeBarImage.getHeight()); // bar scaled to 80 pixels
            g.drawImage(gaugeBarImage,
                        xPos + 1, yPos + 1,
                        Graphics.TOP | Graphics.LEFT); 
            g.drawImage(gaugeBarEndImage,
                        xPos + 1 + petData.getHygieneAmount(80) - 1, 
                        yPos + 1, 
                        Graphics.TOP | Graphics.LEFT); 
        }           
            
        // draw health:
        yPos += helper.fontOutline.getLineHeight() + smlSpg;
        g.setClip(0, 0, getWidth(), getHeight());
        helper.fontOutline.drawString(g, "Health", centerX + 15, yPos);
        g.drawImage(gaugeImage, xPos, yPos, Graphics.TOP | Graphics.LEFT);
        // Same clip-and-cap pattern as the gauges above; the clip is reset before the money row.
        if (petData.isBorn()) {
            g.setClip(xPos + 1, yPos + 1, 
                      petData.getHealthAmount(80),
                      gaugeBarImage.getHeight()); // bar scaled to 80 pixels
            g.drawImage(gaugeBarImage,
                        xPos + 1, yPos + 1,
                        Graphics.TOP | Graphics.LEFT);
            g.drawImage(gaugeBarEndImage,
                        xPos + 1 + petData.getHealthAmount(80) - 1, 
                        yPos + 1, 
                        Graphics.TOP | Graphics.LEFT); 
        }           
    
        // Draw money: 
        yPos += helper.fontOutline.getLineHeight() + smlSpg;
        g.setClip(0, 0, getWidth(), getHeight());
        helper.fontOutline.drawString(g, "Money", centerX + 15, yPos);
        // Money is shown only after birth.
        if (petData.isBorn()) {
        g.drawImage(moneyImage, 
                    xPos, yPos - 2, 
                    Graphics.TOP | Graphics.LEFT);
        helper.fontOutline.drawString(g, Integer.toString(petData.getMoney()),
                                    xPos + moneyImage.getWidth() + 5, yPos);           
        }
        
        helper.drawBottomLeftText(g, this, "Back");
        // The Suitcase label appears only after birth.
        if (petData.isBorn())
            helper.drawBottomRightText(g, this, "Suitcase");
    }
    
    /**
     * Paints the suitcase.
     */
    public final void paintSuitcase(Graphics g) {
        // find the center of the screen:
        int centerX = (getWidth() - helper.panelImage.getWidth()) / 2;
        int centerY = (getHeight() - helper.panelImage.getHeight()) / 2;        
    
        // draw the panel:
        g.drawImage(helper.panelImage, centerX, centerY, 
                    Graphics.TOP | Graphics.LEFT);
    
        // draw the suitcase title:
        int titleY = 0;
        if ((titleY = centerY - (suitcaseTitleImage.getHeight() / 2)) < 2)
            titleY = 2;
        g.drawImage(suitcaseTitleImage, 
                    (getWidth() - suitcaseTitleImage.getWidth()) / 2, 
                    titleY, 
                    Graphics.TOP | Graphics.LEFT);
        
        // draw up/down arrows:
        if (petData.getOwnedItemKinds() > 1)
            g.drawImage(arrowsImage, 
                        (getWidth() - arrowsImage.getWidth()) / 2,
                        centerY + helper.panelImage.getHeight() -
                                    arrowsImage.getHeight() + 2,
                        Graphics.TOP | Graphics.LEFT);                        
    
        // draw the info:
        int xPos  = centerX + 15,
            yPos  = centerY + 20;
    
        // selectedItem is a position among the owned kinds. getItemSlot maps it to the shop index
        // used for the item image and its quantity.
        if (petData.getOwnedItemKinds() > 0) { // draw selected item's name
            // get the index of the image from the selection:
            int imageIndex = petData.getItemSlot(selectedItem);
            
            // grab the shop entry:
            selectedEntry = petData.getItemByIndex(selectedItem);
                    
            // draw the item on the left
            Image currentImage = (Image)itemImages.elementAt(imageIndex);
            // Centres the image in the 52 x 52 slot, whatever its own size.
            g.drawImage(currentImage,
                        xPos + ((slotWidth - currentImage.getWidth()) / 2),
                        yPos + ((slotHeight - currentImage.getHeight()) / 2),
                        Graphics.TOP | Graphics.LEFT);
    
            // draw the item's name (wrapped to fit the remaining width after the item 
            // was drawn):
            String[] info = BitmapFont.split("\n",
                                             helper.fontOutline.wrapText(selectedEntry.name,
                                                                         helper.panelImage.getWidth() - 40 - 
                                                                         slotWidth));        
            // The first line of the name is centred on the slot's height; longer names continue
            // downward from there.
            int textY = yPos + ((slotHeight - helper.fontOutline.getLineHeight()) / 2);
            for (int i = 0; i < info.length; i++) {
                helper.fontOutline.drawString(g, info[i], 
                                            xPos + slotWidth + 10, 
                                            textY);
                textY += helper.fontOutline.getLineHeight();
            }        
    
            // write description:
            textY = yPos + slotHeight + 10;
            // The description runs below the slot across the full inner width.
            info = BitmapFont.split("\n",
                                    helper.fontOutline.wrapText(selectedEntry.description, 
                                                                helper.panelImage.getWidth() - 30));
            for (int i = 0; i < info.length; i++) {
                helper.fontOutline.drawString(g, info[i], xPos, textY);
                textY += helper.fontOutline.getLineHeight();
            }        
            
            // Quantity and Use are hidden while a dialog is open or when the item is not usable.
            // The right soft key checks the same usable flag before asking.
            if (!confirmingUse && selectedEntry.usable) {
                // draw the number of these in stock:
                yPos = textY + (helper.fontOutline.getLineHeight() / 2);
                helper.fontOutline.drawString(g, "Quantity: " +
                                            petData.getItemCount(imageIndex), 
                                            xPos, yPos);
                helper.drawBottomRightText(g, this, "Use");
            }
        } else { // empty suitcase
            // Cleared so that the right soft key cannot open a confirmation while the suitcase is
            // empty.
            selectedEntry = null;
            String noItems = "Your suitcase is empty.";
            helper.fontOutline.drawString(g, noItems, 
                                        (getWidth() - helper.fontOutline.stringWidth(noItems)) / 2, 
                                        (getHeight() - helper.fontOutline.getLineHeight()) / 2);
        }
        
        if (confirmingUse) { // confirm use
            int middleX = (getWidth() - gamePanelImage.getWidth()) / 2;
            int middleY = (getHeight() - gamePanelImage.getHeight()) / 2;
            g.drawImage(gamePanelImage, middleX, middleY, 
                        Graphics.TOP | Graphics.LEFT);            
            
            String message = "";
            // itemUsed is tested first because confirmingUse stays true after an item has been
            // used.
            if (itemUsed) {
                message = usedItemName + " has been used!";
                helper.drawBottomRightText(g, this, "OK");
            } else if (confirmingUse) {
                message = "Are you sure you want to use " +
                           selectedEntry.name + "?";
                helper.drawBottomLeftText(g, this, "No");
                helper.drawBottomRightText(g, this, "Yes");
            }        
                                    
            String[] lines = BitmapFont.split("\n",
                                                   helper.fontOutline.wrapText(message, 130));
            int lineY = (getHeight() - 
                         (lines.length *
                         (helper.fontOutline.getLineHeight() + 3))) / 2;
            for (int i = 0; i < lines.length; i++) {
                helper.fontOutline.drawString(g, lines[i],
                                            (getWidth() - helper.fontOutline.stringWidth(lines[i])) / 2,
                                            // centered lines
                                            lineY);
                lineY += helper.fontOutline.getLineHeight() + 3;
            }
        } else {
            helper.drawBottomLeftText(g, this, "Back");
        }
    }
    
    /**
     * Handles keypresses
     * Allows the user to cycle through their items and pick one to use.
     * @param keyCode The keycode from the keypress.
     */
    public final void keyPressed(int keyCode) {
        
        // soft keys are -6/-7, or -21/21 and -22/22 on the alternate key layout
        if ((!helper.altKeyLayout && keyCode == -6) ||
            (helper.altKeyLayout && (keyCode == -21 || keyCode == 21))) {
            // Left soft key order: close the dialog, then close the suitcase, and otherwise leave
            // for the pet menu.
            if (confirmingUse) { // stop confirming use
                confirmingUse = false;
                itemUsed = false;
                return;
            }
            if (inSuitcase) { // go back to info screen if in suitcase
                inSuitcase = false;
                return;
            }
            midlet.showPetMenuScreen(); // switch to the pet menu
            return;
        }
        else if ((!helper.altKeyLayout && keyCode == -7) ||
            (helper.altKeyLayout && (keyCode == -22 || keyCode == 22))) {
            // The first right press opens the suitcase; only later presses act on items.
            if (!inSuitcase) {
                inSuitcase = true; // show suitcase
                return;
            }
            
            // Must come before the confirmingUse check. Otherwise pressing OK would use a second
            // item.
            if (itemUsed) {                
                itemUsed = false;
                confirmingUse = false;
                return;
            }
            if (confirmingUse) { // item confirmed
                helper.playSoundByName("chime_up");
                itemUsed = true; // accept that item has been used.
                // The name is taken before useItem runs, since the item may no longer be in the
                // inventory afterwards.
                usedItemName = selectedEntry.name; // to display to user
                // A zero result from useItem moves the selection back to the first slot.
                if (petData.useItem(selectedItem) == 0)  // try and use the item
                    selectedItem = 0; // move to start of inventory 
                return;
            } else if (selectedEntry != null && selectedEntry.usable) {
                confirmingUse = true; // select item
            }
            return;
        }
        
        // find out the game action
        int gameAction = getGameAction(keyCode);
        // Up and Left both move back, wrapping to the last owned kind.
        if (gameAction == UP || gameAction == LEFT) { // go up (or left) arrows
            selectedItem--; // decrease the selected item
            if (selectedItem < 0) // loop around
                selectedItem = petData.getOwnedItemKinds() - 1; // set to bottom
        }
        else if (gameAction == RIGHT || gameAction == DOWN) { // go down arrows
            // Down and Right both move forward, wrapping to the first kind.
            selectedItem++; // increase the selected item
            if (selectedItem >= petData.getOwnedItemKinds()) // loop around
                selectedItem = 0;            
        }               
    }    
    
    /**
     * Starts animating our thread.
     */
    public final void startThread() {
        // start the thread:
        if (thread == null) {
            // Only one loop is started at a time; a second call while the field is set does
            // nothing.
            thread = new Thread(this);
            thread.start();
        }
    }
    
    /**
     * Stops animating our thread.
     * @see startThread
     */
    public final void stopThread() {
        // Clearing the field makes run return after its current sleep.
        thread = null;
    }
    
    /**
     * Animates and repaints the canvas while this thread is the current one.
     */
    public final void run() {
    
        // Each loop compares itself with the field, so after a restart only the newest loop keeps
        // running.
        Thread localThread = Thread.currentThread();
        do {
            if (thread == localThread) { // check we're still alive
    
                if (scene != null) // animate our scene
                    scene.update();
                repaint(); // call paint()
                // serviceRepaints waits for paint to finish, so frames cannot pile up. With the
                // sleep this caps the loop at about 20 frames per second.
                serviceRepaints();
                try { Thread.sleep(50); } catch(Exception e) {}
                
            } else { // not alive? kill yourself
                return; 
            }
        } while (true);        
    }

    /**
     * Called when this canvas is about to be made visible.
     */
    public final void showNotify() {
        // The animation runs only while the canvas is shown.
        startThread();
    }

    /**
     * Called when this canvas is about to be hidden.
     */
    public final void hideNotify() {
        stopThread();
    }

}
