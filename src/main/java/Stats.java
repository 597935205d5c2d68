/**
 * The figures of the running game.
 */
public final class Stats
{
    /** Score of the running game; enemies and bosses add to it. */
    public long score;
}
