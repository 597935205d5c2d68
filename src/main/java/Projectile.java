import javax.microedition.lcdui.Graphics;

/**
 * A shot of the player, an enemy or a boss. The World moves it (with gravity when heavy), hands
 * out its hits and drops it once it is finished.
 */
public final class Projectile extends Entity
{
    /** True for the player's shots, which hurt enemies and bosses; the others hurt the player. */
    public boolean fromPlayer;
    /** Destroyed when it hits; otherwise it goes on. */
    public boolean destroyOnHit;
    /** Pulled down by gravity. */
    public boolean heavy;
    /** The player's shots destroy it, for points. */
    public boolean shootable;
    /** Drawn in front of the boss. */
    public boolean front;
    public int points;

    private final World world;
    private final Sprite sprite;
    private final int frameDelay;
    private final boolean leavesMap;
    private final boolean facingRight;
    private final int lifetime;
    private final boolean sparkOnHit;
    private final int firstFrame;
    private final byte endEffect;
    private final int damage;
    private final long born;
    private int frame;
    private boolean finished = false;

    /**
     * frameDelay is the time of one animation frame (-1 holds firstFrame); leavesMap ends it once
     * it is outside the map and moving away from it; lifetime -1 lives until destroyed; endEffect
     * other than 0 explodes when it ends.
     */
    public Projectile(int x, int y, int frameDelay, boolean destroyOnHit, int vx, int vy, boolean leavesMap,
        boolean fromPlayer, boolean facingRight, int lifetime, boolean sparkOnHit, int firstFrame, int spriteId,
        byte endEffect, boolean heavy, int damage, World world, int points, boolean shootable, boolean front)
    {
        sprite = GameUtil.getSprite(spriteId);
        bounds = new Rect(x, y, sprite.getWidth(), sprite.getHeight());
        this.frameDelay = frameDelay;
        this.destroyOnHit = destroyOnHit;
        this.vx = vx;
        this.vy = vy;
        this.leavesMap = leavesMap;
        this.fromPlayer = fromPlayer;
        this.facingRight = facingRight;
        this.lifetime = lifetime;
        this.sparkOnHit = sparkOnHit;
        this.firstFrame = firstFrame;
        this.endEffect = endEffect;
        this.heavy = heavy;
        this.damage = damage;
        this.world = world;
        this.points = points;
        this.shootable = shootable;
        this.front = front;
        born = GameUtil.getTime(1);
        frame = firstFrame;
    }

    /**
     * Ends it when its time is up or it has left the map, and turns its animation.
     */
    public final void update()
    {
        long age = GameUtil.getTime(1) - born;
        Rect map = world.level.getArea();
        boolean outside = bounds.x >= map.width && vx >= 0 || bounds.x + bounds.width <= 0 && vx <= 0
            || bounds.y >= map.height && vy >= 0 || bounds.y + bounds.height <= 0 && vy <= 0;
        if (lifetime >= 0 && age > lifetime || leavesMap && outside)
            destroy();
        if (frameDelay > 0)
            frame = firstFrame + (int)(age / frameDelay) % 2;
    }

    /**
     * Called when it hits something.
     */
    public final void hit()
    {
        if (sparkOnHit)
            world.getEffects().spark(bounds.x + bounds.width / 2, bounds.y + bounds.height / 2);
        if (destroyOnHit)
            destroy();
    }

    public final void destroy()
    {
        if (!finished && endEffect != 0)
            world.getEffects().explode(bounds.x + bounds.width / 2, bounds.y + bounds.height / 2);
        finished = true;
    }

    public final boolean isFinished()
    {
        return finished;
    }

    public final int getDamage()
    {
        return damage;
    }

    public final void draw(Graphics g, int x, int y)
    {
        if (facingRight)
            sprite.draw(g, bounds.x + x, bounds.y + y, frame, Graphics.TOP | Graphics.LEFT);
        else
            sprite.drawFlipped(g, bounds.x + x, bounds.y + y, frame, Graphics.TOP | Graphics.LEFT);
    }
}
