import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Display;

/**
 * Starts the game once per test JVM in MicroEmulator without a window, from a copy of the
 * descriptor with HO-CHEAT: true, and runs test code on the phone's event thread between frames.
 */
final class Phone
{
    static GameSwitcher switcher;

    static synchronized void start() throws Exception
    {
        if (switcher != null)
            return;
        File jad = new File("target/test.jad");
        String text = new String(Files.readAllBytes(Paths.get("src/main/resources/game.jad")), "UTF-8");
        try (FileWriter out = new FileWriter(jad))
        {
            out.write(text + "HO-CHEAT: true\n");
        }
        org.microemu.app.Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
            "--propertiesjad", jad.getPath(), "Contra4" });
        waitFor(() -> GameCanvas.instance != null && GameCanvas.instance.currentState != null, 10000);
        switcher = (GameSwitcher)GameCanvas.instance.currentState;
        waitFor(() -> switcher.state instanceof MenuState, 5000);
    }

    /** Runs the code on the event thread and gives its result. */
    static <T> T call(Callable<T> code) throws Exception
    {
        Object[] result = new Object[2];
        CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(GameCanvas.midlet).callSerially(() ->
        {
            try
            {
                result[0] = code.call();
            }
            catch (Throwable t)
            {
                result[1] = t;
            }
            done.countDown();
        });
        done.await();
        if (result[1] != null)
            throw new AssertionError(result[1]);
        return (T)result[0];
    }

    static void run(Runnable code) throws Exception
    {
        call(() -> { code.run(); return null; });
    }

    /** Presses and releases the key of an action, as the phone's keypad does. */
    static void press(int action) throws Exception
    {
        run(() -> { GameCanvas.instance.keyPressed(GameCanvas.keyCodes[action]); GameCanvas.instance.keyReleased(GameCanvas.keyCodes[action]); });
    }

    static void go(String state) throws Exception
    {
        run(() -> switcher.changeState(state));
    }

    static int mode() throws Exception
    {
        return call(() -> switcher.state instanceof MenuState ? ((MenuState)switcher.state).mode : -1);
    }

    static void waitFor(Callable<Boolean> condition, long ms) throws Exception
    {
        long end = System.currentTimeMillis() + ms;
        while (!condition.call())
        {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }

    /** Steps a World by hand for the given time, a frame every 20 ms. */
    static void step(World world, long ms) throws Exception
    {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end)
        {
            world.update();
            Thread.sleep(20);
        }
    }
}
