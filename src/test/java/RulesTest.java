/*
 * Checks the edge rules behind the jobs, each through the screens a user would take. The rules are
 * paging bounds, numbering of new names, recursive copy, move and delete of a marked folder with a
 * marked file, counts and sizes in properties, refusals for ".." and empty names, and which
 * selection Hapus and tempel act on. tree builds a shared start of nested folders, dot files and
 * an empty folder with Docs/ and notes.txt marked, and assertTree checks that content under any
 * prefix.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Test;

/**
 * The rules that the jobs rest on, each tried through the job that uses it.
 */
public class RulesTest {

    @Test
    public void pagingKeepsAThousandCharactersAPageAndRefusesPagesOutOfRange() throws Exception {
        Phone phone = new Phone();
        phone.write("full.txt", JobsTest.repeat('f', 1000));
        phone.write("empty.txt", "");
        phone.write("long.txt", JobsTest.repeat('l', 2500));
        phone.go("c/");
        phone.open("full.txt");
        assertEquals(JobsTest.repeat('f', 1000), phone.text());
        // Exactly 1000 characters are one page, so no command for a next page is offered.
        assertFalse(phone.labels().contains("Halaman Berikutnya"));
        phone.press("Totop");
        phone.open("empty.txt");
        assertEquals("empty.txt", phone.title());
        // An empty file still opens, with its name as title and empty text.
        assertEquals("", phone.text());
        phone.press("Totop");
        phone.open("long.txt");
        phone.press("Pergi Ka");
        phone.type("4");
        phone.press("OK");
        // 2500 characters make 3 pages, so 4 is out of range and gives this alert.
        assertEquals("Page doesn't exists! Enter from 1 - 3", phone.text());
        phone.press("OK");
        // After OK the page number box is back on screen, so 0 can be typed at once, and it gets
        // the same alert.
        phone.type("0");
        phone.press("OK");
        assertEquals("Page doesn't exists! Enter from 1 - 3", phone.text());
    }

    @Test
    public void aNewFileUnderANameInUseIsNumbered() throws Exception {
        Phone phone = new Phone();
        phone.write("note.txt", "zero");
        phone.go("c/");
        String[] texts = {"one", "two"};
        // Each save under a name in use puts the lowest free number in parentheses before the
        // extension. Since note.txt exists, one lands in note(1).txt and two in note(2).txt, and
        // the first file keeps its content.
        for (int i = 0; i < texts.length; i++) {
            phone.press("Ghebei File TXT");
            phone.type(texts[i]);
            phone.press("SEmpen");
            phone.type("note");
            phone.press("SEmpen");
        }
        assertEquals("zero", phone.read("note.txt"));
        assertEquals("one", phone.read("note(1).txt"));
        assertEquals("two", phone.read("note(2).txt"));
    }

    /**
     * Builds nested folders under Docs, dot files, an empty folder, notes.txt and an empty Dest.
     * It marks Docs/ and notes.txt with Tandei and leaves the list at c/.
     */
    static Phone tree() throws Exception {
        Phone phone = new Phone();
        phone.write("Docs/a.txt", "a");
        phone.write("Docs/Sub/b.txt", "b");
        phone.write("Docs/Sub/Deep/c.txt", "c");
        phone.write("Docs/Two/d.txt", "d");
        phone.write("Docs/.hidden", "h");
        phone.write("Docs/Sub/.keep", "k");
        phone.file("Docs/Empty").mkdir();
        phone.write("notes.txt", "n");
        phone.file("Dest").mkdir();
        phone.go("c/");
        phone.pick("Docs/");
        phone.press("Tandei");
        phone.pick("notes.txt");
        phone.press("Tandei");
        return phone;
    }

    /**
     * docs is a prefix ending in a slash and notes a full path. Every file's content and the empty
     * folder must be found there.
     */
    static void assertTree(Phone phone, String docs, String notes) throws Exception {
        assertEquals("a", phone.read(docs + "a.txt"));
        assertEquals("b", phone.read(docs + "Sub/b.txt"));
        assertEquals("c", phone.read(docs + "Sub/Deep/c.txt"));
        assertEquals("d", phone.read(docs + "Two/d.txt"));
        assertEquals("h", phone.read(docs + ".hidden"));
        assertEquals("k", phone.read(docs + "Sub/.keep"));
        assertTrue(phone.file(docs + "Empty").isDirectory());
        assertEquals("n", phone.read(notes));
    }

    @Test
    public void copyOfAMarkedFolderAndFileCopiesBothTrees() throws Exception {
        Phone phone = tree();
        phone.press("Salin");
        phone.open("Dest/");
        phone.press("tempel");
        // Every file of both trees must be in Dest, while the sources under c/ stay whole.
        assertTree(phone, "Dest/Docs/", "Dest/notes.txt");
        assertTree(phone, "Docs/", "notes.txt");
        // After the paste the list still shows Dest/, now holding both copies.
        assertEquals(Arrays.asList("..", "Docs/", "notes.txt"), phone.entries());
    }

    @Test
    public void moveOfAMarkedFolderAndFileMovesBoth() throws Exception {
        Phone phone = tree();
        phone.press("Pindah");
        phone.open("Dest/");
        phone.press("tempel");
        assertTree(phone, "Dest/Docs/", "Dest/notes.txt");
        assertFalse(phone.file("Docs").exists());
        assertFalse(phone.file("notes.txt").exists());
    }

    @Test
    public void aNameInUseInTheTargetGetsCopy() throws Exception {
        Phone phone = tree();
        phone.write("Dest/notes.txt", "old");
        // Dest already has notes.txt and Docs, so both pastes get the "Copy " prefix. The existing
        // notes.txt keeps "old", and no connection stays open.
        phone.file("Dest/Docs").mkdir();
        phone.press("Salin");
        phone.open("Dest/");
        phone.press("tempel");
        assertTree(phone, "Dest/Copy Docs/", "Dest/Copy notes.txt");
        assertEquals("old", phone.read("Dest/notes.txt"));
        assertEquals(0, phone.openFiles());
    }

    /** A folder that fails to paste, onto a name and its "Copy " both in use or into itself, stays. */
    @Test
    public void aMoveKeepsTheFolderThatFailedToPaste() throws Exception {
        // The first paste finds Dest/Docs and Dest/Copy Docs both taken, so Docs stays under c/
        // while notes.txt moves. The list stays at Dest/, hence "..". The second move tries Docs
        // into its own Docs/, which must nest nothing.
        Phone phone = tree();
        phone.file("Dest/Docs").mkdir();
        phone.file("Dest/Copy Docs").mkdir();
        phone.press("Pindah");
        phone.open("Dest/");
        phone.press("tempel");
        phone.open("..");
        phone.pick("Docs/");
        phone.press("Pindah");
        phone.open("Docs/");
        phone.press("tempel");
        assertTree(phone, "Docs/", "Dest/notes.txt");
        assertFalse(phone.file("Docs/Docs").exists());
    }

    @Test
    public void deleteRemovesAFolderWithAllItHolds() throws Exception {
        Phone phone = tree();
        // Hapus acts on both marks at once. The folder goes with its subfolders, dot files and
        // empty folder, leaving only Dest/.
        phone.press("Hapus");
        phone.press("OK");
        assertFalse(phone.file("Docs").exists());
        assertFalse(phone.file("notes.txt").exists());
        assertEquals(Arrays.asList("..", "Dest/"), phone.entries());
    }

    @Test
    public void folderPropertiesCountAndSumEverythingInside() throws Exception {
        Phone phone = new Phone();
        phone.write("Docs/a.txt", "1");
        phone.write("Docs/S1/b.txt", "22");
        phone.write("Docs/S1/S2/c.txt", "333");
        phone.file("Docs/S1/S2/S4").mkdir();
        phone.write("Docs/S3/d.txt", "4444");
        phone.go("c/");
        phone.pick("Docs/");
        phone.press("Properties");
        // Counts go all the way down: a, b, c and d are 4 files, S1, S2, S3 and S4 are 4 folders
        // with Docs itself not counted, and 1 + 2 + 3 + 4 bytes give 10Byte.
        assertEquals("Total File:\n4 File, 4 Folder\n\nUkuran File:\n10Byte\n\n", phone.text());
    }

    @Test
    public void fileSizesChangeUnitAtTheBoundaries() throws Exception {
        Phone phone = new Phone();
        // Units change at 1024. 1048575 bytes are 1023.999 KB, cut down to 1023KB, and 1048576 is
        // 1024 * 1024, so 1MB.
        int[] sizes = {1023, 1024, 1048575, 1048576};
        String[] shown = {"1023Byte", "1KB", "1023KB", "1MB"};
        for (int i = 0; i < sizes.length; i++) {
            phone.write("f" + i + ".txt", JobsTest.repeat('s', sizes[i]));
        }
        phone.go("c/");
        for (int i = 0; i < sizes.length; i++) {
            phone.pick("f" + i + ".txt");
            phone.press("Properties");
            assertTrue(phone.text(), phone.text().contains("Ukuran File:\n" + shown[i] + "\n"));
            phone.press("Totop");
        }
    }

    @Test
    public void upAndEmptyNamesAreRefused() throws Exception {
        Phone phone = new Phone();
        phone.write("Docs/a.txt", "a");
        phone.go("c/Docs/");
        String[] commands = {"GentE Nyama", "Hapus", "Salin", "Pindah"};
        String[] warnings = {"Nama tidak dapat di Ganti!", "Tidak Dapat di Hapus!", "Tidak dapat di Salin!", "Tidak dapat di Pindahkan!"};
        for (int i = 0; i < commands.length; i++) {
            // With ".." picked, each command must give its own alert and change nothing, and OK
            // goes back to the list.
            phone.pick("..");
            phone.press(commands[i]);
            assertEquals(warnings[i], phone.text());
            phone.press("OK");
        }
        phone.press("Folder Baru");
        phone.type("");
        // An empty folder name is refused and the list comes straight back, since pick needs a
        // List on screen.
        phone.press("OK");
        phone.pick("a.txt");
        phone.press("GentE Nyama");
        phone.type("");
        phone.press("OK");
        // After the empty rename, Docs still holds only a.txt under its old name.
        assertEquals(Arrays.asList("a.txt"), Arrays.asList(phone.file("Docs").list()));
        assertTrue(phone.file("Docs").exists());
    }

    /** A cancel after GentE Nyama or Hapus, or a folder left, leaves nothing picked for Hapus. */
    @Test
    public void hapusDeletesOnlyTheEntryPickedLast() throws Exception {
        Phone phone = new Phone();
        phone.write("notes.txt", "n");
        phone.write("pic.png", "p");
        phone.write("a.txt", "a");
        phone.write("long.txt", "l");
        phone.write("Docs/a.txt", "d");
        phone.go("c/");
        // By the end only pic.png and long.txt are gone: notes.txt outlives its cancelled rename,
        // and Docs/a.txt, marked before leaving Docs, is not taken by the later Hapus.
        phone.pick("notes.txt");
        phone.press("GentE Nyama");
        phone.press("Burung");
        phone.pick("pic.png");
        phone.press("Hapus");
        phone.press("OK");
        phone.open("Docs/");
        phone.pick("a.txt");
        phone.press("Tandei");
        phone.pick("..");
        // pick("long.txt") below works only because Tandei on ".." has left Docs for c/.
        phone.press("Tandei");
        phone.pick("long.txt");
        phone.press("Hapus");
        phone.press("OK");
        // Compared as sets because File.list gives no fixed order.
        assertEquals(new TreeSet(Arrays.asList("Docs", "a.txt", "notes.txt")), new TreeSet(Arrays.asList(phone.c.list())));
        assertTrue(phone.file("Docs/a.txt").exists());
    }

    @Test
    public void aPendingCopyKeepsItsSelection() throws Exception {
        Phone phone = new Phone();
        phone.write("a.txt", "a");
        phone.file("Dest").mkdir();
        phone.go("c/");
        phone.pick("a.txt");
        phone.press("Salin");
        phone.open("Dest/");
        // The source that Salin remembered must outlive a cancelled Folder Baru and a visit to
        // Tentang, so tempel still pastes a.txt into Dest.
        phone.press("Folder Baru");
        phone.press("Burung");
        phone.press("Tentang");
        phone.press("Burung");
        phone.press("tempel");
        assertEquals("a", phone.read("Dest/a.txt"));
    }
}
