import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * MobilePet started in MicroEmulator's Headless mode in this JVM, with a new in-memory record store;
 * keys go to the shown canvas, which is then painted as the phone's screen would be.
 */
public class Phone {
    static final int LEFT_SOFT = -21;
    static final int RIGHT_SOFT = -22;
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

    final MobilePet midlet;

    private Phone(MobilePet midlet) {
        this.midlet = midlet;
    }

    /** Starts a new game, ending the one before, and waits for its main menu. */
    static Phone start() throws Exception {
        // With the system class loader the game's loading thread finds no MIDlet context until
        // the emulator has called startApp(); a restart whose images came too early is made again.
        for (int i = 0; i < 10; i++) {
            Phone phone = startOnce();
            if (phone.resources().panelImage != null) {
                return phone;
            }
        }
        throw new AssertionError("MobilePet did not load its images");
    }

    private static Phone startOnce() throws Exception {
        // Set before the emulator first touches AWT.
        System.setProperty("java.awt.headless", "true");
        Object before = MIDletBridge.getCurrentMIDlet();
        // Only a game still running has a context to shut down.
        if (before instanceof MobilePet && MIDletBridge.getMIDletContext((MobilePet) before) != null) {
            // the game before saves into its own record store, not the next game's
            ((MobilePet) before).shutdown();
        }
        // the emulator's launcher follows an ended game; the next game loads its images once it is up
        waitUntil("launcher", () -> before == null || MIDletBridge.getCurrentMIDlet() != null
                && !(MIDletBridge.getCurrentMIDlet() instanceof MobilePet));
        // Kept so the wait below knows a new MIDlet has taken the launcher's place.
        Object launcher = MIDletBridge.getCurrentMIDlet();
        // Runs on its own daemon thread, so the test goes on and the JVM can exit when the tests
        // end.
        Thread host = new Thread(() -> Headless.main(new String[] {"--usesystemclassloader", "MobilePet"}));
        host.setDaemon(true);
        host.start();
        waitUntil("MobilePet started", () -> MIDletBridge.getCurrentMIDlet() != launcher
                && MIDletBridge.getCurrentMIDlet() instanceof MobilePet);
        Phone phone = new Phone((MobilePet) MIDletBridge.getCurrentMIDlet());
        phone.waitFor(MainMenuCanvas.class);
        return phone;
    }

    Displayable shown() {
        return Display.getDisplay(midlet).getCurrent();
    }

    <T> T waitFor(Class<T> screen) throws Exception {
        waitUntil(screen.getName() + " shown", () -> screen.isInstance(shown()));
        return screen.cast(shown());
    }

    static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        // At most 1000 polls 20 ms apart, about 20 s.
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            Thread.sleep(20);
        }
        // The condition is checked once more, so one that turns true at the last moment still
        // passes.
        if (!condition.call()) {
            throw new AssertionError("not " + what);
        }
    }

    /** Presses and releases each key on the shown canvas. */
    void press(int... keys) throws Exception {
        for (int key : keys) {
            // The shown screen is read again for each key, because a key may change it. So
            // press(FIRE, LEFT_SOFT) sends the second key to the new screen.
            Canvas canvas = (Canvas) shown();
            // Called directly on the test thread, so a key's effects are done before press
            // returns.
            call(canvas, "keyPressed", key);
            call(canvas, "keyReleased", key);
        }
    }

    /** Paints the shown canvas on a screen-sized image, as its repaint thread does. */
    Image paint() throws Exception {
        Canvas canvas = (Canvas) shown();
        Image screen = Image.createImage(canvas.getWidth(), canvas.getHeight());
        call(canvas, "paint", screen.getGraphics());
        return screen;
    }

    /** From the main menu: Start, a key on the splash, then the pet screen. */
    PetCanvas showPet() throws Exception {
        press(RIGHT_SOFT);
        waitFor(SceneCanvas.class);
        press(FIRE);
        return waitFor(PetCanvas.class);
    }

    /** A hatched pet named Bertie, a boy, on the pet screen; its stats change only by what the test does. */
    PetSimulation bornPet() throws Exception {
        showPet();
        set(pet(), "hatchTime", Long.valueOf(0));
        waitUntil("naming", () -> (Boolean) get(shown(), "namingMode"));
        // Keeps the default name and gender.
        press(DOWN, DOWN, FIRE);
        // Stopping the clock keeps the stats steady between a test's reads.
        pet().stopTicking();
        return pet();
    }

    /** Opens the pet menu (from the pet screen with Menu) and activates its entry. */
    void openMenuItem(int index) throws Exception {
        if (shown() instanceof PetCanvas) {
            press(RIGHT_SOFT);
        }
        PetMenuCanvas menu = waitFor(PetMenuCanvas.class);
        // Relies on Down reaching every entry.
        while (getInt(menu, "selectedIndex") != index) {
            press(DOWN);
        }
        press(FIRE);
    }

    PetSimulation pet() throws Exception {
        return (PetSimulation) get(midlet, "petModel");
    }

    ResourceLoader resources() throws Exception {
        return (ResourceLoader) get(midlet, "resources");
    }

    static Object get(Object object, String name) throws Exception {
        return field(object, name).get(object);
    }

    static int getInt(Object object, String name) throws Exception {
        return ((Number) get(object, name)).intValue();
    }

    static void set(Object object, String name, Object value) throws Exception {
        field(object, name).set(object, value);
    }

    private static Field field(Object object, String name) throws Exception {
        // Only fields declared by the object's own class are found, not inherited ones.
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static void call(Canvas canvas, String name, Object argument) throws Exception {
        // An Integer goes to the int key methods. Anything else is taken as Graphics for paint.
        Class<?> type = argument instanceof Integer ? int.class : javax.microedition.lcdui.Graphics.class;
        // Looked up on Canvas, where these are protected. invoke still runs the subclass override.
        Method method = Canvas.class.getDeclaredMethod(name, type);
        method.setAccessible(true);
        method.invoke(canvas, argument);
    }
}
