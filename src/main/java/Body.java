import javax.microedition.lcdui.Graphics;

/**
 * The body of a boss: a box that plays the animations of its EffectList, each followed by the
 * next one of the list when its length has run.
 */
public final class Body extends Entity
{
    public boolean flipped;
    public boolean enabled;

    private final EffectList effects;
    private int animation;
    private long start;

    public Body(EffectList effects)
    {
        this.effects = effects;
        setAnimation(0, GameUtil.getTime(1));
        Sprite sprite = GameUtil.getSprite(effects.get(0)[EffectList.SPRITE]);
        bounds.width = sprite.getWidth();
        bounds.height = sprite.getHeight();
    }

    public final void setPosition(int x, int y)
    {
        bounds.x = x;
        bounds.y = y;
    }

    public final int getAnimation()
    {
        return animation;
    }

    public final void setAnimation(int animation, long time)
    {
        this.animation = animation;
        start = time;
    }

    /**
     * The part of the current animation that hurts on touch; no area when it has none.
     */
    public final Rect getAttackBox()
    {
        int[] a = effects.get(animation);
        return new Rect(bounds.x + a[EffectList.ATTACK], bounds.y + a[EffectList.ATTACK + 1], a[EffectList.ATTACK + 2], a[EffectList.ATTACK + 3]);
    }

    public final void update()
    {
        int[] a = effects.get(animation);
        if (enabled && a[EffectList.LENGTH] >= 0 && GameUtil.getTime(1) - start >= a[EffectList.LENGTH])
            setAnimation(a[EffectList.NEXT], start + a[EffectList.LENGTH]);
    }

    public final void draw(Graphics g, int x, int y)
    {
        if (!enabled)
            return;
        int[] a = effects.get(animation);
        int frame = (int)((GameUtil.getTime(1) - start) / a[EffectList.FRAME_TIME]) % a[EffectList.FRAMES];
        Sprite sprite = GameUtil.getSprite(a[EffectList.SPRITE]);
        if (flipped)
            sprite.drawFlipped(g, bounds.x + x, bounds.y + y, frame, Graphics.TOP | Graphics.LEFT);
        else
            sprite.draw(g, bounds.x + x, bounds.y + y, frame, Graphics.TOP | Graphics.LEFT);
    }
}
