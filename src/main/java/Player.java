import javax.microedition.lcdui.Graphics;

/**
 * The player: runs, jumps and shoots from the keys that GameCanvas counts. LEFT and RIGHT (or 4
 * and 6) run, UP jumps, FIRE (or 5) shoots ahead, 1, 2 and 3 shoot up-left, up and up-right.
 */
public final class Player extends Actor
{
    public boolean dead = false;
    /** 0 standing, 1 running, 2 in the air, 8 arriving in the map: cannot be hit until it lands. */
    public int state;
    /** 0 on the ground, 1 in the air; checkGround only looks for ground in mode 1. */
    public int mode;

    private final World world;
    private final Sprite sprite;
    private long landTime;
    private long lastShot;

    public Player(World world, int character)
    {
        this.world = world;
        sprite = GameUtil.getSprite(1 + character);
        rect.width = sprite.getWidth();
        rect.height = sprite.getHeight();
    }

    /**
     * Puts the player at a map position, arriving.
     */
    public final void place(int x, int y)
    {
        rect.x = x;
        rect.y = y;
        velocityX = 0;
        velocityY = 0;
        facingRight = true;
        state = 8;
    }

    public final void update()
    {
        if (dead)
        {
            velocityX = 0;
            return;
        }
        int[] keys = GameCanvas.keyCounts;
        int unit = world.level.getTileSize();
        velocityX = 0;
        if (keys[2] > 0 || keys[11] > 0)
        {
            velocityX = -unit / 4;
            facingRight = false;
        }
        if (keys[3] > 0 || keys[13] > 0)
        {
            velocityX = unit / 4;
            facingRight = true;
        }
        // The player cannot run back out of the view.
        if (rect.x + velocityX < world.level.getViewRect().x)
            velocityX = 0;
        if (keys[0] > 0 && onGround)
        {
            velocityY = -unit * 7 / 8;
            leaveGround();
        }
        long now = GameUtil.getTime(1);
        if (now - lastShot > 200)
        {
            int speed = unit / 2;
            int ahead = facingRight ? speed : -speed;
            if (keys[4] > 0 || keys[12] > 0)
                shoot(ahead, 0);
            else if (keys[8] > 0)
                shoot(-speed * 3 / 4, -speed * 3 / 4);
            else if (keys[9] > 0)
                shoot(0, -speed);
            else if (keys[10] > 0)
                shoot(speed * 3 / 4, -speed * 3 / 4);
        }
        if (state == 8 && onGround)
            landTime = now;
        mode = onGround ? 0 : 1;
        state = (state == 8 && !onGround) ? 8 : !onGround ? 2 : velocityX != 0 ? 1 : 0;
    }

    private void shoot(int vx, int vy)
    {
        lastShot = GameUtil.getTime(1);
        Projectile p = new Projectile(rect.x + rect.width / 2 - 2, rect.y + rect.height / 3, -1, true, vx, vy, true,
            true, facingRight, 1500, true, 0, 3, (byte)0, false, 1, world, 0, false, false);
        world.add(p);
    }

    /**
     * A hit kills, unless the player is dead already, arriving or recovering.
     */
    public final void hurt()
    {
        if (dead || state == 8 || isRecovering())
            return;
        dead = true;
        velocityY = -world.level.getTileSize() / 2;
        world.getEffects().explode(rect.x + rect.width / 2, rect.y + rect.height / 2);
    }

    /**
     * True for two seconds after the arrival has landed.
     */
    public final boolean isRecovering()
    {
        return GameUtil.getTime(1) - landTime < 2000;
    }

    public final void leaveGround()
    {
        onGround = false;
    }

    public final void checkGround()
    {
        if (mode == 1)
            onGround = world.level.findFloor(rect, rect.y + rect.height) >= 0;
    }

    /** Falling out of the map kills. */
    public final void deactivate()
    {
        state = 0;
        landTime = 0;
        hurt();
    }

    public final void onDamaged(int dir)
    {
        hurt();
    }

    /** A dead player lies where it fell and meets nothing, so its death time stands. */
    public Rect getBounds()
    {
        return dead ? new Rect(rect.x, rect.y, 0, 0) : rect;
    }

    public final void draw(Graphics g, int x, int y)
    {
        // Blinks while it cannot be hit.
        if ((state == 8 || isRecovering()) && GameUtil.getTime(1) / 100 % 2 == 0)
            return;
        if (facingRight)
            sprite.draw(g, rect.x + x, rect.y + y, dead ? 3 : state, Graphics.TOP | Graphics.LEFT);
        else
            sprite.drawFlipped(g, rect.x + x, rect.y + y, dead ? 3 : state, Graphics.TOP | Graphics.LEFT);
    }
}
