import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Hiding the game pauses it on a black screen with the paused text and stops the music; a key
 * brings it back where it was and starts the looping track of the stage again. Music switched
 * off stays off in the stage. A state that fails to build ends the game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseTest
{
    @BeforeClass
    public static void start() throws Exception
    {
        Phone.start();
        Phone.run(() -> LangManager.getInstance().load("/lang", null, 0));
    }

    /** The light pixels of a painted frame, or -1 when it holds any colour but grey. */
    static int lightPixels() throws Exception
    {
        return Phone.call(() ->
        {
            Image image = Image.createImage(GameCanvas.instance.getWidth(), GameCanvas.instance.getHeight());
            GameCanvas.instance.paint(image.getGraphics());
            int[] rgb = new int[image.getWidth() * image.getHeight()];
            image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
            int light = 0;
            for (int c : rgb)
            {
                int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
                if (r != g || g != b)
                    return -1;
                if (r > 128)
                    light++;
            }
            return light;
        });
    }

    @Test
    public void hidingPausesAndAKeyResumes() throws Exception
    {
        Phone.run(() -> { GameUtil.musicOn = true; Phone.switcher.changeState("level"); });
        Phone.waitFor(() -> GameUtil.getTrack() == 159, 3000);
        World world = (World)Phone.switcher.state;
        Phone.run(() -> GameCanvas.instance.hideNotify());
        assertEquals("music stopped", -1, GameUtil.getTrack());
        assertTrue("black with the paused text", lightPixels() > 0);
        int x = ((Player)world.session.avatar).rect.x;
        Thread.sleep(300);
        assertEquals(x, ((Player)world.session.avatar).rect.x);

        Phone.press(4);
        assertEquals("the track starts again", 159, GameUtil.getTrack());
        assertTrue(Phone.switcher.state == world);
        assertEquals(-1, lightPixels());
    }

    @Test
    public void musicOffStaysOffInTheStage() throws Exception
    {
        Phone.go("gs_Options");
        Phone.run(() -> GameUtil.musicOn = true);
        Phone.press(4);
        Phone.go("level");
        Phone.waitFor(() -> Phone.switcher.state instanceof World, 3000);
        Thread.sleep(300);
        assertEquals(0, GameUtil.getPendingMusic());
        assertEquals(-1, GameUtil.getTrack());
    }

    /** A stage cannot be built without strings: after three tries the game ends. */
    @Test
    public void z_aStateThatFailsToBuildEndsTheGame() throws Exception
    {
        Phone.run(() ->
        {
            LangManager.getInstance().strings = null;
            Phone.switcher.saveData.level = 1;
            Phone.switcher.saveData.stage = 1;
            Phone.switcher.changeState("level");
        });
        assertTrue(GameCanvas.instance.exiting);
    }
}
