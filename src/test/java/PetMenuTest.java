/*
 * Walks every pet menu entry and checks that the menu's guards block an entry with a message
 * instead of opening its screen. The message stays until a key is pressed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class PetMenuTest {
    @Test
    public void eachEntryOpensItsScreenAndExitQuits() throws Exception {
        Phone phone = Phone.start();
        phone.bornPet();
        // The order follows the menu indexes 0 to 7; entry 8 quits.
        Class<?>[] screens = {PetInfoCanvas.class, ShopCanvas.class, FlightGameCanvas.class,
            StrengthGameCanvas.class, DisGameCanvas.class, ShopCanvas2.class, CommunicateCanvas.class,
            HelpCanvas.class};
        for (int i = 0; i < screens.length; i++) {
            phone.openMenuItem(i);
            phone.waitFor(screens[i]);
            phone.paint();
            // LEFT_SOFT returns to the pet menu, which the next openMenuItem waits for.
            phone.press(Phone.LEFT_SOFT);
        }
        phone.openMenuItem(8);
        // Once the game has quit, the emulator holds no context for the MIDlet.
        assertNull(MIDletBridge.getMIDletContext(phone.midlet));
    }

    @Test
    public void guardsShowTheirMessageUntilAKeyIsPressed() throws Exception {
        Phone phone = Phone.start();
        // showPet alone leaves an unhatched egg, which brings up the first guard.
        phone.showPet();
        PetSimulation pet = phone.pet();
        assertGuard(phone, 1, "wait for your pet to hatch");
        // A hatchTime of 0 hatches the egg, but with no gender set the naming guard takes over.
        Phone.set(pet, "hatchTime", Long.valueOf(0));
        assertGuard(phone, 6, "name your pet");
        pet.setGender(0);
        // Each state value is paired with the entry it blocks and the text it shows; for example,
        // state 4 blocks entry 2 with "too weak".
        Phone.set(pet, "state", 3);
        assertGuard(phone, 1, "naughty");
        Phone.set(pet, "state", 4);
        assertGuard(phone, 2, "too weak");
        Phone.set(pet, "state", 2);
        assertGuard(phone, 3, "empty tummy");
    }

    private static void assertGuard(Phone phone, int entry, String message) throws Exception {
        phone.openMenuItem(entry);
        PetMenuCanvas menu = phone.waitFor(PetMenuCanvas.class);
        assertTrue((Boolean) Phone.get(menu, "showingMessage"));
        assertTrue((String) Phone.get(menu, "message"), ((String) Phone.get(menu, "message")).contains(message));
        // Any key, here '5', clears the message and leaves the menu shown.
        phone.press('5');
        assertFalse((Boolean) Phone.get(menu, "showingMessage"));
        assertEquals(menu, phone.shown());
    }
}
