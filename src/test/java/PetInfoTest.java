/*
 * Checks the suitcase on the pet info screen (menu entry 0). A kept item gives no use prompt.
 * Using a consumable asks for confirmation, removes one of it and applies its effect to the pet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PetInfoTest {
    @Test
    public void suitcaseUsesUpAConsumableAndOffersNoUseForAKeptItem() throws Exception {
        Phone phone = Phone.start();
        PetSimulation pet = phone.bornPet();
        // 1000 covers the prices 120 + 40 + 40 that are passed below.
        pet.addMoney(1000);
        pet.buyItem(2, 120); // sports towel, kept
        pet.buyItem(3, 40); // vegetable pie, eaten
        pet.buyItem(3, 40);
        phone.openMenuItem(0);
        PetInfoCanvas info = phone.waitFor(PetInfoCanvas.class);
        phone.paint();
        // RIGHT_SOFT opens the suitcase, which lists the sports towel first.
        phone.press(Phone.RIGHT_SOFT);
        phone.paint();
        assertTrue((Boolean) Phone.get(info, "inSuitcase"));
        assertEquals("sports towel", ((ShopItem) Phone.get(info, "selectedEntry")).name);
        // On a kept item RIGHT_SOFT asks nothing.
        phone.press(Phone.RIGHT_SOFT);
        assertFalse((Boolean) Phone.get(info, "confirmingUse"));

        phone.press(Phone.DOWN);
        phone.paint();
        assertEquals("vegetable pie", ((ShopItem) Phone.get(info, "selectedEntry")).name);
        int hunger = pet.getHungerAmount(100);
        int strength = pet.getStrengthAmount(100);
        phone.press(Phone.RIGHT_SOFT);
        assertTrue((Boolean) Phone.get(info, "confirmingUse"));
        // The second RIGHT_SOFT confirms. Pies go from 2 to 1, the towel stays at 1, the hunger
        // reading drops by 30 and strength rises by 5.
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(1, pet.getItemCount(3));
        assertEquals(1, pet.getItemCount(2));
        assertEquals(hunger - 30, pet.getHungerAmount(100));
        assertEquals(strength + 5, pet.getStrengthAmount(100));
        // RIGHT_SOFT, then LEFT_SOFT, leaves the suitcase view.
        phone.press(Phone.RIGHT_SOFT, Phone.LEFT_SOFT);
        assertFalse((Boolean) Phone.get(info, "inSuitcase"));
    }
}
