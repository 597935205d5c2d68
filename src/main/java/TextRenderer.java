/*
 * Wraps one font so callers can measure line height and string width with the same font they draw
 * with.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws text in white with one of the phone's fonts.
 */
public final class TextRenderer
{
    private final Font font;

    public TextRenderer(Font font)
    {
        this.font = font;
    }

    public final int getLineHeight()
    {
        return font.getHeight();
    }

    public final int getWidth(String text)
    {
        return font.stringWidth(text);
    }

    public final void drawText(Graphics g, String text, int x, int y, int anchor)
    {
        // The Graphics keeps font and colour between calls, so both are set before every draw.
        g.setFont(font);
        g.setColor(0xffffff);
        g.drawString(text, x, y, anchor);
    }
}
