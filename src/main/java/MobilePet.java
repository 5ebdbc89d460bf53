import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Main application midlet.
 * Class for loading a different canvas for different screens and allowing communication between canvases.
 */
public class MobilePet
        extends MIDlet
        implements Runnable {
    // Stage constants
    private int stageLoading = 0;
    /**
     * Values must stay distinct, since run() tells stages apart by comparing against each one in
     * turn.
     */
    private int stagePet = 1;
    private int stageFeed = 2;
    private int stagePlay = 3;
    private int stageExercise = 4;
    private int stageDiscipline = 5;
    private int stageShop = 6;
    private int stagePetMenu = 8;
    private int stagePetInfo = 9;
    private int stageHelp = 10;
    private int stageCommunicate = 11;

    // Current loading stage
    private int currentStage = 0;

    // Resources instance
    private ResourceLoader resources = new ResourceLoader();

    // Splash screen
    private SceneCanvas splashScreen;
    public SceneCanvas loadingScreen;

    // Screens in the game
    private PetSimulation petModel;
    private PetCanvas petCanvas;
    private PetInfoCanvas petInfoCanvas;
    private PetMenuCanvas petMenuCanvas;
    private ShopCanvas feedCanvas;
    private FlightGameCanvas playCanvas;
    private StrengthGameCanvas exerciseCanvas;
    private DisGameCanvas disciplineCanvas;
    private ShopCanvas2 shopCanvas;
    private HelpCanvas helpCanvas;
    private CommunicateCanvas communicateCanvas;

    // Splash/loading scene background
    private Background scene;

    // Main menu
    private MainMenuCanvas mainMenuCanvas;

    // Constructor
    public MobilePet() {
        // Set the current display
        resources.display = Display.getDisplay(this);

        // Create and set the loading screen
        loadingScreen = new SceneCanvas("/timer/0.png", this, true);
        loadingScreen.setBackgroundColor(0x00FFFFFF);
        resources.display.setCurrent(loadingScreen);

        // Set the current stage to loading
        currentStage = stageLoading;

        // Start a new thread for loading resources
        Thread t = new Thread(this);
        // The first run() call sees stageLoading and builds everything.
        t.start();
    }

    // Asynchronous loading
    public final void run() {
        // Wait for the loading screen to be shown
        while (resources.display.getCurrent() != loadingScreen) {
            try {
                // Wait
                Thread.sleep(10);
            }
            catch (Exception e) {
                // Ignore
            }
        }

        if (currentStage == stageLoading) {
            // Load resources
            resources.loadResources();

            // Create pet simulation instance
            petModel = new PetSimulation(resources);
            // loadState runs before startTicking, so ticking starts from the saved state.
            petModel.loadState();
            petModel.startTicking();

            // Load the splash screen and main menu
            splashScreen = new SceneCanvas("/splash.png", this, true);
            splashScreen.setBackgroundColor(0x0099CCFF);

            mainMenuCanvas = new MainMenuCanvas(this, resources);
            mainMenuCanvas.loadResources();
            mainMenuCanvas.setBackgroundColor(0x0099CCFF);

            // Load the background used in all the scenes
            scene = new Background(176, 204, resources);
            scene.loadResources();

            // Set the background used in the splash screen
            splashScreen.setScene(scene);
            mainMenuCanvas.setScene(scene);

            // Create all canvases but don't load resources
            petInfoCanvas = new PetInfoCanvas(this, petModel, resources);

            // Screens are only constructed here; each loads its images when its own stage is
            // loaded.
            petMenuCanvas = new PetMenuCanvas(this, petModel, resources);

            // Pet screen
            petCanvas = new PetCanvas(this, petModel, resources);

            // Mini games
            feedCanvas = new ShopCanvas(this, petModel, resources);
            playCanvas = new FlightGameCanvas(this, petModel, resources);
            exerciseCanvas = new StrengthGameCanvas(this, petModel, resources);
            disciplineCanvas = new DisGameCanvas(this, petModel, resources);

            // Shop, help and communicate
            shopCanvas = new ShopCanvas2(this, petModel, resources);
            helpCanvas = new HelpCanvas(this, petModel, resources);
            // CommunicateCanvas reads the stored phone number in its constructor.
            communicateCanvas = new CommunicateCanvas(this, petModel, resources);

            // Show the main menu
            resources.display.setCurrent(mainMenuCanvas);
        }
        else if (currentStage == stagePet) {
            // This runs only on the first pet stage. splashScreen is nulled below, so the splash
            // and main menu are released once.
            if (splashScreen != null) {
                // Unload splash screen resources
                splashScreen.release();
                mainMenuCanvas.purgeResources();
                scene.purgeResources();

                // Run garbage collection
                splashScreen = null;
                mainMenuCanvas = null;
                if (resources.autoGc) {
                    System.gc();
                }
            }

            // Unload resources for the sub-screens
            petMenuCanvas.purgeResources();
            petInfoCanvas.purgeResources();
            scene.purgeResources();
            shopCanvas.unloadImages();
            // Purges all four mini games, since the pet stage is none of them.
            hideOtherScreens(currentStage);
            helpCanvas.purgeResources();
            communicateCanvas.purgeResources();

            // Load resources for the pet screen
            petCanvas.loadResources();
            petCanvas.resetAnimation();
            petCanvas.start();

            // Show the pet screen
            resources.display.setCurrent(petCanvas);
        }
        else if (       (currentStage == stageExercise) ||
                        (currentStage == stagePlay) ||
                        (currentStage == stageFeed) ||
                        (currentStage == stageDiscipline)     ) {
            // Unload unused resources from other screens
            petMenuCanvas.purgeResources();
            petInfoCanvas.purgeResources();
            scene.purgeResources();
            shopCanvas.unloadImages();
            communicateCanvas.purgeResources();
            petCanvas.purgeResources();
            helpCanvas.purgeResources();
            // Keeps the mini game being loaded and purges the other three.
            hideOtherScreens(currentStage);

            // Load mini game resources
            if (currentStage == stageExercise) {
                exerciseCanvas.loadResources();
                exerciseCanvas.reset();
                exerciseCanvas.start();
                resources.display.setCurrent(exerciseCanvas);
            }
            else if (currentStage == stagePlay) {
                playCanvas.loadResources();
                playCanvas.resetGame();
                playCanvas.startGame();
                resources.display.setCurrent(playCanvas);
            }
            else if (currentStage == stageFeed) {
                feedCanvas.loadResources();
                feedCanvas.reset();
                feedCanvas.start();
                resources.display.setCurrent(feedCanvas);
            }
            else if (currentStage == stageDiscipline) {
                disciplineCanvas.loadResources();
                disciplineCanvas.resetGame();
                disciplineCanvas.startGame();
                resources.display.setCurrent(disciplineCanvas);
            }
        }
        else if (currentStage == stageShop) {
            // Unload unused resources from other screens
            petMenuCanvas.purgeResources();
            petInfoCanvas.purgeResources();
            petCanvas.purgeResources();
            communicateCanvas.purgeResources();
            hideOtherScreens(currentStage);
            helpCanvas.purgeResources();

            // Load scene resources
            if (scene.isPurged()) {
                scene.loadResources();
            }

            // Load the shop resources
            shopCanvas.loadImages();
            shopCanvas.setScene(scene);
            resources.display.setCurrent(shopCanvas);
        }
        else if (currentStage == stagePetMenu || currentStage == stagePetInfo) {
            // Unload unused resources from other screens
            petCanvas.purgeResources();
            shopCanvas.unloadImages();
            hideOtherScreens(currentStage);
            communicateCanvas.purgeResources();
            helpCanvas.purgeResources();

            // Load scene resources
            if (scene.isPurged()) {
                scene.loadResources();
            }

            // Load the pet menu/pet info resources
            petMenuCanvas.loadResources();
            petInfoCanvas.loadResources();
            petMenuCanvas.setBackground(scene);
            petInfoCanvas.setScene(scene);
            
            if (currentStage == stagePetInfo) {
                resources.display.setCurrent(petInfoCanvas);
            }
            else {
                resources.display.setCurrent(petMenuCanvas);
            }
        }
        else if (currentStage == stageHelp) {
            // Unload unused resources from other screens
            petCanvas.purgeResources();
            shopCanvas.unloadImages();
            hideOtherScreens(currentStage);
            communicateCanvas.purgeResources();
            petMenuCanvas.purgeResources();
            petInfoCanvas.purgeResources();

            // Load scene resources
            if (scene.isPurged()) {
                scene.loadResources();
            }

            // Load the help screen resources
            helpCanvas.loadResources();
            helpCanvas.setSelectedIndex(0);
            helpCanvas.setScene(scene);
            resources.display.setCurrent(helpCanvas);
        }
        else if (currentStage == stageCommunicate) {
            // Unload unused resources from other screens
            petCanvas.purgeResources();
            shopCanvas.unloadImages();
            hideOtherScreens(currentStage);
            // It is purged and then loaded again below, so entering through loadStage always
            // reloads this screen's images.
            communicateCanvas.purgeResources();
            petMenuCanvas.purgeResources();
            petInfoCanvas.purgeResources();
            helpCanvas.purgeResources();

            // Load scene resources
            if (scene.isPurged()) {
                scene.loadResources();
            }

            // Load the communicate screen resources
            communicateCanvas.loadResources();
            communicateCanvas.setScene(scene);
            resources.display.setCurrent(communicateCanvas);
        }
    }

    /**
     * currentStage must be set before the thread starts, because run() reads it to pick what to
     * load. The loading screen is set first so that run() waits for it.
     */
    public final void loadStage(int dest) {
        // Set the loading stage
        System.out.println("Starting loading stage: " + dest);
        currentStage = dest;
        resources.display.setCurrent(loadingScreen);

        // Start a separate thread to load the resources
        Thread t = new Thread(this);
        t.start();
    }

    /**
     * Purges every mini game except the one for stageToLoad; any non-game stage purges all four.
     */
    public final void hideOtherScreens(int stageToLoad)
	{
        // Hide screens that aren't the one we're loading
        if (stageToLoad != stagePlay)
        {
            playCanvas.purgeResources();
        }

        if (stageToLoad != stageFeed)
        {
            feedCanvas.purgeResources();
        }

        if (stageToLoad != stageExercise)
        {
            exerciseCanvas.purgeResources();
        }

        if (stageToLoad != stageDiscipline)
        {
            disciplineCanvas.purgeResources();
        }
    }

    /**
     * Each show method reuses a screen whose resources are still loaded, and otherwise goes
     * through loadStage and the loading screen.
     */
    public final void showPetMenuScreen() {
        // Show the pet menu screen
        if (petMenuCanvas.isPurged()) {
            // Start loading the resources
            loadStage(stagePetMenu);
        }
        else {
            // Use the resources already in memory
            resources.display.setCurrent(petMenuCanvas);
        }
    }

    public final void showPetScreen() {
        // Show the pet screen
        if (petCanvas.isResourcesPurged()) {
            // Start loading the resources
            loadStage(stagePet);
        }
        else {
            // Use the resources already in memory
            resources.display.setCurrent(petCanvas);
        }
    }

    public final void showPetInfoScreen() {
        if (petInfoCanvas.isResourcesPurged()) {
            // Start loading the resources
            loadStage(stagePetInfo);
        }
        else {
            // Use the resources already in memory
            resources.display.setCurrent(petInfoCanvas);
        }
    }

    public final void showHelpScreen() {
        if (helpCanvas.isResourcesPurged()) {
            // Start loading the resources
            loadStage(stageHelp);
        }
        else {
            // Use the resources already in memory
            resources.display.setCurrent(helpCanvas);
        }
    }

    /**
     * Reused mini games are restarted before being shown.
     */
    public final void showFeedScreen() {
        if (feedCanvas.isPurged()) {
            // Start loading the resources
            loadStage(stageFeed);
        }
        else {
            // Use the resources already in memory
            feedCanvas.start();
            resources.display.setCurrent(feedCanvas);
        }
    }

    public final void showPlayScreen() {
        if (playCanvas.isPurged()) {
            // Start loading the resources
            loadStage(stagePlay);
        }
        else {
            // Use the resources already in memory
            playCanvas.startGame();
            resources.display.setCurrent(playCanvas);
        }
    }

     public final void showExerciseScreen() {
        if (exerciseCanvas.isPurged()) {
            // Start loading the resources
            loadStage(stageExercise);
        }
        else {
            // Use the resources already in memory
            exerciseCanvas.start();
            resources.display.setCurrent(exerciseCanvas);
        }
    }

     public final void showDisciplineScreen() {
        if (disciplineCanvas.isPurged()) {
            // Start loading the resources
            loadStage(stageDiscipline);
        }
        else {
            // Use the resources already in memory
            disciplineCanvas.startGame();
            resources.display.setCurrent(disciplineCanvas);
        }
    }

     public final void showShopScreen() {
        if (shopCanvas.isUnloaded()) {
            // Load resources
            loadStage(stageShop);
        }
        else {
            // Start the canvas
            resources.display.setCurrent(shopCanvas);
        }
    }

     public final void showCommunicateScreen() {
        if (communicateCanvas.isPurged()) {
            // Load resources
            loadStage(stageCommunicate);
        }
        else {
            // Start the canvas
            resources.display.setCurrent(communicateCanvas);
        }
    }

    /**
     * Suspend the model before shutdown saves and exits.
     */
    public final void saveAndExit() {
        // Save state and exit
        petModel.suspend();
        shutdown();
    }

    public final void startApp() {
        // When the app is first started
    }

    public final void pauseApp() {
        // When the app is paused
    }

    protected final void destroyApp(boolean unconditional)
            throws MIDletStateChangeException {
        // Save state and exit when this method is called
        shutdown();
    }

    /**
     * run() creates petCanvas after petModel, so a non-null petCanvas means both exist; before
     * that there is no state to save.
     */
    public final void shutdown() {
        // Stop ticking and save state on shutdown (once the loading thread has created them)
        if (petCanvas != null) {
            petModel.stopTicking();
            petCanvas.stop();
            petModel.saveState();
        }
        // Always called, even when loading has not finished.
        notifyDestroyed();
    }

    /**
     * Only the splash screen finishing moves on to the pet stage; calls for other canvases are
     * ignored.
     */
    public final void onSplashDone(Canvas c) {
        // Load the pet screen
        if (c == splashScreen) {
            loadStage(stagePet);
        }
    }

    public final void showSplash() {
        // Show the splash screen
        resources.playSoundByName("duck");
        resources.display.setCurrent(splashScreen);
    }
}
