import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SoundTest {
    @Test
    public void namedSoundsArePlayedThroughMmapi() throws Exception {
        ResourceLoader resources = Phone.start().resources();
        resources.playSoundByName("duck");
        Thread.sleep(500);
        assertTrue("MicroEmulator plays no MP3", FakeSoundCard.started.isEmpty());
        String[] names = {"fanfare", "cashreg", "chime_up", "gulp", "quack2", "slam", "hit", "dot"};
        for (String name : names) {
            FakeSoundCard.started.clear();
            resources.playSoundByName(name);
            for (int i = 0; i < 100 && FakeSoundCard.started.isEmpty(); i++) {
                Thread.sleep(20);
            }
            assertEquals(name, 1, FakeSoundCard.started.size());
        }
    }
}
