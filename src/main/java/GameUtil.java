import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Services for the whole game: the resource index with the sprites, the screen size, time, random
 * numbers, the font, text resources and the music.
 */
public final class GameUtil
{
    private static Hashtable sprites = new Hashtable();
    private static Random random = new Random();
    private static int screenWidth = 176;
    private static int screenHeight = 220;

    // Music: musicOn is the player's choice; muted silences it for a while (loading, hidden).
    public static boolean musicOn = true;
    private static boolean muted = false;
    private static Player player = null;
    private static int track = -1;
    private static int loops = 0;

    /**
     * Reads the resource index: one sprite a line, as id, width, height and frame count.
     */
    public GameUtil(GameCanvas owner, String index) throws IOException
    {
        String[] lines = readLines(index, null);
        if (lines == null)
            throw new IOException(index);
        for (int i = 0; i < lines.length; i++)
        {
            int[] v = parseInts(lines[i]);
            if (v.length == 4)
                sprites.put(new Integer(v[0]), new Sprite(v[0], v[1], v[2], v[3]));
        }
    }

    /**
     * Reads a text resource as lines in the given encoding (null for UTF-8), or gives null when
     * it is missing.
     */
    public static String[] readLines(String path, String encoding)
    {
        try
        {
            InputStream in = GameUtil.class.getResourceAsStream(path);
            if (in == null)
                return null;
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            int n;
            while ((n = in.read(buffer)) > 0)
                bytes.write(buffer, 0, n);
            in.close();
            String data = new String(bytes.toByteArray(), encoding == null ? "UTF-8" : encoding);
            Vector lines = new Vector();
            int start = 0;
            for (int i = 0; i <= data.length(); i++)
            {
                if (i == data.length() || data.charAt(i) == '\n')
                {
                    String line = data.substring(start, i);
                    if (line.endsWith("\r"))
                        line = line.substring(0, line.length() - 1);
                    lines.addElement(line);
                    start = i + 1;
                }
            }
            String[] result = new String[lines.size()];
            lines.copyInto(result);
            return result;
        }
        catch (IOException e)
        {
            return null;
        }
    }

    /**
     * The whole numbers of a line separated by spaces; a line starting with # gives none.
     */
    public static int[] parseInts(String line)
    {
        Vector values = new Vector();
        int start = -1;
        for (int i = 0; i <= line.length() && !line.startsWith("#"); i++)
        {
            boolean space = i == line.length() || line.charAt(i) == ' ';
            if (!space && start < 0)
                start = i;
            if (space && start >= 0)
            {
                values.addElement(line.substring(start, i));
                start = -1;
            }
        }
        int[] result = new int[values.size()];
        for (int i = 0; i < result.length; i++)
            result[i] = Integer.parseInt((String)values.elementAt(i));
        return result;
    }

    public static int getScreenWidth()
    {
        return screenWidth;
    }

    public static int getScreenHeight()
    {
        return screenHeight;
    }

    public static void refreshLayout()
    {
        screenWidth = GameCanvas.instance.getWidth();
        screenHeight = GameCanvas.instance.getHeight();
    }

    public static Sprite getSprite(int id)
    {
        return (Sprite)sprites.get(new Integer(id));
    }

    /**
     * The clock in units of the given number of milliseconds; 1 gives milliseconds.
     */
    public static long getTime(int unit)
    {
        return System.currentTimeMillis() / unit;
    }

    /**
     * A whole number from low to high, both ends included.
     */
    public static int random(int low, int high)
    {
        return low + random.nextInt(high - low + 1);
    }

    /**
     * The integer square root, rounded down.
     */
    public static int sqrt(int value)
    {
        if (value <= 0)
            return 0;
        int root = value;
        int next = (root + 1) / 2;
        while (next < root)
        {
            root = next;
            next = (root + value / root) / 2;
        }
        return root;
    }

    /**
     * Font 1 is the small font, any other the medium one.
     */
    public static TextRenderer loadFont(int id)
    {
        return new TextRenderer(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, id == 1 ? Font.SIZE_SMALL : Font.SIZE_MEDIUM));
    }

    /**
     * Paints one frame at once, on the calling thread.
     */
    public static void flushFrame()
    {
        GameCanvas.instance.repaint();
        GameCanvas.instance.serviceRepaints();
    }

    public static void showError(int code)
    {
        System.out.println("error " + code);
    }

    /**
     * Muting stops the track and forgets it; unmuting lets tracks play again.
     */
    public static void setMusicMuted(boolean mute)
    {
        muted = mute;
        if (mute)
        {
            stopPlayer();
            track = -1;
        }
    }

    /**
     * Plays a track from its start, or, with fromSavedPosition, goes on where pauseAudio stopped
     * it. Loops -1 repeats it until it is stopped. Nothing plays while muted or with music off.
     */
    public static void playMusic(int id, int loopCount, boolean fromSavedPosition)
    {
        if (muted || !musicOn)
            return;
        try
        {
            if (fromSavedPosition && player != null && track == id)
            {
                player.start();
                return;
            }
            stopPlayer();
            InputStream in = GameUtil.class.getResourceAsStream("/" + id + ".wav");
            if (in == null)
                return;
            // The track counts as playing even where the phone has no sound to play it with.
            track = id;
            loops = loopCount;
            player = Manager.createPlayer(in, "audio/x-wav");
            player.setLoopCount(loopCount);
            player.start();
        }
        catch (Throwable t)
        {
            System.out.println("cannot play track " + id + ": " + t);
        }
    }

    /**
     * 1 while a track may start (music on and not muted), else 0.
     */
    public static int getPendingMusic()
    {
        return (musicOn && !muted) ? 1 : 0;
    }

    /**
     * True when no track is kept, so nothing needs to start again after a pause.
     */
    public static boolean isMusicStopped()
    {
        return track < 0;
    }

    public static int getTrack()
    {
        return track;
    }

    public static int getLoopCount()
    {
        return loops;
    }

    public static void pauseAudio()
    {
        try
        {
            if (player != null)
                player.stop();
        }
        catch (Throwable t)
        {
        }
    }

    public static void resumeAudio()
    {
        muted = false;
    }

    private static void stopPlayer()
    {
        if (player != null)
            player.close();
        player = null;
    }
}
