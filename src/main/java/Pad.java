/**
 * A platform that actors stand on from above, or the arena of the arena boss.
 */
public final class Pad
{
    public Rect bounds;
}
