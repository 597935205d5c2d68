/**
 * A walking or flying figure of the stage (the player and the enemies). Collisions.moveActor moves
 * it and calls the hooks below at the events their names say.
 */
public abstract class Actor
{
    public Rect rect = new Rect();
    public int velocityX;
    public int velocityY;
    public boolean facingRight;
    /** Not pulled down by gravity, and never lands. */
    public boolean aerial;
    public boolean onGround;
    /** Off: only the velocity moves it, with no gravity, landing or walls. */
    public boolean physicsEnabled = true;

    public abstract void update();

    /** Called on every physics step with the tile type it stands on, 0 in the air. */
    public void onStep(int id)
    {
    }

    /** Called when it comes to rest on a floor or a pad. */
    public void wake()
    {
        onGround = true;
    }

    /** Called when it falls out of the bottom of the map. */
    public void deactivate()
    {
    }

    /** Called when it runs into a wall or a side of the map. */
    public void turnAround()
    {
    }

    /** Called when a shot hits it; dir is 1 when the shot flew to the right, else 0. */
    public void onDamaged(int dir)
    {
    }

    public Rect getBounds()
    {
        return rect;
    }
}
