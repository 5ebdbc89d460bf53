/*
 * Runs a 30-second whack-a-duck round on a full-screen canvas. A thread started by startGame ticks
 * about every 50 ms, advancing the hammer, bonk and duck timers for each hole and repainting.
 * keyPressed maps keypad digits 1 to 9 onto a 3x3 grid of holes through strike. The intro holds
 * the clock until a key is pressed, and when time runs out the thread stops and paint shows a
 * results panel. Leaving with the left soft key after the round passes the hit percentage to the
 * pet model and adds half of it as money; loadResources must run before paint draws the intro,
 * results or board.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Discipline mini game: whack the ducks to earn money and training for the pet.
 */
public final class DisGameCanvas extends Canvas implements Runnable {
	private MobilePet midlet;
	private ResourceLoader services;
	private PetSimulation petModel;
	private String introText = "Whack your duck to discipline it! "
		+ "The position of the ducks corresponds to the keypad on your phone, "
		+ "press the corresponding key to whack your duck.\n"
		+ "\n"
		+ "Press Any Key To Start";
	private boolean showIntro = true;
	private Thread gameThread = null;
	private Image duckDown;
	private Image duckUp;
	private Image duckBonked;
	private Image panelImage;
	private Image ouchImage;
	private Image greenUp;
	private Image redDown;
	private Image moneyImage;
	private Image[] hammerImages = new Image[3];
	/**
	 * Per-hole state, indexed 0 to 8 row by row: a positive value is the number of ticks the duck
	 * stays up, and a negative value is the number of ticks until it pops up again.
	 */
	private int[] duckTimers = new int [9];
	/**
	 * These count down the sink and hammer animations after a hit; run only advances a hole's duck
	 * timer once both are zero.
	 */
	private int[] bonkTimers = new int [9];
	private int[] hammerTimers = new int [9];
	/**
	 * hitCount divided by popCount gives the result percentage that is shown and rewarded at the
	 * end.
	 */
	private int hitCount = 0;
	private int popCount = 0;
	private int tickCount = 0;
	private long gameSeconds = 30;
	/**
	 * Set again when the intro is dismissed, so the round length counts from the first key press.
	 */
	private long startTime = 0;
	private boolean gameOver = false;

	/**
	 * Constructs a new game canvas.
	 * @param midlet Main midlet.
	 * @param model Pet model.
	 * @param services Services.
	 */
	public DisGameCanvas(MobilePet midlet, PetSimulation model, ResourceLoader services) {
		super();
		setFullScreenMode(true);
		this.midlet = midlet;
		this.services = services;
		this.petModel = model;
		// resetGame draws random start times from services, so services must be assigned before it
		// runs.
		this.resetGame();
	}
	
	/**
	 * Loads resources.
	 */
	public final void loadResources() {
		if (services.debugLog) services.log("DisGameCanvas.loadResources()", true);
		duckUp = services.loadImage("/games/dis/duck_up.png");
		duckBonked = services.loadImage("/games/dis/duck_bonked.png");
		duckDown = services.loadImage("/games/dis/duck_down.png");
		panelImage = services.loadImage("/game_panel.png");
		ouchImage = services.loadImage("/games/dis/ouch.png");
		greenUp = services.loadImage("/games/green_up.png");
		services.loadImage("/games/green_down.png");
		services.loadImage("/games/red_up.png");
		redDown = services.loadImage("/games/red_down.png");
		moneyImage = services.loadImage("/money.png");
		for (int i = 0; i < hammerImages.length; i++) {
			hammerImages[i] = services.loadImage("/games/dis/hammer" + i + ".png");
		}
		services.cacheSoundByName("hit");
		if (services.debugLog) services.log("DisGameCanvas.loadResources(): Resources loaded.", true);
	}

	/**
	 * Releases resources used by this game (for memory management).
	 */
	public final void purgeResources() {
		if (services.debugLog) services.log("DisGameCanvas.purgeResources()", true);
		// Clearing gameThread also ends the run loop at its next check.
		gameThread = null;
		duckUp = null;
		duckBonked = null;
		duckDown = null;
		panelImage = null;
		ouchImage = null;
		greenUp = null;
		redDown = null;
		moneyImage = null;
		for (int i = 0; i < hammerImages.length; i++) {
			hammerImages[i] = null;
		}
		if (services.autoGc) {
			System.gc();
		}
		if (services.debugLog) services.log("DisGameCanvas.purgeResources(): Resources purged.", true);
	}
	
	/**
	 * Gets if the resources are currently not loaded.
	 * @return If the resources have been purged.
	 */
	public final boolean isPurged() {
		// All images are set and cleared together, so duckUp alone tells whether resources are
		// loaded.
		return duckUp == null;
	}
	
	/**
	 * Runs the game.
	 */
	public final void run() {
		Thread thisThread = Thread.currentThread();
		// The loop runs only while this thread is still the current gameThread; stopGame,
		// resetGame or purgeResources end it by setting that field to null.
		while (gameThread == thisThread) {
			try {
				if (!showIntro &&
					System.currentTimeMillis() >= startTime + (gameSeconds * 1000)) {
					// Once time is up, the loop exits after finishing this pass, so the repaint
					// below draws the results screen.
					gameThread = null;
					gameOver = true;
					services.playSoundByName("fanfare");
				}
				repaint();
				serviceRepaints();
				
				if (!showIntro) {
					for (int i = 0; i < 9; i++) {
						// Only one timer moves per hole per tick, in the order hammer, bonk, duck.
						// After a hit, the hammer plays for 3 ticks, then the duck sinks for 10,
						// and only then does its down time start counting.
						if (hammerTimers[i] > 0) {
							hammerTimers[i]--;
						} else if (bonkTimers[i] > 0) {
							bonkTimers[i]--;
						} else if (duckTimers[i] > 0) {
							duckTimers[i]--;
							if (duckTimers[i] == 0) {
								// Stay down for a while after showing.
								duckTimers[i] = -50 - services.randomInt(150);
							}
						} else {
							// Down timers are negative and count up toward zero. Reaching zero
							// counts a pop and raises the duck for 20 plus randomInt(50) ticks.
							duckTimers[i]++;
							if (duckTimers[i] == 0) {
								popCount++;
								// Pop up!
								duckTimers[i] = 20 + services.randomInt(50);
							}
						}
					}
					tickCount++;
				}
				
				Thread.sleep(50);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Resets the game and starts the game thread.
	 */
	public final void startGame() {
		resetGame();
		if (gameThread == null) {
			gameThread = new Thread(this);
			gameThread.start();
		}
	}
	
	/**
	 * Stops the game thread.
	 */
	public final void stopGame() {
		gameThread = null;
	}
	
	/**
	 * Reset the game.
	 */
	public final void resetGame() {
		this.tickCount = 0;
		gameOver = false;
		showIntro = true;
		startTime = System.currentTimeMillis();
		popCount = 0;
		hitCount = 0;
		for (int i = 0; i < 9; i++) {
			// Staggers the first pops, so each hole waits a random number of ticks taken from
			// randomInt(50) before its first pop.
			duckTimers[i] = -services.randomInt(50);
			bonkTimers[i] = 0;
			hammerTimers[i] = 0;
		}
		gameThread = null;
	}
	
	/**
	 * @see Canvas#paint(Graphics)
	 */
	public final void paint(Graphics g) {
		// Reset.
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, getWidth(), getHeight());
		
		// Draw.
		int x = (getWidth() - services.panelSmallImage.getWidth()) / 2;
		// The small panel is centred at the top; x and y then act as the drawing cursor for the
		// intro or results panel below it.
		int y = 2;
		g.drawImage(services.panelSmallImage, x, y, Graphics.TOP | Graphics.LEFT);
		
		if (showIntro) {
			// Show intro screen.
			y += services.panelSmallImage.getHeight() + 3;
			g.drawImage(panelImage, x, y, Graphics.TOP | Graphics.LEFT);
			y += 15;
			
			// Wraps the intro to 130 pixels, splits the result on newlines, and centres each line.
			String[] lines = BitmapFont.split("\n", services.fontOutline.wrapText(introText, 130));
			
			for (int i = 0; i < lines.length; i++) {
				String line = lines[i];
				services.fontOutline.drawString(g, line,
					(getWidth() - services.fontOutline.stringWidth(line)) / 2,
					y);
				y += (services.fontOutline.getLineHeight() + 2);
			}
			
			services.fontOutline.drawString(g, "Discipline",
				(getWidth() - services.fontOutline.stringWidth("Discipline")) >> 1,
				13);
			services.drawBottomLeftText(g, this, "Menu");
			
		} else if (!gameOver) {
			drawBoard(g);
			// Remaining time is shown in whole seconds: for example, 12,400 ms elapsed gives 12,
			// so the display reads Time: 18.
			long elapsedSeconds = (System.currentTimeMillis() - startTime) / 1000;
			services.fontOutline.drawString(g,
				"Time: " + (gameSeconds - elapsedSeconds),
				(getWidth() - services.fontOutline.stringWidth("Time: " + (gameSeconds - elapsedSeconds))) / 2,
				13);
			services.drawBottomLeftText(g, this, "Menu");
		} else {
			y += services.panelSmallImage.getHeight() + 3;
			g.drawImage(panelImage, x, y, Graphics.TOP | Graphics.LEFT);
			services.fontOutline.drawString(g, "Discipline Over!",
				(getWidth() - services.fontOutline.stringWidth("Discipline Over!")) >> 1,
				13);
			services.drawBottomLeftText(g, this, "Continue");
			
			y += 15;
			x += 15;
			services.fontOutline.drawString(g, "RESULTS",
				(getWidth() - services.fontOutline.stringWidth("RESULTS")) / 2,
				y);
			y += services.fontOutline.getLineHeight() + 10;
				
			// Results.
			int percentage = hitCount * 100 / popCount;
			// The percentage is hit ducks per popped duck, so 12 of 20 gives 60%. The money shown
			// is half of that, 30, which matches what keyPressed awards.
			services.fontOutline.drawString(g, "Ducks Hit", x, y);
			services.fontOutline.drawString(g, percentage + "%", x + 60, y);
			y += services.fontOutline.getLineHeight() + 5;
			services.fontOutline.drawString(g, "Money", x, y);
			g.drawImage(moneyImage, x + 60, y, Graphics.TOP | Graphics.LEFT);
			services.fontOutline.drawString(g,
				Integer.toString(percentage / 2), x + 60 + moneyImage.getWidth() + 3, y);
			y += services.fontOutline.getLineHeight() + 5;
			services.fontOutline.drawString(g, "Training", x, y);
			g.drawImage(greenUp, x + 60, y, Graphics.TOP | Graphics.LEFT);
			y += services.fontOutline.getLineHeight() + 5;
			services.fontOutline.drawString(g, "Happiness", x, y);
			g.drawImage(redDown, x + 60, y, Graphics.TOP | Graphics.LEFT);
		}		
	}
	
	/**
	 * Draws the pond.
	 * @param g Graphics.
	 */
	public final void drawBoard(Graphics g) {
		// Leaves a 15-pixel margin on each side and splits the rest into two gaps between three
		// ducks. For example, width 176 with 40-pixel ducks gives (176 - 30 - 120) / 2 = 13.
		int xSep = (getWidth() - 30 - duckUp.getWidth() * 3) / 2;
		int ySep = (getHeight() - 80 - duckUp.getHeight() * 3) / 2;
		
		// The down sprite is aligned to the bottom of the up sprite and centred horizontally in
		// its cell.
		int yOff = duckUp.getHeight() - duckDown.getHeight();
		int xOff = (duckUp.getWidth() - duckDown.getWidth()) / 2;
		
		int pos = 0;
		for (int y = 0; y < 3; y++) {
			for (int x = 0; x < 3; x++) {
				int drawX = 15 + x * (duckUp.getWidth() + xSep);
				int drawY = 40 + y * (duckUp.getHeight() + ySep);
				// While the hammer plays, the duck is still drawn up. The hammer itself is drawn
				// in the second pass so it lies over neighbouring cells.
				if (hammerTimers[pos] > 0) {
					g.drawImage(duckUp, drawX, drawY, Graphics.TOP | Graphics.LEFT);
				} else if (bonkTimers[pos] > 0) {
					int ouchX = drawX + (duckUp.getWidth() - ouchImage.getWidth()) / 2;
					int ouchY = drawY + 20 - (10 - bonkTimers[pos]);
					// Clipping to the cell hides the part of the bonked duck that has sunk below
					// it. Its offset grows from 0 at bonkTimers 10 to 18 at 1, while the ouch sign
					// rises from 20 to 11 pixels below the cell top.
					g.setClip(drawX, drawY,
						duckUp.getWidth(), duckUp.getHeight());
					g.drawImage(duckBonked, drawX, drawY + 20 - bonkTimers[pos] * 2,
						Graphics.TOP | Graphics.LEFT);
					// Restores the full clip so the ouch sign and later cells are not cut off.
					g.setClip(0, 0, getWidth(), getHeight());
					g.drawImage(ouchImage, ouchX, ouchY, Graphics.TOP | Graphics.LEFT);
				} else if (duckTimers[pos] <= 0) {
					g.drawImage(duckDown,
						15 + x * (duckUp.getWidth() + xSep) + xOff,
						40 + y * (duckUp.getHeight() + ySep) + yOff,
						Graphics.TOP | Graphics.LEFT);
				} else {
					g.drawImage(duckUp,
						15 + x * (duckUp.getWidth() + xSep),
						40 + y * (duckUp.getHeight() + ySep),
						Graphics.TOP | Graphics.LEFT);
				}
				pos++;
			}
		}
		pos = 0;
		for (int y = 0; y < 3; y++) {
			for (int x = 0; x < 3; x++) {
				if (hammerTimers[pos] > 0) {
					int drawX = 15 + x * (duckUp.getWidth() + xSep);
					int drawY = 40 + y * (duckUp.getHeight() + ySep) - 20;
					// hammerTimers starts at hammerImages.length, so frames are drawn from the
					// last image down to index 0, 20 pixels above the cell.
					g.drawImage(hammerImages[hammerTimers[pos] - 1], drawX, drawY,
						Graphics.TOP | Graphics.LEFT);
				}
				pos++;
			}
		}
	}
	
	/**
	 * @see Canvas#keyPressed(int)
	 */
	public final void keyPressed(int keyCode) {
		// The left soft key is -6 on the default layout and -21 or 21 on the alternate one.
		if (!services.altKeyLayout && keyCode == -6
			|| services.altKeyLayout && (keyCode == -21 || keyCode == 21)) {
			// Menu.
			if (gameOver) {
				// Rewards apply only after the round has finished: the percentage goes to bathe,
				// and half of it is added as money.
				int percentage = hitCount * 100 / popCount;
				petModel.bathe(percentage);
				petModel.addMoney(percentage / 2);
			}
			stopGame();
			midlet.showPetMenuScreen();
		} else if (!services.altKeyLayout && keyCode == -7
				|| services.altKeyLayout && (keyCode == -22 || keyCode == 22)) {
			// Right soft key is ignored.
		} else {
			// The first key that is not a soft key only dismisses the intro and restarts the
			// clock; it does not strike.
			if (showIntro) {
				showIntro = false;
				startTime = System.currentTimeMillis();
				return;
			}
			// Keypad digits map to holes row by row, so 1 is top left and 9 is bottom right,
			// matching the order in drawBoard.
			switch (keyCode) {
			case Canvas.KEY_NUM1: strike(1); break;
			case Canvas.KEY_NUM2: strike(2); break;
			case Canvas.KEY_NUM3: strike(3); break;
			case Canvas.KEY_NUM4: strike(4); break;
			case Canvas.KEY_NUM5: strike(5); break;
			case Canvas.KEY_NUM6: strike(6); break;
			case Canvas.KEY_NUM7: strike(7); break;
			case Canvas.KEY_NUM8: strike(8); break;
			case Canvas.KEY_NUM9: strike(9); break;
			}
		}
	}
	
	/**
	 * Strikes a blow at the position specified.
	 * @param pos Position on the keypad (1-9).
	 */
	public final void strike(int pos) {
		// Converts keypad position 1-9 to array index 0-8.
		pos--;
		// A hit needs the duck up and not already sinking, so presses on a down or freshly hit
		// duck do nothing.
		if (!gameOver && duckTimers[pos] > 0 && bonkTimers[pos] == 0) {
			// The round is on, the duck is up and not already bonked: hit it.
			services.playSoundByName("hit");
			// The hit sends the duck down for 50 plus randomInt(150) ticks, but run starts
			// counting that only after the 3 hammer and 10 bonk ticks.
			duckTimers[pos] = -50 - services.randomInt(150);
			hammerTimers[pos] = hammerImages.length;
			bonkTimers[pos] = 10;
			hitCount++;
		}
	}

	/**
	 * @see Canvas#keyReleased(int)
	 */
	public final void keyReleased(int keyCode) {}
}
