/*
 * Drives the communicate screen: a too-short number sets invalidNumber and writes nothing to
 * outbox.txt, while a full number sends the pet's message there. A fresh CommunicateCanvas then
 * starts with that number in its digits.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Test;

public class CommunicateTest {
    @Test
    public void theFullNumberGetsThePetsMessageAndIsKept() throws Exception {
        File outbox = new File("outbox.txt");
        // Removed first so the exists check and the file contents reflect only this run.
        outbox.delete();
        Phone phone = Phone.start();
        phone.bornPet();
        phone.openMenuItem(6);
        CommunicateCanvas screen = phone.waitFor(CommunicateCanvas.class);
        phone.press('7', '0', '0'); // 07700: too short
        phone.press(Phone.RIGHT_SOFT);
        assertTrue((Boolean) Phone.get(screen, "invalidNumber"));
        phone.paint();
        phone.press(Phone.RIGHT_SOFT);
        assertFalse((Boolean) Phone.get(screen, "showingDialog"));
        assertFalse(outbox.exists());

        phone.press('9', '0', '0', '1', '2', '3');
        phone.press(Phone.RIGHT_SOFT);
        // Sending finishes apart from the key press, so the test waits on the sender's status
        // before reading the file.
        Phone.waitUntil("sent", () -> ((SmsSender) Phone.get(screen, "smsSender")).status == 2);
        phone.paint();
        assertEquals(Collections.singletonList("07700900123: You're a great owner, I'm happy!"),
                Files.readAllLines(outbox.toPath()));
        phone.press(Phone.RIGHT_SOFT);
        phone.waitFor(PetMenuCanvas.class);

        CommunicateCanvas next = new CommunicateCanvas(phone.midlet, phone.pet(), phone.resources());
        int[] digits = (int[]) Phone.get(next, "digits");
        StringBuilder number = new StringBuilder();
        // The first eleven digits read back as the kept number.
        for (int i = 0; i < 11; i++) {
            number.append(digits[i]);
        }
        assertEquals("07700900123", number.toString());
        outbox.delete();
    }
}
