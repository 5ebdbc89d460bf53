/*
 * Plays the feeding game through Phone. The first test shows that leaving mid-round changes
 * neither hunger nor money, while a finished round with food caught lowers hunger, raises
 * happiness and pays money on Continue. The second shows the duck moves only while an arrow is
 * held and that food landing away from it counts as dropped, not caught.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FeedTest {
    @Test
    public void caughtFoodFeedsAndPaysOnContinueButLeavingEarlyDoesNothing() throws Exception {
        Phone phone = Phone.start();
        PetSimulation pet = phone.bornPet();
        // Fixes happiness beforehand, so the later check against 50 measures the game's effect.
        Phone.set(pet, "happiness", 500000);
        phone.openMenuItem(1);
        phone.waitFor(ShopCanvas.class);
        // FIRE leaves the intro, then the left soft key quits while finished is false, so
        // ShopCanvas neither feeds nor pays.
        phone.press(Phone.FIRE, Phone.LEFT_SOFT);
        phone.waitFor(PetMenuCanvas.class);
        assertEquals(60, pet.getHungerAmount(100));
        assertEquals(0, pet.getMoney());

        phone.openMenuItem(1);
        ShopCanvas game = phone.waitFor(ShopCanvas.class);
        phone.press(Phone.FIRE);
        Phone.waitUntil("food caught", () -> {
            int[][] food = (int[][]) Phone.get(game, "food");
            // Each poll moves the duck under the first piece so that piece lands on it.
            Phone.set(game, "duckX", food[0][0]);
            return Phone.getInt(game, "caught") > 0;
        });
        // Pushing startTime back 31 seconds passes the 30-second round, so the game loop ends it
        // on its next step.
        Phone.set(game, "startTime", System.currentTimeMillis() - 31000);
        Phone.waitUntil("round over", () -> (Boolean) Phone.get(game, "finished"));
        phone.paint();
        phone.press(Phone.LEFT_SOFT);
        assertTrue(pet.getHungerAmount(100) < 60);
        assertTrue(pet.getHappinessAmount(100) > 50);
        assertTrue(pet.getMoney() > 0);
    }

    @Test
    public void theDuckMovesWhileAnArrowIsHeldAndCatchesOnlyWhatFallsOnIt() throws Exception {
        Phone phone = Phone.start();
        phone.bornPet();
        phone.openMenuItem(1);
        ShopCanvas game = phone.waitFor(ShopCanvas.class);
        phone.press(Phone.FIRE);
        int start = Phone.getInt(game, "duckX");
        // keyPressed sets velocity 4, added each 50 ms step until keyReleased sets it to 0.
        game.keyPressed(Phone.RIGHT);
        Thread.sleep(200);
        game.keyReleased(Phone.RIGHT);
        int moved = Phone.getInt(game, "duckX");
        assertTrue(moved > start);
        Thread.sleep(200);
        assertEquals(moved, Phone.getInt(game, "duckX"));

        Phone.set(game, "duckX", 0);
        int[][] food = (int[][]) Phone.get(game, "food");
        for (int[] piece : food) {
            // The duck spans 0 to 40; a 16-pixel piece at x 100 ends at 116 but starts past 40, so
            // each one is missed.
            piece[0] = 100;
        }
        Phone.waitUntil("food missed", () -> Phone.getInt(game, "dropped") > 0);
        assertEquals(0, Phone.getInt(game, "caught"));
    }
}
