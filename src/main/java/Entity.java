import javax.microedition.lcdui.Graphics;

/**
 * A moving thing of the stage that is not an Actor: boss bodies and projectiles. Collisions.move
 * moves it by vx and vy.
 */
public abstract class Entity
{
    public Rect bounds = new Rect();
    public int vx;
    public int vy;

    public abstract void update();

    /**
     * Draws it with its map position moved by x and y.
     */
    public abstract void draw(Graphics g, int x, int y);

    public Rect getHitbox()
    {
        return bounds;
    }
}
