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
    private int stageMenu = 1;
    private int stageShop = 2;
    private int stageInventory = 3;
    private int stageMinigame = 4;
    private int stageTraining = 5;
    private int stageSettings = 6;
    private int stageGame = 8;
    private int stageActivity = 9;
    private int stageExercise = 10;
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
    private PetCanvas menuCanvas;
    private PetInfoCanvas activityCanvas;
    private PetMenuCanvas gameCanvas;
    private ShopCanvas shopCanvas;
    private FlightGameCanvas inventoryCanvas;
    private StrengthGameCanvas minigameCanvas;
    private DisGameCanvas trainingCanvas;
    private ShopCanvas2 settingsCanvas;
    private HelpCanvas exerciseCanvas;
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
            activityCanvas = new PetInfoCanvas(this, petModel, resources);

            gameCanvas = new PetMenuCanvas(this, petModel, resources);

            // Main menu
            menuCanvas = new PetCanvas(this, petModel, resources);

            // Mini games
            shopCanvas = new ShopCanvas(this, petModel, resources);
            inventoryCanvas = new FlightGameCanvas(this, petModel, resources);
            minigameCanvas = new StrengthGameCanvas(this, petModel, resources);
            trainingCanvas = new DisGameCanvas(this, petModel, resources);

            // Settings
            settingsCanvas = new ShopCanvas2(this, petModel, resources);
            exerciseCanvas = new HelpCanvas(this, petModel, resources);
            communicateCanvas = new CommunicateCanvas(this, petModel, resources);

            // Show the main menu
            resources.display.setCurrent(mainMenuCanvas);
        }
        else if (currentStage == stageMenu) {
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
            gameCanvas.purgeResources();
            activityCanvas.purgeResources();
            scene.purgeResources();
            settingsCanvas.unloadImages();
            hideOtherScreens(currentStage);
            exerciseCanvas.purgeResources();
            communicateCanvas.purgeResources();

            // Load resources for the menu screen
            menuCanvas.loadResources();
            menuCanvas.advanceAnimation();
            menuCanvas.start();

            // Show the menu canvas
            resources.display.setCurrent(menuCanvas);
        }
        else if (       (currentStage == stageMinigame) ||
                        (currentStage == stageInventory) ||
                        (currentStage == stageShop) ||
                        (currentStage == stageTraining)     ) {
            // Unload unused resources from other screens
            gameCanvas.purgeResources();
            activityCanvas.purgeResources();
            scene.purgeResources();
            settingsCanvas.unloadImages();
            communicateCanvas.purgeResources();
            menuCanvas.purgeResources();
            exerciseCanvas.purgeResources();
            hideOtherScreens(currentStage);

            // Load mini game resources
            if (currentStage == stageMinigame) {
                minigameCanvas.loadResources();
                minigameCanvas.reset();
                minigameCanvas.start();
                resources.display.setCurrent(minigameCanvas);
            }
            else if (currentStage == stageInventory) {
                inventoryCanvas.loadResources();
                inventoryCanvas.resetGame();
                inventoryCanvas.startGame();
                resources.display.setCurrent(inventoryCanvas);
            }
            else if (currentStage == stageShop) {
                shopCanvas.loadResources();
                shopCanvas.reset();
                shopCanvas.start();
                resources.display.setCurrent(shopCanvas);
            }
            else if (currentStage == stageTraining) {
                trainingCanvas.loadResources();
                trainingCanvas.resetGame();
                trainingCanvas.startGame();
                resources.display.setCurrent(trainingCanvas);
            }
        }
        else if (currentStage == stageSettings) {
            // Unload unused resources from other screens
            gameCanvas.purgeResources();
            activityCanvas.purgeResources();
            menuCanvas.purgeResources();
            communicateCanvas.purgeResources();
            hideOtherScreens(currentStage);
            exerciseCanvas.purgeResources();

            // Load scene resources
            if (scene.isPurged()) {
                scene.loadResources();
            }

            // Load the settings resources
            settingsCanvas.loadImages();
            settingsCanvas.setScene(scene);
            resources.display.setCurrent(settingsCanvas);
        }
        else if (currentStage == stageGame || currentStage == stageActivity) {
            // Unload unused resources from other screens
            menuCanvas.purgeResources();
            settingsCanvas.unloadImages();
            hideOtherScreens(currentStage);
            communicateCanvas.purgeResources();
            exerciseCanvas.purgeResources();

            // Load scene resources
            if (scene.isPurged()) {
                scene.loadResources();
            }

            // Load the game/activity resources
            gameCanvas.loadResources();
            activityCanvas.loadResources();
            gameCanvas.setBackground(scene);
            activityCanvas.setOverlay(scene);
            
            if (currentStage == stageActivity) {
                resources.display.setCurrent(activityCanvas);
            }
            else {
                resources.display.setCurrent(gameCanvas);
            }
        }
        else if (currentStage == stageExercise) {
            // Unload unused resources from other screens
            menuCanvas.purgeResources();
            settingsCanvas.unloadImages();
            hideOtherScreens(currentStage);
            communicateCanvas.purgeResources();
            gameCanvas.purgeResources();
            activityCanvas.purgeResources();

            // Load scene resources
            if (scene.isPurged()) {
                scene.loadResources();
            }

            // Load the exercise screen resources
            exerciseCanvas.loadResources();
            exerciseCanvas.setSelectedIndex(0);
            exerciseCanvas.setOverlay(scene);
            resources.display.setCurrent(exerciseCanvas);
        }
        else if (currentStage == stageCommunicate) {
            // Unload unused resources from other screens
            menuCanvas.purgeResources();
            settingsCanvas.unloadImages();
            hideOtherScreens(currentStage);
            communicateCanvas.purgeResources();
            gameCanvas.purgeResources();
            activityCanvas.purgeResources();
            exerciseCanvas.purgeResources();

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

    public final void loadStage(int dest) {
        // Set the loading stage
        System.out.println("Starting loading stage: " + dest);
        currentStage = dest;
        resources.display.setCurrent(loadingScreen);

        // Start a separate thread to load the resources
        Thread t = new Thread(this);
        t.start();
    }

    public final void hideOtherScreens(int stageToLoad)
	{
        // Hide screens that aren't the one we're loading
        if (stageToLoad != stageInventory)
        {
            inventoryCanvas.purgeResources();
        }

        if (stageToLoad != stageShop)
        {
            shopCanvas.purgeResources();
        }

        if (stageToLoad != stageMinigame)
        {
            minigameCanvas.purgeResources();
        }

        if (stageToLoad != stageTraining)
        {
            trainingCanvas.purgeResources();
        }
    }

    public final void showGameScreen() {
        // Show the game screen
        if (gameCanvas.isPurged()) {
            // Start loading the resources
            loadStage(stageGame);
        }
        else {
            // Use the resources already in memory
            resources.display.setCurrent(gameCanvas);
        }
    }

    public final void showMenuScreen() {
        // Show the menu screen
        if (menuCanvas.isResourcesPurged()) {
            // Start loading the resources
            loadStage(stageMenu);
        }
        else {
            // Use the resources already in memory
            resources.display.setCurrent(menuCanvas);
        }
    }

    public final void showActivityScreen() {
        if (activityCanvas.isResourcesPurged()) {
            // Start loading the resources
            loadStage(stageActivity);
        }
        else {
            // Use the resources already in memory
            resources.display.setCurrent(activityCanvas);
        }
    }

    public final void showExerciseScreen() {
        if (exerciseCanvas.isResourcesPurged()) {
            // Start loading the resources
            loadStage(stageExercise);
        }
        else {
            // Use the resources already in memory
            resources.display.setCurrent(exerciseCanvas);
        }
    }

    public final void showShopScreen() {
        if (shopCanvas.isPurged()) {
            // Start loading the resources
            loadStage(stageShop);
        }
        else {
            // Use the resources already in memory
            shopCanvas.start();
            resources.display.setCurrent(shopCanvas);
        }
    }

    public final void showInventoryScreen() {
        if (inventoryCanvas.isPurged()) {
            // Start loading the resources
            loadStage(stageInventory);
        }
        else {
            // Use the resources already in memory
            inventoryCanvas.startGame();
            resources.display.setCurrent(inventoryCanvas);
        }
    }

     public final void showMinigameScreen() {
        if (minigameCanvas.isPurged()) {
            // Start loading the resources
            loadStage(stageMinigame);
        }
        else {
            // Use the resources already in memory
            minigameCanvas.start();
            resources.display.setCurrent(minigameCanvas);
        }
    }

     public final void showTrainingScreen() {
        if (trainingCanvas.isPurged()) {
            // Start loading the resources
            loadStage(stageTraining);
        }
        else {
            // Use the resources already in memory
            trainingCanvas.startGame();
            resources.display.setCurrent(trainingCanvas);
        }
    }

     public final void showSettingsScreen() {
        if (settingsCanvas.isUnloaded()) {
            // Load resources
            loadStage(stageSettings);
        }
        else {
            // Start the canvas
            resources.display.setCurrent(settingsCanvas);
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

    public final void shutdown() {
        // Stop ticking and save state on shutdown (once the loading thread has created them)
        if (menuCanvas != null) {
            petModel.stopTicking();
            menuCanvas.stop();
            petModel.saveState();
        }
        notifyDestroyed();
    }

    public final void onSplashDone(Canvas c) {
        // Load the menu screen
        if (c == splashScreen) {
            loadStage(stageMenu);
        }
    }

    public final void showSplash() {
        // Show the splash screen
        resources.playSoundByName("duck");
        resources.display.setCurrent(splashScreen);
    }
}
