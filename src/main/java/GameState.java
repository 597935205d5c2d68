import javax.microedition.lcdui.Graphics;

/**
 * One screen of the game. Keys arrive as action indices (0 up, 1 down, 2 left, 3 right, 4 fire,
 * 5 left soft key, 6 right soft key, 7 back, 8 and up the digits, star and pound).
 */
public interface GameState
{
    void render(Graphics g);

    boolean onKeyDown(int key);

    boolean onKeyUp(int key);

    void update();

    /** Called when the game is hidden. */
    void onHide();

    /** Called when the game comes back after being hidden. */
    void onShow();

    void dispose();
}
