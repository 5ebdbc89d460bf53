/*
 * Checks that named sounds reach a player, by counting the starts that FakeSoundCard.started
 * records. It also checks that caching a loaded sound again does not stop it from playing.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SoundTest {
    @Test
    public void namedSoundsArePlayedThroughMmapi() throws Exception {
        ResourceLoader resources = Phone.start().resources();
        String[] names = {"duck", "fanfare", "cashreg", "chime_up", "gulp", "quack2", "slam", "hit", "dot"};
        for (String name : names) {
            assertPlays(resources, name);
        }
    }

    @Test
    public void soundsPlayAfterALoadedSoundIsCachedAgain() throws Exception {
        ResourceLoader resources = Phone.start().resources();
        // A sound that is cached twice must still play.
        for (int i = 0; i < 2; i++) { // as the pet menu and Discipline screens do each time they load
            resources.cacheSoundByName("hit");
            Thread.sleep(200);
        }
        assertPlays(resources, "hit");
    }

    private static void assertPlays(ResourceLoader resources, String name) throws Exception {
        FakeSoundCard.started.clear();
        resources.playSoundByName(name);
        // Polls for up to 100 × 20 ms, about 2 seconds. Exactly one start is expected for each
        // sound.
        for (int i = 0; i < 100 && FakeSoundCard.started.isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertEquals(name, 1, FakeSoundCard.started.size());
    }
}
