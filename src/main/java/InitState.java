import javax.microedition.lcdui.Graphics;

/**
 * The first state: restores the saved game and the high scores, then leads to the language
 * select while no language is chosen, else to the sound prompt.
 */
public final class InitState implements GameState
{
    private final GameSwitcher session;

    public InitState(GameSwitcher session)
    {
        this.session = session;
    }

    /**
     * Runs once: the switcher assigns this state only after the constructor returns, so the
     * switch to the next screen happens here.
     */
    public void update()
    {
        session.saveData.setData(SaveStore.read(0));
        session.prefs.setData(SaveStore.read(1));
        if (LangManager.getInstance().getLanguageIndex() < 0)
            session.changeState("gs_LangSelect");
        else
            session.changeState("gs_Sound");
    }

    public void render(Graphics g)
    {
        g.setColor(0x000000);
        g.fillRect(0, 0, GameUtil.getScreenWidth(), GameUtil.getScreenHeight());
    }

    public boolean onKeyDown(int key)
    {
        return true;
    }

    public boolean onKeyUp(int key)
    {
        return true;
    }

    public void onHide()
    {
    }

    public void onShow()
    {
    }

    public void dispose()
    {
    }
}
