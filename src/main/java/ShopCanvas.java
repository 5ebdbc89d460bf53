import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This is the canvas class for the feeding game where the user moves their
 * pet left and right to catch the falling food.
 */
public final class ShopCanvas extends Canvas implements Runnable
{
    private MobilePet          midlet             = null;
    private ResourceLoader     resources          = null;
    private PetSimulation      pet                = null;

    private String             instructions       = "To feed your pet move it left and right to catch the falling food. The more food you catch the less hungry and the happier your pet will be!\nPress Any Key To Start";
    private boolean            showIntro          = true;

    private Image              duckImage          = null;
    private Image              foodImage          = null;
    private Image              panel              = null;
    private Image              greenUpButton      = null;
    private Image              greenDownButton    = null;
    private Image              moneyIcon          = null;

    private int                duckX              = 68;
    private int                duckWidth          = 40;
    private int                duckHeight         = 30;
    private int                velocityX          = 0;
    /**
     * Three pieces fall at once, each held as its top-left x, y.
     */
    private int[][]            food               = new int[3][2]; // x,y
    private int                foodSize           = 16;
    private int                caught             = 0;
    private int                dropped            = 0;

    private long               startTime          = 0;
    /**
     * Round length; the on-screen timer counts down from it.
     */
    private long               durationSeconds    = 30;
    private boolean            finished           = false;
    private Thread             thread             = null;

/**
 * Constructor.
 */
public ShopCanvas(MobilePet midlet,PetSimulation pet,ResourceLoader resources)
    {
    setFullScreenMode(true);

    this.midlet=midlet;
    this.resources=resources;
    this.pet=pet;

    reset();
    }

/* --- Resource Methods -------------------------------------------------- */

/**
 * Loads the images and sounds used by the game.
 */
public final void loadResources()
    {
    if (resources.debugLog) resources.log("ShopCanvas.loadResources()",true);

    duckImage=resources.loadImage("/games/feed/duck.png");
    foodImage=resources.loadImage("/games/feed/food.png");

    panel=resources.loadImage("/game_panel.png");

    greenUpButton=resources.loadImage("/games/green_up.png");
    greenDownButton=resources.loadImage("/games/green_down.png");

    moneyIcon=resources.loadImage("/money.png");

    resources.cacheSoundByName("gulp");

    if (resources.debugLog) resources.log("ShopCanvas.loadResources(): Resources loaded.",true);
    }

/**
 * Purge unused resources.
 */
public final void purgeResources()
    {
    if (resources.debugLog) resources.log("ShopCanvas.purgeResources()",true);

    thread=null;

    duckImage=null;
    foodImage=null;
    panel=null;

    greenUpButton=null;
    greenDownButton=null;

    moneyIcon=null;

    if (resources.autoGc) System.gc();

    if (resources.debugLog) resources.log("ShopCanvas.purgeResources(): Resources purged.",true);
    }

/**
 * Method to determine if this canvas' resources have been purged.
 *
 * @return <b>true</b> if the resources have been purged, <b>false</b> if not.
 */
public final boolean isPurged()
    {
    // duckImage stands in for all the images purged together.
    if (duckImage==null) return(true);
    return(false);
    }

/* --- Canvas Methods ---------------------------------------------------- */

/**
* Game thread run method.
*/
public final void run()
    {
    Thread current=Thread.currentThread();

    while (thread==current)
    	{
        // Update the game
        if (!showIntro)
        	{
            // The end is checked before moving, so the last frame still runs. Clearing thread ends
            // the loop, so the fanfare plays once.
            if (System.currentTimeMillis()>=startTime+(durationSeconds*1000))
            	{
                thread=null;
                finished=true;
                resources.playSoundByName("fanfare");
            	}

            // Move the duck along the bottom
            duckX+=velocityX;
            // Keeps the whole duck on screen.
            if (duckX<0) duckX=0;
            if (duckX>getWidth()-duckWidth) duckX=getWidth()-duckWidth;

            // Drop the food; a piece that reaches the duck's level is caught over the duck, missed elsewhere
            for (int i=0; i<food.length; i++)
            	{
                // 4 pixels per 50 ms frame, about 80 pixels a second.
                food[i][1]+=4;

                // A piece is judged once its bottom reaches the duck's top. With duckX 68 and
                // width 40, any x from 53 to 107 overlaps and is caught.
                if (food[i][1]+foodSize>=duckTop())
                	{
                    if (food[i][0]+foodSize>duckX && food[i][0]<duckX+duckWidth)
                    	{
                        caught++;
                        resources.playSoundByName("gulp");
                    	}

                    // Every judged piece counts, caught or not, so percentage() is the caught
                    // share.
                    dropped++;
                    dropFood(i);
                	}
            	}
        	}

        repaint();
        serviceRepaints();

        try { Thread.sleep(50); }
        catch (Exception ex) {}
    	}
    }

/**
 * Starts the game.
 */
public final void start()
    {
    // reset clears thread first, so an old loop stops and a new thread is always started.
    reset();

    if (thread==null)
    	{
        thread=new Thread(this);
        thread.start();
    	}
    }

/**
 * Stops the game.
 */
public final void stop()
    {
    thread=null;
    }

/**
 * Resets game state.
 */
public final void reset()
    {
    thread=null;

    finished=false;
    caught=0;
    dropped=0;
    velocityX=0;
    duckX=(getWidth()-duckWidth)/2;
    showIntro=true;
    // startTime is set again when the intro is dismissed, so time spent reading never counts.
    startTime=System.currentTimeMillis();

    for (int i=0; i<food.length; i++)
        dropFood(i);
    }

/**
 * Puts a piece of food back above the top at a random place.
 */
private void dropFood(int i)
    {
    food[i][0]=resources.randomInt(getWidth()-foodSize);
    // A random height above the top keeps the three pieces out of step.
    food[i][1]=-foodSize-resources.randomInt(getHeight());
    }

/**
 * The top of the duck, which stands at the bottom above the soft key labels.
 */
private int duckTop()
    {
    // 20 pixels are kept for the soft key labels, e.g. a 220-high screen puts the top at 170.
    return(getHeight()-duckHeight-20);
    }

/**
 * The food caught as a percentage of the food dropped.
 */
private int percentage()
    {
    // Integer division rounds down, e.g. 6 caught of 8 gives 75. Used only once finished.
    return((caught*100)/dropped);
    }

/**
 * Updates the display.
 *
 * @param graphics the graphics object to render with.
 */
public final void paint(Graphics graphics)
    {
    // Draw the default background
    graphics.setColor(0xffffff);
    graphics.fillRect(0,0,getWidth(),getHeight());

    // Draw the food and the duck
    for (int i=0; i<food.length; i++)
        graphics.drawImage(foodImage,food[i][0],food[i][1],Graphics.LEFT|Graphics.TOP);

    graphics.drawImage(duckImage,duckX,duckTop(),Graphics.LEFT|Graphics.TOP);

    // Draw the title panel
    int panelX=(getWidth()-(resources.panelSmallImage.getWidth()))>>1;
    int panelY=2;
    graphics.drawImage(resources.panelSmallImage,panelX,panelY,Graphics.LEFT|Graphics.TOP);

    if (showIntro)
        {
        panelY+=resources.panelSmallImage.getHeight()+3;

        // Draw the instructions panel
        graphics.drawImage(panel,panelX,panelY,Graphics.LEFT|Graphics.TOP);

        // Show instructions
        int y=panelY+15;

        String[] lines=BitmapFont.split("\n",resources.fontOutline.wrapText(instructions,130));

        for (int i=0; i<lines.length; i++)
            {
            resources.fontOutline.drawString(graphics,lines[i],(getWidth()-(resources.fontOutline.stringWidth(lines[i])))/2,y);
            y+=(resources.fontOutline.getLineHeight()+2);
            }

        // Draw the title
        resources.fontOutline.drawString(graphics,"Feeding",(getWidth()-(resources.fontOutline.stringWidth("Feeding")))>>1,13);

        // Draw the menu text
        resources.drawBottomLeftText(graphics,this,"Menu");
        }
    else if (!finished)
        {
        // Draw the time
        long elapsedSeconds=(System.currentTimeMillis()-startTime)/1000;
        // Elapsed seconds round down, so the first second shows 30.
        String title="Time: "+(durationSeconds-elapsedSeconds);
        resources.fontOutline.drawString(graphics,title,(getWidth()-(resources.fontOutline.stringWidth(title)))>>1,13);

        // Draw the menu text
        resources.drawBottomLeftText(graphics,this,"Menu");
        }
    else
        {
        // Draw the title
        resources.fontOutline.drawString(graphics,"Feeding Over!",(getWidth()-(resources.fontOutline.stringWidth("Feeding Over!")))>>1,13);

        // Draw the menu text
        resources.drawBottomLeftText(graphics,this,"Continue");

        panelY+=resources.panelSmallImage.getHeight()+3;

        graphics.drawImage(panel,panelX,panelY,Graphics.LEFT|Graphics.TOP);

        int x=panelX+15;
        int y=panelY+15;

        resources.fontOutline.drawString(graphics,"RESULTS",(getWidth()-(resources.fontOutline.stringWidth("RESULTS")))/2,y);

        y+=resources.fontOutline.getLineHeight()+10;
        resources.fontOutline.drawString(graphics,"Food",x,y);
        resources.fontOutline.drawString(graphics,percentage()+"%",x+70,y);

        y+=resources.fontOutline.getLineHeight()+5;
        resources.fontOutline.drawString(graphics,"Money",x,y);
        graphics.drawImage(moneyIcon,x+70,y,Graphics.LEFT|Graphics.TOP);
        // Money is twice the percentage, e.g. 75% pays 150; this must match addMoney in
        // keyPressed.
        resources.fontOutline.drawString(graphics,Integer.toString(percentage()*2),x+70+(moneyIcon.getWidth()+3),y);

        y+=resources.fontOutline.getLineHeight()+5;
        resources.fontOutline.drawString(graphics,"Hunger",x,y);
        graphics.drawImage(greenDownButton,x+70,y,Graphics.LEFT|Graphics.TOP);

        y+=resources.fontOutline.getLineHeight()+5;
        resources.fontOutline.drawString(graphics,"Happiness",x,y);
        graphics.drawImage(greenUpButton,x+70,y,Graphics.LEFT|Graphics.TOP);
        }
    }

/**
 * Event handler called when a key is pressed.
 *
 * @param keyCode the key code.
 */
public final void keyPressed(int keyCode)
    {
    if ((!resources.altKeyLayout && keyCode==-6) || (resources.altKeyLayout && (keyCode==-21 || keyCode==21)))
    	{
        // Food and money are given only after a finished round; leaving earlier gives nothing.
        if (finished)
        	{
            pet.feed(percentage());
            pet.addMoney(percentage()*2);
        	}

        stop();
        this.midlet.showPetMenuScreen();

        return;
    	}
    else if ((!resources.altKeyLayout && keyCode==-7) || (resources.altKeyLayout && (keyCode==-22 || keyCode==22)))
    	{
        // Right soft key does nothing here
    	}
    else if (showIntro)
    	{
        // The key that dismisses the intro does not move the duck.
        showIntro=false;
        startTime=System.currentTimeMillis();
    	}
    else
    	{
        int action=getGameAction(keyCode);

        // Velocity is held until an arrow is released, so the duck keeps moving every frame.
        if (action==LEFT) velocityX=-4;
        else if (action==RIGHT) velocityX=4;
    	}
    }

/**
 * Event handler called when a key is released.
 *
 * @param keyCode the key code.
 */
public final void keyReleased(int keyCode)
    {
    int action=getGameAction(keyCode);

    // Releasing either arrow stops the duck, even while the other is still held.
    if (action==LEFT || action==RIGHT) velocityX=0;
    }
}
