/*
 * Checks the pet screen: Menu opens the pet menu, and Exit saves the game and quits. A hatched egg
 * is named on the keypad and becomes born. A PetAnimation follows its settings for alignment and
 * starts no thread when nothing is loaded.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class PetScreenTest {
    @Test
    public void menuOpensThePetMenuAndExitSavesAndQuits() throws Exception {
        Phone phone = Phone.start();
        PetCanvas screen = phone.showPet();
        Phone.waitUntil("egg animation loaded", () -> (Boolean) Phone.get(screen, "animationDone"));
        // The unhatched egg plays animation 5.
        assertEquals(5, Phone.getInt(screen, "animationIndex"));
        phone.paint();
        phone.press(Phone.RIGHT_SOFT);
        phone.waitFor(PetMenuCanvas.class);
        phone.press(Phone.LEFT_SOFT);
        phone.waitFor(PetCanvas.class);
        // Phone.start gives each game a new in-memory record store, so "simdata" exists only after
        // LEFT_SOFT on the pet screen saves and quits.
        assertFalse(RecordStoreUtil.hasRecordStore("simdata"));
        phone.press(Phone.LEFT_SOFT);
        assertTrue(RecordStoreUtil.hasRecordStore("simdata"));
        assertNull(MIDletBridge.getMIDletContext(phone.midlet));
    }

    @Test
    public void hatchedEggIsNamedOnTheKeypadAndBorn() throws Exception {
        Phone phone = Phone.start();
        PetCanvas screen = phone.showPet();
        Phone.set(phone.pet(), "hatchTime", Long.valueOf(0));
        Phone.waitUntil("naming", () -> (Boolean) Phone.get(screen, "namingMode"));
        // This key sequence edits the name to "Dirtie" and the gender to 1, as asserted below. The
        // DOWN, DOWN, FIRE that Phone.bornPet presses instead gives Bertie, a boy.
        phone.press(Phone.RIGHT, Phone.DOWN);
        phone.press('3', '3', '3', '3', Phone.RIGHT, '4', '4', '4');
        phone.press(Phone.DOWN, Phone.FIRE);
        PetSimulation pet = phone.pet();
        assertEquals("Dirtie", pet.getName());
        assertEquals(1, pet.getGender());
        // A born, named pet is in state 6.
        assertEquals(6, pet.getState());
        assertFalse((Boolean) Phone.get(screen, "namingMode"));
        // After birth the screen switches to animation 6 and plays it to the end.
        Phone.waitUntil("hatched animation", () -> Phone.getInt(screen, "animationIndex") == 6
                && (Boolean) Phone.get(screen, "animationDone"));
        phone.paint();
    }

    @Test
    public void framesAlignAsTheirSettingsSayAndNoneAnimateNothing() throws Exception {
        ResourceLoader resources = Phone.start().resources();
        // "/right_aligned" is a frame set whose settings ask for right alignment.
        PetAnimation right = new PetAnimation(resources, "/right_aligned");
        right.load();
        assertEquals(Graphics.RIGHT, right.getCurrentAlignment());
        PetAnimation unloaded = new PetAnimation(resources, "/happy");
        unloaded.start();
        // An animation that was never loaded starts no thread.
        assertNull(Phone.get(unloaded, "thread"));
    }
}
