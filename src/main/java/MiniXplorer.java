/*
 * A file browser MIDlet for the FileConnection API. It lists one folder at a time in an implicit
 * List and handles every command in commandAction, which compares Command instances and moves most
 * file work onto new threads. Fields shared across steps hold the state: currDirName is the folder
 * shown, currfile holds the picked or marked names, _Path and _Mode hold a pending copy or move,
 * tb is the active TextBox, and sb, textPages and page hold the open text file. Copy and move go
 * through GetFileProc, then PasteProc, copyDIR or copyFILE, and DelProc for a move. Most
 * operations end in OpenDir, which rebuilds the list and its commands from currDirName and _Mode.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.MediaException;
import javax.microedition.midlet.MIDlet;

/**
 * One instance is the CommandListener for every screen it builds. Commands are matched by
 * identity, so commands with the same label and type, such as cmdOK, cmdRFOK and ConfYES, still
 * lead to different branches.
 */
public class MiniXplorer extends MIDlet implements CommandListener {

    /**
     * Shown only in the About form.
     */
    private String version = "1.0.2";
    /* Main MENU */
    private Command exit = new Command("Keluar", Command.EXIT, 13);
    /**
     * Runs traverseDirectory(UP_DIRECTORY) on a new thread. At the root that call returns without
     * reloading.
     */
    private Command cmdBack = new Command("Abeli", Command.BACK, 12);
    private Command cmdAbout = new Command("Tentang", Command.ITEM, 11);
    private Command cmdDetail = new Command("Properties", Command.ITEM, 10);
    private Command cmdRF = new Command("GentE Nyama", Command.ITEM, 9);
    /**
     * cmdAddMark and cmdMark share a label and both lead to MarkProc. cmdMark is a menu entry in
     * normal mode, and cmdAddMark becomes the select command once a file is marked.
     */
    private Command cmdAddMark = new Command("Tandei", Command.ITEM, 8);
    /**
     * Offered only in marking mode. Removing the last mark restores the normal commands.
     */
    private Command cmdRemMark = new Command("Hapus Tande", Command.ITEM, 8);
    private Command cmdMark = new Command("Tandei", Command.ITEM, 8);
    /**
     * Added by GetFileProc and by OpenDir while _Mode is "CUT" or "COPY". It does nothing when
     * currfile is empty.
     */
    private Command cmdPaste = new Command("tempel", Command.ITEM, 7);
    private Command cmdCut = new Command("Pindah", Command.ITEM, 6);
    private Command cmdCopy = new Command("Salin", Command.ITEM, 5);
    private Command cmdDel = new Command("Hapus", Command.ITEM, 4);
    private Command cmdNewFile = new Command("Ghebei File TXT", Command.ITEM, 3);
    private Command cmdMkdir = new Command("Folder Baru", Command.ITEM, 2);
    /**
     * Also the List's select command, so choosing a row opens it. In MIDP a lower priority value
     * is a stronger placement hint, which puts it ahead of the other item commands.
     */
    private Command cmdOpen = new Command("Buka", Command.ITEM, 1);
    /* Confirmation dialog */
    private Command ConfYES = new Command("OK", Command.OK, 1);
    /**
     * Cancel for every TextBox, the delete alert and the About form. Its handler rebuilds the list
     * through OpenDir, which also clears currfile unless a copy or move is pending.
     */
    private Command ConfNO = new Command("Burung", Command.CANCEL, 2);
    /* Dialog Progress/other process */
    private Command cmdStop = new Command("Stop", Command.STOP, 1);
    /* Make Dir TextBox */
    private Command cmdOK = new Command("OK", Command.OK, 1);
    /* File Rename textbox */
    private Command cmdRFOK = new Command("OK", Command.OK, 1);
    /* SEmpen File as textbox */
    private Command cmdSaveAsOK = new Command("SEmpen", Command.OK, 1);
    /* Media Canvas */
    private Command plyBack = new Command("Abeli", Command.EXIT, 1);
    /**
     * Shared by the text viewer pages, both properties forms and the image canvas. It returns to
     * the existing fileList without reloading it.
     */
    private Command cmdClose = new Command("Totop", Command.EXIT, 1);
    /* Text Editor/Viewver */
    private Command cmdEdit = new Command("Edit", Command.OK, 1);
    /**
     * Used on the editor that editTXT opens, and saves the box's text over _textpath through
     * saveTXT.
     */
    private Command cmdSave = new Command("SEmpen", Command.OK, 1);
    /**
     * Used on the blank box from newTXT. It first asks for a file name through saveAsTXT.
     */
    private Command cmdSaveAs = new Command("SEmpen", Command.OK, 1);
    private Command cmdNext = new Command("Halaman Berikutnya", Command.ITEM, 1);
    private Command cmdPrev = new Command("Halaman Sa'belunna", Command.ITEM, 1);
    /**
     * Opens a numeric box, and cmdToPage then jumps to the page entered.
     */
    private Command cmdGoto = new Command("Pergi Ka", Command.ITEM, 1);
    private Command cmdToPage = new Command("OK", Command.OK, 1);
    private Command cmdChange = new Command("OK", Command.OK, 1);
    /**
     * A pseudo-entry added as the first row of every listing except the root. Selecting it moves
     * up one level.
     */
    private static final String UP_DIRECTORY = "..";
    /**
     * Marks the virtual level above the file system roots. OpenDir lists FileSystemRegistry roots
     * there instead of opening a URL.
     */
    private static final String MEGA_ROOT = "/";
    private static final String SEP_STR = "/";
    /**
     * Folder names from FileSystemRegistry.listRoots and FileConnection.list end with this
     * character, which is how folders are told apart from files throughout.
     */
    private static final char SEP = '/';

    private String currDirName;
    /**
     * Holds currDirName as it was when Copy or Cut was chosen. Names in currfile are joined to it
     * when they are read during a paste and deleted after a move.
     */
    private String _Path; // save source path
    /**
     * "COPY" or "CUT" while a paste is pending, "NEW" while saveTXT writes a new file, otherwise
     * null. OpenDir reads it to decide which commands to offer.
     */
    private String _Mode; //copy or cut mode
    /**
     * Holds the new file's text while tb is reused for the file-name prompt.
     */
    private String txt; //temporary txt save
    /**
     * Full URL of the file being viewed or edited. saveTXT writes to it and then clears it.
     */
    private String _textpath; // active text file path
    /**
     * Replaced by a new List on every OpenDir, so commands added to an old instance do not carry
     * over.
     */
    private List fileList;
    private TextBox tb; // temporary textbox
    /**
     * Whole text of the last file read. cmdEdit edits all of it, not only the page on screen.
     */
    private StringBuffer sb = new StringBuffer(); // active text string
    /**
     * Names relative to currDirName, or to _Path during a paste. With nothing marked, delete, copy
     * and cut put the highlighted row in at index 0 and use that.
     */
    private Vector currfile = new Vector(); // current file/folder selected
    private FileCanvas canvas;
    /**
     * Page strings of at most 1000 characters each, filled by readTXT.
     */
    private Vector textPages; //text devider
    /**
     * Zero-based index into textPages. It is shown to the user plus one.
     */
    private int page; //Text Edit Page
    private int totalpage; //Total text Edit
    /**
     * cRead, cWrite and cHidden are built by viewDetail. Index 0 means the attribute is on and
     * index 1 means off, and changeProperties applies them.
     */
    public ChoiceGroup cRead;// choice can read
    public ChoiceGroup cWrite; // choice can write
    public ChoiceGroup cHidden; // choice is hidden
    /**
     * Name, relative to currDirName, of the file whose properties form is open. cmdChange passes
     * it to changeProperties.
     */
    private String viewfile; // view detail file

    public MiniXplorer() {
        // Starts at the virtual root, so the first OpenDir lists storage roots.
        currDirName = MEGA_ROOT;
    }
    /* Start appication */

    public void startApp() {
        // It is set to true only on the branch that skips the alert, so the alert text always
        // carries the not-available line.
        boolean isAPIAvailable = false;
        // JSR-75 defines this system property when the FileConnection optional package is present.
        if (System.getProperty("microedition.io.file.FileConnection.version") != null) {
            isAPIAvailable = true;
            try {
                // At the root OpenDir calls only FileSystemRegistry.listRoots. A
                // SecurityException, e.g. when access is refused, is swallowed and nothing is
                // shown.
                OpenDir();
            } catch (SecurityException se) {
            } catch (Exception e) {
            }
        } else {
            // getAppProperty reads the MIDlet-Name and MIDlet-Vendor attributes from the
            // application descriptor or manifest.
            StringBuffer splashText = new StringBuffer(getAppProperty("MIDlet-Name")).append(
                    "\n").append(getAppProperty("MIDlet-Vendor")).append(
                    isAPIAvailable ? "" : "\nFileConnection API not available");
            Alert splashScreen = new Alert(null, splashText.toString(),
                    null, AlertType.INFO);
            // The alert stays for 3000 ms.
            splashScreen.setTimeout(3000);
            Display.getDisplay(this).setCurrent(splashScreen);
        }
    }

    /**
     * No state is saved or released when the platform pauses the MIDlet.
     */
    public void pauseApp() {
    }

    /**
     * Destroy must cleanup everything not handled by the garbage collector.
     * In this case there is nothing to cleanup.
     */
    public void destroyApp(boolean unconditional) {
        // Tells the application manager the MIDlet has ended. The exit command reaches this
        // through destroyApp(false).
        notifyDestroyed();
    }

    /**
     * Runs on a worker thread after cmdOK. It reads the folder name from tb, which at that point
     * is the "Nama Folder" box.
     */
    public void MakeDirProc() {
        if ("".equals(tb.getString())) {
            msg("Error", "File/ Folder name can not be empty", Alert.FOREVER, AlertType.ERROR);
        } else {
            createDIR("file://localhost/" + currDirName + tb.getString());
        }
        // Clears any selection before reloading, because OpenDir keeps currfile while a copy or
        // move is pending.
        currfile.removeAllElements();
        OpenDir();
    }

    /**
     * Renames the entry named by currfile element 0 in currDirName to the text in tb.
     * FileConnection.rename takes a bare new name and keeps the entry in its folder.
     */
    public void RenProc() {
        String newName = tb.getString();
        if ("".equals(newName)) {
            msg("Error", "File/ Folder name can not be empty", Alert.FOREVER, AlertType.ERROR);
        } else {
            // Element 0 is the name cmdRF put at the front of currfile.
            String currentPath = "file://localhost/" + currDirName + currfile.elementAt(0).toString();
            System.out.println(currentPath);
            FileConnection fc = null;
            try {
                // Rename needs a READ_WRITE connection. An IOException is only printed, and the
                // list is reloaded either way.
                fc = (FileConnection) Connector.open(currentPath, Connector.READ_WRITE);
                fc.rename(tb.getString());
                fc.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        currfile.removeAllElements();
        OpenDir();
    }

    /**
     * Starts a pending copy or move without reloading. It records the source folder and mode, then
     * swaps the list's item commands for Paste. Once the user opens another folder, OpenDir sees
     * _Mode and keeps currfile.
     */
    public void GetFileProc(String fpath, String Mode) {
        _Path = fpath;
        _Mode = Mode;
        fileList.removeCommand(cmdRF);
        fileList.removeCommand(cmdCut);
        fileList.removeCommand(cmdCopy);
        fileList.removeCommand(cmdMark);
        fileList.removeCommand(cmdDel);
        // Keeps select as Open so the user can still enter folders to pick the paste target.
        fileList.setSelectCommand(cmdOpen);
        fileList.addCommand(cmdMkdir);
        fileList.addCommand(cmdPaste);
        fileList.addCommand(cmdBack);
        fileList.addCommand(cmdAbout);
        fileList.addCommand(exit);
        Display.getDisplay(this).setCurrent(fileList);

    }

    /**
     * A timeout of Alert.FOREVER keeps the alert until it is dismissed.
     */
    public void msg(String title, String desc, int timeout, AlertType type) {
        // The alert is set current with no next screen, so on dismissal the Display returns to the
        // screen that was current before it.
        Alert alert = new Alert(title, desc, null, null);
        alert.setTimeout(timeout);
        alert.setType(type);
        Display.getDisplay(this).setCurrent(alert);
    }

    /**
     * dirname is a full URL. On failure the error is shown and the list is rebuilt.
     */
    public void createDIR(String dirname) {
        try {
            FileConnection conn = (FileConnection) Connector.open(dirname, Connector.READ_WRITE);
            conn.mkdir();
            conn.close();
        } catch (IOException io) {
            msg("Error", "Some error have occur while creating the folder.", 3000, AlertType.ERROR);
            OpenDir();
        }
    }

    /**
     * Both arguments are full URLs. The file is streamed in 1 KB chunks, and an existing
     * destination is written into without being created again.
     */
    public void copyFILE(String fileFrom, String fileTo) {
        try {
            FileConnection src = (FileConnection) Connector.open(fileFrom, Connector.READ);
            FileConnection des = (FileConnection) Connector.open(fileTo, Connector.READ_WRITE);
            if (!des.exists()) {
                des.create();
            }
            DataInputStream dis = src.openDataInputStream();
            DataOutputStream dos = des.openDataOutputStream();
            byte[] _buffer = new byte[1024];
            int len = 0;
            // read returns -1 at end of stream, so the loop stops there.
            while ((len = dis.read(_buffer)) > 0) {
                dos.write(_buffer, 0, len);
            }
            // Flushed before the streams and both connections are closed.
            dos.flush();
            dos.close();
            dis.close();
            des.close();
            src.close();
        } catch (IOException io) {
            // An IOException from any step, including opening the source, ends up here. The caller
            // sees no exception.
            msg("Error", "Some error have occur when copying the file.", 3000, AlertType.ERROR);
            OpenDir();
        }
    }

    /**
     * Connector.open without a mode opens READ_WRITE. delete fails on a non-empty folder, which is
     * why delDIR empties folders first. Returns false when the item could not be deleted.
     */
    public boolean removeItem(String url) {
        // url is a full URL. Folders and files both go through here, which is why delDIR calls it
        // for each.
        try {
            FileConnection conn = (FileConnection) Connector.open(url);
            conn.delete();
            conn.close();
            return true;
        } catch (IOException io) {
            msg("Error", "Some error have occur when deleting the folder.", 3000, AlertType.ERROR);
            OpenDir();
            return false;
        }
    }

    /**
     * fromDir is a folder name relative to _Path, and toDir is relative to currDirName. PasteProc
     * has already made the destination folder. The top level is copied first, then nested folders
     * are walked with a queue.
     */
    public void copyDIR(String fromDir, String toDir) {
        // srcDirs and dstDirs are parallel queues of full URLs. Index i in one pairs with index i
        // in the other, so they are always appended and removed together.
        Vector srcDirs = new Vector();
        Vector dstDirs = new Vector();
        Enumeration e;
        String f;
        boolean success;
        try {
            FileConnection fc = (FileConnection) Connector.open("file://localhost/" + _Path + fromDir, Connector.READ);
            // Hidden entries are copied too, as delDIR deletes them after a move.
            e = fc.list("*", true);
            fc.close();
            System.out.println("Buffer :" + "file://localhost/" + _Path + fromDir);
            if (e.hasMoreElements()) {
                while (e.hasMoreElements()) {
                    f = (String) e.nextElement();

                    // A subfolder is created at the destination at once and queued so its contents
                    // are copied later.
                    if (f.endsWith(SEP_STR)) {
                        createDIR("file://localhost/" + currDirName + toDir + f);
                        srcDirs.addElement("file://localhost/" + _Path + fromDir + f);
                        dstDirs.addElement("file://localhost/" + currDirName + toDir + f);
                        System.out.println("Create Dir: file://localhost/" + currDirName + toDir + f);
                    } else {
                        System.out.println("create " + "file://localhost/" + currDirName + toDir + f);
                        copyFILE("file://localhost/" + _Path + fromDir + f, "file://localhost/" + currDirName + toDir + f);

                    }
                }
            }
            success = true;
        } catch (IOException io) {
            success = false;
        }
        e = null;
        f = null;
        // The for loop removes index i and then steps on, which skips the entry that shifted into
        // i. The outer while repeats passes until the queue is empty. Example: [A/, B/], where A
        // holds C/, becomes [B/, A/C/] after A is copied. C is handled at i=1, and B on the next
        // pass.
        while (srcDirs.size() > 0) {
            for (int i = 0; i < srcDirs.size(); i++) {
                try {
                    FileConnection fc = (FileConnection) Connector.open((String) srcDirs.elementAt(i), Connector.READ);
                    e = fc.list("*", true);
                    fc.close();
                    if (e.hasMoreElements()) {
                        while (e.hasMoreElements()) {
                            f = (String) e.nextElement();
                            System.out.println("Content :" + srcDirs.elementAt(i) + f);

                            if (f.endsWith(SEP_STR)) {
                                createDIR(dstDirs.elementAt(i) + f);
                                // Appended at the end of both queues, so later steps of the same
                                // pass or a later pass reach it.
                                srcDirs.addElement(srcDirs.elementAt(i) + f);
                                dstDirs.addElement(dstDirs.elementAt(i) + f);
                                System.out.println("Create sub DIR: " + srcDirs.elementAt(i) + f);
                            } else {
                                copyFILE(srcDirs.elementAt(i) + f, dstDirs.elementAt(i) + f);
                                System.out.println("Create file: " + dstDirs.elementAt(i) + f);
                            }
                        }
                    }
                    srcDirs.removeElementAt(i);
                    dstDirs.removeElementAt(i);
                    // success is set anew for each folder, so the value checked below is that of
                    // the last folder handled.
                    success = true;
                } catch (IOException io) {
                    // A folder that cannot be opened or listed leaves the queue too, so the loop
                    // ends.
                    srcDirs.removeElementAt(i);
                    dstDirs.removeElementAt(i);
                    success = false;
                }
            }
        }
        // On success PasteProc ends the paste, once every entry is copied.
        if (!success) {
            // Clearing currfile here also ends a pending move, so DelProc removes nothing from
            // _Path afterwards.
            currfile.removeAllElements();
            msg("Error", "Some file missing", 3000, AlertType.ERROR);
            OpenDir();
        }
    }

    /**
     * Deletes a folder tree bottom-up. FileConnection.delete fails on a non-empty folder, so files
     * go first. A folder is only removed once a later listing finds it empty. Hidden entries are
     * listed too, since a folder that holds one cannot be removed. The first removal that fails
     * ends the delete.
     */
    public void delDIR(String path) {
        Vector subDirs = new Vector();
        boolean removed = true;
        try {
            // A connection opened with no mode is READ_WRITE, so later calls on fc can still query
            // the folder.
            FileConnection fc = (FileConnection) Connector.open(path);
            Enumeration e = fc.list("*", true);
            if (e.hasMoreElements()) {
                String f;
                while (e.hasMoreElements()) {
                    f = (String) e.nextElement();
                    if (f.endsWith(SEP_STR)) {
                        // Queued as a full URL ending in '/'. Each queued folder is emptied before
                        // it is removed.
                        subDirs.addElement(path + f);
                        System.out.println(path + f);
                    } else {
                        // The &= keeps removed false after any failure, which stops the while loop
                        // below.
                        removed &= removeItem(path + f);
                        System.out.println(path + f);
                    }
                }
            } else {
                // An already empty top folder is removed at once. fc.exists() then reports false
                // and the loop never runs.
                removed = removeItem(path);
            }
            e = null;
            // fc stays open on the top folder only to ask exists(). The loop ends when the top
            // folder itself has been removed, or when a removal has failed.
            while (removed && fc.exists()) {
                if (subDirs.size() > 0) {
                    // A queued folder leaves the queue only when its listing is empty, so a folder
                    // whose files were just deleted is removed on a later pass. Example: path/A/
                    // holding x. Pass one deletes x, pass two removes A, then the empty queue lets
                    // path itself go.
                    for (int i = 0; i < subDirs.size(); i++) {
                        try {
                            FileConnection f = (FileConnection) Connector.open(subDirs.elementAt(i).toString());
                            e = f.list("*", true);
                            f.close();
                            System.out.println("scan " + subDirs.elementAt(i).toString());
                            if (e.hasMoreElements()) {
                                while (e.hasMoreElements()) {
                                    String fn = (String) e.nextElement();
                                    if (fn.endsWith(SEP_STR)) {
                                        String temp = subDirs.elementAt(i).toString();
                                        // Nested folders are appended to the same queue, so deeper
                                        // levels are emptied before their parents list as empty.
                                        subDirs.addElement(temp + fn);

                                    } else {
                                        removed &= removeItem(subDirs.elementAt(i).toString() + fn);
                                    }
                                }
                            } else {
                                System.out.println("remove " + subDirs.elementAt(i).toString() + ": b SIZE=" + subDirs.size());
                                removed &= removeItem(subDirs.elementAt(i).toString());
                                subDirs.removeElementAt(i);
                            }
                        } catch (IOException io) {
                            // A folder that cannot be opened, e.g. one already removed, leaves the
                            // queue.
                            subDirs.removeElementAt(i);
                        }
                        e = null;
                    }
                } else {
                    System.out.println("remove main");
                    // With the queue empty, only the top folder remains. Once it is removed,
                    // exists() ends the loop.
                    removed = removeItem(path);
                }
            }
            fc.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Names in currfile are relative to _Path, the folder they were picked in. A name that already
     * exists at the target gets a "Copy " prefix. If "Copy name" also exists, mkdir throws and the
     * error is shown for that entry. A folder is not pasted into itself or a folder inside it. An
     * entry that fails stays in _Path after a move.
     */
    public void PasteProc() {
        // Becomes 1 once any entry is pasted without an exception here. Only then are the move or
        // copy finished below.
        int success = 0;
        Vector failed = new Vector();
        for (int i = 0; i < currfile.size(); i++) {
            try {
                if (currfile.elementAt(i).toString().endsWith(SEP_STR)) {
                    // Pasted into itself, a folder's copy would go on copying its own copies.
                    if (currDirName.startsWith(_Path + currfile.elementAt(i).toString())) {
                        throw new IOException("Tidak dapat di Salin!");
                    }
                    // The target keeps the source's name, e.g. "Music/" from _Path goes to
                    // currDirName + "Music/".
                    FileConnection fc = (FileConnection) Connector.open("file://localhost/" + currDirName + currfile.elementAt(i).toString(), Connector.READ_WRITE);
                    if (!fc.exists()) {
                        // The folder is created here, then copyDIR fills it from _Path + name.
                        fc.mkdir();
                        copyDIR(currfile.elementAt(i).toString(), currfile.elementAt(i).toString());
                    } else {
                        fc.close();
                        // With "Music/" already present, the copy goes to "Copy Music/".
                        fc = (FileConnection) Connector.open("file://localhost/" + currDirName + "Copy " + currfile.elementAt(i).toString(), Connector.READ_WRITE);
                        fc.mkdir();
                        copyDIR(currfile.elementAt(i).toString(), "Copy " + currfile.elementAt(i).toString());
                    }
                    fc.close();
                    success = 1;
                } else {
                    // des is opened only to ask exists(). copyFILE opens its own connections.
                    FileConnection des = (FileConnection) Connector.open("file://localhost/" + currDirName + currfile.elementAt(i).toString(), Connector.READ_WRITE);
                    if (!des.exists()) {
                        // copyFILE and copyDIR show their own errors, so only failures in opening
                        // or creating the destination here reach the catch.
                        copyFILE("file://localhost/" + _Path + currfile.elementAt(i).toString(), "file://localhost/" + currDirName + currfile.elementAt(i).toString());
                    } else {
                        // With "a.txt" already present, the copy is written to "Copy a.txt".
                        copyFILE("file://localhost/" + _Path + currfile.elementAt(i).toString(), "file://localhost/" + currDirName + "Copy " + currfile.elementAt(i).toString());
                    }
                    des.close();
                    success = 1;
                }
            } catch (IOException ex) {
                // The name is kept so it can be taken out of currfile before the source files are
                // deleted.
                failed.addElement(currfile.elementAt(i));
                msg("Error", ex.toString(), Alert.FOREVER, AlertType.ERROR);
            }
        }
        // In move mode currfile keeps the names that were pasted, so DelProc deletes them from
        // _Path.
        if ("CUT".equals(_Mode) && success == 1) {
            for (int i = 0; i < failed.size(); i++) {
                currfile.removeElement(failed.elementAt(i));
            }
            msg("Informasi", "Tersimpan", 3000, AlertType.INFO);
            // Deletes the pasted names from the source folder on a separate thread. DelProc then
            // clears the mode, the selection and _Path, and reloads.
            new Thread(new Runnable() {

                public void run() {
                    DelProc(_Path);
                }
            }).start();
        } else if ("COPY".equals(_Mode) && success == 1) {
            // Clearing the mode first makes OpenDir offer the normal item commands again.
            _Mode = null; //remove copy mode
            currfile.removeAllElements();
            msg("Informasi", "Tersimpan", 3000, AlertType.INFO);
            OpenDir();
        }
    }

    /**
     * _DIR is currDirName for a delete, or _Path after a move. Each name in currfile is joined to
     * it. Names ending in '/' go through delDIR, and the rest are removed directly.
     */
    public void DelProc(String _DIR) {
        for (int i = 0; i < currfile.size(); i++) {
            if (currfile.elementAt(i).toString().endsWith(SEP_STR)) {
                delDIR("file://localhost/" + _DIR + currfile.elementAt(i).toString());
            } else {
                removeItem("file://localhost/" + _DIR + currfile.elementAt(i).toString());
            }
        }
        // Ends a pending copy or move, so OpenDir shows the normal commands again.
        if (_Mode != null) {
            _Mode = null;
            _Path = null;
        }
        currfile.removeAllElements();
        // Reloads currDirName, not _DIR, which is the folder the user is in after a move.
        OpenDir();
    }

    /**
     * Handles both mark commands. ".." navigates up instead of marking. A folder is added to
     * currfile with no icon or command change, and a file enters marking mode.
     */
    public void MarkProc(String f, List list) {
        if (UP_DIRECTORY.equals(f)) {
            /* scroll to parent directory*/
            new Thread(new Runnable() {

                public void run() {
                    traverseDirectory(UP_DIRECTORY);
                }
            }).start();
        } else if (f.charAt(f.length() - 1) == SEP) {
            /* FOLDER ==> no mark*/
            currfile.addElement(f);
        } else {
            //MARK FILE
            currfile.addElement(f);
            // From now on pressing select marks the highlighted row, and cmdRemMark removes a
            // mark.
            fileList.setSelectCommand(cmdAddMark);
            fileList.addCommand(cmdRemMark);
            fileList.removeCommand(cmdMark);
            fileList.removeCommand(cmdRF);
            fileList.removeCommand(cmdOpen);
            fileList.removeCommand(cmdMkdir);
            // Set again on the same fileList so commands on the changed list still reach this
            // listener.
            fileList.setCommandListener(this);
            Display.getDisplay(this).setCurrent(fileList);
            try {
                // Replaces the row's icon with the mark image, keeping its text. If the image
                // cannot be loaded the row keeps its old icon.
                list.set(list.getSelectedIndex(), list.getString(list.getSelectedIndex()), Image.createImage("/resource/mark.png"));
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds fileList from scratch, so commands set by GetFileProc or MarkProc are dropped on
     * every reload.
     */
    public void OpenDir() {
        Vector folder = new Vector();
        Vector file = new Vector();
        // Titled with currDirName, e.g. "E:/Docs/". Every reload discards the previous list and
        // its commands.
        fileList = new List(currDirName, List.IMPLICIT);
        Enumeration e;
        try {
            if (MEGA_ROOT.equals(currDirName)) {
                // The root level shows only storage roots. It has no ".." row and none of the
                // per-item commands.
                e = FileSystemRegistry.listRoots();
            } else {
                FileConnection fc = (FileConnection) Connector.open("file://localhost/" + currDirName);
                // The true flag includes hidden entries, so they are listed too.
                e = fc.list("*", true);
                // The ".." row is always row 0 below the root.
                fileList.append(UP_DIRECTORY, Image.createImage("/resource/folderup.png"));
                if (fc != null) {
                    fc.close();
                }
                // While a copy or move is pending, Paste is offered in place of the per-item
                // commands, and the selection waits for it. Otherwise the list starts unselected.
                if (!"CUT".equals(_Mode) && !"COPY".equals(_Mode)) {
                    // Only without a pending copy or move is the selection cleared, since a paste
                    // still needs the names.
                    currfile.removeAllElements();
                    fileList.addCommand(cmdMark);
                    fileList.addCommand(cmdCopy);
                    fileList.addCommand(cmdCut);
                    fileList.addCommand(cmdRF);
                    fileList.addCommand(cmdDel);
                    fileList.addCommand(cmdNewFile);
                    fileList.addCommand(cmdDetail);
                } else {
                    fileList.addCommand(cmdPaste);
                }
                fileList.addCommand(cmdMkdir);
                fileList.addCommand(cmdBack);
            }
            // Entries are split so all folders come before all files. Each group keeps the
            // listing's order.
            while (e.hasMoreElements()) {
                String fileName = (String) e.nextElement();
                if (fileName.charAt(fileName.length() - 1) == SEP) {
                    folder.addElement(fileName);
                } else {
                    file.addElement(fileName);
                }
            }
            for (int i = 0; i < folder.size(); i++) {
                fileList.append(folder.elementAt(i).toString(), Image.createImage("/resource/folder.png"));
            }
            for (int j = 0; j < file.size(); j++) {
                String fileName = file.elementAt(j).toString();
                // Suffixes are matched case-sensitively, so only all-lowercase or all-uppercase
                // forms count. "song.MP3" gets the music icon and "song.Mp3" the generic one.
                if (fileName.endsWith("mp3") || fileName.endsWith("MP3") || fileName.endsWith("wma") || fileName.endsWith("WMA") || fileName.endsWith("amr") || fileName.endsWith("AMR")) {
                    fileList.append(fileName, Image.createImage("/resource/music.png"));
                } else if (fileName.endsWith("MP4") || fileName.endsWith("mp4") || fileName.endsWith("3gp") || fileName.endsWith("3GP")) {
                    fileList.append(fileName, Image.createImage("/resource/movie.png"));
                } else if (fileName.endsWith("jpg") || fileName.endsWith("JPG") || fileName.endsWith("png") || fileName.endsWith("PNG")) {
                    fileList.append(fileName, Image.createImage("/resource/image.png"));
                } else if (fileName.endsWith("zip") || fileName.endsWith("ZIP")) {
                    fileList.append(fileName, Image.createImage("/resource/zip.png"));
                } else if (fileName.endsWith("rar") || fileName.endsWith("RAR")) {
                    fileList.append(fileName, Image.createImage("/resource/rar.png"));
                } else {
                    fileList.append(fileName, Image.createImage("/resource/file.png"));
                }
            }
            // Added for every level, including the root, so selecting any row goes through the
            // cmdOpen branch.
            fileList.setSelectCommand(cmdOpen);
            fileList.addCommand(cmdAbout);
            fileList.addCommand(exit);
            fileList.setCommandListener(this);
            Display.getDisplay(this).setCurrent(fileList);
        } catch (IOException ioe) {
            // A folder that cannot be listed, such as one on removed media, is left for its
            // parent, and the error is shown over the parent's list.
            traverseDirectory(UP_DIRECTORY);
            msg("Error", ioe.toString(), Alert.FOREVER, AlertType.ERROR);
        }
    }

    /**
     * Moves one level for ".." or into a named folder or root, then reloads with OpenDir.
     */
    public void traverseDirectory(String fileName) {
        // At the root, ".." does nothing and any other name becomes the whole path, e.g. "E:/".
        if (currDirName.equals(MEGA_ROOT)) {
            if (fileName.equals(UP_DIRECTORY)) {
                return;
            } else {
                currDirName = fileName;
            }
        } else if (fileName.equals(UP_DIRECTORY)) {
            // The search starts at length-2 to skip the trailing '/'. "E:/Docs/Old/" finds index 7
            // and becomes "E:/Docs/". "E:/" finds nothing and goes back to the root.
            int i = currDirName.lastIndexOf(SEP, currDirName.length() - 2);
            if (i != -1) {
                currDirName = currDirName.substring(0, i + 1);
            } else {
                currDirName = MEGA_ROOT;
            }
        } else {
            // fileName is a folder name ending in '/', so the result still ends in '/'.
            currDirName = currDirName + fileName;
        }
        OpenDir();
    }

    /**
     * Shows an indefinite, continuously running gauge. The form stays until the work that follows
     * sets another screen, or until Stop reloads the list.
     */
    public void ProgForm(String text) {
        Form myForm = new Form("Memproses");
        Gauge bar = new Gauge(text, false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING);
        myForm.append(bar);
        myForm.addCommand(cmdStop);
        myForm.setCommandListener(this);
        Display.getDisplay(this).setCurrent(myForm);
    }

    /**
     * The unit comes from the original size: MB from 1,048,576 bytes, KB from 1024. The value is
     * then divided by that unit, using integer division. For example, 1024 gives "1KB", 1500
     * gives "1KB", 5,242,880 gives "5MB" and 2 GiB gives "2048MB".
     */
    public String getFileSize(long bytes) {
        String memoryType = "Byte";
        long fSize = bytes;
        if (fSize >= (1024 * 1024)) {
            memoryType = "MB";
            fSize = fSize / (1024 * 1024);
        } else if (fSize >= (1024)) {
            memoryType = "KB";
            fSize = fSize / 1024;
        } else {
            memoryType = "Byte";
        }
        return fSize + memoryType;
    }

    /**
     * Splits the text on each single space and returns the day, month, year and time words in that
     * order. For Date.toString output, the parts are weekday, month, day, time, zone and year, so
     * parts 2, 1, 5 and 3 give "day month year time".
     */
    public String Dateformat(String dateStr) {
        String temp;
        String text = dateStr;
        Vector parts = new Vector();
        temp = "";
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) != ' ') {
                temp = temp + text.charAt(i);
                // The last word has no space after it, so it is added when the final character is
                // reached.
                if ((i + 1) == (text.length())) {
                    parts.addElement(temp);
                    temp = "";
                }
            } else {
                // Two spaces in a row add an empty part and shift every later index. Fewer than
                // six parts make elementAt throw.
                parts.addElement(temp);
                temp = "";
            }
        }
        return parts.elementAt(2) + " " + parts.elementAt(1) + " " + parts.elementAt(5) + " " + parts.elementAt(3);
    }

    /**
     * Counts files and folders below dirName and adds up the file sizes, using the same queue
     * passes as copyDIR. list() with no arguments leaves out hidden entries, so they are neither
     * counted nor measured.
     */
    public void viewDIRDetail(String dirName) {
        Vector dirs = new Vector();
        long size = 0;
        int totalfolder = 0;
        int totalfile = 0;
        Enumeration e;
        String f;
        FileConnection fc;
        try {
            fc = (FileConnection) Connector.open("file://localhost/" + currDirName + dirName, Connector.READ);
            e = fc.list();
            fc.close();
            if (e.hasMoreElements()) {
                while (e.hasMoreElements()) {
                    f = (String) e.nextElement();
                    if (f.endsWith(SEP_STR)) {
                        dirs.addElement("file://localhost/" + currDirName + dirName + f);
                        // Each folder found counts once, at the level where it is listed.
                        totalfolder += 1;
                    } else {
                        // Each file is opened on its own just to read fileSize.
                        fc = (FileConnection) Connector.open("file://localhost/" + currDirName + dirName + f, Connector.READ);
                        size += fc.fileSize();
                        totalfile += 1;
                        fc.close();
                    }
                }
            }
        } catch (IOException io) {
        }
        f = null;
        fc = null;
        e = null;
        while (dirs.size() > 0) {
            for (int i = 0; i < dirs.size(); i++) {
                try {
                    fc = (FileConnection) Connector.open((String) dirs.elementAt(i), Connector.READ);
                    e = fc.list();
                    fc.close();
                    if (e.hasMoreElements()) {
                        while (e.hasMoreElements()) {
                            f = (String) e.nextElement();
                            if (f.endsWith(SEP_STR)) {
                                dirs.addElement(dirs.elementAt(i) + f);
                                totalfolder += 1;
                            } else {
                                fc = (FileConnection) Connector.open(dirs.elementAt(i) + f, Connector.READ);
                                size += fc.fileSize();
                                totalfile += 1;
                                fc.close();
                            }
                        }
                    }
                    dirs.removeElementAt(i);
                } catch (IOException io) {
                    // A folder that cannot be listed leaves the queue too, so the loop ends.
                    dirs.removeElementAt(i);
                }
            }
        }
        Form myform = new Form("Properties");
        // getFileSize turns the byte total into whole Byte, KB or MB units.
        myform.append("Total File:\n" + totalfile + " File, " + totalfolder + " Folder\n\n" + "Ukuran File:\n" + getFileSize(size) + "\n\n");
        myform.addCommand(cmdClose);
        myform.setCommandListener(this);
        Display.getDisplay(this).setCurrent(myform);
    }

    /**
     * Folders go to viewDIRDetail. For a file it builds a form with name, size, type and
     * modification time, plus three yes/no choices that cmdChange applies.
     */
    public void viewDetail(String fileName) {
        FileConnection fc;
        try {
            if (fileName.endsWith(SEP_STR)) {
                viewDIRDetail(fileName);
            } else {
                // Stored so cmdChange can pass the same name to changeProperties.
                viewfile = fileName;
                fc = (FileConnection) Connector.open("file://localhost/" + currDirName + fileName);
                cRead = new ChoiceGroup("OllE E Buka/Ebeca", Choice.EXCLUSIVE);
                cWrite = new ChoiceGroup("OllE E Edit", Choice.EXCLUSIVE);
                cHidden = new ChoiceGroup("Sembunyikan", Choice.EXCLUSIVE);
                String size = getFileSize(fc.fileSize());
                Date d = new Date(fc.lastModified());
                // The type is the last three characters, e.g. "song.mp3" gives "mp3", shown as
                // "MP3".
                String type = fileName.substring(fileName.length() - 3, fileName.length());
                cRead.append("Ye", null);
                cRead.append("Enjek ", null);
                // Each choice defaults to index 1 (off) and is switched to index 0 below when the
                // file reports the attribute. EXCLUSIVE groups keep just one selected.
                cRead.setSelectedIndex(1, true);
                cWrite.append("Ye", null);
                cWrite.append("Enjek", null);
                cWrite.setSelectedIndex(1, true);
                cHidden.append("Ye", null);
                cHidden.append("Enjek", null);
                cHidden.setSelectedIndex(1, true);
                if (fc.canRead()) {
                    cRead.setSelectedIndex(0, true);
                }
                if (fc.canWrite()) {
                    cWrite.setSelectedIndex(0, true);
                }
                if (fc.isHidden()) {
                    cHidden.setSelectedIndex(0, true);
                }
                fc.close();
                Form myform = new Form("Properties");
                // Dateformat reorders the words of Date.toString for display.
                myform.append("Nyama File:\n" + fileName + "\n\n" + "Ukuran File:\n" + size + "\n\n" + "Type File:\n" + type.toUpperCase() + "\n\n" + "Tanggal Modifikasi:\n" + Dateformat(d.toString()) + "\n\n");
                myform.append(cRead);
                myform.append(cWrite);
                myform.append(cHidden);
                myform.addCommand(cmdClose);
                myform.addCommand(cmdChange);
                myform.setCommandListener(this);
                Display.getDisplay(this).setCurrent(myform);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Applies the three choice groups to the file. Index 0 sets the attribute, and any other index
     * clears it.
     */
    public void changeProperties(String fileName) {
        FileConnection fc;
        try {
            fc = (FileConnection) Connector.open("file://localhost/" + currDirName + fileName);
            if (cRead.getSelectedIndex() == 0) {
                fc.setReadable(true);
            } else {
                fc.setReadable(false);
            }
            if (cWrite.getSelectedIndex() == 0) {
                fc.setWritable(true);
            } else {
                fc.setWritable(false);
            }
            if (cHidden.getSelectedIndex() == 0) {
                fc.setHidden(true);
            } else {
                fc.setHidden(false);
            }
            fc.close();
            fc = null;
            // Resets the name once the attributes are written. An IOException skips this and the
            // reload, and is swallowed.
            viewfile = "";
            OpenDir();
        } catch (IOException io) {
        }
    }

    /**
     * The user enters a 1-based page number, so entering 3 selects textPages element 2.
     */
    public void ToPage() {
        page = Integer.parseInt(tb.getString()) - 1;
        // Only 0 to totalpage-1 is accepted. Anything else shows a warning naming the valid range.
        if (page >= 0 && page < totalpage) {
            Form myTxt = new Form("Halaman " + (page + 1) + " of " + totalpage);
            myTxt.append((String) textPages.elementAt(page));
            myTxt.addCommand(cmdClose);
            myTxt.addCommand(cmdEdit);
            // Next is offered only when a later page exists, and Previous only past the first
            // page.
            if ((page + 1) < totalpage) {
                myTxt.addCommand(cmdNext);
            } else {
                myTxt.removeCommand(cmdNext);
            }
            if (page > 0) {
                myTxt.addCommand(cmdPrev);
            } else {
                myTxt.removeCommand(cmdPrev);
            }
            myTxt.addCommand(cmdGoto);
            myTxt.setCommandListener(this);
            Display.getDisplay(this).setCurrent(myTxt);

        } else {
            msg("Peringatan", "Page doesn't exists! Enter from 1 - " + totalpage, Alert.FOREVER, AlertType.WARNING);
        }
    }

    /**
     * Reads the whole file as UTF-8 into sb one character at a time, splits it into 1000-character
     * pages and shows the first. _textpath keeps the URL for a later save.
     */
    public void readTXT(String fileName) {
        InputStream is = null;
        sb = new StringBuffer();
        _textpath = "file://localhost/" + currDirName + fileName;
        try {
            FileConnection fc = (FileConnection) Connector.open(_textpath);
            if (!fc.exists()) {
                // A missing file goes to the same catch as read errors and is shown as an error
                // alert.
                throw new IOException("File nika ampon bede");
            }
            is = fc.openInputStream();
            Reader reader = new InputStreamReader(is, "UTF-8");

            int c = 0;
            while ((c = reader.read()) != -1) {
                sb.append((char) c);
            }
            int offset = 0;
            int limit = 1000; // characters per page
            String content = sb.toString();
            int pages = 1;
            // Page count is the number of characters divided by 1000, rounded up, with at least
            // one page. 2500 characters give 2, then 3. Exactly 1000 give 1, and an empty file
            // gives one empty page.
            if (content.length() > limit) {
                pages = (content.length() / limit);
            }
            if ((pages * limit) < content.length()) {
                pages += 1;
            }

            totalpage = pages;
            page = 0;
            textPages = new Vector();
            // Each pass cuts the next slice. For 2500 characters the offsets go 0, 1000, 2000,
            // 2500, giving pages of 1000, 1000 and 500 characters.
            while (pages > 0) {
                int start = offset;
                if (content.length() > limit) {
                    offset += limit;
                    if (offset > content.length()) {
                        offset = content.length();
                    }
                } else {
                    offset = content.length();
                }
                textPages.addElement(content.substring(start, offset));
                pages--;
            }
            // The first page is titled with the file name. Pages reached later through Next,
            // Previous or Go to are titled by page number.
            Form myTxt = new Form(fileName);
            myTxt.append((String) textPages.elementAt(0));
            myTxt.addCommand(cmdClose);
            myTxt.addCommand(cmdEdit);
            // Go to is offered on the first page only when there is more than one page.
            if (totalpage > 1) {
                myTxt.addCommand(cmdNext);
                myTxt.addCommand(cmdGoto);
            }
            myTxt.setCommandListener(this);
            Display.getDisplay(this).setCurrent(myTxt);
            reader.close();
            is.close();
            fc.close();
        } catch (Exception e) {
            msg("Error", e.toString(), Alert.FOREVER, AlertType.ERROR);
        }
    }

    /**
     * Opens the whole text in an editable box that allows up to 2048 characters more than the text
     * holds now. Its Save command writes back through saveTXT.
     */
    public void editTXT(String content) {

        tb = new TextBox("Text Editor", content, content.length() + 2048, TextField.ANY);
        tb.removeCommand(cmdEdit);
        tb.addCommand(cmdSave);
        tb.addCommand(ConfNO);
        tb.setCommandListener(this);
        Display.getDisplay(this).setCurrent(tb);
    }

    /**
     * Writes content to _textpath. A new path is created directly. For an existing path the text
     * goes to a numbered file first, and outside NEW mode that file replaces the original.
     */
    public void saveTXT(String content) {
        FileConnection fc = null;
        OutputStream os = null;
        OutputStreamWriter w = null;
        try {
            fc = (FileConnection) Connector.open(_textpath, Connector.READ_WRITE);
            if (!fc.exists()) {
                // In NEW mode with a free name, this is the only file written and it keeps its
                // name.
                fc.create();
            } else {
                // A file already at the path gets a numbered name: "notes.txt" tries
                // "notes(1).txt", then "notes(2).txt", until one is free. The last four characters
                // are cut off and ".txt" added, so the numbered name always ends in ".txt". An
                // edited file is written there first, and replaces the original below.
                String addStr = "(1)";
                int i = 1;
                String temp = _textpath;
                temp = temp.substring(0, temp.length() - 4);
                while (fc.exists()) {
                    fc.close();
                    fc = (FileConnection) Connector.open(temp + addStr + ".txt", Connector.READ_WRITE);
                    i += 1;
                    addStr = "(" + i + ")";
                }
                fc.create();
            }
            os = fc.openOutputStream();
            w = new OutputStreamWriter(os, "UTF-8");
            // The whole text is written through a UTF-8 writer, the same encoding readTXT reads
            // with.
            w.write(content, 0, content.length());
            w.flush();
            w.close();
            // Outside NEW mode the original is deleted only once the edit is written, and the
            // written file takes its name, so a failed write leaves the original as it was.
            if (!"NEW".equals(_Mode) && !_textpath.endsWith(fc.getName())) {
                removeItem(_textpath);
                // rename takes the bare name after the last '/', e.g. "notes.txt", so the written
                // file takes the original's place in the same folder.
                fc.rename(_textpath.substring(_textpath.lastIndexOf(SEP) + 1));
            }
            fc.close();
            // Edit state is cleared only after a successful write. A failure is shown over the
            // progress screen, and Stop leads back to the list.
            txt = null;
            _textpath = null;
            _Mode = null;
            msg("Informasi", "Tersimpan", 3000, AlertType.INFO);
        } catch (Exception e) {
            e.printStackTrace();
            msg("Error", e.toString(), Alert.FOREVER, AlertType.ERROR);
            return;
        }
        // Reached only on success. On failure the error alert shows over the progress form.
        OpenDir();
    }

    /**
     * Opens an empty box of up to 1024 characters. cmdSaveAs then asks for a name.
     */
    public void newTXT() {
        tb = new TextBox("Text Editor", "", 1024, TextField.ANY);
        tb.addCommand(cmdSaveAs);
        tb.addCommand(ConfNO);
        tb.setCommandListener(this);
        Display.getDisplay(this).setCurrent(tb);
    }

    public void saveAsTXT() {
        // tb is replaced just below by the name box, so the text must be saved first.
        txt = tb.getString(); // temp save text
        // The box starts with the prompt text already filled in, and getNewTextInfo uses whatever
        // it holds.
        tb = new TextBox("SEmpen Sebagai", "Tadek Judulle", 512, TextField.ANY);
        tb.addCommand(cmdSaveAsOK);
        tb.setCommandListener(this);
        Display.getDisplay(this).setCurrent(tb);
    }

    public void getNewTextInfo() {
        //get Info New text from user
        _textpath = "file://localhost/" + currDirName + tb.getString() + ".txt";
        ProgForm("ESEmpenna");
        // Set before the thread starts so saveTXT sees NEW and keeps a numbered file instead of
        // replacing an existing one.
        _Mode = "NEW";
        new Thread(new Runnable() {

            public void run() {
                saveTXT(txt);
            }
        }).start();
    }

    /**
     * Reads the file size, then passes the folder URL, file name, size and media type to
     * FileCanvas.playMedia. It shows the canvas full screen with plyBack. Any exception is printed
     * and the list stays on screen.
     */
    public void playMediaFile(String fileName, String mediaType) throws IOException {
        try {
            FileConnection fc = (FileConnection) Connector.open("file://localhost/" + currDirName + fileName, Connector.READ);
            long size = fc.fileSize();
            canvas = new FileCanvas();
            fc.close();
            canvas.playMedia("file://localhost/" + currDirName, fileName, size, mediaType);
            canvas.setFullScreenMode(true);
            canvas.addCommand(plyBack);
            canvas.setCommandListener(this);
            Display.getDisplay(this).setCurrent(canvas);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Loads files of 1 to 256,000 bytes into memory and shows them on a full-screen FileCanvas. An
     * empty file, a larger one or one that cannot be opened gets a warning instead.
     */
    public void viewImage(String fileName) {
        InputStream dis = null;
        FileConnection fc;
        int ch;
        ByteArrayOutputStream output = new ByteArrayOutputStream(1024);
        long fs = 0;
        byte buffer[] = new byte[1024];
        byte[] imageData = null;
        try {
            fc = (FileConnection) Connector.open("file://localhost/" + currDirName + fileName, Connector.READ);
            fs = fc.fileSize();
            if (fs <= 1024 * 250 && fs > 0) {
                ProgForm("Membuat Thumnail, Silahkan Tunggu...");
                dis = fc.openInputStream();
                while ((ch = dis.read(buffer)) > 0) {
                    output.write(buffer, 0, ch);
                    // After the last chunk imageData holds the whole file. For 3000 bytes it is
                    // taken at 1024, 2048 and 3000 bytes.
                    imageData = output.toByteArray();
                }
                output.close();
                dis.close();
            }
            fc.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // fs stays 0 when the file cannot be opened, which also leads to the warning.
        if (fs <= 1024 * 250 && fs > 0) {
            canvas = new FileCanvas();
            canvas.setImage(imageData);
            canvas.setFullScreenMode(true);
            canvas.addCommand(cmdClose);
            canvas.setCommandListener(this);
            Display.getDisplay(this).setCurrent(canvas);
        } else {
            msg("Error", "Gambar terlalu besar untuk dibuka.", Alert.FOREVER, AlertType.WARNING);
        }
    }

    /**
     * Runs on the event thread. Branches that open connections start a new Thread, since a
     * FileConnection permission prompt needs that event thread to be free.
     */
    public void commandAction(Command command, Displayable displayable) {
        if (command == cmdOpen) {
            List curr = (List) displayable;
            // Read before the thread starts, while the list's selection is known, and captured as
            // final for the Runnable.
            final String currFile = curr.getString(curr.getSelectedIndex());
            new Thread(new Runnable() {

                public void run() {
                    // Folders and ".." are entered. Other files are picked by suffix, and a file
                    // matching no suffix does nothing.
                    if (currFile.endsWith(SEP_STR) || currFile.equals(UP_DIRECTORY)) {
                        traverseDirectory(currFile);
                    } else if (currFile.endsWith("TXT") || currFile.endsWith("txt") || currFile.endsWith("INI") || currFile.endsWith("ini") || currFile.endsWith("lrc") || currFile.endsWith("LRC")) {
                        // The progress form goes up first, and readTXT replaces it with the first
                        // page or an error.
                        ProgForm("Reading");
                        readTXT(currFile);
                    } else if (currFile.endsWith("mp3") || currFile.endsWith("MP3") || currFile.endsWith("wma") || currFile.endsWith("WMA") || currFile.endsWith("amr") || currFile.endsWith("AMR")) {
                        try {
                            playMediaFile(currFile, "audio");
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    } else if (currFile.endsWith("mp4") || currFile.endsWith("MP4") || currFile.endsWith("3gp") || currFile.endsWith("3GP")) {
                        try {
                            playMediaFile(currFile, "video");
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    } else if (currFile.endsWith("jpg") || currFile.endsWith("JPG") || currFile.endsWith("gif") || currFile.endsWith("GIF") || currFile.endsWith("png") || currFile.endsWith("PNG")) {
                        viewImage(currFile);
                    }
                }
            }).start();
        } else if (command == cmdGoto) {
            // A NUMERIC box of up to 10 digits. cmdToPage passes its text to ToPage.
            tb = new TextBox("Pergi Ka", "", 10, TextField.NUMERIC);
            tb.addCommand(cmdToPage);
            tb.addCommand(ConfNO);
            tb.setCommandListener(this);
            Display.getDisplay(this).setCurrent(tb);
        } else if (command == cmdToPage) {
            new Thread(new Runnable() {

                public void run() {
                    ToPage();
                }
            }).start();
        } else if (command == cmdNext) {
            // cmdNext is only offered when a later page exists, so page stays within textPages.
            page += 1;
            Form myTxt = new Form("Halaman " + (page + 1) + " of " + totalpage);
            myTxt.append((String) textPages.elementAt(page));
            myTxt.addCommand(cmdClose);
            myTxt.addCommand(cmdEdit);

            if ((page + 1) < totalpage) {
                myTxt.addCommand(cmdNext);
            } else {
                myTxt.removeCommand(cmdNext);
            }

            if (page > 0) {
                myTxt.addCommand(cmdPrev);
            } else {
                myTxt.removeCommand(cmdPrev);
            }

            if (totalpage > 1) {
                myTxt.addCommand(cmdGoto);
            } else {
                myTxt.removeCommand(cmdGoto);
            }

            myTxt.setCommandListener(this);
            Display.getDisplay(this).setCurrent(myTxt);
        } else if (command == cmdPrev) {
            // cmdPrev is offered only when page is above 0, so the index stays at 0 or more.
            page -= 1;
            Form myTxt = new Form("Halaman " + (page + 1) + " of " + totalpage);
            myTxt.append((String) textPages.elementAt(page));
            myTxt.addCommand(cmdClose);
            myTxt.addCommand(cmdEdit);

            if ((page + 1) < totalpage) {
                myTxt.addCommand(cmdNext);
            } else {
                myTxt.removeCommand(cmdNext);
            }

            if (page > 0) {
                myTxt.addCommand(cmdPrev);
            } else {
                myTxt.removeCommand(cmdPrev);
            }

            if (totalpage > 1) {
                myTxt.addCommand(cmdGoto);
            } else {
                myTxt.removeCommand(cmdGoto);
            }

            myTxt.setCommandListener(this);
            Display.getDisplay(this).setCurrent(myTxt);
        } else if (command == plyBack) {
            try {
                // The player is stopped, deallocated and closed before the canvas is dropped. A
                // MediaException from any step leaves the canvas on screen.
                canvas.getPlayer().stop();
                canvas.getPlayer().deallocate();
                canvas.getPlayer().close();
                canvas = null;
                Display.getDisplay(this).setCurrent(fileList);
            } catch (MediaException me) {
            }
        } else if (command == cmdDetail) {
            List curr = (List) displayable;
            final String f = curr.getString(curr.getSelectedIndex());
            new Thread(new Runnable() {

                public void run() {
                    viewDetail(f);
                }
            }).start();
        } else if (command == cmdChange) {
            new Thread(new Runnable() {

                public void run() {
                    changeProperties(viewfile);
                }
            }).start();
        } else if (command == cmdEdit) {
            // The progress form shows while the editor is built on a worker thread from sb, the
            // whole file text.
            ProgForm("Buka Editor");
            new Thread(new Runnable() {

                public void run() {
                    editTXT(sb.toString());
                }
            }).start();
        } else if (command == cmdSave) {
            ProgForm("ESEmpenna");
            new Thread(new Runnable() {

                public void run() {
                    // tb here is the editor box editTXT opened.
                    saveTXT(tb.getString());
                }
            }).start();
        } else if (command == cmdNewFile) {
            newTXT();

        } else if (command == cmdSaveAs) {
            saveAsTXT();
        } else if (command == cmdSaveAsOK) {
            //generate new text file
            getNewTextInfo();
        } else if (command == cmdClose) {
            // Only the path is reset. The list shown is the fileList left from before, not a new
            // listing.
            _textpath = "";
            Display.getDisplay(this).setCurrent(fileList);
        } else if (command == cmdDel) {
            List curr = (List) displayable;
            // With no marks, the highlighted row is the target. With marks, the marked names are
            // used and the highlighted row is ignored.
            if (currfile.size() < 1) {
                currfile.addElement(curr.getString(curr.getSelectedIndex()));
            }
            // Only element 0 is checked, which is the highlighted row when nothing was marked.
            if (UP_DIRECTORY.equals(currfile.elementAt(0))) {
                msg("Error", "Tidak Dapat di Hapus!", Alert.FOREVER, AlertType.WARNING);
                currfile.removeAllElements();
            } else {
                Alert alert = new Alert("Konfirmasi", "Anda yakin akan menghapus file ini?", null, null);
                alert.setTimeout(Alert.FOREVER);
                alert.setType(AlertType.WARNING);
                alert.addCommand(ConfYES);
                alert.addCommand(ConfNO);
                alert.setCommandListener(this);
                Display.getDisplay(this).setCurrent(alert);
            }
        } else if (command == ConfYES) {
            new Thread(new Runnable() {

                public void run() {
                    // Deletes every name in currfile from the current folder, then reloads.
                    DelProc(currDirName);
                }
            }).start();
        } else if (command == ConfNO) {
            new Thread(new Runnable() {

                public void run() {
                    OpenDir();
                }
            }).start();
        } else if (command == cmdStop) {
            new Thread(new Runnable() {

                public void run() {
                    // Reloads the list on a new thread. The thread doing the work behind the
                    // progress form is not referenced here.
                    OpenDir();
                }
            }).start();
        } else if (command == cmdCopy) {
            final List curr = (List) displayable;
            if (currfile.size() < 1) {
                currfile.addElement(curr.getString(curr.getSelectedIndex()));
            }
            if (UP_DIRECTORY.equals(currfile.elementAt(0))) {
                msg("Error", "Tidak dapat di Salin!", Alert.FOREVER, AlertType.WARNING);
                currfile.removeAllElements();
            } else {
                new Thread(new Runnable() {

                    public void run() {
                        // Records the current folder as _Path and the mode, then waits for Paste
                        // in the target folder.
                        GetFileProc(currDirName, "COPY");
                    }
                }).start();
            }
        } else if (command == cmdCut) {
            final List curr = (List) displayable;
            if (currfile.size() < 1) {
                currfile.addElement(curr.getString(curr.getSelectedIndex()));
            }
            if (UP_DIRECTORY.equals(currfile.elementAt(0))) {
                msg("Error", "Tidak dapat di Pindahkan!", Alert.FOREVER, AlertType.WARNING);
                currfile.removeAllElements();
            } else {
                new Thread(new Runnable() {

                    public void run() {
                        GetFileProc(currDirName, "CUT");
                    }
                }).start();
            }
        } else if (command == cmdPaste) {
            // Paste with nothing picked leaves the screen as it is.
            if (currfile.size() > 0) {
                String op = null;
                if ("CUT".equals(_Mode)) {
                    op = "Memindahkan";
                } else {
                    op = "Menyalin";
                }
                ProgForm(op);
                new Thread(new Runnable() {

                    public void run() {
                        PasteProc();
                    }
                }).start();
            }
        } else if (command == cmdRFOK) {
            new Thread(new Runnable() {

                public void run() {
                    RenProc();
                }
            }).start();
        } else if (command == cmdRF) {
            List curr = (List) displayable;
            // RenProc renames currfile element 0, ahead of any marked folder, and clears the
            // selection afterwards.
            currfile.insertElementAt(curr.getString(curr.getSelectedIndex()), 0);
            // Renaming ".." is refused, and the name inserted into currfile is dropped with the
            // rest of the selection.
            if (UP_DIRECTORY.equals(curr.getString(curr.getSelectedIndex()))) {
                msg("Error", "Nama tidak dapat di Ganti!", Alert.FOREVER, AlertType.WARNING);
                currfile.removeAllElements();
            } else {
                // The box starts with the current name so the user edits it rather than retyping
                // it.
                tb = new TextBox("Nama File", curr.getString(curr.getSelectedIndex()), 1024, TextField.ANY);
                tb.addCommand(cmdRFOK);
                tb.addCommand(ConfNO);
                tb.setCommandListener(this);
                Display.getDisplay(this).setCurrent(tb);
            }
        } else if (command == cmdMkdir) {
            // Starts with a default name. cmdOK hands the text to MakeDirProc.
            tb = new TextBox("Nama Folder", "Folder Baru", 1024, TextField.ANY);
            tb.addCommand(cmdOK);
            tb.addCommand(ConfNO);
            tb.setCommandListener(this);
            Display.getDisplay(this).setCurrent(tb);
        } else if (command == cmdOK) {
            new Thread(new Runnable() {

                public void run() {
                    MakeDirProc();
                }
            }).start();
        } else if (command == cmdMark) {
            List curr = (List) displayable;
            String _FILE = curr.getString(curr.getSelectedIndex());
            MarkProc(_FILE, curr);
        } else if (command == cmdAddMark) {
            List curr = (List) displayable;
            String _FILE = curr.getString(curr.getSelectedIndex());
            MarkProc(_FILE, curr);
        } else if (command == cmdRemMark) {
            List curr = (List) displayable;
            // In marking mode ".." can still be used to go up, which reloads and ends marking.
            if (UP_DIRECTORY.equals(curr.getString(curr.getSelectedIndex()))) {
                new Thread(new Runnable() {

                    public void run() {
                        traverseDirectory(UP_DIRECTORY);
                    }
                }).start();
            } else {
                // Removes the first equal name from currfile, and the row's icon goes back to the
                // generic file image.
                currfile.removeElement(curr.getString(curr.getSelectedIndex()));
                try {
                    curr.set(curr.getSelectedIndex(), curr.getString(curr.getSelectedIndex()), Image.createImage("/resource/file.png"));
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                // When the last mark is removed, marking mode ends and the commands that MarkProc
                // took away come back. Paste comes back only while a copy or move is pending.
                if (currfile.size() < 1) {
                    fileList.removeCommand(cmdRemMark);
                    // Removing before adding leaves exactly one cmdMark on the list.
                    fileList.removeCommand(cmdMark);
                    fileList.addCommand(cmdMark);
                    fileList.setSelectCommand(cmdOpen);
                    fileList.addCommand(cmdRF);
                    fileList.addCommand(cmdMkdir);
                    if ("CUT".equals(_Mode) || "COPY".equals(_Mode)) {
                        fileList.addCommand(cmdPaste);
                    }
                    fileList.setCommandListener(this);
                    Display.getDisplay(this).setCurrent(fileList);
                }
            }
        } else if (command == cmdAbout) {
            Form myform = new Form("Tentang");
            myform.append("MiniXplorer Versi " + version + "\n\rDeveloped by Sample Author (SA)\n\rCopyright (c) Sample Author. All right reserved.\n\nTranslate ID by sampleTranslator\n\nhttp://www.translator.example\n\n");
            // ConfNO closes the About form and rebuilds the list.
            myform.addCommand(ConfNO);
            myform.setCommandListener(this);
            Display.getDisplay(this).setCurrent(myform);
        } else if (command == cmdBack) {
            new Thread(new Runnable() {

                public void run() {
                    traverseDirectory(UP_DIRECTORY);
                }
            }).start();
        } else if (command == exit) {
            // destroyApp only calls notifyDestroyed, so nothing is saved on exit.
            destroyApp(false);
        }
    }
}
