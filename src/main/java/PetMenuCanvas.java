/*
 * Draws a full-screen menu of pet actions over an optional background and turns key presses into
 * calls on the midlet. The key handler moves selectedIndex with wrap-around. On select or fire,
 * activateItem either asks the midlet for another screen or sets a message, which paint draws in a
 * panel until the next key press. A redraw thread started by showNotify and stopped by hideNotify
 * updates the background and repaints about every 50 ms. loadResources must run before the canvas
 * is shown, because paint reads the images it loads.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The pet menu canvas.
 */
public final class PetMenuCanvas extends Canvas implements Runnable {
	/**
	 * Receives every navigation request made from this menu, including shutdown.
	 */
	private MobilePet midlet = null;
	/**
	 * Supplies the fonts, the shared panel image, soft key label drawing, the key layout flag and
	 * the logging and gc flags.
	 */
	private ResourceLoader resources = null;
	/**
	 * Queried in activateItem to decide whether a menu item may open its screen or must show a
	 * message instead.
	 */
	private PetSimulation pet = null;
	/**
	 * May stay null, in which case paint and run simply skip it.
	 */
	private Background background = null;

	private Image titleImage = null;
	private Image panelImage = null;
	/**
	 * Stays within 0 to menuItems.length-1. Its value is also the case number in activateItem, so
	 * reordering menuItems requires reordering that switch.
	 */
	private int selectedIndex = 0;
	private String[] menuItems = { "Pet Info", "Feed", "Play", "Exercise",
			"Discipline", "Shop", "Communicate", "Help", "Exit", };
	/**
	 * While true, the next key press only dismisses the message and is not acted on otherwise.
	 */
	private boolean showingMessage = false;
	private String message = "";

	/**
	 * The redraw loop in run keeps going only while this still refers to the running thread, so
	 * clearing it ends the loop after the current sleep.
	 */
	public Thread thread = null;

	/**
	 * Constructor.
	 */
	public PetMenuCanvas(MobilePet midlet, PetSimulation pet,
			ResourceLoader resources) {
		// Full-screen mode leaves the soft key area to this canvas, which draws its own labels
		// through resources.
		setFullScreenMode(true);

		this.midlet = midlet;
		this.resources = resources;
		this.pet = pet;
	}

	/* --- Resource Methods -------------------------------------------------- */

	/**
	 * Loads the menu images.
	 */
	public final void loadResources() {
		if (this.resources.debugLog)
			this.resources.log("PetMenuCanvas.loadResources()", true);

		// paint dereferences titleImage without a null check, so these loads must happen before
		// the first paint.
		titleImage = resources.loadImage("/menu_title.png");
		panelImage = resources.loadImage("/game_panel.png");

		if (this.resources.debugLog)
			this.resources.log("PetMenuCanvas.loadResources(): Resources loaded", true);
	}

	/**
	 * Purge unused resources.
	 */
	public final void purgeResources() {
		if (this.resources.debugLog)
			this.resources.log("PetMenuCanvas.purgeResources()",true);

		// Clearing the thread field ends the redraw loop, so nothing keeps painting with the
		// images released below.
		thread = null;

		panelImage = null;
		titleImage = null;

		if (this.resources.autoGc)
			System.gc();

		if (this.resources.debugLog)
			this.resources.log("PetMenuCanvas.purgeResources(): Resources purged", true);
	}

	/**
	 * Method to determine if this canvas' resources have been purged.
	 * 
	 * @return <b>true</b> if the resources have been purged, <b>false</b> if
	 *         not.
	 */
	public final boolean isPurged() {
		// Only titleImage is checked, because loadResources and purgeResources always set both
		// images together.
		if (titleImage == null)
			return (true);

		return (false);
	}

	/* --- Canvas Methods ---------------------------------------------------- */

	public final void setBackground(Background background) {
		this.background = background;
	}

	/**
	 * Updates the display.
	 * 
	 * @param graphics
	 *            the graphics object to render with.
	 */
	public final void paint(Graphics graphics) {
		// Draw the background
		if (background != null)
			background.paint(graphics);

		// Centres the shared panel. For example, a 176 pixel wide screen and a 150 pixel panel
		// give x = 13.
		int x = (getWidth() - ((resources.panelImage.getWidth())))/2;
		int y = (getHeight() - ((resources.panelImage.getHeight())))/2;

		// Draw Panel
		graphics.drawImage(resources.panelImage, x, y,
				Graphics.LEFT | Graphics.TOP);

		// Show Title
		int titleY = y - (this.titleImage.getHeight()/2);
		// The title straddles the panel's top edge, drawn half its height above it. The clamp
		// keeps it on screen: with y = 10 and a 30 pixel title, titleY would be -5 and becomes 2.
		if (titleY < 2)
			titleY = 2;

		graphics.drawImage(titleImage,
				(getWidth() - titleImage.getWidth())/2, titleY,
				Graphics.LEFT | Graphics.TOP);

		// Show Menu Items
		y += (titleImage.getHeight()/2) + 10;

		// Items start half a title height plus 10 pixels below the panel top, one row every 13
		// pixels, whichever font is used.
		for (int loop = 0; loop < menuItems.length; loop++) {
			// The selected item uses the cartoon font, drawn 2 pixels higher than the outline font
			// used for the other items.
			if (selectedIndex == loop) {
				resources.fontCartoon.drawString(graphics, menuItems[loop], (getWidth() - resources.fontCartoon
						.stringWidth(menuItems[loop]))/2, y - 2);
				y += 13;
			} else {
				resources.fontOutline.drawString(graphics, menuItems[loop], (getWidth() - resources.fontOutline
						.stringWidth(menuItems[loop]))/2, y);
				y += 13;
			}
		}

		// Draw the message box or the soft key labels
		if (showingMessage) {
			// The message panel is re-centred and drawn over the menu just painted.
			x = (getWidth() - ((panelImage.getWidth())))/2;
			y = (getHeight() - ((panelImage.getHeight())))/2;

			graphics.drawImage(panelImage, x, y,
					Graphics.LEFT | Graphics.TOP);

			// Wraps the message to a width of 130, then splits the result on newline characters
			// into separate lines.
			String[] lines = BitmapFont.split("\n", resources.fontOutline.wrapText(
					message, 130));

			// Centres the text block vertically. For example, 6 lines of height 12 plus 3 spacing
			// take 90 pixels, so on a 208 pixel screen y = (208 - 90) / 2 = 59.
			y = (getHeight() - lines.length
					* (resources.fontOutline.getLineHeight() + 3))/2;

			for (int loop = 0; loop < lines.length; loop++) {
				resources.fontOutline.drawString(graphics, lines[loop], (getWidth() - resources.fontOutline
						.stringWidth(lines[loop]))/2, y);
				y += (resources.fontOutline.getLineHeight() + 3);
			}
		} else {
			// These labels match keyPressed: the right soft key activates the item and the left
			// one returns to the pet.
			resources.drawBottomRightText(graphics, this, "Select");
			resources.drawBottomLeftText(graphics, this, "Show Pet");
		}
	}

	/**
	 * Selects the menu item that the user has chosen.
	 */
	private void activateItem() {
		// Each case number equals the item's index in menuItems.
		switch (selectedIndex) {
		case 0: // Pet Info
			midlet.showPetInfoScreen();
			break;

		case 1: // Feed
			{
				// Each gated item first requires a hatched pet and then a born pet before any
				// state check.
				if (!pet.isHatched()) {
					showingMessage = true;
					message = "You'll need to wait for your pet to hatch before you can play with it. To do this select 'Show Pet'.\n\nPress Any Key";
				} else if (!pet.isBorn()) {
					showingMessage = true;
					message = "You'll need to name your pet before you can play with it. To do this select 'Show Pet' and choose its gender and name.\n\nPress Any Key";
				} else if (pet.getState() == 3) { // misbehaving
					showingMessage = true;
					message = "Oh Dear! Your pet is being naughty and is not doing what it is told. You need to discipline it to make it behave!\n\nPress Any Key";
				} else {
					midlet.showFeedScreen();
				}
				break;
			}

		case 2: // Play
			{
				if (!pet.isHatched()) {
					showingMessage = true;
					message = "You'll need to wait for your pet to hatch before you can play with it. To do this select 'Show Pet'.\n\nPress Any Key";
				} else if (!pet.isBorn()) {
					showingMessage = true;
					message = "You'll need to name your pet before you can play with it. To do this select 'Show Pet' and choose its gender and name.\n\nPress Any Key";
				} else if (pet.getState() == 4) { // too weak
					showingMessage = true;
					message = "Sorry, your pet is too weak to play. Try giving it some exercise to boost its strength.\n\nPress Any Key";
				} else if (pet.getState() == 3) { // misbehaving
					showingMessage = true;
					message = "Oh Dear! Your pet is being naughty and is not doing what it is told. You need to discipline it to make it behave!\n\nPress Any Key";
				} else if (pet.getState() == 2) { // hungry
					showingMessage = true;
					message = "Sorry, your pet can't play on an empty tummy. Feed it some food to give it energy.\n\nPress Any Key";
				} else {
					midlet.showPlayScreen();
				}
				break;
			}

		case 3: // Exercise
			{
				if (!pet.isHatched()) {
					showingMessage = true;
					message = "You'll need to wait for your pet to hatch before you can play with it. To do this select 'Show Pet'.\n\nPress Any Key";
				} else if (!pet.isBorn()) {
					showingMessage = true;
					message = "You'll need to name your pet before you can play with it. To do this select 'Show Pet' and choose its gender and name.\n\nPress Any Key";
				} else if (pet.getState() == 3) { // misbehaving
					showingMessage = true;
					message = "Oh Dear! Your pet is being naughty and is not doing what it is told. You need to discipline it to make it behave!\n\nPress Any Key";
				} else if (pet.getState() == 2) { // hungry
					showingMessage = true;
					message = "Sorry, your pet can't exercise on an empty tummy. Feed it some food to give it energy.\n\nPress Any Key";
				} else {
					midlet.showExerciseScreen();
				}

				break;
			}

		case 4: // Discipline
			{
				// Discipline only requires a hatched, born pet, so a pet in state 3 can still
				// reach the screen that deals with it.
				if (!pet.isHatched()) {
					showingMessage = true;
					message = "You'll need to wait for your pet to hatch before you can play with it. To do this select 'Show Pet'.\n\nPress Any Key";
				} else if (!pet.isBorn()) {
					showingMessage = true;
					message = "You'll need to name your pet before you can play with it. To do this select 'Show Pet' and choose its gender and name.\n\nPress Any Key";
				} else {
					midlet.showDisciplineScreen();
				}
				break;
			}

		case 5: // Shop
			{
				if (!pet.isHatched()) {
					showingMessage = true;
					message = "You'll need to wait for your pet to hatch before you can start shopping. To do this select 'Show Pet'.\n\nPress Any Key";
				} else if (!pet.isBorn()) {
					showingMessage = true;
					message = "You'll need to name your pet before you start shopping. To do this select 'Show Pet' and choose its gender and name.\n\nPress Any Key";
				} else {
					midlet.showShopScreen();
				}
				break;
			}

		case 6: // Communicate
			{
				if (!pet.isHatched()) {
					showingMessage = true;
					message = "You'll need to wait for your pet to hatch before it can talk to you. To do this select 'Show Pet'.\n\nPress Any Key";
				} else if (!pet.isBorn()) {
					showingMessage = true;
					message = "You'll need to name your pet before it can talk to you. To do this select 'Show Pet' and choose its gender and name.\n\nPress Any Key";
				} else {
					midlet.showCommunicateScreen();
				}
				break;
			}

		case 7: // Help
			{
				// Help and Exit are never gated by the pet's condition.
				midlet.showHelpScreen();
				break;
			}

		case 8: // Exit
			{
				midlet.shutdown();
				break;
			}
		}
	}

	/**
	 * Event handler called when a key is pressed.
	 * 
	 * @param keyCode
	 *            the key code.
	 */
	public final void keyPressed(int keyCode) {
		// Any key, soft keys included, dismisses the message. The immediate repaint removes the
		// box without waiting for the redraw thread.
		if (showingMessage) {
			showingMessage = false;
			repaint();
			return;
		}

		// Left soft key code: -6 normally, or -21 or 21 when altKeyLayout is set.
		if ((!this.resources.altKeyLayout && keyCode == -6)
				|| (this.resources.altKeyLayout && (keyCode == -21 || keyCode == 21))) {
			midlet.showPetScreen();
		} else if ((!this.resources.altKeyLayout && keyCode == -7)
				|| (this.resources.altKeyLayout && (keyCode == -22 || keyCode == 22))) {
			// The right soft key activates the item just as FIRE does.
			activateItem();
		} else {
			int action = getGameAction(keyCode);

			// Selection changes are not repainted here; the redraw thread shows them within about
			// 50 ms.
			if (action == UP) {
				// Moving up from the first item wraps to the last, so 0 becomes 8.
				selectedIndex = (selectedIndex == 0) ? menuItems.length - 1
						: selectedIndex - 1;
			} else if (action == DOWN) {
				// Moving down from the last item wraps to the first, so 8 becomes 0.
				selectedIndex = (selectedIndex == menuItems.length - 1) ? 0
						: selectedIndex + 1;
			} else if (action == FIRE) {
				activateItem();
			}
		}
	}

	/**
	 * Event handler called when a key is released.
	 * 
	 * @param keyCode
	 *            the key code.
	 */
	public final void keyReleased(int keyCode) {
	}

	/**
	 * Called when the canvas is hidden; stops the redraw thread.
	 */
	public final void hideNotify() {
		stop();
	}

	/**
	 * Called when the canvas is shown; starts the redraw thread.
	 */
	public final void showNotify() {
		start();
	}

	/**
	 * Starts the redraw thread.
	 */
	public final void start() {
		// Starting only when no thread is recorded keeps repeated showNotify calls from running
		// two redraw loops.
		if (thread == null) {
			thread = new Thread(this);
			thread.start();
		}
	}

	/**
	 * Stops the redraw thread.
	 */
	public final void stop() {
		// Nothing is interrupted here; the loop notices the cleared field on its next check.
		thread = null;
	}

	/**
	 * Screen redraw thread.
	 */
	public final void run() {
		// Compared against the field each pass. If stop is followed quickly by start, the old loop
		// sees a different thread and exits instead of running alongside the new one.
		Thread current = Thread.currentThread();

		while (this.thread == current) {
			if (background != null)
				background.update();

			repaint();
			// serviceRepaints blocks until paint has finished, so each frame is complete before
			// the sleep.
			serviceRepaints();

			try {
				// The 50 ms pause gives roughly 20 frames a second, plus however long painting
				// takes.
				Thread.sleep(50);
			} catch (Exception ex) {
			}
		}
	}
}
