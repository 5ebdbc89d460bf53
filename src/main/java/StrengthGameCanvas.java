/*
 * Runs a timed exercise game. After an intro panel, the player presses 1, 2 and 3 in turn; each
 * correct key raises step, the lifting speed, and the game thread lowers it after every 50 ms
 * tick. Each tick moves strengthLevel up or down by step between 0 and 4999, turning round at the
 * ends, adds step to powerTotal and adds 1000 to elapsedMillis. paint picks one of five frames
 * from strengthLevel and sizes the power bar from step. When durationSeconds have passed, the
 * thread ends and a results panel shows the average speed as a percentage; the left soft key then
 * credits the pet with exercise and money.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This is the canvas class for the game where the user presses buttons to
 * exercise their pet.
 */
public final class StrengthGameCanvas extends Canvas implements Runnable
{
    private MobilePet          midlet             = null;
    private ResourceLoader     resources          = null;
    private PetSimulation      pet                = null;

    private String             instructions       = "To exercise your pet press 1 2 3 repeatedly. This will make your pet lift the weights more quickly and the more times the weights are lifted the stronger  will become!\nPress Any Key To Start";
    private boolean            showIntro          = true;

    /**
     * Indexed by strengthLevel / 1000, so the 0 to 4999 range selects frames 0 to 4.
     */
    private Image[]            frames             = new Image[5];
    private int                strengthLevel      = 0;
    /**
     * Lifting speed per tick, from 0 to 1000. Correct key presses raise it and each tick lowers
     * it.
     */
    private int                step               = 0;
    /**
     * Sum of step over all ticks. Because elapsedMillis gains 1000 per tick,
     * powerTotal*100/elapsedMillis is the average step as a percentage of 1000. For example, an
     * average step of 500 over 200 ticks gives 100000*100/200000 = 50%.
     */
    private int                powerTotal         = 0;
    /**
     * Counts 1000 per tick rather than measuring real time; it only serves as the divisor for the
     * result percentage.
     */
    private int                elapsedMillis      = 0;
    /**
     * Direction of the lift: true moves strengthLevel toward 4999, false toward 0.
     */
    private boolean            rising             = true;
    private Image              buttonUp           = null;
    private Image              buttonDown         = null;
    private Image              powerBar           = null;
    private Image              barFill            = null;
    private Image              panel              = null;
    private Image              greenButton        = null;
    private Image              redButton          = null;
    private Image              moneyIcon          = null;

    /**
     * Set in reset and set again when the intro is dismissed, so both the time limit and the
     * countdown start from the first play key.
     */
    private long               startTime          = 0;
    private long               durationSeconds    = 30;
    private boolean            finished           = false;
    private Thread             thread             = null;
    /**
     * Incremented each play tick; bit 2 of it switches the button image every 4 ticks, about 200
     * ms.
     */
    private int                blinkCounter       = 0;
    /**
     * Cycles 1, 2, 3, 1. Only a press of this digit raises the speed.
     */
    private int                expectedKey        = 1;
    /**
     * With the towel, each correct press adds 50 instead of 25 and each tick removes 13 instead of
     * 20.
     */
    private boolean            hasSportsTowel     = false;

/**
 * Constructor.
 */
public StrengthGameCanvas(MobilePet midlet,PetSimulation pet,ResourceLoader resources)
    {
    setFullScreenMode(true);

    this.midlet=midlet;
    this.resources=resources;
    this.pet=pet;

    showIntro=true;

    // reset also puts the game back on the intro screen and records the towel bonus.
    reset();
    }

/* --- Resource Methods -------------------------------------------------- */

/**
 * Loads the images and sounds used by the game.
 */
public final void loadResources()
    {
    if (resources.debugLog) resources.log("StrengthGameCanvas.loadResources()",true);

    // Frames are loaded from 0.png through 4.png, one for each thousand of strengthLevel.
    for (int i=0; i<frames.length; i++)
        frames[i]=resources.loadImage("/games/train/"+i+".png");

    buttonUp=resources.loadImage("/games/train/button_up.png");
    buttonDown=resources.loadImage("/games/train/button_down.png");

    powerBar=resources.loadImage("/games/train/powerbar.png");
    barFill=resources.loadImage("/games/train/bar.png");

    panel=resources.loadImage("/game_panel.png");

    greenButton=resources.loadImage("/games/green_up.png");
    resources.loadImage("/games/green_down.png");

    redButton=resources.loadImage("/games/red_up.png");
    resources.loadImage("/games/red_down.png");

    moneyIcon=resources.loadImage("/money.png");

    // The cached sound is the one played each time the weight reaches the top of a lift.
    resources.cacheSoundByName("dot");

    if (resources.debugLog) resources.log("StrengthGameCanvas.loadResources(): Resources loaded.",true);
    }

/**
 * Purge unused resources.
 */
public final void purgeResources()
    {
    if (resources.debugLog) resources.log("StrengthGameCanvas.purgeResources()",true);

    // Clearing the thread field ends the game loop before the images it paints are released.
    thread=null;

    for (int i=0; i<frames.length; i++)
        frames[i]=null;

    buttonUp=null;
    buttonDown=null;

    powerBar=null;
    barFill=null;
    panel=null;

    greenButton=null;
    redButton=null;

    moneyIcon=null;

    if (resources.autoGc) System.gc();

    if (resources.debugLog) resources.log("StrengthGameCanvas.purgeResources(): Resources purged.",true);
    }

/**
 * Method to determine if this canvas' resources have been purged.
 *
 * @return <b>true</b> if the resources have been purged, <b>false</b> if not.
 */
public final boolean isPurged()
    {
    // frames[0] is used as the marker because loadResources and purgeResources always fill or
    // clear all the frames together.
    if (frames[0]==null) return(true);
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
            // Once time is up, the thread field is cleared so the loop exits after this pass. The
            // rest of the tick still runs, and the repaint below already shows the results.
            if (System.currentTimeMillis()>=startTime+(durationSeconds*1000))
            	{
                thread=null;
                finished=true;
                resources.playSoundByName("fanfare");
            	}

            if (rising)
            	{
                // At the top, the tick plays the sound and reverses direction instead of moving.
                // Its step is still added to powerTotal, so turning round costs no power.
                if (strengthLevel>=4999)
                	{
                    resources.playSoundByName("dot");
                    rising=false;
                    strengthLevel=4999;
                    powerTotal+=step;
                	}
                else
                	{
                    strengthLevel+=step;
                    powerTotal+=step;

                    // Keeps the frame index in range. For example, strengthLevel 4500 with step
                    // 700 reaches 5200 and is held at 4999; the next tick turns the lift round.
                    if (strengthLevel>=5000)
                        strengthLevel=4999;
                	}
            	}
            else
            	{
                // At the bottom, the lift turns to rise again, with step counted as at the top.
                if (strengthLevel<=0)
                	{
                    rising=true;
                    strengthLevel=0;
                    powerTotal+=step;
                	}
                else
                	{
                    strengthLevel-=step;
                    powerTotal+=step;

                    if (strengthLevel<0)
                        strengthLevel=0;
                	}
            	}

            // Each tick counts as 1000, regardless of the real 50 ms sleep, which keeps the
            // percentage tied to the average step.
            elapsedMillis+=1000;

            blinkCounter++;
        	}

        repaint();
        serviceRepaints();

        try { Thread.sleep(50); }
        catch (Exception ex) {}

        if (!showIntro)
        	{
           // The speed drains after each sleep. Without the towel, a full 1000 falls to 0 in 50
           // ticks, about 2.5 seconds; with the towel it takes 77 ticks, about 3.9 seconds.
           if (hasSportsTowel) step-=13;
           else step-=20;

           if (step<0) step=0;
         	}
    	}
    }

/**
 * Starts the game.
 */
public final void start()
    {
    // reset clears the thread field, so the check below always passes and a new thread starts. Any
    // old loop then sees a different thread and exits.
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
    // Ends any running game loop, since run polls this field.
    thread=null;

    finished=false;
    blinkCounter=0;
    powerTotal=0;
    elapsedMillis=0;
    step=0;
    expectedKey=1;
    showIntro=true;
    // Provisional start time; it is set again when the intro is dismissed.
    startTime=System.currentTimeMillis();

    // Owning at least one sports towel also starts the speed at the full 1000 rather than 0.
    if (pet.getItemCountByName("sports towel")>0)
    	{
        hasSportsTowel=true;
        step=1000;
    	}
    else
    	hasSportsTowel=false;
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
    // Clears the whole screen to white, since this canvas has no background object.
    graphics.fillRect(0,0,getWidth(),getHeight());

    // Integer division maps strengthLevel to a frame; for example, 3200 selects frame 3.
    int frameX=((getWidth()-(frames[strengthLevel/1000].getWidth()))/2);
    int frameY=((getHeight()-(frames[strengthLevel/1000].getHeight()))/2);

    // Pick the frame from the current lift height
    graphics.drawImage(frames[strengthLevel/1000],frameX,frameY,Graphics.LEFT|Graphics.TOP);

    if (!showIntro && !finished)
    	{
        // Draw the button
        int buttonX=(getWidth()-buttonUp.getWidth())/2;
        int buttonY=(getHeight()-buttonUp.getHeight()-5);

        // Blinks the button: counters 0 to 3 draw the pressed image, 4 to 7 the raised one, and so
        // on.
        if ((blinkCounter&0x04)==0x04)
        	{
            graphics.drawImage(buttonUp,buttonX,buttonY,Graphics.LEFT|Graphics.TOP);
            resources.fontCartoon.drawString(graphics,Integer.toString(expectedKey),buttonX+10,buttonY+8);
        	}
        else
        	{
            graphics.drawImage(buttonDown,buttonX,buttonY,Graphics.LEFT|Graphics.TOP);
            // The digit moves 2 pixels right and down on the pressed image so it follows the
            // button face.
            resources.fontCartoon.drawString(graphics,Integer.toString(expectedKey),buttonX+12,buttonY+10);
        	}
    	}

    // This draws the power bar, clipped to the current lifting speed
    graphics.drawImage(powerBar,frameX-20,frameY,Graphics.LEFT|Graphics.TOP);
    // Scales the speed to bar pixels: step 1000 gives 150 and 500 gives 75.
    int barHeight=(step*150)/1000;
    // The clip reveals only the bottom barHeight rows of the fill image, so the bar grows upward.
    // With a 152 pixel fill and barHeight 75, the clip starts at frameY + 78.
    graphics.setClip(frameX-19,frameY+barFill.getHeight()-barHeight+1,barFill.getWidth(),barHeight);
    graphics.drawImage(barFill,frameX-19,frameY+1,Graphics.LEFT|Graphics.TOP);
    // Restores the full clip so the panels and text drawn later are not cut off.
    graphics.setClip(0,0,getWidth(),getHeight());

    // Draw the title panel
    int panelX=0;
    int panelY=0;

    // Shifting right by 1 halves the spare width, centring the small panel.
    panelX=(getWidth()-(resources.panelSmallImage.getWidth()))>>1;
    panelY=2;
    graphics.drawImage(resources.panelSmallImage,panelX,panelY,Graphics.LEFT|Graphics.TOP);

    if (showIntro)
        {
        panelX=(getWidth()-(resources.panelSmallImage.getWidth()))>>1;
        panelY+=resources.panelSmallImage.getHeight()+3;

        // Draw the instructions panel
        graphics.drawImage(panel,panelX,panelY,Graphics.LEFT|Graphics.TOP);

        // Show instructions
        int y=panelY+15;

        // Wraps the instructions to a width of 130 and splits them on newline characters into
        // lines.
        String[] lines=BitmapFont.split("\n",resources.fontOutline.wrapText(instructions,130));

        for (int i=0; i<lines.length; i++)
            {
            resources.fontOutline.drawString(graphics,lines[i],(getWidth()-(resources.fontOutline.stringWidth(lines[i])))/2,y);
            y+=(resources.fontOutline.getLineHeight()+2);
            }

        // Draw the title
        resources.fontOutline.drawString(graphics,"Exercise Training",(getWidth()-(resources.fontOutline.stringWidth("Exercise Training")))>>1,13);

        // Draw the menu text
        resources.drawBottomLeftText(graphics,this,"Menu");
        }
    else if (!finished)
        {
        // Draw the time
        String title=null;
        // The countdown uses the same startTime as the time limit in run, so it reaches 0 as the
        // game ends.
        long elapsedSeconds=(System.currentTimeMillis()-startTime)/1000;
        title="Time: "+(durationSeconds-elapsedSeconds);
        resources.fontOutline.drawString(graphics,title,(getWidth()-(resources.fontOutline.stringWidth(title)))>>1,13);

        // Draw the menu text
        resources.drawBottomLeftText(graphics,this,"Menu");
        }
    else
        {
        // Draw the title
        resources.fontOutline.drawString(graphics,"Training Over!",(getWidth()-(resources.fontOutline.stringWidth("Training Over!")))>>1,13);

        // Draw the menu text
        resources.drawBottomLeftText(graphics,this,"Continue");

        panelX=(getWidth()-(resources.panelSmallImage.getWidth()))>>1;
        panelY+=resources.panelSmallImage.getHeight()+3;

        graphics.drawImage(panel,panelX,panelY,Graphics.LEFT|Graphics.TOP);

        int x=panelX+15;
        int y=panelY+15;

        resources.fontOutline.drawString(graphics,"RESULTS",(getWidth()-(resources.fontOutline.stringWidth("RESULTS")))/2,y);

        y+=resources.fontOutline.getLineHeight()+10;

        // Same formula as the reward in keyPressed, so the displayed figures match what the pet
        // receives.
        int percentage=(powerTotal*100)/elapsedMillis;

        resources.fontOutline.drawString(graphics,"Power",x,y);
        resources.fontOutline.drawString(graphics,percentage+"%",x+60,y);

        y+=resources.fontOutline.getLineHeight()+5;
        resources.fontOutline.drawString(graphics,"Money",x,y);
        graphics.drawImage(moneyIcon,x+60,y,Graphics.LEFT|Graphics.TOP);
        // The money shown is twice the percentage, matching addMoney in keyPressed.
        resources.fontOutline.drawString(graphics,Integer.toString(percentage*2),x+60+(moneyIcon.getWidth()+3),y);

        y+=resources.fontOutline.getLineHeight()+5;
        resources.fontOutline.drawString(graphics,"Strength",x,y);
        // These rows always show the same icons, whatever the result.
        graphics.drawImage(greenButton,x+60,y,Graphics.LEFT|Graphics.TOP);

        y+=resources.fontOutline.getLineHeight()+5;
        resources.fontOutline.drawString(graphics,"Training",x,y);
        graphics.drawImage(greenButton,x+60,y,Graphics.LEFT|Graphics.TOP);

        y+=resources.fontOutline.getLineHeight()+5;
        resources.fontOutline.drawString(graphics,"Hunger",x,y);
        graphics.drawImage(redButton,x+60,y,Graphics.LEFT|Graphics.TOP);
        }
    }

/**
 * Event handler called when a key is pressed.
 *
 * @param keyCode the key code.
 */
public final void keyPressed(int keyCode)
    {
    // Left soft key. After the game it pays out the result; before then it leaves with no reward.
    if ((!resources.altKeyLayout && keyCode==-6) || (resources.altKeyLayout && (keyCode==-21 || keyCode==21)))
    	{
        if (finished)
        	{
            int percentage=(powerTotal*100)/elapsedMillis;
            pet.exercise(percentage);
            pet.addMoney(percentage*2);
        	}

        // Stopping first ends the game loop before another screen is shown.
        stop();
        this.midlet.showPetMenuScreen();

        return;
    	}
    else if ((!resources.altKeyLayout && keyCode==-7) || (resources.altKeyLayout && (keyCode==-22 || keyCode==22)))
    	{
        // Right soft key does nothing here
    	}
    else
    	{
        // The first non-soft key leaves the intro and restarts the clock, so the full duration
        // begins now.
        if (showIntro)
        	{
            showIntro=false;
            startTime=System.currentTimeMillis();
        	}
        else
        	{
            // Only the digit equal to expectedKey counts. Any other key is ignored, with no
            // penalty.
            if ((keyCode==Canvas.KEY_NUM0 && expectedKey==0) ||
                (keyCode==Canvas.KEY_NUM1 && expectedKey==1) ||
                (keyCode==Canvas.KEY_NUM2 && expectedKey==2) ||
                (keyCode==Canvas.KEY_NUM3 && expectedKey==3) ||
                (keyCode==Canvas.KEY_NUM4 && expectedKey==4) ||
                (keyCode==Canvas.KEY_NUM5 && expectedKey==5) ||
                (keyCode==Canvas.KEY_NUM6 && expectedKey==6) ||
                (keyCode==Canvas.KEY_NUM7 && expectedKey==7) ||
                (keyCode==Canvas.KEY_NUM8 && expectedKey==8) ||
                (keyCode==Canvas.KEY_NUM9 && expectedKey==9))
            	{
               // progress to the next key
               expectedKey=expectedKey==3?1:expectedKey+1;

               if (hasSportsTowel)
               	{
                 // Below the limit the speed grows by a fixed amount; otherwise it jumps straight
                 // to the maximum. For example, with the towel, step 940 becomes 1000 rather than
                 // 990.
                 if (step<930) step+=50;
                 else step=1000;
            	}
               else
               	{
                 if (step<950) step+=25;
                 else step=1000;
               	}
           	}
        	}
    	}
    }

/**
 * Event handler called when a key is released.
 *
 * @param keyCode the key code.
 */
public final void keyReleased(int keyCode)
    {
    }
}
