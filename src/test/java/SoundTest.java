import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SoundTest {
    @Test
    public void namedSoundsArePlayedThroughMmapi() throws Exception {
        ResourceLoader resources = Phone.start().resources();
        String[] names = {"duck", "fanfare", "cashreg", "chime_up", "gulp", "quack2", "slam", "hit", "dot"};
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
