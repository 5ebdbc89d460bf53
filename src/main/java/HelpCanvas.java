import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Help screen with three states: a looping topic menu, scrolling help text for the chosen topic,
 * and confirmation dialogs for Hibernate and Reset. While visible it repaints roughly every 50 ms.
 */
public final class HelpCanvas extends Canvas implements Runnable {

    private MobilePet midlet          = null;
    private ResourceLoader helper          = null;
    private PetSimulation    petData          = null;
    private Background scene          = null; // the scene drawn behind
    private Image  helpTitleImage   = null;
    private Image  gamePanelImage   = null;    
    private Image  arrowsImage      = null;
    /**
     * petReset and hibernating record an action that has already happened, and the confirming
     * flags record an open dialog. paint and keyPressed test the finished states first, so their
     * messages win over the questions.
     */
    private boolean petReset         = false; // the pet has been reset
    private boolean hibernating      = false; // the pet has hibernated
    private boolean confirmingReset  = false; // resetting
    private boolean confirmingHibernate = false; // hibernating
    private boolean showingText      = false; // showing help
    /**
     * Counts wrapped lines, not paragraphs. Only the arrow keys change it, and it goes back to
     * zero each time a topic is opened.
     */
    private int     textScroll       = 0; // number of lines to skip for text
    /**
     * Written by paint and read by keyPressed, so scrolling down depends on the last frame drawn.
     */
    private boolean moreText         = false; // there is more text
    // menu section:
    private int selectedIndex        = 0; // the selected index of the menu
    // menu items:
    private String[] menuItems       = {
            "About Your Pet", "Pet Info", "Feeding", "Playing", "Exercise", "Discipline", 
            "Shop", "Communicate", "Hibernate", "Reset",
    }; 
    // Text for menuItems:
    private String[] helpTexts       = {
            "About Your Pet\n\n" +
            "Your duck is the natural evolution in mobile pets, your actions" +
            " have a direct affect on your pet, do well and it will be well," +
            " do badly or neglect your pet and it will suffer. Find the right" +
            " balance and your pet will reward you and live for a long time." +
            "\n\n" +
            "On startup you see your duck as an egg, after an initial" +
            " countdown you will need to give your duck a sex and a name and" +
            " your duck will be born! See your pet mature into an adult" +
            " and through to old age. The better you look after your duck the" +
            " older it will get, but as it gets older it will become harder" +
            " to look after." +
            "\n\n" +
            "You can perform a number of actions on your duck, from feeding" +
            " it to disciplining it. You determine how these actions affect" +
            " it by playing mini-games, the better you perform in the game" +
            " the more effective that action will be. Games also earn you" +
            " points that you can spend on buying items in the shop," +
            " different items will affect your duck in different ways.",
            "Pet Info\n\n" +
            "The pet info screen gives you your Duck's status at any time." +
            "\n\n" +
            "Each of the statistics - Happiness, Hunger, Strength," +
            " Training, Health & Weight is affected by a mini-game" +
            " or item from the shop." +
            "\n\n" +
            "You can also access your suitcase from the Pet Info screen" +
            " which stores items you have bought from the shop for later" +
            " use.",
            "Feeding\n\n" +
            "The feeding game decreases your Duck's hunger and increases its" +
            " happiness." +
            "\n\n" +
            "The more food you catch the more you will affect your Duck. The" +
            " more food you catch the more money you'll get.",
            "Playing\n\n" +
            "The aim of the 'play' game is to fly as far as possible whilst" +
            " avoiding the on-coming birds, if you hit one of them then" +
            " you'll be slowed down.\n\nPlaying with your duck will increase" +
            " its Training and Happiness, but will also increase its Hunger," +
            " so be careful not to play too much.\n\nThe further you fly the" +
            " more money you'll get and avoiding all birds will give you an" +
            " extra bonus!",
            "Exercise\n\n" +
            "Exercising your Duck increases its Strength and Training," +
            " but will increase its Hunger." +
            "\n\n" +
            "To exercise your duck you need to press the 1,2 & 3 buttons" + 
            " repeatedly, which will make him lift the weights more quickly," + 
            " the more weights your duck lifts the stronger it'll get.\n" +
            "\n" +
            "The more weights you lift the more money you'll get.",
            "Discipline\n\n" + 
            "Whack your duck to discipline it! The position of the ducks" +
            " corresponds to the keypad on your phone, press the corresponding" +
            " key to whack your duck." + 
            "\n\n" +
            "Discipline increases your duck's training but will decrease" +
            " its happiness so you should not discipline it too often." + 
            "\n\n" +
            "The more ducks you hit the more money you will get.",
            "Shop\n\n" + 
            "The money you earn from playing the mini-games can be spent on" + 
            " items in the shop. Check out the description of each item to" + 
            " see what they will do for your duck." + 
            "\n\n" +
            "Some items can be stored in your suitcase (accessed from the" + 
            " Pet Info screen) for use later and some take immediate effect.",
            "Communicate\n\n" + 
            "Your duck will talk to you if you ask it to." + 
            "\n\n" +
            "Go to the communicate menu and ask your duck to communicate, it" + 
            " will send messages about its dreams, tips on how to raise it" +
            " better (it's likes and dislikes) and its secrets and desires," +
            " these will come through to you as sms messages and cost the" +
            " standard operator rate to send.",
    };

    // the thread that manages this canvas
    public  Thread      thread           = null;
    
    /** Creates a new instance of HelpCanvas */
    public HelpCanvas(MobilePet midlet,
                            PetSimulation petData, 
                            ResourceLoader helper) {
        
        // Full screen means the panel, title and soft-key labels are centred on the whole display.
        setFullScreenMode(true); // use all of the screen!
        this.midlet  = midlet; // save a pointer to the midlet
        this.helper  = helper; // save a pointer to the resouce loader
        this.petData = petData; // save a pointer to the model data
    }

    /**
     * Loads any resources that should always be used.
     */
    public final void loadResources() {
     
        if (helper.debugLog)
            helper.log("HelpCanvas.loadResources()", true);
        
        // load resources:
        helpTitleImage   = helper.loadImage("/help_title.png");
        gamePanelImage   = helper.loadImage("/game_panel.png");
        
        arrowsImage      = helper.loadImage("/arrows_vert.png");
        
        if (helper.debugLog)
            helper.log("HelpCanvas.loadResources(): Resources loaded", true);
    }

    /**
     * Purges the resources used exclusively by this canvas.
     */
    public final void purgeResources() {

        if (helper.debugLog)        
            helper.log("HelpCanvas.purgeResources()", true);
        
        // release the images:
        helpTitleImage   = null;
        gamePanelImage   = null;
        
        arrowsImage      = null;
        
        // collect garbage:
        if (helper.autoGc)
            System.gc();
        
        if (helper.debugLog)
            helper.log("HelpCanvas.purgeResources(): Resources purged.",true);
    }

    /**
     * Returns whether the resources have been purged.
     */
    public final boolean isResourcesPurged() {
        
        // Only the title image is tested. loadResources and purgeResources set all three images
        // together, so this one stands for the set.
        if (helpTitleImage == null)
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
     * Draws the help screen.
     */
    public final void paint(Graphics g) {
        
        // draw the scene:
        if (scene != null)
            scene.paint(g);
        
        // find the center of the screen:
        int panelX = (getWidth() - helper.panelImage.getWidth()) / 2;
        // If the panel is larger than the screen, the offsets go negative and the panel is cut off
        // evenly on both sides.
        int panelY = (getHeight() - helper.panelImage.getHeight()) / 2;
                
        // draw the panel:
        g.drawImage(helper.panelImage, panelX, panelY, Graphics.TOP | Graphics.LEFT);
        
        // draw the help title:
        int titleY = 0;
        // The title straddles the panel's top edge by half its height but never goes above y = 2.
        // Example: panelY 10 with a 30 px title gives 10 - 15 = -5, which is clamped to 2.
        if ((titleY = panelY - (helpTitleImage.getHeight() / 2)) < 2)
            titleY = 2;
        g.drawImage(helpTitleImage, 
                    (getWidth() - helpTitleImage.getWidth()) / 2, 
                    titleY, 
                    Graphics.TOP | Graphics.LEFT);        

        // draw the text:
        if (showingText) {

            // draw the selected description:
            int textY = panelY + (helpTitleImage.getHeight() / 2) + 10;
            // Only the first eight menu items reach here, because Hibernate and Reset open dialogs
            // instead. helpTexts must therefore stay in the same order as those eight. The wrap
            // width of panel width minus 30 leaves 15 px each side, matching the x offset of
            // panelX + 15.
            String[] split = BitmapFont.split("\n",
                                              helper.fontOutline.wrapText(helpTexts[selectedIndex] + 
                                                                          "\n\n" + 
                                                                          helper.soundPlayer.lastError, 
                                                                          helper.panelImage.getWidth() - 30));
            // Cleared every frame and set again only if a line overflows below.
            moreText = false;
            for (int i = 0; i < split.length; i++) {
                  
                // Lines before textScroll are skipped without moving textY, so the first visible
                // line always starts just under the title.
                if (i >= textScroll) { // draw the lines only if we're after the skipped lines                    
                    helper.fontOutline.drawString(g, split[i], panelX + 15, textY);
                    textY += helper.fontOutline.getLineHeight();
                    // no room for more text:
                    if (textY > panelY + helper.panelImage.getHeight() -
                                (helper.fontOutline.getLineHeight() * 2)) {                        
                        // Drawing stops once textY passes two line heights above the panel bottom.
                        // Example: panelY 20, height 200, line height 10 gives a limit of 200.
                        // Lines at 190 and 200 are drawn, and the one at 200 pushes textY to 210,
                        // so the loop stops.
                        moreText = true;
                        break;
                    }
                }
            }
            
            // up/down arrows:
            if (textScroll > 0 || moreText)
                g.drawImage(arrowsImage, 
                            panelX + helper.panelImage.getWidth() - arrowsImage.getWidth() + 3,
                            panelY + (helper.panelImage.getHeight() / 2) - arrowsImage.getHeight() / 2,
                            Graphics.TOP | Graphics.LEFT);            
            
            // draw the soft left:
            helper.drawBottomLeftText(g, this, "Back");
        }
        else { 
            // draw the menu:
            int textY = panelY + (helpTitleImage.getHeight() / 2) + 10;
    
            for (int i = 0; i < menuItems.length; i++) {
                
                // The selected item uses the cartoon font, raised 2 px. Both branches step 13 px,
                // so rows keep fixed positions whichever font is used: ten items take 130 px.
                if (selectedIndex == i) {
                    helper.fontCartoon.drawString(g, menuItems[i], 
                                                (getWidth() - helper.fontCartoon.stringWidth(menuItems[i])) / 2,
                                                // centered + width.
                                                textY - 2);
                    textY += 13;
                }
                else {
                    helper.fontOutline.drawString(g, menuItems[i],
                                                (getWidth() - helper.fontOutline.stringWidth(menuItems[i])) / 2,
                                                // centered + width.
                                                textY);                
                    textY += 13;
                }
            }            
        }
        
        // Drawn after the menu or text so the dialog panel covers them.
        if (confirmingReset || confirmingHibernate) {
            
            int middleX = (getWidth() - gamePanelImage.getWidth()) / 2;
            int middleY = (getHeight() - gamePanelImage.getHeight()) / 2;
            g.drawImage(gamePanelImage, middleX, middleY, 
                        Graphics.TOP | Graphics.LEFT); 
            
            String resetMsg = null;
            // A finished reset or hibernation replaces the question. confirmingReset stays true
            // alongside petReset until OK clears both.
            if (petReset) {
                resetMsg = "Your pet has been reset.";
                helper.drawBottomRightText(g, this, "OK");
            }
            else if (hibernating) {
                resetMsg = "Your pet has gone into hibernation. It will " +
                           "wake up when you next start the game.";
                helper.drawBottomRightText(g, this, "Exit");
            }
            else  {
                if (confirmingHibernate) {
                    resetMsg = "Hibernate puts your pet to sleep, this means" +
                               " that you can suspend your pet until you start" +
                               " it up again.\n\nWould you like to hibernate now?";
                    helper.drawBottomLeftText(g, this, "No");
                    helper.drawBottomRightText(g, this, "Yes");
                } else {
                    resetMsg = "Are you sure you want to reset your pet? You will" +
                               " lose all items you have bought and money earnt";
                    helper.drawBottomLeftText(g, this, "No");
                    helper.drawBottomRightText(g, this, "Yes");
                }
            }
                                    
            String[] resetLines = BitmapFont.split("\n", 
                                                   helper.fontOutline.wrapText(resetMsg, 130));
            // Centres the block vertically with 3 px between lines. Example: screen height 208,
            // four lines of height 10 gives (208 - 52) / 2 = 78.
            int lineY = (getHeight() - resetLines.length * (helper.fontOutline.getLineHeight() + 3)) / 2;
            for (int i = 0; i < resetLines.length; i++) {                
                helper.fontOutline.drawString(g, resetLines[i],
                                            (getWidth() - helper.fontOutline.stringWidth(resetLines[i])) / 2,
                                            // centered lines
                                            lineY);
                lineY += helper.fontOutline.getLineHeight() + 3;
            }
        } else {
            // Select is offered only in the menu; in the text view the right soft key does
            // nothing.
            helper.drawBottomLeftText(g, this, "Back");
            if (!showingText)
                helper.drawBottomRightText (g, this, "Select");
        }
    }

    /**
     * Displays the selected item
     */
    public final void selectItem() {
 
        // Items are matched by their label text, so renaming "Reset" or "Hibernate" in menuItems
        // would send that item to the help text branch. Reset shows no text because it takes this
        // branch, even without a return.
        if (menuItems[selectedIndex].equals("Reset")) {
            confirmingReset = true;
        }
        else if (menuItems[selectedIndex].equals("Hibernate")) {
            confirmingHibernate = true;
            return;
        }
        else {
            showingText   = true; // we're showing menu items' help text
            textScroll    = 0; // reset text scrolling
            moreText      = false; // we have no more text yet
        }        
    }
    
    /**
     * sets the selected item index.
     * @param selectedIndex The menu item number to select
     */
    public final void setSelectedIndex(int selectedIndex) {
        // No range check. Callers must pass 0 to menuItems.length - 1, because paint indexes
        // menuItems directly.
        this.selectedIndex = selectedIndex;        
    }

    /*
     * Handles keypresses
     */
    public final void keyPressed (int keyCode) {
        
        // soft keys are -6/-7, or -21/21 and -22/22 on the alternate key layout
        if ((!helper.altKeyLayout && keyCode == -6) ||
            (helper.altKeyLayout && (keyCode == -21 || keyCode == 21))) {
            
            // Left soft key order: close the help text, stay put while the reset message shows,
            // close an open dialog, and otherwise leave for the pet menu.
            if (showingText) { // if showing text, go back to menu
                showingText = false;
                return;
            }
            
            // The reset notice can only be dismissed with the right soft key (OK).
            if (petReset)
                return; // make sure they don't miss reading the message
            
            if (confirmingReset || confirmingHibernate) {
                confirmingReset = false; // stop being asked to reset
                confirmingHibernate = false; // Stop being asked to hibernate
            }
            else
                midlet.showPetMenuScreen(); // swap to the pet menu
            return;
        }
        else if ((!helper.altKeyLayout && keyCode == -7) ||
                 (helper.altKeyLayout && (keyCode == -22 || keyCode == 22))) {
            // Right soft key order: acknowledge a reset, exit after hibernation, carry out a
            // confirmed action, and otherwise open the selected item.
            if (petReset) {
                petReset = false; // stop being informed about the reset
                confirmingReset = false;
                return;
            }
            
            if (hibernating) {
                // Only reached on the second right press, the one after Yes was chosen for
                // hibernation.
                midlet.saveAndExit(); // save then exit
                return;
            }
            
            if (confirmingReset) {
                // The reset takes effect immediately on Yes. The notice then stays up until OK.
                petData.reset(); // reset the pet
                petReset = true; // note the fact           
                return;
            }
            else if (confirmingHibernate) {    
                hibernating = true; // Note that we are hibernating
                return;
            }
            
            if (!showingText)
                selectItem(); // display help for this item
            
            return;
        }
        // Arrow and fire keys are ignored while a dialog is open.
        if (confirmingReset || confirmingHibernate)
            return;
        
        // handle game actions (we didn't press a soft key)            
        int gameAction = getGameAction(keyCode);
        if (gameAction == UP) { // move up the menu               
            if (!showingText) { 
                // The menu wraps at both ends.
                selectedIndex--; // scroll the menu
                if (selectedIndex < 0) // loop menu
                    selectedIndex = menuItems.length - 1;                
            }
            else if (textScroll > 0) // scroll text
                textScroll--;            
        }
        else if (gameAction == DOWN) {
            // Down scrolls text only while the last paint reported lines that did not fit.
            if (!showingText) {
                selectedIndex++;
                if (selectedIndex >= menuItems.length) // loop menu
                    selectedIndex = 0;                
            }
            else if (moreText) // scroll text
                textScroll++;
        }
        else if (gameAction == FIRE)
            if (!showingText)
                selectItem();
    }
    

    /**
     * Starts animating our help thread.
     */
    public final void startThread() {
        // start the thread:
        if (thread == null) {
            // Only one loop is started at a time. A second call while the field is set does
            // nothing.
            thread = new Thread(this);
            thread.start();
        }
    }
    
    /**
     * Stops animating our help thread.
     * @see startThread
     */
    public final void stopThread() {
        // Clearing the field is the stop signal: run sees that it is no longer the current thread
        // and returns after its current sleep.
        thread = null;
    }
    
    /**
     * Animates and repaints the canvas while this thread is the current one.
     */
    public final void run() {   

        // Each loop compares itself with the field, so after a stop and restart the old loop exits
        // and only the newest keeps running.
        Thread localThread = Thread.currentThread();
        do {
            if (thread == localThread) { // check we're still alive

                if (scene != null) // animate our scene
                    scene.update();
                repaint(); // call paint()
                // serviceRepaints waits for paint to finish, so updates and repaints cannot pile
                // up. With the 50 ms sleep this caps the loop at about 20 frames per second.
                serviceRepaints();
                // An interrupted sleep is ignored, and the loop simply checks the field again.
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
