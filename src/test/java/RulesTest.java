/*
 * Builds throwaway actors and a seven-row collision map, moves them tick by tick through
 * Collisions.moveActor and checks where they stop. The other tests call the static helpers of
 * Collisions and GameUtil directly, and round-trip PrefsStore and SaveGameData through getData and
 * setData. A GameUtil is built once, from /metainfo.bin with a null first argument, before any
 * test runs. Every value checked is fixed in the test, apart from the 200 random draws.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the game rests on: overlap, landing on floors and pads, random ranges, the square root,
 * the high-score table and the saved game.
 */
public class RulesTest
{
    @BeforeClass
    public static void index() throws Exception
    {
        new GameUtil(null, "/metainfo.bin");
    }

    static Actor actor(int x, int y)
    {
        // An anonymous subclass with an empty update, so only moveActor changes the actor; each
        // one is 16 wide and 32 tall.
        Actor a = new Actor()
        {
            public void update()
            {
            }
        };
        a.rect = new Rect(x, y, 16, 32);
        return a;
    }

    static Collisions map(Pad pad)
    {
        // Six empty rows over a floor row whose first five cells are solid; with the 16-pixel
        // cells the assertions below imply, the floor top is at y 96 and it covers x 0 to 79.
        Vector rows = new Vector();
        for (int i = 0; i < 6; i++)
            rows.addElement("..........");
        rows.addElement("#####.....");
        Vector pads = new Vector();
        if (pad != null)
            pads.addElement(pad);
        return new Collisions(null, rows, pads, null);
    }

    @Test
    public void emptyOrTouchingRectanglesDoNotMeet()
    {
        // An overlap of one pixel at (9,9) counts; sharing only the edge at x 10 does not, nor
        // does a zero-size rectangle lying inside the other.
        assertTrue(Collisions.intersects(new Rect(0, 0, 10, 10), new Rect(9, 9, 10, 10)));
        assertFalse(Collisions.intersects(new Rect(0, 0, 10, 10), new Rect(10, 0, 10, 10)));
        assertFalse(Collisions.intersects(new Rect(-5, -5, 10, 10), new Rect(0, 0, 0, 0)));
    }

    @Test
    public void actorsLandOnFloorsAndPadsAndFallElsewhere()
    {
        Collisions level = map(null);
        Actor a = actor(8, 40);
        // Starting from y 40, the actor comes to rest with its bottom on the floor top at 96, so y
        // is 96 - 32 = 64.
        for (int i = 0; i < 30; i++)
            level.moveActor(a);
        assertTrue(a.onGround);
        assertEquals(96 - 32, a.rect.y);
        assertTrue(level.hasTile(new Rect(0, 96, 16, 16), Collisions.FLOOR));

        Actor gap = actor(100, 40);
        for (int i = 0; i < 30; i++)
            level.moveActor(gap);
        assertFalse(gap.onGround);
        assertTrue(gap.rect.y > 96);
        // Below the floor's top, the floor is a wall.
        Actor walker = actor(80, 90);
        walker.velocityX = -4;
        level.moveActor(walker);
        // The walker spans y 90 to 121, so a step to x 76 would enter the solid cell at x 64 to
        // 79, and x stays at 80.
        assertEquals(80, walker.rect.x);

        Pad pad = new Pad();
        pad.bounds = new Rect(96, 48, 32, 16);
        level = map(pad);
        gap = actor(100, 0);
        for (int i = 0; i < 30; i++)
            level.moveActor(gap);
        assertTrue(gap.onGround);
        // The pad top at 48 stops the 32-tall actor at 48 - 32 = 16, even though this column has
        // no floor.
        assertEquals(16, gap.rect.y);

        Actor flyer = actor(100, 0);
        flyer.aerial = true;
        level.moveActor(flyer);
        // With aerial set, one move leaves y unchanged at 0.
        assertEquals(0, flyer.rect.y);
    }

    @Test
    public void randomIncludesBothEndsAndSqrtRoundsDown()
    {
        boolean low = false, high = false;
        for (int i = 0; i < 200; i++)
        {
            int r = GameUtil.random(0, 1);
            low |= r == 0;
            high |= r == 1;
            assertTrue(r == 0 || r == 1);
        }
        assertTrue(low && high);
        // 150 * 150 is 22500; adding 300 gives 22800, which is still below 151 * 151 = 22801, so
        // the root rounds down to 150.
        assertEquals(150, GameUtil.sqrt(150 * 150));
        assertEquals(150, GameUtil.sqrt(150 * 150 + 300));
        assertEquals(0, GameUtil.sqrt(0));
    }

    @Test
    public void theTableKeepsTheBestTenInOrderAndReadsBack()
    {
        PrefsStore prefs = new PrefsStore();
        for (int i = 1; i <= 11; i++)
            prefs.insert("P" + i, i * 100);
        // Scores 100 to 1100 go in, and the eleventh insert pushes out 100, leaving 1100 first and
        // 200 last.
        assertEquals(10, prefs.count);
        assertEquals(1100, prefs.entries[0].score);
        assertEquals(200, prefs.entries[9].score);
        // A score equal to the lowest one kept does not qualify; one point more does.
        assertFalse(prefs.qualifies(200));
        assertTrue(prefs.qualifies(201));
        PrefsStore read = new PrefsStore();
        read.setData(prefs.getData());
        assertEquals("P11", read.entries[0].initials);
        assertEquals(200, read.entries[9].score);
    }

    @Test
    public void theSavedGameReadsBack()
    {
        SaveGameData save = new SaveGameData();
        save.level = 2;
        save.stage = 1;
        save.difficulty = 1;
        save.reachedLevel = 2;
        save.stats.score = 123456789L;
        SaveGameData read = new SaveGameData();
        read.setData(save.getData());
        // Comparing the bytes as well checks every field set above, not only the score.
        assertArrayEquals(save.getData(), read.getData());
        assertEquals(123456789L, read.stats.score);
    }
}
