/*
 * Plays the three mini-games reached from pet menu entries 2, 3 and 4, and checks that a finished
 * round changes the pet's stats and pays money. Each test starts a fresh game and a born pet whose
 * ticking is stopped, so any change comes only from the round. endRound ends a round without
 * waiting it out, then returns to the pet menu. The tests read and set the canvases' private
 * fields through Phone's reflection helpers, so the field names used here must match the game
 * classes.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Play, Exercise and Discipline: a finished round changes the pet as its left soft key does. */
public class MiniGameTest {
    private static void endRound(Phone phone, Object game, String over) throws Exception {
        // Moves the round's start 31 seconds into the past, so the game's own timing check ends
        // the round on its next update instead of the test sleeping through it.
        Phone.set(game, "startTime", System.currentTimeMillis() - 31000);
        // The over argument names the boolean field each game sets at the end of a round (timeUp,
        // finished, gameOver). waitUntil polls it every 20 ms for about 20 seconds before failing.
        Phone.waitUntil("round over", () -> (Boolean) Phone.get(game, over));
        // Paints the result screen once, as the repaint thread would, before the left soft key
        // leaves it.
        phone.paint();
        phone.press(Phone.LEFT_SOFT);
        phone.waitFor(PetMenuCanvas.class);
    }

    @Test
    public void flightPlaysWithThePetAndPaysButLeavingEarlyDoesNothing() throws Exception {
        Phone phone = Phone.start();
        PetSimulation pet = phone.bornPet();
        phone.openMenuItem(2);
        FlightGameCanvas game = phone.waitFor(FlightGameCanvas.class);
        // Readings are taken with the same argument before and after the round, so only the
        // direction of each change is compared.
        int hygiene = pet.getHygieneAmount(100);
        int hunger = pet.getHungerAmount(100);
        // FIRE starts a round and LEFT_SOFT leaves it at once; the checks below show that an
        // abandoned round changes neither hygiene nor money.
        phone.press(Phone.FIRE, Phone.LEFT_SOFT);
        phone.waitFor(PetMenuCanvas.class);
        assertEquals(hygiene, pet.getHygieneAmount(100));
        assertEquals(0, pet.getMoney());
        phone.openMenuItem(2);
        // The canvas kept from the first opening is used again below, so the test relies on the
        // menu showing the same FlightGameCanvas instance.
        phone.waitFor(FlightGameCanvas.class);
        phone.press(Phone.FIRE);
        // Lets the round run briefly before its end is forced.
        Thread.sleep(300);
        endRound(phone, game, "timeUp");
        assertTrue(pet.getHygieneAmount(100) > hygiene);
        assertTrue(pet.getHungerAmount(100) > hunger);
        assertTrue(pet.getMoney() > 0);
    }

    @Test
    public void compassAndFeathersChangeTheFlight() throws Exception {
        Phone phone = Phone.start();
        PetSimulation pet = phone.bornPet();
        phone.openMenuItem(2);
        FlightGameCanvas game = phone.waitFor(FlightGameCanvas.class);
        // With no shop items, a flight has 10 birds and no feathers.
        assertEquals(10, Phone.getInt(game, "birdCount"));
        assertEquals(Boolean.FALSE, Phone.get(game, "hasFeathers"));
        phone.press(Phone.LEFT_SOFT);
        // A price of 0 gives item 0 and item 1 without needing money.
        pet.buyItem(0, 0);
        pet.buyItem(1, 0);
        phone.openMenuItem(2);
        phone.waitFor(FlightGameCanvas.class);
        // With both items owned, birdCount falls from 10 to 5 and hasFeathers turns true.
        assertEquals(5, Phone.getInt(game, "birdCount"));
        assertEquals(Boolean.TRUE, Phone.get(game, "hasFeathers"));
    }

    @Test
    public void liftingInTurnExercisesThePetAndPays() throws Exception {
        Phone phone = Phone.start();
        PetSimulation pet = phone.bornPet();
        phone.openMenuItem(3);
        StrengthGameCanvas game = phone.waitFor(StrengthGameCanvas.class);
        int strength = pet.getStrengthAmount(100);
        int hygiene = pet.getHygieneAmount(100);
        // FIRE starts the round. Pressing '2' first leaves expectedKey at 1, so a key out of turn
        // does not move the sequence on.
        phone.press(Phone.FIRE, '2');
        assertEquals(1, Phone.getInt(game, "expectedKey"));
        // Fifteen runs of 1, 2, 3 in turn, which is 45 presses.
        for (int i = 0; i < 15; i++) {
            phone.press('1', '2', '3');
        }
        Thread.sleep(300);
        endRound(phone, game, "finished");
        assertTrue(pet.getStrengthAmount(100) > strength);
        assertTrue(pet.getHygieneAmount(100) > hygiene);
        assertTrue(pet.getMoney() > 0);
    }

    @Test
    public void sportsTowelMakesLiftingEasier() throws Exception {
        Phone phone = Phone.start();
        phone.bornPet().buyItem(2, 0);
        phone.openMenuItem(3);
        StrengthGameCanvas game = phone.waitFor(StrengthGameCanvas.class);
        assertEquals(Boolean.TRUE, Phone.get(game, "hasSportsTowel"));
        // With the towel owned, step reads 1000.
        assertEquals(1000, Phone.getInt(game, "step"));
    }

    @Test
    public void whackingRaisedDucksDisciplinesThePetAndPays() throws Exception {
        Phone phone = Phone.start();
        PetSimulation pet = phone.bornPet();
        phone.openMenuItem(4);
        DisGameCanvas game = phone.waitFor(DisGameCanvas.class);
        int hygiene = pet.getHygieneAmount(100);
        phone.press(Phone.FIRE);
        // The array is fetched once and read on every poll, so the test relies on the game
        // updating it in place.
        int[] ducks = (int[]) Phone.get(game, "duckTimers");
        Phone.waitUntil("a duck hit", () -> {
            for (int i = 0; i < 9; i++) {
                // A timer above 5 counts as a raised duck. Duck i maps to keypad digit i + 1, so
                // duck 0 is '1' and duck 8 is '9'.
                if (ducks[i] > 5) {
                    phone.press('1' + i);
                }
            }
            return Phone.getInt(game, "hitCount") > 0;
        });
        int hits = Phone.getInt(game, "hitCount");
        for (int i = 0; i < 9; i++) {
            // A timer below -5 counts as a lowered duck. Hitting those must leave hitCount where
            // it was.
            if (ducks[i] < -5) {
                phone.press('1' + i);
            }
        }
        assertEquals(hits, Phone.getInt(game, "hitCount"));
        endRound(phone, game, "gameOver");
        assertTrue(pet.getHygieneAmount(100) > hygiene);
        // Disciplining lowers happiness below 100, besides raising hygiene.
        assertTrue(pet.getHappinessAmount(100) < 100);
        assertTrue(pet.getMoney() > 0);
    }
}
