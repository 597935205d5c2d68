/*
 * Drives whole boss fights through World.update, with each test starting from a fresh stage built
 * by stage(). When the World constructor leaves boss null, stage() moves the player to the map's
 * right end and runs one update, so World.update's end-of-map check enters the room and builds the
 * BossBattle. The until() helper steps the world on a deadline, forcing player state 8 while the
 * shared static guard is on. The shoot() helper drops one player shot on a target and runs a
 * single update. The beat() helper repeats shoot() on part 0 until the boss reaches state 9, then
 * waits for the stage to hand over to the next state.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each boss built from its shipped stage runs its attack cycle, is hurt only through its parts,
 * and when beaten adds its points and ends the stage. The phone's descriptor copy has HO-CHEAT:
 * true, so each starts with 3 health; type 7's cheat health of 0 would end its fight at the hit
 * that starts a dive, so its test builds it with the cheat off.
 */
public class BossTest
{
    @BeforeClass
    public static void start() throws Exception
    {
        Phone.start();
        Phone.run(() -> LangManager.getInstance().load("/lang", null, 0));
    }

    /** The World of a stage, built directly as the demo check allows, run to its boss. */
    static World stage(int level, int stage, int difficulty) throws Exception
    {
        GameSwitcher session = new GameSwitcher();
        session.saveData.level = level;
        session.saveData.stage = stage;
        session.saveData.difficulty = difficulty;
        // The World constructor sets labels on GameCanvas.instance, so it is built through
        // Phone.call like other phone-side work.
        World world = Phone.call(() -> new World(session, level, stage));
        // beat and the death test see the stage end when session.state stops being this world, so
        // the world must start as the state.
        session.state = world;
        // A stage with a map section starts with no boss until the player nears the right end of
        // the map.
        if (world.boss == null)
        {
            ((Player)world.session.avatar).rect.x = world.level.getArea().width - 20;
            world.update();
        }
        return world;
    }

    /** Keeps the player from being hit; type 5 holds its fire while the player cannot be hit. */
    static boolean guard = true;

    /** Steps the stage until the condition holds. */
    static void until(World world, long ms, Callable<Boolean> condition) throws Exception
    {
        // The deadline turns a condition that never holds into a failed assertion instead of an
        // endless loop.
        long end = System.currentTimeMillis() + ms;
        while (!condition.call())
        {
            assertTrue("in time", System.currentTimeMillis() < end);
            if (guard)
                ((Player)world.session.avatar).state = 8;
            world.update();
            // World's timers read GameUtil.getTime, for example the 2000 ms before the death
            // screen, so real time must pass between steps.
            Thread.sleep(20);
        }
    }

    /** A player shot standing on the centre of the target for one frame. */
    static void shoot(World world, Rect target) throws Exception
    {
        // The shot sits two pixels up and left of the target's centre: a box at x 100 with width
        // 30 gives x 113.
        world.add(new Projectile(target.x + target.width / 2 - 2, target.y + target.height / 2 - 2, -1, true, 0, 0, false,
            true, true, 30, true, 0, 3, (byte)0, false, 1, world, 0, false, false));
        ((Player)world.session.avatar).state = 8;
        // updateShots runs in this same update, so the hit lands within this one frame.
        world.update();
    }

    /**
     * Hits on part 0 beat it (a part may move away from a shot during the frame): points added,
     * stage over, on to the next stage.
     */
    static void beat(World world, int points) throws Exception
    {
        // The score is read before the first hit so the boss's points can be checked as the exact
        // difference.
        long score = world.session.saveData.stats.score;
        // The 400-shot cap ends the loop for a boss that never reaches state 9, leaving the
        // assertion below to fail.
        for (int i = 0; i < 400 && world.boss.state != 9; i++)
            shoot(world, new Rect(world.boss.getPartBox(0)));
        assertEquals(9, world.boss.state);
        assertTrue(world.boss.isExiting());
        assertEquals(score + points, world.session.saveData.stats.score);
        // updateShots skips the boss parts once isExiting is true, so this extra hit must leave
        // the score unchanged.
        shoot(world, new Rect(world.boss.getPartBox(0)));
        assertEquals("a beaten boss takes no more hits", score + points, world.session.saveData.stats.score);
        int stage = world.session.saveData.stage;
        until(world, 7000, () -> world.session.state != world);
        // Moving to the next stage raises saveData.stage, while the demo check and the end of the
        // game show a MenuState instead.
        assertTrue(world.session.saveData.stage != stage || world.session.state instanceof MenuState);
    }

    @Test
    public void type0RollsSlamsAndIsBeatenThroughItsFront() throws Exception
    {
        World world = stage(1, 1, 0);
        BossBattle boss = world.boss;
        assertEquals(0, boss.getType());
        Set<Integer> seen = new HashSet<Integer>();
        // Animations are collected on every step, because a roll or slam may show for only a few
        // frames.
        until(world, 15000, () ->
        {
            seen.add(boss.body.getAnimation());
            return boss.lastShot != null && (seen.contains(2) || seen.contains(4));
        });
        assertTrue(seen.contains(1));
        // A 4 by 4 box at the left pod's offset from the body's bounds.
        shoot(world, new Rect(boss.body.bounds.x + boss.leftPod.x, boss.body.bounds.y + boss.leftPod.y, 4, 4));
        assertEquals("a pod is no part", 3, boss.healthA);
        beat(world, 15000);
        // Past stage 1-1 the demo check leads to the more-games screen.
        assertEquals(19, ((MenuState)world.session.state).mode);
    }

    @Test
    public void hardDoublesHealth() throws Exception
    {
        // Difficulty 1 doubles the cheat health of 3.
        assertEquals(6, stage(1, 1, 1).boss.healthA);
    }

    @Test
    public void type4RisesArmsItsHandsAndLosesThem() throws Exception
    {
        World world = stage(1, 2, 0);
        BossBattle boss = world.boss;
        // Part 0 has zero width until the boss has risen.
        assertEquals(0, boss.getPartBox(0).width);
        until(world, 5000, () -> boss.state == 2);
        Set<Integer> helpers = new HashSet<Integer>();
        for (Object e : world.enemies)
            helpers.add((int)((Enemy)e).type);
        assertEquals(new HashSet<Integer>(Arrays.asList(1, 22)), helpers);
        Player player = (Player)world.session.avatar;
        // Placing the player at the hand's height and in the air sets up the hand attack that the
        // states below wait for.
        player.rect.y = boss.hand.y + boss.hand.height / 2 - 10;
        player.aerial = true;
        // The count before the attack lets the next wait tell new shots from old ones.
        int shots = world.level.shots.size();
        until(world, 5000, () -> boss.state == 7);
        until(world, 2000, () -> boss.state == 2 && world.level.shots.size() > shots);
        player.aerial = false;
        // Three hits, matching the cheat health, end round 1.
        for (int i = 0; i < 3; i++)
            shoot(world, new Rect(boss.getPartBox(0)));
        assertEquals("round 2", 2, boss.round);
        until(world, 8000, () -> boss.state == 2);
        // Each pass hits both parts, so whichever part can still be hurt takes damage.
        for (int i = 0; i < 50; i++)
        {
            shoot(world, new Rect(boss.getPartBox(0)));
            shoot(world, new Rect(boss.getPartBox(1)));
        }
        assertEquals(9, boss.state);
        assertTrue(boss.isExiting());
    }

    @Test
    public void type5EdgeAttackThenPodStrike() throws Exception
    {
        World world = stage(2, 1, 0);
        BossBattle boss = world.boss;
        // With guard off, type 5 can see a hittable player and fires.
        guard = false;
        until(world, 10000, () -> boss.body.getAnimation() == 1 && boss.armStates[0] == 7);
        until(world, 3000, () -> world.level.shots.size() > 0);
        shoot(world, new Rect(boss.getPartBox(0)));
        until(world, 10000, () -> boss.body.getAnimation() == 2);
        until(world, 5000, () -> boss.armStates[0] == 7);
        // Guard goes back on before beat so the player survives the finishing hits.
        guard = true;
        beat(world, 15000);
    }

    @Test
    public void type6SlidesInFiresAndMoves() throws Exception
    {
        World world = stage(2, 2, 0);
        BossBattle boss = world.boss;
        until(world, 5000, () -> boss.state == 7);
        until(world, 3000, () -> world.level.shots.size() > 0);
        until(world, 8000, () -> boss.state == 3);
        // Aims 2 pixels in from the body's left edge and 40 down, inside the body but away from
        // the parts.
        shoot(world, new Rect(boss.body.getHitbox().x + 2, boss.body.getHitbox().y + 40, 4, 4));
        assertEquals("the body itself is no part", 3, boss.healthA);
        beat(world, 15000);
    }

    @Test
    public void type7ArmsThenDiveAndWritesTheSave() throws Exception
    {
        // The cheat is off only while this boss is built; finally restores it even if building
        // throws, so later tests still get 3 health.
        GameCanvas.cheatEnabled = false;
        World world;
        try { world = stage(3, 1, 0); } finally { GameCanvas.cheatEnabled = true; }
        BossBattle boss = world.boss;
        until(world, 5000, () -> boss.body.getAnimation() == 1 && boss.shotQueues[0].size() + boss.shotQueues[1].size() > 2);
        Player player = (Player)world.session.avatar;
        // A player in the air at the body's top draws the attack that leads to the dive.
        player.rect.y = boss.body.bounds.y;
        player.aerial = true;
        shoot(world, new Rect(boss.getPartBox(0)));
        until(world, 15000, () -> boss.state == 7 && (boss.body.getAnimation() == 2 || boss.body.getAnimation() == 3) && boss.armStates[0] == 7);
        for (int i = 0; i < 100; i++)
            shoot(world, new Rect(boss.getPartBox(0)));
        // A hundred hits during the dive leave the health unchanged.
        assertEquals("a dive spares it", 134, boss.healthA);
        until(world, 10000, () -> boss.state == 2);
        beat(world, 10000);
        // The save in slot 0 must match the session's save data byte for byte.
        assertTrue(Arrays.equals(world.session.saveData.getData(), SaveStore.read(0)));
        assertEquals("after the last stage", 9, ((MenuState)world.session.state).mode);
    }

    @Test
    public void deathToAnArmShowsTheDeathScreen() throws Exception
    {
        World world = stage(3, 1, 0);
        BossBattle boss = world.boss;
        Player player = (Player)world.session.avatar;
        // Waits until arm 0 has more than two shots queued, so the arm is firing once guard drops.
        until(world, 5000, () -> boss.shotQueues[0].size() > 2);
        guard = false;
        until(world, 20000, () -> player.dead);
        guard = true;
        // World switches to gs_Death 2000 ms after the death, well inside this wait.
        until(world, 4000, () -> world.session.state != world);
        assertEquals(4, ((MenuState)world.session.state).mode);
    }
}
