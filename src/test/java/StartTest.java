/*
 * Drives the one shared headless phone through its first start and its menus by pressing actions,
 * reading the menu mode number after each step. The tests run in name order because each one
 * starts where the last left off. a_ finds no strings loaded and picks the language and the music,
 * d_ turns the music back on and sets English, and e_ reads that language in the link. z_ ends the
 * MIDlet, so it must come last.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A first start of the MIDlet as a new player meets it: the descriptor is read, keys become
 * actions, the language and the music are chosen, and the menu reaches every screen.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest
{
    @BeforeClass
    public static void start() throws Exception
    {
        Phone.start();
    }

    @Test
    public void a_firstStartAsksTheLanguageThenTheMusic() throws Exception
    {
        assertEquals("SIDE SHOOTER", GameCanvas.appName);
        assertEquals("1.0.0", GameCanvas.version);
        assertTrue(GameCanvas.cheatEnabled);
        assertNull(LangManager.getInstance().strings);
        // Mode 17, the first screen shown while no strings are loaded, is the same language list
        // that d_ reopens from the options.
        assertEquals(17, Phone.mode());

        // An unmapped key code is ignored; the soft keys come from the descriptor.
        Phone.run(() -> GameCanvas.instance.keyPressed(-50));
        assertEquals(17, Phone.mode());
        assertEquals(-6, GameCanvas.keyCodes[5]);
        assertEquals(-7, GameCanvas.keyCodes[6]);

        Phone.press(1);
        // Action 1 then action 4 choose the entry with index 1, which SaveStore keeps as the first
        // byte of record 2 and whose string 32 is German.
        Phone.press(4);
        assertEquals(18, Phone.mode());
        assertEquals("Musik an?", LangManager.getInstance().getString(32));
        assertEquals(1, SaveStore.read(2)[0]);

        Phone.press(1);
        // The same two actions on the music question leave music off; mode 10 then gives way to
        // mode 7 by itself within four seconds, and action 4 leaves it for the menu, mode 0.
        Phone.press(4);
        assertEquals(10, Phone.mode());
        assertTrue(!GameUtil.musicOn);
        Phone.waitFor(() -> Phone.mode() == 7, 4000);
        Phone.press(4);
        assertEquals(0, Phone.mode());
    }

    @Test
    public void b_softKeysShowLabelsAndTheRightOneGoesBack() throws Exception
    {
        Phone.go("gs_Menu");
        assertEquals(LangManager.getInstance().getString(2), GameCanvas.instance.leftLabel);
        assertEquals(LangManager.getInstance().getString(1), GameCanvas.instance.rightLabel);
        // The raw key code -7, the right soft key, leaves the menu for mode 16, and pressing it
        // again returns to 0.
        Phone.run(() -> GameCanvas.instance.keyPressed(-7));
        assertEquals(16, Phone.mode());
        Phone.run(() -> GameCanvas.instance.keyPressed(-7));
        assertEquals(0, Phone.mode());
    }

    @Test
    public void c_theMenuReachesEveryScreen() throws Exception
    {
        // Screen i is reached by pressing action 1 i times from the menu's start and then
        // confirming: for i 2 that gives mode 3, the options screen that d_ opens, and action 7
        // leads back to mode 0 each time.
        int[] screens = { 5, 6, 3, 12, 1, 2, 15, 16 };
        for (int i = 0; i < screens.length; i++)
        {
            Phone.go("gs_Menu");
            for (int k = 0; k < i; k++)
                Phone.press(1);
            Phone.press(4);
            assertEquals(screens[i], Phone.mode());
            Phone.press(7);
            assertEquals(0, Phone.mode());
        }
    }

    @Test
    public void d_optionsSwitchMusicAndLanguage() throws Exception
    {
        Phone.go("gs_Options");
        Phone.press(4);
        // Music was left off by a_, so confirming the first options entry turns it on.
        assertTrue(GameUtil.musicOn);
        Phone.press(1);
        Phone.press(4);
        assertEquals(17, Phone.mode());
        // Confirming at once in the language list picks English and returns to the options, mode
        // 3.
        Phone.press(4);
        assertEquals("English", LangManager.getInstance().getLangName(LangManager.getInstance().getLanguageIndex()));
        assertEquals(3, Phone.mode());
    }

    /** A later start, with the language kept, keeps the descriptor's more-games link. */
    @Test
    public void e_aLaterStartKeepsTheMoreGamesLink() throws Exception
    {
        Phone.run(() ->
        {
            GameCanvas first = GameCanvas.instance;
            Contra4 app = GameCanvas.midlet;
            // A second canvas runs startup on the same MIDlet, then the first one is put back so
            // that later presses still reach it; startup rewrites the static deepLinkUrl, here
            // with the English name set in d_.
            new GameCanvas().startup(app);
            GameCanvas.instance = first;
        });
        assertEquals("http://localhost/more-games?lang=English", GameCanvas.deepLinkUrl);
    }

    @Test
    public void z_confirmingQuitEndsTheMidlet() throws Exception
    {
        Phone.go("gs_QuitConfirm");
        Phone.press(4);
        assertTrue(GameCanvas.instance.exiting);
        // The MIDlet has ended once MicroEmulator no longer holds a context for it, which is
        // checked for up to three seconds.
        Phone.waitFor(() -> org.microemu.MIDletBridge.getMIDletContext(GameCanvas.midlet) == null, 3000);
    }
}
