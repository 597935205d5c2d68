/*
 * Plays the menus through Phone with key presses, checking Phone.mode after each screen. The tests
 * run in name order and all share Phone.switcher, so each one starts from the state the previous
 * one left. The first test starts a game, and the second dies twice from that running stage. The
 * third enters a high score from the death screen. The fourth uses level select, and the last one
 * quits. The world() helper waits for the switcher to reach a World, and die() kills the player in
 * place and waits for the death screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A game from the main menu: difficulty, character and prologue lead to stage 1-1; death offers
 * going on or giving up; a good score gets initials that are kept; level select starts a stage
 * reached before; the demo end offers more games and quitting.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FlowTest
{
    @BeforeClass
    public static void start() throws Exception
    {
        Phone.start();
        Phone.run(() -> LangManager.getInstance().load("/lang", null, 0));
    }

    static World world() throws Exception
    {
        // The state changes on the phone's side, so the test polls for up to 5000 ms.
        Phone.waitFor(() -> Phone.switcher.state instanceof World, 5000);
        return (World)Phone.switcher.state;
    }

    /** The player dies where it stands, and the death screen follows. */
    static void die() throws Exception
    {
        Player player = (Player)world().session.avatar;
        Phone.run(() -> { player.state = 0; player.deactivate(); });
        // World waits 2000 ms after the death before switching, so a 4000 ms wait leaves room.
        Phone.waitFor(() -> Phone.mode() == 4, 4000);
    }

    @Test
    public void a_newGameOnHardReachesStageOne() throws Exception
    {
        Phone.go("gs_Menu");
        Phone.press(4);
        assertEquals(5, Phone.mode());
        // Pressing key 1 before confirming leads to the difficulty 1 and character 1 checked
        // below.
        Phone.press(1);
        Phone.press(4);
        assertEquals(14, Phone.mode());
        Phone.press(1);
        Phone.press(4);
        assertEquals(8, Phone.mode());
        Phone.press(4);
        World world = world();
        SaveGameData save = Phone.switcher.saveData;
        assertEquals(1, save.difficulty);
        assertEquals(1, save.character);
        assertEquals(1, save.level);
        assertEquals(1, save.stage);
        // Stage 1-1's mode line sets the music index to 0.
        assertEquals(0, world.mode);
        assertTrue(GameCanvas.showSoftkeyLabels);
    }

    @Test
    public void b_deathOffersGoingOnOrGivingUp() throws Exception
    {
        die();
        // Confirming at once goes on with the game and rebuilds a World.
        Phone.press(4);
        world();
        die();
        Phone.press(1);
        Phone.press(4);
        // The score is still 0 here, so giving up skips initials and goes straight to mode 12.
        assertEquals("no score to enter", 12, Phone.mode());
    }

    @Test
    public void c_aHighScoreGetsInitialsAndIsKept() throws Exception
    {
        // The score is set on the phone's side before the death screen reads it.
        Phone.run(() -> Phone.switcher.saveData.stats.score = 1234);
        Phone.go("gs_Death");
        Phone.press(1);
        Phone.press(4);
        assertEquals(13, Phone.mode());
        Phone.press(0);
        Phone.press(3);
        Phone.press(1);
        Phone.press(4);
        assertEquals(12, Phone.mode());
        assertEquals("BZA", Phone.switcher.prefs.entries[0].initials);
        assertEquals(1234, Phone.switcher.prefs.entries[0].score);

        // A new start reads the table back.
        GameSwitcher restarted = Phone.call(() ->
        {
            GameSwitcher s = new GameSwitcher();
            s.start(GameCanvas.instance);
            s.update();
            return s;
        });
        assertEquals("BZA", restarted.prefs.entries[0].initials);
        assertEquals(1234, restarted.prefs.entries[0].score);
    }

    @Test
    public void d_levelSelectStartsAStageReachedBefore() throws Exception
    {
        Phone.run(() ->
        {
            // Reaching stage 2 lets level select offer stage 1-2.
            Phone.switcher.saveData.reachedStage = 2;
            Phone.switcher.changeState("gs_LevelSelect");
        });
        Phone.press(1);
        Phone.press(4);
        assertEquals("stage 1-2 lies behind the demo check", 19, Phone.mode());
        // Confirming without key 1 starts stage 1.
        Phone.go("gs_LevelSelect");
        Phone.press(4);
        world();
        assertEquals(1, Phone.switcher.saveData.stage);
    }

    @Test
    public void z_theDemoEndOffersMoreGamesAndQuits() throws Exception
    {
        Phone.go("gs_MoreGamesQuitConfirm");
        Phone.press(4);
        // Confirming on this screen only sets the canvas's exiting flag, which the test checks.
        assertTrue(GameCanvas.instance.exiting);
    }
}
