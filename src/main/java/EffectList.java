/**
 * The animations of one boss, read from the resource /anims. Each line there holds: list id,
 * animation, sprite, frame count, time of a frame, length (-1 loops until changed), the animation
 * that follows it when it ends, and its attack box (x, y, width, height from the body's corner).
 */
public final class EffectList
{
    public static final int SPRITE = 0;
    public static final int FRAMES = 1;
    public static final int FRAME_TIME = 2;
    public static final int LENGTH = 3;
    public static final int NEXT = 4;
    public static final int ATTACK = 5;

    private int[][] animations = new int[10][];

    public final void load(int id)
    {
        String[] lines = GameUtil.readLines("/anims", null);
        for (int i = 0; i < lines.length; i++)
        {
            int[] v = GameUtil.parseInts(lines[i]);
            if (v.length == 11 && v[0] == id)
            {
                int[] animation = new int[9];
                System.arraycopy(v, 2, animation, 0, 9);
                animations[v[1]] = animation;
            }
        }
    }

    public final int[] get(int animation)
    {
        return animations[animation];
    }
}
