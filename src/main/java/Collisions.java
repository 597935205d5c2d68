import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The tiles of one map of a stage, the view that scrolls over it, the physics of actors and
 * entities, the platforms, the live shots and the end of the stage.
 */
public final class Collisions
{
    /** The floor tile: actors land on it from above and walk on it. */
    public static final byte FLOOR = 24;

    private final byte[][] tiles;
    private final int tileSize;
    private final int widthTiles;
    private final int heightTiles;
    private final Rect view;
    private final Rect area;
    private boolean scrollLocked = false;
    private long endTime = 0;

    /** Add these to map positions to get screen positions. */
    public int scrollX;
    public int scrollY;
    /** 0 the view moves right, 2 left, 1 down. */
    public int scrollDirection = 0;
    public Pad arena;
    /** The stage's pads; the last two slots stay free for the boss. */
    public Pad[] platforms;
    /** The live Projectiles. */
    public Vector shots = new Vector();
    public World objects;

    /**
     * Rows of the map, one character a tile: '#' is floor, anything else empty.
     */
    public Collisions(World world, Vector rows, Vector pads, Pad arena)
    {
        objects = world;
        this.arena = arena;
        tileSize = GameUtil.getSprite(93).getHeight();
        heightTiles = rows.size();
        widthTiles = ((String)rows.elementAt(0)).length();
        tiles = new byte[heightTiles][widthTiles];
        for (int row = 0; row < heightTiles; row++)
        {
            String line = (String)rows.elementAt(row);
            for (int col = 0; col < widthTiles && col < line.length(); col++)
                if (line.charAt(col) == '#')
                    tiles[row][col] = FLOOR;
        }
        platforms = new Pad[pads.size() + 2];
        pads.copyInto(platforms);
        area = new Rect(0, 0, widthTiles * tileSize, heightTiles * tileSize);
        view = new Rect(0, 0, GameUtil.getScreenWidth(), GameUtil.getScreenHeight());
    }

    /**
     * Rectangles with no area meet nothing.
     */
    public static boolean intersects(Rect a, Rect b)
    {
        return a.width > 0 && a.height > 0 && b.width > 0 && b.height > 0
            && a.x < b.x + b.width && b.x < a.x + a.width && a.y < b.y + b.height && b.y < a.y + a.height;
    }

    public final int getTileSize()
    {
        return tileSize;
    }

    public final int getWidthTiles()
    {
        return widthTiles;
    }

    public final int getHeightTiles()
    {
        return heightTiles;
    }

    public final Rect getViewRect()
    {
        return view;
    }

    /** The whole map; the same object on every call. */
    public final Rect getArea()
    {
        return area;
    }

    public final boolean hasTile(Rect r, byte type)
    {
        int left = Math.max(0, r.x / tileSize);
        int right = Math.min(widthTiles - 1, (r.x + r.width - 1) / tileSize);
        int top = Math.max(0, r.y / tileSize);
        int bottom = Math.min(heightTiles - 1, (r.y + r.height - 1) / tileSize);
        for (int row = top; row <= bottom; row++)
            for (int col = left; col <= right; col++)
                if (tiles[row][col] == type)
                    return true;
        return false;
    }

    public final boolean isVisible(Rect r)
    {
        return intersects(r, view);
    }

    /** The view stops following the player. */
    public final void lockScroll()
    {
        scrollLocked = true;
    }

    /**
     * Moves the view so the target stands in its middle, never back against scrollDirection 0,
     * and keeps it inside the map.
     */
    public final void scroll(Actor target)
    {
        if (!scrollLocked)
        {
            int x = target.rect.x + target.rect.width / 2 - view.width / 2;
            if (scrollDirection == 0 && x < view.x)
                x = view.x;
            view.x = Math.max(0, Math.min(x, area.width - view.width));
            int y = target.rect.y + target.rect.height / 2 - view.height / 2;
            view.y = Math.max(0, Math.min(y, area.height - view.height));
        }
        scrollX = -view.x;
        scrollY = -view.y;
    }

    /**
     * Moves an entity by its speed; unless it floats, gravity adds to vy first.
     */
    public final void move(Entity e, boolean horizontal, boolean vertical, boolean floating)
    {
        if (!floating && e.vy < tileSize / 2)
            e.vy += tileSize / 8;
        if (horizontal)
            e.bounds.x += e.vx;
        if (vertical)
            e.bounds.y += e.vy;
    }

    /**
     * One physics step of an actor: velocity, walls and the sides of the map, gravity unless
     * aerial, and landing on floor tiles and pads from above.
     */
    public final void moveActor(Actor a)
    {
        Rect r = a.rect;
        r.x += a.velocityX;
        if (!a.physicsEnabled)
        {
            r.y += a.velocityY;
            return;
        }
        // Floor tiles are walls to the part of the actor above its feet.
        boolean wall = hasTile(new Rect(r.x, r.y, r.width, r.height - tileSize / 4), FLOOR);
        if (wall)
            r.x -= a.velocityX;
        if (wall || r.x < 0 || r.x + r.width > area.width)
        {
            r.x = Math.max(0, Math.min(r.x, area.width - r.width));
            a.turnAround();
        }
        if (!a.aerial && a.velocityY < tileSize / 2)
            a.velocityY += tileSize / 8;
        int oldBottom = r.y + r.height;
        r.y += a.velocityY;
        a.onGround = false;
        if (!a.aerial && a.velocityY >= 0)
        {
            int floor = findFloor(r, oldBottom);
            if (floor >= 0)
            {
                r.y = floor - r.height;
                a.velocityY = 0;
                a.wake();
            }
        }
        a.onStep(a.onGround ? FLOOR : 0);
        if (r.y > area.height)
            a.deactivate();
    }

    /**
     * The top of the first floor tile or pad that the bottom of r passed from oldBottom on, or
     * -1.
     */
    public final int findFloor(Rect r, int oldBottom)
    {
        int bottom = r.y + r.height;
        int best = -1;
        for (int i = 0; i < platforms.length; i++)
        {
            Rect p = platforms[i] == null ? null : platforms[i].bounds;
            if (p != null && p.y >= oldBottom && p.y <= bottom && r.x < p.x + p.width && p.x < r.x + r.width && (best < 0 || p.y < best))
                best = p.y;
        }
        int left = Math.max(0, r.x / tileSize);
        int right = Math.min(widthTiles - 1, (r.x + r.width - 1) / tileSize);
        for (int row = Math.max(0, (oldBottom + tileSize - 1) / tileSize); row * tileSize <= bottom && row < heightTiles; row++)
            for (int col = left; col <= right; col++)
                if (tiles[row][col] == FLOOR && (best < 0 || row * tileSize < best))
                    return row * tileSize;
        return best;
    }

    public final void drawTiles(Graphics g)
    {
        Sprite tile = GameUtil.getSprite(93);
        for (int row = Math.max(0, view.y / tileSize); row < heightTiles && row * tileSize < view.y + view.height; row++)
            for (int col = Math.max(0, view.x / tileSize); col < widthTiles && col * tileSize < view.x + view.width; col++)
                if (tiles[row][col] == FLOOR)
                    tile.draw(g, col * tileSize + scrollX, row * tileSize + scrollY, 0, Graphics.TOP | Graphics.LEFT);
        for (int i = 0; i < platforms.length; i++)
            if (platforms[i] != null)
            {
                Rect p = platforms[i].bounds;
                g.setColor(0x8080ff);
                g.fillRect(p.x + scrollX, p.y + scrollY, p.width, 4);
            }
    }

    /**
     * Draws an entity at its map position, moved by the scroll when mapped.
     */
    public final void drawObject(Graphics g, Entity e, boolean mapped)
    {
        e.draw(g, mapped ? scrollX : 0, mapped ? scrollY : 0);
    }

    public final void drawSprite(Graphics g, int x, int y, Sprite sprite, int frame, boolean mapped, boolean flipped)
    {
        if (mapped)
        {
            x += scrollX;
            y += scrollY;
        }
        if (flipped)
            sprite.drawFlipped(g, x, y, frame, Graphics.TOP | Graphics.LEFT);
        else
            sprite.draw(g, x, y, frame, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * The stage ends ms from the first call on; later calls change nothing.
     */
    public final void endStage(int ms)
    {
        if (endTime == 0)
            endTime = GameUtil.getTime(1) + ms;
    }

    public final boolean isStageOver()
    {
        return endTime != 0 && GameUtil.getTime(1) >= endTime;
    }
}
