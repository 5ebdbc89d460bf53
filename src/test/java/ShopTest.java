/*
 * Buys from the second shop (menu entry 5) with soft keys. The price is taken from the pet's
 * money, an item sold singly is offered only once, and a pie can be bought again and again until
 * the money runs out.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ShopTest {
    @Test
    public void buyingTakesThePriceAndSingleItemsSellOnce() throws Exception {
        Phone phone = Phone.start();
        PetSimulation pet = phone.bornPet();
        pet.addMoney(230);
        phone.openMenuItem(5);
        ShopCanvas2 shop = phone.waitFor(ShopCanvas2.class);
        phone.paint();
        // Buy!, then Yes: 230 - 150 leaves 80.
        phone.press(Phone.RIGHT_SOFT, Phone.RIGHT_SOFT); // Buy!, Yes: map/compass for 150
        assertEquals(80, pet.getMoney());
        assertEquals(1, pet.getItemCount(0));
        phone.press(Phone.RIGHT_SOFT, Phone.RIGHT_SOFT); // OK, Buy! again
        phone.paint();
        // The compass is already owned, so Buy! asks nothing.
        assertFalse((Boolean) Phone.get(shop, "confirming"));

        phone.press(Phone.DOWN); // extra feathers, 200
        // With 80 money against a price of 200, Buy! asks nothing.
        phone.press(Phone.RIGHT_SOFT);
        assertFalse((Boolean) Phone.get(shop, "confirming"));

        phone.press(Phone.DOWN, Phone.DOWN); // vegetable pie, 40, sold again and again
        for (int i = 0; i < 2; i++) {
            // Buy!, Yes and OK for each pie: 80 goes to 40, then to 0.
            phone.press(Phone.RIGHT_SOFT, Phone.RIGHT_SOFT, Phone.RIGHT_SOFT);
        }
        assertEquals(0, pet.getMoney());
        assertEquals(2, pet.getItemCount(3));
        phone.press(Phone.RIGHT_SOFT);
        // With no money left, Buy! asks nothing.
        assertFalse((Boolean) Phone.get(shop, "confirming"));
        phone.press(Phone.LEFT_SOFT);
        phone.waitFor(PetMenuCanvas.class);
        // Two kinds owned: the compass and the pie.
        assertTrue(pet.getOwnedItemKinds() == 2);
    }
}
