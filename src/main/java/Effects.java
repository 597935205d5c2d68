import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Short animations that only show: explosions, sparks, bursts and the flames where the arena boss
 * leaves its arena. Each plays its sprite's frames once, centred on its point.
 */
public final class Effects
{
    private final Vector items = new Vector();

    public final void explode(int x, int y)
    {
        add(90, x, y, 400);
    }

    public final void spark(int x, int y)
    {
        add(91, x, y, 200);
    }

    public final void burst(int x, int y, boolean large)
    {
        add(large ? 90 : 92, x, y, 300);
    }

    public final void spawn(int x, int y)
    {
        add(89, x, y, 500);
    }

    private void add(int sprite, int x, int y, int duration)
    {
        items.addElement(new long[] { sprite, x, y, GameUtil.getTime(1), duration });
    }

    /**
     * Draws the running effects with the map's scroll and drops the ended ones.
     */
    public final void draw(Graphics g, Collisions level)
    {
        long now = GameUtil.getTime(1);
        for (int i = items.size() - 1; i >= 0; i--)
        {
            long[] item = (long[])items.elementAt(i);
            if (now - item[3] >= item[4])
            {
                items.removeElementAt(i);
                continue;
            }
            Sprite sprite = GameUtil.getSprite((int)item[0]);
            int frame = (int)((now - item[3]) * 3 / item[4]);
            sprite.draw(g, (int)item[1] + level.scrollX, (int)item[2] + level.scrollY, frame, Graphics.HCENTER | Graphics.VCENTER);
        }
    }
}
