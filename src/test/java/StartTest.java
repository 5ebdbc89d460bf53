/*
 * Follows a new game from the main menu through the splash to the pet screen, painting each
 * screen, and checks that the egg is new: state 5, not born, with hatching still ahead.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void loadsToMainMenuThenSplashThenPetScreenWithNewEgg() throws Exception {
        Phone phone = Phone.start();
        // Each paint draws the shown screen off-screen, so any exception thrown while drawing
        // fails the test.
        phone.paint();
        phone.press(Phone.RIGHT_SOFT);
        phone.waitFor(SceneCanvas.class);
        phone.paint();
        phone.press(Phone.FIRE);
        phone.waitFor(PetCanvas.class);
        phone.paint();
        assertEquals(5, phone.pet().getState());
        assertFalse(phone.pet().isBorn());
        assertTrue(phone.pet().getSecondsUntilHatch() > 0);
    }
}
