/*
 * Drives each user job of the file browser end to end through Phone. A test writes files under the
 * emulated root c/ and moves through screens by picking list entries and pressing command labels.
 * It then checks titles, list entries, screen text and the files on disk. Each test builds a fresh
 * Phone, which wipes and remakes the root, so tests share no files. Labels are matched exactly as
 * the app shows them, so a renamed command breaks every test that presses it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Arrays;
import java.util.Collection;

import javax.microedition.lcdui.Alert;
import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * One test a job of shared/JOBS.md, each through MiniXplorer as MicroEmulator starts it.
 */
public class JobsTest {

    /**
     * Builds a string of n copies of c, used where a file's length decides pages, sizes or
     * refusals. RulesTest calls it as well, so it stays static and package-visible.
     */
    static String repeat(char c, int n) {
        char[] text = new char[n];
        Arrays.fill(text, c);
        return new String(text);
    }

    @Test
    public void startListsTheRootsOrSaysTheFileApiIsMissing() throws Exception {
        Phone phone = new Phone();
        // With the file API the root list holds only c/, the one root Phone makes. Phone(false)
        // starts without the API, and the app must show an alert instead of a list.
        assertEquals("/", phone.title());
        assertEquals(Arrays.asList("c/"), phone.entries());
        assertTrue(phone.labels().containsAll(Arrays.asList("Buka", "Tentang", "Keluar")));

        phone = new Phone(false);
        assertTrue(phone.screen() instanceof Alert);
        assertEquals("MiniXplorer\nSample Author\nFileConnection API not available", phone.text());
    }

    @Test
    public void browseOpensFoldersAndGoesBackUp() throws Exception {
        Phone phone = new Phone();
        phone.write("b.txt", "b");
        phone.write("Zed/a.txt", "a");
        phone.open("c/");
        assertEquals("c/", phone.title());
        // Folders carry a trailing slash, and ".." leads every list below the root.
        assertEquals(Arrays.asList("..", "Zed/", "b.txt"), phone.entries());
        phone.open("Zed/");
        assertEquals("c/Zed/", phone.title());
        assertEquals(Arrays.asList("..", "a.txt"), phone.entries());
        phone.open("..");
        assertEquals("c/", phone.title());
        // Abeli on c/ goes back up to the root list, whose title is "/".
        phone.press("Abeli");
        assertEquals("/", phone.title());
    }

    @Test
    public void readTurnsPagesOfAThousandCharacters() throws Exception {
        Phone phone = new Phone();
        // 2500 characters make three pages: 1000 x, 1000 y and a last page of 500 z, hence "of 3"
        // in the titles.
        phone.write("a.txt", repeat('x', 1000) + repeat('y', 1000) + repeat('z', 500));
        phone.go("c/");
        phone.open("a.txt");
        assertEquals("a.txt", phone.title());
        assertEquals(repeat('x', 1000), phone.text());
        phone.press("Halaman Berikutnya");
        // The first page opens titled with the file name. A page reached by paging is titled
        // "Halaman n of total", even when it is page 1 again.
        assertEquals("Halaman 2 of 3", phone.title());
        assertEquals(repeat('y', 1000), phone.text());
        phone.press("Halaman Sa'belunna");
        assertEquals("Halaman 1 of 3", phone.title());
        // Pergi Ka opens a text box for a page number, and OK with 3 jumps straight to the last,
        // shorter page.
        phone.press("Pergi Ka");
        phone.type("3");
        phone.press("OK");
        assertEquals("Halaman 3 of 3", phone.title());
        assertEquals(repeat('z', 500), phone.text());
        // Totop leaves the reader for the folder list that the file was opened from.
        phone.press("Totop");
        assertEquals("c/", phone.title());
    }

    @Test
    public void editSavesTheChangedText() throws Exception {
        Phone phone = new Phone();
        phone.write("a.txt", "old");
        phone.go("c/");
        phone.open("a.txt");
        phone.press("Edit");
        // Edit opens a text box already holding the file's current content.
        assertEquals("old", phone.text());
        phone.type("new text");
        // SEmpen on a file that already has a name overwrites it in place without asking for a
        // name, and the folder list comes back.
        phone.press("SEmpen");
        assertEquals("new text", phone.read("a.txt"));
        assertEquals(Arrays.asList("..", "a.txt"), phone.entries());
    }

    @Test
    public void newTextFileIsSavedUnderItsName() throws Exception {
        Phone phone = new Phone();
        phone.go("c/");
        phone.press("Ghebei File TXT");
        phone.type("hello");
        phone.press("SEmpen");
        // A new text file has no name yet, so the first SEmpen asks for one on a screen titled
        // "SEmpen Sebagai". The typed "note" gets ".txt" appended.
        assertEquals("SEmpen Sebagai", phone.title());
        phone.type("note");
        phone.press("SEmpen");
        assertEquals("hello", phone.read("note.txt"));
        assertTrue(phone.entries().contains("note.txt"));
    }

    @Test
    public void newFolderIsMade() throws Exception {
        Phone phone = new Phone();
        phone.go("c/");
        phone.press("Folder Baru");
        phone.type("Docs");
        phone.press("OK");
        // The folder must exist on disk and show in the list with a trailing slash.
        assertTrue(phone.file("Docs").isDirectory());
        assertTrue(phone.entries().contains("Docs/"));
    }

    @Test
    public void renameGivesAFileAndAFolderTheNewName() throws Exception {
        Phone phone = new Phone();
        phone.write("a.txt", "a");
        phone.write("Docs/b.txt", "b");
        phone.go("c/");
        phone.pick("Docs/");
        // Docs/ is marked first, yet GentE Nyama renames only the entry picked at the time, and a
        // marked folder can still be renamed by itself.
        phone.press("Tandei");
        phone.pick("a.txt");
        phone.press("GentE Nyama");
        phone.type("z.txt");
        phone.press("OK");
        phone.pick("Docs/");
        phone.press("GentE Nyama");
        phone.type("Papers");
        phone.press("OK");
        assertEquals("a", phone.read("z.txt"));
        // A renamed folder keeps what it holds, so b.txt is read under the new folder name.
        assertEquals("b", phone.read("Papers/b.txt"));
        assertEquals(Arrays.asList("..", "Papers/", "z.txt"), phone.entries());
    }

    @Test
    public void deleteRemovesTheEntryOnOkOnly() throws Exception {
        Phone phone = new Phone();
        phone.write("a.txt", "a");
        phone.write("Docs/b.txt", "b");
        phone.go("c/");
        phone.pick("a.txt");
        phone.press("Hapus");
        // Hapus asks first on a screen titled "Konfirmasi". Burung cancels, and the file must
        // still be on disk.
        assertEquals("Konfirmasi", phone.title());
        phone.press("Burung");
        assertTrue(phone.file("a.txt").exists());
        phone.pick("Docs/");
        phone.press("Hapus");
        phone.press("OK");
        // OK deletes the folder together with the file inside it.
        assertFalse(phone.file("Docs").exists());
        assertEquals(Arrays.asList("..", "a.txt"), phone.entries());
    }

    @Test
    public void copyPastesTheFileIntoTheTargetFolder() throws Exception {
        Phone phone = new Phone();
        phone.write("a.txt", "a");
        phone.file("Dest").mkdir();
        phone.go("c/");
        phone.pick("a.txt");
        phone.press("Salin");
        phone.open("Dest/");
        // Salin only remembers the picked file. tempel in another folder writes the copy there,
        // and the source stays.
        phone.press("tempel");
        assertEquals("a", phone.read("Dest/a.txt"));
        assertTrue(phone.file("a.txt").exists());
        // The list on screen is still Dest/, now holding the pasted a.txt.
        assertEquals(Arrays.asList("..", "a.txt"), phone.entries());
        // Every file connection opened for the copy must be closed again.
        assertEquals(0, phone.openFiles());
    }

    @Test
    public void moveTakesTheFileOutOfTheSourceFolder() throws Exception {
        Phone phone = new Phone();
        phone.write("a.txt", "a");
        phone.file("Dest").mkdir();
        phone.go("c/");
        phone.pick("a.txt");
        // Pindah works like Salin, but the source is gone once tempel has written the target.
        phone.press("Pindah");
        phone.open("Dest/");
        phone.press("tempel");
        assertEquals("a", phone.read("Dest/a.txt"));
        assertFalse(phone.file("a.txt").exists());
    }

    @Test
    public void markedEntriesAreDeletedTogether() throws Exception {
        Phone phone = new Phone();
        phone.write("a.txt", "a");
        phone.write("b.txt", "b");
        phone.write("c.txt", "c");
        phone.go("c/");
        phone.pick("a.txt");
        phone.press("Tandei");
        phone.pick("b.txt");
        phone.press("Tandei");
        phone.pick("c.txt");
        phone.press("Tandei");
        // Hapus Tande with c.txt picked takes c.txt out of the marks. The Hapus that follows then
        // deletes a.txt and b.txt behind one confirmation.
        phone.press("Hapus Tande");
        phone.press("Hapus");
        phone.press("OK");
        assertEquals(Arrays.asList("..", "c.txt"), phone.entries());
    }

    @Test
    public void propertiesDescribeAFileAndAFolder() throws Exception {
        Phone phone = new Phone();
        phone.write("a.txt", repeat('a', 1500));
        phone.write("Docs/b.txt", "bb");
        phone.write("Docs/Sub/c.txt", "ccc");
        phone.go("c/");
        phone.pick("a.txt");
        phone.press("Properties");
        assertEquals("Properties", phone.title());
        // 1500 bytes show as 1KB, so the size is cut down to whole kilobytes and the remaining 476
        // bytes are dropped. Only the start is compared because the modification date follows.
        assertTrue(phone.text(), phone.text().startsWith("Nyama File:\na.txt\n\nUkuran File:\n1KB\n\nType File:\nTXT\n\nTanggal Modifikasi:\n"));
        phone.press("Totop");
        phone.pick("Docs/");
        phone.press("Properties");
        // A folder's properties count everything below it: b.txt and Sub/c.txt are 2 files, Sub is
        // 1 folder, and 2 + 3 bytes give 5Byte.
        assertEquals("Total File:\n2 File, 1 Folder\n\nUkuran File:\n5Byte\n\n", phone.text());
    }

    @Test
    public void changedPropertiesAreSetOnTheFile() throws Exception {
        Phone phone = new Phone();
        File a = phone.write("a.txt", "a");
        phone.go("c/");
        phone.pick("a.txt");
        phone.press("Properties");
        // Choosing Enjek under OllE E Edit and pressing OK must clear the owner's write permission
        // while read stays. Reading POSIX permissions needs a file system that has them.
        phone.choose("OllE E Edit", "Enjek");
        phone.press("OK");
        Collection permissions = Files.getPosixFilePermissions(a.toPath());
        assertFalse(permissions.contains(PosixFilePermission.OWNER_WRITE));
        assertTrue(permissions.contains(PosixFilePermission.OWNER_READ));
        // OK also returns to the folder list.
        assertEquals("c/", phone.title());
    }

    @Test
    public void imageIsShownUnlessTooLarge() throws Exception {
        Phone phone = new Phone();
        Files.copy(new File("src/main/resources/resource/file.png").toPath(), phone.file("pic.png").toPath());
        // 1024 * 250 + 1 = 256001 bytes, one over 250 KB. The bytes are no real image, so the "too
        // large" message can only come from the size check.
        phone.write("big.jpg", repeat('j', 1024 * 250 + 1));
        phone.go("c/");
        phone.open("pic.png");
        assertTrue(phone.screen() instanceof FileCanvas);
        phone.press("Totop");
        assertEquals("c/", phone.title());
        phone.open("big.jpg");
        assertEquals("Gambar terlalu besar untuk dibuka.", phone.text());
        // Refusing the big image must not leave its file connection open.
        assertEquals(0, phone.openFiles());
    }

    @Test
    public void mediaPlaysUntilAbeli() throws Exception {
        Phone phone = new Phone();
        // Three bytes are enough here: the test needs a Player to exist, not sound.
        phone.write("song.mp3", "ID3");
        phone.go("c/");
        phone.open("song.mp3");
        Player player = ((FileCanvas) phone.screen()).getPlayer();
        assertNotNull(player);
        phone.press("Abeli");
        assertEquals("c/", phone.title());
        // MIDletBridge keeps its players in a private static field named players. Reading it shows
        // whether Abeli closed the player that was started.
        Field players = MIDletBridge.class.getDeclaredField("players");
        players.setAccessible(true);
        assertFalse("the player is closed", ((Collection) players.get(null)).contains(player));
    }

    @Test
    public void aboutShowsTheVersionAndGoesBack() throws Exception {
        Phone phone = new Phone();
        phone.press("Tentang");
        assertEquals("Tentang", phone.title());
        // Only the start of the about text is compared.
        assertTrue(phone.text().startsWith("MiniXplorer Versi 1.0.2\n\rDeveloped by Sample Author (SA)"));
        phone.press("Burung");
        assertEquals("/", phone.title());
    }

    @Test
    public void stopLeavesAProgressScreenForTheList() throws Exception {
        Phone phone = new Phone();
        phone.write("gone.txt", "a");
        phone.go("c/");
        // The file is deleted after c/ was listed, so the list still offers it and opening it
        // fails with an IOException, whose text the alert shows.
        phone.file("gone.txt").delete();
        phone.open("gone.txt");
        assertEquals("java.io.IOException: File nika ampon bede", phone.text());
        phone.press("OK");
        // After OK a progress screen titled Memproses stays up. Stop leaves it and lists c/ again,
        // which now holds only "..".
        assertEquals("Memproses", phone.title());
        phone.press("Stop");
        assertEquals("c/", phone.title());
        assertEquals(Arrays.asList(".."), phone.entries());
    }

    @Test
    public void exitDestroysTheMidlet() throws Exception {
        Phone phone = new Phone();
        phone.press("Keluar");
        // Keluar destroys the MIDlet, so the bridge no longer returns it as current.
        assertNotSame(phone.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
