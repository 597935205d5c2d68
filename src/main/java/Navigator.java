/**
 * Switches screens by name and ends the game.
 */
public interface Navigator
{
    void changeState(String state);

    void exit();

    Object getProperty(String name);
}
