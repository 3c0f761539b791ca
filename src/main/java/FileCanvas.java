/*
 * Shows either a decoded picture centred on a black screen or, for a file that a Player is
 * playing, a white line at the top left with the file's name and byte count. setImage and
 * playMedia each set the state that paint reads and then ask for a repaint. paint draws the image
 * before the text, so both show if both are set.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Full-screen view of MiniXplorer: a picture from viewImage, or the name and size of the file that
 * playMediaFile plays.
 */
public class FileCanvas extends Canvas {

    private Image image;
    private Player player;
    private String text;

    /**
     * The array must not be null. Bytes that cannot be decoded throw before image is replaced, so
     * the earlier picture stays.
     */
    public void setImage(byte[] data) {
        image = Image.createImage(data, 0, data.length);
        repaint();
    }

    /**
     * The MIME type comes from the extension under mediaType ("audio" or "video"): mp3 is
     * audio/mpeg, wma audio/x-ms-wma, 3gp video/3gpp, any other "mediaType/ext".
     */
    public void playMedia(String path, String fileName, long size, String mediaType) throws IOException, MediaException {
        // With no dot, lastIndexOf gives -1 and the whole name is taken, so "README" under "audio"
        // gives the type "audio/readme".
        String ext = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase();
        String type = mediaType + "/" + ext;
        if ("mp3".equals(ext)) {
            type = "audio/mpeg";
        } else if ("wma".equals(ext)) {
            type = "audio/x-ms-wma";
        } else if ("3gp".equals(ext)) {
            type = "video/3gpp";
        }
        // path must already end with a separator, since the name is appended as it is.
        FileConnection fc = (FileConnection) Connector.open(path + fileName, Connector.READ);
        InputStream is = fc.openInputStream();
        fc.close();
        player = Manager.createPlayer(is, type);
        player.realize();
        player.start();
        // For example "song.mp3" of 3 bytes shows "song.mp3 (3 Byte)". This is set only after
        // start succeeds, so a failed start leaves no label.
        text = fileName + " (" + size + " Byte)";
        repaint();
    }

    public Player getPlayer() {
        return player;
    }

    protected void paint(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, getWidth(), getHeight());
        if (image != null) {
            g.drawImage(image, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
        }
        if (text != null) {
            g.setColor(0xFFFFFF);
            g.drawString(text, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
    }
}
