import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: builds the GameCanvas once, starts it and posts its loop on the event thread.
 */
public final class Contra4 extends MIDlet
{
    private GameCanvas canvas = null;

    protected void startApp()
    {
        if (canvas != null)
        {
            Display.getDisplay(this).setCurrent(canvas);
            return;
        }
        canvas = new GameCanvas();
        canvas.startup(this);
        Display.getDisplay(this).setCurrent(canvas);
        Display.getDisplay(this).callSerially(canvas);
    }

    protected void pauseApp()
    {
    }

    protected void destroyApp(boolean unconditional)
    {
        GameUtil.setMusicMuted(true);
    }
}
