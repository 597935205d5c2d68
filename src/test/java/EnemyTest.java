import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Stage 1-1 as the shipped data builds it: the player runs, jumps and shoots, the view scrolls,
 * every enemy behaviour acts when it comes into view, shots hurt both ways and kills score.
 */
public class EnemyTest
{
    @BeforeClass
    public static void start() throws Exception
    {
        Phone.start();
        Phone.run(() -> LangManager.getInstance().load("/lang", null, 0));
    }

    static World stage() throws Exception
    {
        GameSwitcher session = new GameSwitcher();
        session.saveData.level = 1;
        session.saveData.stage = 1;
        Phone.run(() -> session.changeState("level"));
        return (World)session.state;
    }

    /** The column of the first enemy of a type in the shipped stage 1-1. */
    static int column(int type) throws Exception
    {
        List<String> lines = Files.readAllLines(Paths.get("src/main/resources/stage1-1.txt"));
        for (String line : lines)
            if (line.startsWith("enemy " + type + " "))
                return Integer.parseInt(line.split(" ")[3]);
        throw new AssertionError("no enemy of type " + type);
    }

    static Enemy find(World world, int type)
    {
        for (Object e : world.enemies)
            if (((Enemy)e).type == type)
                return (Enemy)e;
        return null;
    }

    /** Brings an enemy type into view with the player a few tiles before it, kept unhurt. */
    static Enemy meet(World world, int type) throws Exception
    {
        Player player = (Player)world.session.avatar;
        player.rect.x = (column(type) - 5) * 16;
        player.rect.y = 100;
        for (int i = 0; i < 50 && find(world, type) == null; i++)
        {
            player.state = 8;
            world.update();
        }
        Enemy enemy = find(world, type);
        assertTrue("type " + type + " comes into view", enemy != null);
        return enemy;
    }

    /**
     * Each behaviour shows itself within a few seconds: walkers, flyers and patrols move,
     * turrets and shooters fire, generators spawn.
     */
    @Test
    public void everyBehaviourActs() throws Exception
    {
        int[] types = { 0, 10, 5, 11, 12, 13, 14, 21, 2, 8, 23, 3, 9, 4, 6, 20, 7, 15, 18 };
        for (int type : types)
        {
            World world = stage();
            Enemy enemy = meet(world, type);
            Player player = (Player)world.session.avatar;
            int x = enemy.rect.x;
            int count = world.enemies.size();
            boolean acted = false;
            for (int i = 0; i < 300 && !acted; i++)
            {
                player.state = 8;
                // The burst walker fires when close; the keeper leaves when the player is far ahead.
                if (type == 6)
                    player.rect.x = enemy.rect.x - 20;
                if (type == 12)
                    player.rect.x = enemy.rect.x + 90;
                world.update();
                Thread.sleep(20);
                switch (enemy.behavior)
                {
                    case 11:
                        acted = world.enemies.size() > count;
                        break;
                    case 1: case 2: case 3: case 5: case 6: case 13:
                        acted = hostileShots(world) > 0;
                        break;
                    case 8:
                        // The flyer may drop at random before its first step.
                        acted = enemy.rect.x != x || enemy.waiting;
                        break;
                    default:
                        acted = enemy.rect.x != x;
                }
            }
            assertTrue("type " + type + " behaviour " + enemy.behavior + " acts", acted);
        }
    }

    /** After its volley the arena boss walks on while it stays inside the arena. */
    @Test
    public void arenaBossWalksOnAfterItsVolley() throws Exception
    {
        World world = stage();
        Enemy boss = meet(world, 20);
        boss.bounds = world.level.arena.bounds;
        boss.rect.x = boss.bounds.x + boss.bounds.width / 2;
        boss.subState = 2;
        boss.actionTime = GameUtil.getTime(1);
        boss.velocityX = boss.speed;
        ((Player)world.session.avatar).state = 8;
        world.update();
        assertEquals(boss.speed, boss.velocityX);
    }

    static int hostileShots(World world)
    {
        int n = 0;
        for (Object p : world.level.shots)
            if (!((Projectile)p).fromPlayer)
                n++;
        return n;
    }

    /** The lobber throws shots that fall back under gravity. */
    @Test
    public void lobbedShotsFall() throws Exception
    {
        World world = stage();
        meet(world, 4);
        Projectile shot = null;
        for (int i = 0; i < 300 && shot == null; i++)
        {
            ((Player)world.session.avatar).state = 8;
            world.update();
            Thread.sleep(20);
            if (hostileShots(world) > 0)
                shot = (Projectile)world.level.shots.elementAt(0);
        }
        assertTrue(shot != null && shot.heavy && shot.vy < 0);
        for (int i = 0; i < 20; i++)
            world.update();
        assertTrue("falls again", shot.vy > 0);
    }

    /** The player's shots kill an enemy for its score; enemy shots kill the player. */
    @Test
    public void shotsHurtBothWays() throws Exception
    {
        World world = stage();
        Enemy enemy = meet(world, 0);
        Player player = (Player)world.session.avatar;
        long score = world.session.saveData.stats.score;
        Rect box = enemy.getBounds();
        world.add(new Projectile(box.x + 2, box.y + 4, -1, true, 0, 0, true, true, true, 1500, true, 0, 3, (byte)0, false, 1, world, 0, false, false));
        player.state = 8;
        world.update();
        assertEquals(score + 25, world.session.saveData.stats.score);
        assertTrue(enemy.isDying());

        player.state = 0;
        player.update();
        Thread.sleep(2100);
        world.add(new Projectile(player.rect.x, player.rect.y + 4, -1, true, 0, 0, false, false, true, 1500, false, 0, 76, (byte)0, false, 12, world, 0, false, false));
        world.update();
        assertTrue(player.dead);
    }

    /** The player runs right from the keys, the view follows, a jump leaves the ground. */
    @Test
    public void playerRunsJumpsAndShoots() throws Exception
    {
        World world = stage();
        Player player = (Player)world.session.avatar;
        for (int i = 0; i < 20; i++)
        {
            player.state = 8;
            world.update();
        }
        assertTrue(player.onGround);
        int x = player.rect.x;
        GameCanvas.keyCounts[3] = 1;
        GameCanvas.keyCounts[4] = 1;
        boolean shot = false;
        for (int i = 0; i < 40; i++)
        {
            player.state = 8;
            world.update();
            for (Object p : world.level.shots)
                shot |= ((Projectile)p).fromPlayer && ((Projectile)p).vx > 0;
        }
        GameCanvas.keyCounts[3] = 0;
        GameCanvas.keyCounts[4] = 0;
        assertTrue(player.rect.x > x + 100);
        assertTrue("the view scrolled", world.level.getViewRect().x > 0);
        assertTrue(shot);
        GameCanvas.keyCounts[0] = 1;
        world.update();
        GameCanvas.keyCounts[0] = 0;
        world.update();
        assertTrue(!player.onGround && player.velocityY < 0);
    }
}
