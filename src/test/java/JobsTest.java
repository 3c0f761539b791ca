import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

/**
 * One test a job of shared/JOBS.md, each through MiniXplorer as MicroEmulator starts it.
 */
public class JobsTest {

    @Test
    public void startListsTheRootsOrSaysTheFileApiIsMissing() throws Exception {
        Phone phone = new Phone();
        assertEquals("/", phone.title());
        assertEquals(Arrays.asList("c/"), phone.entries());
        assertTrue(phone.labels().containsAll(Arrays.asList("Buka", "Tentang", "Keluar")));

        phone = new Phone(false);
        assertTrue(phone.screen() instanceof Alert);
        assertEquals("MiniXplorer\nSample Author\nFileConnection API not available", phone.text());
    }
}
