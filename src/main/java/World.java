import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * One stage: reads /stage<level>-<stage>.txt, builds its map, the player, the enemies that come
 * into view and the boss at its end, runs and draws them, and ends the stage or the player.
 *
 * The stage file holds lines "mode N" (the music), "boss N" (the boss type), and the sections
 * "map" (the stage, which may be left out) and "room" (the boss's map). A section holds the rows
 * of its map ('#' floor, '.' empty) and the lines "start col row", "pad col row width",
 * "arena col row width height" and "enemy type sprite col row variant right" (a 1 faces right),
 * in tiles; an enemy stands on the row given.
 */
public final class World implements GameState
{
    /** The music table index of GameSwitcher.onShow, 0 to 19. */
    public int mode;
    public Collisions level;
    public GameSwitcher session;
    public long deathTime = 0;

    private final String[] lines;
    private final Player player;
    private final Effects effects = new Effects();
    final Vector enemies = new Vector();
    private final Vector areas = new Vector();
    private final Vector placements = new Vector();
    private final TextRenderer font = GameUtil.loadFont(1);
    BossBattle boss = null;
    private int bossType = -1;
    private boolean started = false;

    public World(GameSwitcher session, int levelNumber, int stageNumber)
    {
        this.session = session;
        lines = GameUtil.readLines(stageName(levelNumber, stageNumber), null);
        for (int i = 0; i < lines.length; i++)
        {
            if (lines[i].startsWith("mode "))
                mode = GameUtil.parseInts(lines[i].substring(5))[0];
            else if (lines[i].startsWith("boss "))
                bossType = GameUtil.parseInts(lines[i].substring(5))[0];
        }
        player = new Player(this, session.saveData.character);
        session.avatar = player;
        if (!loadSection("map"))
            enterRoom();
        GameCanvas.showSoftkeyLabels = true;
        GameCanvas.instance.setRightLabel(null);
        GameCanvas.instance.setLeftLabel(LangManager.getInstance().getString(MenuState.S_MAIN_MENU));
    }

    private static String stageName(int levelNumber, int stageNumber)
    {
        return "/stage" + levelNumber + "-" + stageNumber + ".txt";
    }

    /**
     * Whether the stage's file is among the resources.
     */
    public static boolean hasStage(int levelNumber, int stageNumber)
    {
        InputStream in = World.class.getResourceAsStream(stageName(levelNumber, stageNumber));
        if (in == null)
            return false;
        try
        {
            in.close();
        }
        catch (IOException e)
        {
        }
        return true;
    }

    /**
     * Builds the map of a section, places the player at its start and keeps its enemies for when
     * they come into view. False when the stage has no such section.
     */
    private boolean loadSection(String name)
    {
        Vector rows = new Vector();
        Vector pads = new Vector();
        Pad arena = null;
        int[] start = { 1, 1 };
        int unit = GameUtil.getSprite(93).getHeight();
        String section = null;
        placements.removeAllElements();
        for (int i = 0; i < lines.length; i++)
        {
            String line = lines[i];
            if (line.equals("map") || line.equals("room"))
                section = line;
            else if (name.equals(section) && (line.startsWith("#") || line.startsWith(".")))
                rows.addElement(line);
            else if (name.equals(section) && line.indexOf(' ') > 0)
            {
                int[] v = GameUtil.parseInts(line.substring(line.indexOf(' ') + 1));
                if (line.startsWith("start "))
                    start = v;
                else if (line.startsWith("enemy "))
                    placements.addElement(v);
                else
                {
                    Pad pad = new Pad();
                    pad.bounds = new Rect(v[0] * unit, v[1] * unit, v[2] * unit, v.length > 3 ? v[3] * unit : unit);
                    if (line.startsWith("arena "))
                        arena = pad;
                    else
                        pads.addElement(pad);
                }
            }
        }
        if (rows.size() == 0)
            return false;
        level = new Collisions(this, rows, pads, arena);
        for (int i = 0; i < placements.size(); i++)
        {
            int[] v = (int[])placements.elementAt(i);
            v[2] *= unit;
            v[3] = v[3] * unit - GameUtil.getSprite(v[1]).getHeight();
        }
        enemies.removeAllElements();
        areas.removeAllElements();
        player.place(start[0] * unit, start[1] * unit - player.rect.height);
        level.scroll(player);
        return true;
    }

    private void enterRoom()
    {
        loadSection("room");
        boss = new BossBattle(bossType, player, level, this, level.getViewRect());
    }

    public final void add(Projectile p)
    {
        level.shots.addElement(p);
    }

    /**
     * Builds an enemy of the given type and sprite at x, y, facing right, solid and aerial as
     * given; area is what removeArea ends it with. False when the stage holds too many enemies.
     */
    public final boolean spawn(int id, int x, int y, Rect area, byte type, byte variant, boolean right, boolean solid, boolean aerial)
    {
        if (enemies.size() >= 24)
            return false;
        enemies.addElement(new Enemy(id, x, y, right, solid, player, this, type, variant, 0, aerial, false));
        areas.addElement(area);
        return true;
    }

    /**
     * Ends every enemy that was spawned with this area.
     */
    public final void removeArea(Rect area)
    {
        for (int i = 0; i < enemies.size(); i++)
            if (areas.elementAt(i) == area)
                ((Enemy)enemies.elementAt(i)).finish();
    }

    public final Rect getCamera()
    {
        return level.getViewRect();
    }

    public final Effects getEffects()
    {
        return effects;
    }

    public final void update()
    {
        if (!started)
        {
            // The stage's music starts once the World is the switcher's state.
            started = true;
            GameUtil.setMusicMuted(false);
            session.needsMusicSwitch = true;
            session.onShow();
        }
        long now = GameUtil.getTime(1);
        if (level.isStageOver())
        {
            nextStage();
            return;
        }
        if (player.dead && deathTime == 0)
            deathTime = now;
        if (deathTime != 0 && now - deathTime > 2000)
        {
            session.changeState("gs_Death");
            return;
        }
        player.update();
        level.moveActor(player);
        if (boss == null && bossType >= 0 && player.rect.x + player.rect.width >= level.getArea().width - level.getTileSize())
            enterRoom();
        level.scroll(player);
        Rect view = level.getViewRect();

        // Enemies come to life as they enter the view.
        for (int i = placements.size() - 1; i >= 0; i--)
        {
            int[] v = (int[])placements.elementAt(i);
            if (v[2] < view.x + view.width && spawn(v[1], v[2], v[3], null, (byte)v[0], (byte)v[4], v[5] == 1, true, false))
                placements.removeElementAt(i);
        }
        for (int i = 0; i < enemies.size(); i++)
        {
            Enemy e = (Enemy)enemies.elementAt(i);
            e.update();
            level.moveActor(e);
            e.checkOffscreen();
            if (!e.isDying() && Collisions.intersects(e.getBounds(), player.getBounds()))
                player.hurt();
            if (e.isFinished())
            {
                enemies.removeElementAt(i);
                areas.removeElementAt(i--);
            }
        }
        if (boss != null)
        {
            boss.update();
            boss.collide(player);
        }
        updateShots();
    }

    /**
     * Moves the shots and hands out their hits: the player's to enemies, the parts of a boss not
     * yet beaten and shootable shots, the others to the player.
     */
    private void updateShots()
    {
        Vector shots = level.shots;
        for (int i = 0; i < shots.size(); i++)
        {
            Projectile p = (Projectile)shots.elementAt(i);
            level.move(p, true, true, !p.heavy);
            p.update();
            Rect hit = p.getHitbox();
            if (!p.fromPlayer)
            {
                if (p.getDamage() > 0 && !p.isFinished() && Collisions.intersects(hit, player.getBounds()))
                {
                    player.onDamaged(p.vx > 0 ? 1 : 0);
                    p.hit();
                }
            }
            else
            {
                for (int k = 0; k < enemies.size() && !p.isFinished(); k++)
                {
                    Enemy e = (Enemy)enemies.elementAt(k);
                    if (!e.isDying() && Collisions.intersects(e.getBounds(), hit))
                    {
                        e.takeDamage(p.getDamage());
                        e.onDamaged(p.vx > 0 ? 1 : 0);
                        p.hit();
                    }
                }
                for (int k = 0; k < 2 && boss != null && !boss.isExiting() && !p.isFinished(); k++)
                    if (Collisions.intersects(boss.getPartBox(k), hit))
                    {
                        boss.damage(p.getDamage(), k);
                        p.hit();
                    }
                for (int k = 0; k < shots.size() && !p.isFinished(); k++)
                {
                    Projectile other = (Projectile)shots.elementAt(k);
                    if (other.shootable && !other.fromPlayer && !other.isFinished() && Collisions.intersects(other.getHitbox(), hit))
                    {
                        session.saveData.stats.score += other.points;
                        other.destroy();
                        p.hit();
                    }
                }
            }
        }
        for (int i = shots.size() - 1; i >= 0; i--)
            if (((Projectile)shots.elementAt(i)).isFinished())
                shots.removeElementAt(i);
    }

    /**
     * Moves the saved game on to the next stage, or to the epilogue after the last one.
     */
    private void nextStage()
    {
        SaveGameData save = session.saveData;
        if (hasStage(save.level, save.stage + 1))
            save.stage++;
        else if (hasStage(save.level + 1, 1))
        {
            save.level++;
            save.stage = 1;
        }
        else
        {
            session.changeState("gs_Epilogue");
            return;
        }
        if (save.level > save.reachedLevel || save.level == save.reachedLevel && save.stage > save.reachedStage)
        {
            save.reachedLevel = save.level;
            save.reachedStage = save.stage;
        }
        try
        {
            SaveStore.write(0, save.getData());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        session.changeState("level");
    }

    public final void render(Graphics g)
    {
        int width = GameUtil.getScreenWidth();
        g.setColor(0x102040);
        g.fillRect(0, 0, width, GameUtil.getScreenHeight());
        level.drawTiles(g);
        Vector shots = level.shots;
        for (int i = 0; i < shots.size(); i++)
            if (!((Projectile)shots.elementAt(i)).front)
                level.drawObject(g, (Projectile)shots.elementAt(i), true);
        if (boss != null)
            boss.draw(g);
        for (int i = 0; i < enemies.size(); i++)
            ((Enemy)enemies.elementAt(i)).draw(g, level.scrollX, level.scrollY);
        player.draw(g, level.scrollX, level.scrollY);
        if (boss != null)
            boss.drawOverlay(g);
        for (int i = 0; i < shots.size(); i++)
            if (((Projectile)shots.elementAt(i)).front)
                level.drawObject(g, (Projectile)shots.elementAt(i), true);
        effects.draw(g, level);
        font.drawText(g, LangManager.getInstance().getString(MenuState.S_SCORE) + " " + session.saveData.stats.score, 2, 2, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * The back key leaves the stage for the main menu.
     */
    public final boolean onKeyDown(int key)
    {
        if (key == 7)
            session.changeState("gs_Menu");
        return true;
    }

    public final boolean onKeyUp(int key)
    {
        return true;
    }

    public final void onHide()
    {
    }

    public final void onShow()
    {
    }

    public final void dispose()
    {
    }
}
