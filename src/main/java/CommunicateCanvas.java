import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Class for the communicate screen
 */
public final class CommunicateCanvas
        extends Canvas
        implements Runnable {
	// Ref to main midlet
	private MobilePet midlet = null;
	private ResourceLoader resources = null;
	private PetSimulation petModel = null;
	
	// Scene for background
	private Background scene = null;
	
	// Resources used in the communicate screen
	private Image titleImage = null;
	private Image panelImage = null;
	
	// The mobile number
	private int selectedDigit = 0;
	/**
	 * Each box holds 0 to 9, or -1 when empty; selectedDigit always stays within 0 to 11.
	 */
	private int[] digits = new int[12];
	
	// SMS sender
	private SmsSender smsSender = null;
	/**
	 * showingDialog covers all three dialogs; invalidNumber marks the short-number alert, and
	 * paint sets messageSent once a send has finished.
	 */
	private boolean showingDialog = false;
	private boolean messageSent = false;
	private boolean invalidNumber = false;

    // Repaint thread specific variables
    public Thread repaintThread = null;

    // Constructor
    public CommunicateCanvas(MobilePet m, PetSimulation s, ResourceLoader r) {
        // Set full-screen mode
        setFullScreenMode(true);

        // Set all refs
        midlet = m;
        resources = r;
        petModel = s;
        
        // Create the SMS sender
        smsSender = new SmsSender();
        
        // Init the digits array
        for (int i = 0; i < digits.length; ++i) {
        	// -1 marks an empty box: paint leaves it blank and the number builders skip it.
        	digits[i] = -1;
        }
        
        // Set the initial phone number
        digits[0] = 0;
        // Boxes start as 0 and 7 with the cursor on box 2. A stored number read by loadNumber
        // replaces the boxes but not the cursor.
        digits[1] = 7;
        selectedDigit = 2;
        
        // Load the number
        loadNumber();
    }

    /**
     * Resource methods
     */
    public final void loadResources() {
		if (resources.debugLog) {
			resources.log("CommunicateCanvas.loadResources()", true);
		}
		
		// Load all resources
		titleImage = resources.loadImage("/comms_title.png");
		panelImage = resources.loadImage("/game_panel.png");
		
		if (resources.debugLog) {
			resources.log("CommunicateCanvas.loadResources(): Resources loaded", true);
		}
	}

    public final void purgeResources() {
		// Log message
		if (resources.debugLog) {
			resources.log("CommunicateCanvas.purgeResources()", true);
		}

		// Purge images
		titleImage = null;
		panelImage = null;

        // Run garbage collection
        if (resources.autoGc) {
            System.gc();
        }

		// Log message
		if (resources.debugLog) {
			resources.log("CommunicateCanvas.purgeResources(): Resources purged.", true);
		}
    }

    /**
     * Only titleImage is checked; loadResources and purgeResources always set and clear both
     * images together.
     */
    public final boolean isPurged() {
        // Check ref to title image to test if it's been loaded
        if (titleImage == null)
			return true;
		else
			return false;
    }

	public final void setScene(Background bg) {
		scene = bg;
	}

    /**
     * Main drawing method
     */
    public final void paint(Graphics g) {
    	// Draw the scene
		if (scene != null) {
			scene.paint(g);
		}
		
		// Draw the panel
		int x = (getWidth() - resources.panelImage.getWidth()) / 2;
		int y = (getHeight() - resources.panelImage.getHeight()) / 2;
		g.drawImage(resources.panelImage, x, y, Graphics.TOP|Graphics.LEFT);
		
		// Draw the title heading
		int titleY = y - titleImage.getHeight() / 2;
		if (titleY < 2)
			titleY = 2;
		g.drawImage(titleImage, (getWidth() - titleImage.getWidth()) / 2, titleY, Graphics.TOP|Graphics.LEFT);
		
		// Draw the text
		y += 25;
		String text = "Your duck will talk to you if you ask it to. Enter your phone number below and your duck will send you an SMS with its thoughts and feelings.";
		// Wrap 40 px narrower than the panel, leaving the 20 px margin used by x + 20 on each
		// side.
		text = resources.fontOutline.wrapText(text, resources.panelImage.getWidth() - 40);
		String[] lines = BitmapFont.split("\n", text);
		
		for (int i = 0; i < lines.length; ++i) {
			resources.fontOutline.drawString(g, lines[i], x + 20, y);
			y += resources.fontOutline.getLineHeight();
		}

		// Draw the "Your Number" heading
		y += resources.fontOutline.getLineHeight();
		resources.fontOutline.drawString(g, "Your Number", (getWidth() - resources.fontOutline.stringWidth("Your Number")) / 2, y);
		y += resources.fontOutline.getLineHeight() + 5;
		
		// Draw the numbers
		int rectW = 9;
		int rectH = 12;
		int rectY = y;
		// Boxes step 11 px apart (9 wide plus the gap), so the 12 boxes run from x + 17 to x +
		// 147.
		int rectX = x + 17;
		
		// Draw a box for each digit
		for (int i = 0; i < digits.length; ++i) {
			g.setColor(0x00FFFFFF);
			g.fillRect(rectX, rectY, rectW, rectH);
			g.setColor(0x00000000);
			g.drawRect(rectX, rectY, rectW, rectH);
			if (i == selectedDigit) {
				// The selected box gets a second outline 1 px outside the first.
				g.drawRect(rectX - 1, rectY - 1, rectW + 2, rectH + 2);
			}
			
			if (digits[i] >= 0) {
				resources.fontOutline.drawString(g, Integer.toString(digits[i]), rectX + 2, rectY + 2);
			}
			
			rectX += 11;
		}
			
		// Check if the message dialog is showing
		if (showingDialog) {
			x = (getWidth() - panelImage.getWidth()) / 2;
			y = (getHeight() - panelImage.getHeight()) / 2;
			g.drawImage(panelImage, x, y, Graphics.TOP|Graphics.LEFT);
			
			// Draw the text for the task
			text = "";
			
			// Check for problems first
			if (invalidNumber) {
				text = "Sorry, you must enter your complete phone number. e.g. 07700900123";
				
				// Draw the OK button
				resources.drawBottomRightText(g, this, "OK");
			}
			else if (smsSender.status == 1) {
				text = "Sending message, please wait...";
				
				// Draw the cancel button
				resources.drawBottomRightText(g, this, "Cancel");
			}
			else if (smsSender.status == 2 || smsSender.status == 3) {
				// Check if we're showing the error message or sent message
				if (smsSender.status == 3) {
					text = "Sorry, an error occurred whilst sending your message.";
				}
				else {
					text = "Message sent.";
				}
				
				// Draw the OK button
				resources.drawBottomRightText(g, this, "OK");
				// This is set during drawing, so the OK key leaves the screen only after a
				// finished status has been painted once.
				messageSent = true;
			}
			
			// Center the lines of text on the panel and draw
			text = resources.fontOutline.wrapText(text, 130);
			lines = BitmapFont.split("\n", text);
			// Center the block vertically with 3 px between lines. For example, 3 lines of height
			// 10 on a 208 px screen give (208 - 39) / 2 = 84.
			y = (getHeight() - (lines.length * (resources.fontOutline.getLineHeight() + 3))) / 2;
			
			// Loop through the lines and draw
			for (int i = 0; i < lines.length; ++i) {
				resources.fontOutline.drawString(g, lines[i],
						(getWidth() - resources.fontOutline.stringWidth(lines[i])) / 2, y);
				y += resources.fontOutline.getLineHeight() + 3;
			}
		}
		else {
			// Draw the back and continue buttons
			resources.drawBottomLeftText(g, this, "Back");
			resources.drawBottomRightText(g, this, "Continue");
		}
	}
	
	/**
	 * Builds the number from the filled boxes, then either shows the short-number alert or starts
	 * sending a text chosen from the pet's state. The first matching rule picks the text.
	 */
	public final void sendNumber() {
		// Get the number first
		String num = "";
		for (int i = 0; i < digits.length; ++i) {
			if (digits[i] >= 0) {
				num += Integer.toString(digits[i]);
			}
		}
		
		// Check that it's the right length
		if (num.length() < 11) {
			invalidNumber = true;
			showingDialog = true;
			return;
		}
		else {
			invalidNumber = false;
			showingDialog = true;
		}
		
		// Construct the message to send
		String text = "";
		
		// Check the pet's stats
		if (petModel.getState() == 0) {
			if (petModel.getItemCountByName("duck bill polish") == 0) {
				text = "My bill's a bit dirty, how about buying me some polish to shine it up?";
			}
			else if (petModel.getMoney() < 100) {
				text = "I'm very poor, play some more games to make me some more money";
			}
			else if (petModel.getItemCountByName("extra feathers") == 0) {
				text = "How about buying me some extra feathers so I can fly faster?";
			}
			else if (petModel.getMoney() > 1000) {
				text = "You're the best owner in the world, I'm a happy duck!";
			}
			else {
				text = "You're a great owner, I'm happy!";
			}
		}
		else if (petModel.getState() == 1) {
			if (petModel.getItemCountByName("paddling pool") == 0) {
				text = "I miss going swimming, a paddling pool will cheer me up!";
			}
			else {
				text = "I'm bored! Play with me to make me happy";
			}
		}
		else if (petModel.getState() == 2) {
			if (petModel.getItemCountByName("vegetable pie") == 0) {
				text = "I'm hungry, I'd love a vegetable pie to fill myself up.";
			}
			else {
				text = "Feed me, I'm starving!";
			}
		}
		else if (petModel.getState() == 4) {
			if (petModel.getItemCountByName("sports towel") == 0) {
				text = "I'm feeling weak, I need some exercise. You could buy a sports towel to make it easier.";
			}
			else {
				text = "I'm feeling weak, I need some exercise.";
			}
		}
		else if (petModel.getState() == 3) {
			text = "My training is low which makes me naughty! I need discipline, not too much though or you'll make me sad.";
		}
		else {
			// Satisfied
			if (petModel.getHealthAmount(100) < 50) {
				text = "You're not looking after me properly, you need to try harder!";
			}
			else {
				text = "You're a great owner, I'm happy!";
			}
		}
		
		// Send the SMS
		smsSender = new SmsSender();
		smsSender.setup(num, text);
		smsSender.start();
	}
	
	/**
	 * Soft keys are -6 and -7 in the default layout and -21/21 and -22/22 in the alternative one.
	 * Back is ignored while any dialog is up. Continue dismisses, leaves, cancels or sends,
	 * depending on the dialog state.
	 */
	public final void keyPressed(int keyCode) {
		// Check for key events this canvas wants to process
		if ((!resources.altKeyLayout && (keyCode == -6)) || (resources.altKeyLayout && (keyCode == -21 || keyCode == 21))) {
			// Back
			if (invalidNumber || messageSent || showingDialog) {
				return;
			}
			
			invalidNumber = false;
			showingDialog = false;
			messageSent = false;
			// The number is stored only when leaving here or after a finished send, not as digits
			// are typed.
			midlet.showPetMenuScreen();
			
			// Save the number
			saveNumber();
		} else if ((!resources.altKeyLayout && (keyCode == -7)) || (resources.altKeyLayout && (keyCode == -22 || keyCode == 22))) {
			// Continue
			// Check if it's an alert
			if (invalidNumber) {
				// Just hide the dialog
				invalidNumber = false;
				showingDialog = false;
			}
			else {
				// Check if showing a message
				if (messageSent) {
					// Returns to the pet menu
					showingDialog = false;
					messageSent = false;
					midlet.showPetMenuScreen();
					
					// Save the number
					saveNumber();
				}
				else if (showingDialog) {
					// Cancel sending the message
					smsSender.cancel();
					// After Cancel the typed digits stay and the entry screen returns.
					showingDialog = false;
					messageSent = false;
				}
				else if (!showingDialog) {
					// Send the number
					sendNumber();
				}
			}
        } else {
        	// Get the game action
        	int action = getGameAction(keyCode);
			
			// Check if a number is being entered
			if (keyCode == KEY_NUM0) {
				// Digit keys fill the selected box and move right, but stop at box 11, so further
				// presses overwrite the last box.
				digits[selectedDigit] = 0;
				if (selectedDigit < 11)
					++selectedDigit;
				return;
			}
			else if (keyCode == KEY_NUM1) {
				digits[selectedDigit] = 1;
				if (selectedDigit < 11)
					++selectedDigit;
				return;
			}
			else if (keyCode == KEY_NUM2) {
				digits[selectedDigit] = 2;
				if (selectedDigit < 11)
					++selectedDigit;
				return;
			}
			else if (keyCode == KEY_NUM3) {
				digits[selectedDigit] = 3;
				if (selectedDigit < 11)
					++selectedDigit;
				return;
			}
			else if (keyCode == KEY_NUM4) {
				digits[selectedDigit] = 4;
				if (selectedDigit < 11)
					++selectedDigit;
				return;
			}
			else if (keyCode == KEY_NUM5) {
				digits[selectedDigit] = 5;
				if (selectedDigit < 11)
					++selectedDigit;
				return;
			}
			else if (keyCode == KEY_NUM6) {
				digits[selectedDigit] = 6;
				if (selectedDigit < 11)
					++selectedDigit;
				return;
			}
			else if (keyCode == KEY_NUM7) {
				digits[selectedDigit] = 7;
				if (selectedDigit < 11)
					++selectedDigit;
				return;
			}
			else if (keyCode == KEY_NUM8) {
				digits[selectedDigit] = 8;
				if (selectedDigit < 11)
					++selectedDigit;
				return;
			}
			else if (keyCode == KEY_NUM9) {
				digits[selectedDigit] = 9;
				if (selectedDigit < 11)
					++selectedDigit;
				return;
			}
			else if (keyCode == KEY_STAR || keyCode == KEY_POUND) {
				// Star and pound clear the selected box without moving the cursor.
				digits[selectedDigit] = -1;
				return;
			}
			
			// Check for movement of selector
			else if (action == LEFT) {
				// Cycle round to the last digit
				if (selectedDigit == 0) {
					// Left and right wrap between box 0 and box 11.
					selectedDigit = 11;
				}
				else {
					--selectedDigit;
				}
				return;
			}
			else if (action == RIGHT) {
				// Cycle round to the first digit
				if (selectedDigit == 11) {
					selectedDigit = 0;
				}
				else {
					++selectedDigit;
				}
				return;
			}
		}
	}
	
	// Read the number from storage
	public final void loadNumber() {
		// Each stored character goes into the box at the same index, and boxes past its end become
		// -1. A non-digit character leaves its box unchanged, and characters beyond the twelfth
		// are ignored.
		try {
			if (RecordStoreUtil.hasRecordStore("mobnum")) {
				// A store with no record reads as an empty string, which clears every box,
				// including the 0 and 7 preset.
				String str = RecordStoreUtil.readString( RecordStoreUtil.loadBytes("mobnum") );
				
				// Convert to numbers
				for (int i = 0; i < digits.length; ++i) {
					try {
						if ( str.length() > i ) {
							digits[i] = Integer.parseInt("" + str.charAt(i));
						}
						else {
							digits[i] = -1;
						}
					}
					catch (Exception e) {
						// ignore
					}
				}
			}
		}
		catch (Exception e) {
			// Read failures are only printed; the boxes keep their current values.
			e.printStackTrace();
		}
	}
	
	// Save the number to storage
	public final void saveNumber() {
		// Only filled boxes are written, so gaps close up. For example, boxes 0, 7, empty, 9 save
		// as "079" and reload into boxes 0 to 2.
		try {
			// Convert to a strings
			String str = "";
			for (int i = 0; i < digits.length; ++i) {
				if (digits[i] >= 0) {
					str += Integer.toString(digits[i]);
				}
			}
		
			RecordStoreUtil.saveString(str, "mobnum");
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Methods to implement the Runnable interface in this class
     */
    public final void startRepaint() {
        // Ensure the thread isn't already running
        if (repaintThread == null) {
            // Create and start the thread
            repaintThread = new Thread(this);
            repaintThread.start();
        }
    }

    /**
     * Nulling the field ends run's loop at its next check; a later startRepaint then starts a new
     * thread.
     */
    public final void stopRepaint() {
        repaintThread = null;
    }

    public final void run() {
        Thread t = Thread.currentThread();

        // The loop runs only while this thread is the current repaintThread, so an older thread
        // exits once it has been replaced.
        while (repaintThread == t) {
            // Tick
			if (scene != null) {
				scene.update();
			}
			
            // Request a repaint
            repaint();
			// Finish the pending paint before the next update, so each update gets its own frame.
			serviceRepaints();

            // Sleep for a fraction of a second
            try {
                // At most about 20 frames per second: 50 ms plus the update and paint time.
                Thread.sleep(50);
            }
            catch (Exception e) {
                // Ignore
            }
        }
    }

    // When the canvas is first displayed
    public final void showNotify() {
        // Start the animation thread
        startRepaint();
    }

    // When the canvas is removed
    public final void hideNotify() {
        // Stop the animation thread
        stopRepaint();
    }
}
