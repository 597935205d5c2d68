import javax.microedition.lcdui.Graphics;

/**
 * One sprite of the resource index, its frames side by side. The art is missing, so each sprite
 * is a blank placeholder: a plain box of its size in a colour of its own, with a notch on the side
 * it faces.
 */
public final class Sprite
{
    private final int width;
    private final int height;
    private final int frames;
    private final int color;

    public Sprite(int id, int width, int height, int frames)
    {
        this.width = width;
        this.height = height;
        this.frames = frames;
        color = 0x404040 | ((id * 0x9E3779) & 0xBFBFBF);
    }

    public final int getWidth()
    {
        return width;
    }

    public final int getHeight()
    {
        return height;
    }

    public final void draw(Graphics g, int x, int y, int frame, int anchor)
    {
        drawBox(g, x, y, frame, anchor, false);
    }

    public final void drawFlipped(Graphics g, int x, int y, int frame, int anchor)
    {
        drawBox(g, x, y, frame, anchor, true);
    }

    private void drawBox(Graphics g, int x, int y, int frame, int anchor, boolean flipped)
    {
        if (frame < 0 || frame >= frames)
            frame = 0;
        if ((anchor & Graphics.HCENTER) != 0)
            x -= width / 2;
        else if ((anchor & Graphics.RIGHT) != 0)
            x -= width;
        if ((anchor & Graphics.VCENTER) != 0)
            y -= height / 2;
        else if ((anchor & Graphics.BOTTOM) != 0)
            y -= height;
        // Later frames are drawn a little darker, so animation shows.
        g.setColor(color - (frame % 4) * 0x101010);
        g.fillRect(x, y, width, height);
        g.setColor(0xffffff);
        g.drawRect(x, y, width - 1, height - 1);
        g.fillRect(flipped ? x : x + width - 3, y + height / 4, 3, 3);
    }
}
