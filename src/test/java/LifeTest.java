/*
 * Tests PetSimulation's ticking, state choice and saving. today(hour) gives a time at that hour
 * today, so thirty ticks can run at noon or at 2:00 and their effects be compared; a pet named
 * badbabu loses health each tick. The state test lowers one stat at a time and expects states in a
 * fixed priority, adjusted for the sleeping hours that asleepNow models. The last test saves a pet
 * ten minutes behind, shows a plain load replays the missed ticks, and shows suspend then load
 * keeps stats but moves hatchTime forward.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;

public class LifeTest {
    private static long today(int hour) {
        Calendar time = Calendar.getInstance();
        // Only hour and minute are set; the date stays today and the seconds stay as now.
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, 0);
        return time.getTime().getTime();
    }

    private static int stat(PetSimulation pet, String name) throws Exception {
        return Phone.getInt(pet, name);
    }

    @Test
    public void ticksChangeStatsByTheTimeOfDayAndNeglectErodesHealth() throws Exception {
        ResourceLoader resources = Phone.start().resources();
        PetSimulation day = new PetSimulation(resources);
        PetSimulation night = new PetSimulation(resources);
        day.simulate(30, today(12));
        night.simulate(30, today(2));
        // Both pets are measured against the same 600000 base, so the two rises can be compared
        // directly.
        int dayHunger = stat(day, "hunger") - 600000;
        int nightHunger = stat(night, "hunger") - 600000;
        assertTrue(nightHunger > 0);
        // The noon rise is exactly twice the 2:00 rise, so daytime ticks double hunger's growth.
        assertEquals(2 * nightHunger, dayHunger);
        assertTrue(1000000 - stat(day, "happiness") > 3 * (1000000 - stat(night, "happiness")));
        assertEquals(1000000, stat(day, "health"));

        PetSimulation neglected = new PetSimulation(resources);
        neglected.setName("badbabu");
        // One tick gives the loss per tick; thirty more then give 31 times it, so a loss of 1000
        // reaches 31000.
        neglected.simulateOnce();
        int loss = 1000000 - stat(neglected, "health");
        assertTrue(loss > 0);
        neglected.simulate(30, today(12)); // each missed tick erodes it
        assertEquals(31 * loss, 1000000 - stat(neglected, "health"));
    }

    @Test
    public void stateFollowsItsOrderOfPriority() throws Exception {
        PetSimulation pet = new PetSimulation(Phone.start().resources());
        Phone.set(pet, "hatchTime", Long.valueOf(0));
        pet.updateState();
        assertEquals(5, pet.getState());
        pet.setGender(0);
        pet.updateState();
        // Setting the gender moves the state from 5 to 6.
        assertEquals(6, pet.getState());

        Phone.set(pet, "firstFeedingDone", Boolean.TRUE);
        String[] stats = {"hunger", "strength", "hygiene", "happiness"};
        int[] low = {500000, 400000, 400000, 500000};
        // Each stat in turn is lowered; after its check it is set to 0 for hunger or 1000000
        // otherwise, so the next lowered stat decides the state.
        int[] states = {2, 4, 3, 1};
        for (int i = 0; i < stats.length; i++) {
            Phone.set(pet, stats[i], low[i]);
        }
        for (int i = 0; i < stats.length; i++) {
            pet.updateState();
            // During sleeping hours state 7 takes precedence, so the expected value depends on the
            // clock.
            assertEquals(stats[i], asleepNow(states[i]) ? 7 : states[i], pet.getState());
            Phone.set(pet, stats[i], i == 0 ? 0 : 1000000);
        }
        pet.updateState();
        assertEquals(asleepNow(0) ? 7 : 0, pet.getState());
        // Health at 100000 gives state 7 whatever the hour.
        Phone.set(pet, "health", 100000);
        pet.updateState();
        assertEquals(7, pet.getState());
    }

    // A pet sleeps from 20:00 to 08:00, a naughty one only after midnight
    private static boolean asleepNow(int state) {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // At 21:00 a pet in state 3 is awake and any other is asleep; at 7:00 all are asleep.
        return (state != 3 && hour >= 20) || hour < 8;
    }

    @Test
    public void savedStateReplaysMissedTicksButSkipsHibernation() throws Exception {
        ResourceLoader resources = Phone.start().resources();
        PetSimulation pet = new PetSimulation(resources);
        pet.setName("Bertie");
        pet.setGender(0);
        pet.addMoney(42);
        // Ten minutes behind, so a plain load has missed ticks to replay and hunger rises.
        Phone.set(pet, "lastSimTime", System.currentTimeMillis() - 10 * 60 * 1000);
        pet.saveState();

        PetSimulation next = new PetSimulation(resources);
        next.loadState();
        assertEquals("Bertie", next.getName());
        assertEquals(42, next.getMoney());
        assertTrue(stat(next, "hunger") > stat(pet, "hunger"));

        long hatch = (Long) Phone.get(pet, "hatchTime");
        // After suspend the load replays nothing: hunger matches and hatchTime moves forward by at
        // least the ten minutes.
        pet.suspend();
        PetSimulation woken = new PetSimulation(resources);
        woken.loadState();
        assertEquals(stat(pet, "hunger"), stat(woken, "hunger"));
        assertTrue((Long) Phone.get(woken, "hatchTime") >= hatch + 10 * 60 * 1000);
    }
}
