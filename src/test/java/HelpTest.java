/*
 * Drives the help screen from the pet menu. The first test shows topic text scrolling by one line
 * per arrow, and confirming Reset leaving an unborn pet with no name, money or owned items. The
 * second confirms Hibernate and Exit, then loads the saved record into a fresh PetSimulation to
 * check the name survived and the time away was skipped.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class HelpTest {
    @Test
    public void topicsScrollAndResetStartsANewEgg() throws Exception {
        Phone phone = Phone.start();
        PetSimulation pet = phone.bornPet();
        pet.addMoney(100);
        // Money and a bought item give the reset something to clear.
        pet.buyItem(3, 40);
        phone.openMenuItem(7);
        HelpCanvas help = phone.waitFor(HelpCanvas.class);
        phone.press(Phone.FIRE);
        phone.paint();
        assertTrue((Boolean) Phone.get(help, "moreText"));
        phone.press(Phone.DOWN, Phone.DOWN);
        assertEquals(2, Phone.getInt(help, "textScroll"));
        phone.press(Phone.UP);
        assertEquals(1, Phone.getInt(help, "textScroll"));
        // UP after returning to the topics moves the selection to Reset.
        phone.press(Phone.LEFT_SOFT, Phone.UP); // back to the topics, up to Reset
        phone.press(Phone.RIGHT_SOFT, Phone.RIGHT_SOFT); // Select, Yes
        assertEquals(5, pet.getState());
        assertFalse(pet.isBorn());
        assertEquals("", pet.getName());
        assertEquals(0, pet.getMoney());
        assertEquals(0, pet.getOwnedItemKinds());
        phone.paint();
        phone.press(Phone.RIGHT_SOFT);
        // Dismissing the final dialog clears confirmingReset.
        assertFalse((Boolean) Phone.get(help, "confirmingReset"));
    }

    @Test
    public void hibernateSavesAndExits() throws Exception {
        Phone phone = Phone.start();
        long away = 10 * 60 * 1000;
        // Puts the last simulation ten minutes back, so there is time away to skip.
        Phone.set(phone.bornPet(), "lastSimTime", System.currentTimeMillis() - away);
        phone.openMenuItem(7);
        phone.waitFor(HelpCanvas.class);
        phone.press(Phone.UP, Phone.UP); // Hibernate
        phone.press(Phone.RIGHT_SOFT, Phone.DOWN, Phone.FIRE); // Select; the topics under the dialog stay still
        phone.press(Phone.RIGHT_SOFT); // Yes
        phone.paint();
        phone.press(Phone.RIGHT_SOFT); // Exit
        // A null context shows the midlet was destroyed on Exit.
        assertNull(MIDletBridge.getMIDletContext(phone.midlet));
        PetSimulation woken = new PetSimulation(phone.resources());
        // Reads the raw simdata record, so the checks see what was stored rather than the live
        // pet.
        woken.fromBytes(RecordStoreUtil.loadBytes("simdata"));
        assertEquals("Bertie", woken.getName());
        assertTrue((Long) Phone.get(woken, "hatchTime") >= away); // hatched at 0, the time away skipped
    }
}
