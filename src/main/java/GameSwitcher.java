/*
 * Hosts one inner GameState at a time and forwards render, update, key events and hide/show to it,
 * drawing black when none is set. start installs an InitState; changeState disposes the current
 * state and builds the named one, a World for "level" and a MenuState mode for each menu name. It
 * owns the save data, preferences and flags that states read through getProperty. It also records
 * the music track on hide and replays it on show.
 */
import javax.microedition.lcdui.Graphics;

public final class GameSwitcher implements GameState, Navigator
{
    Navigator       owner;
    GameState   state = null;

    public byte            stateFlags;
    public SaveGameData    saveData;
    public PrefsStore      prefs;
    public boolean         optionsDirty;
    public boolean         justWarped;
    
    public int             lastSound;

    /**
     * GameCanvas.startup clears this from a property; while set, changeState may redirect a level
     * start to the more-games screen.
     */
    public static boolean moreGamesEnabled = true;
    public static boolean moreGamesShown = false;

    public GameSwitcher()
    {
        prefs = new PrefsStore();
        saveData = new SaveGameData();

        prefs.version = 1;

        // Put dummy high scores in the prefs entries
        prefs.count = 0;

        // Fills ten placeholder high scores, relying on PrefsStore to have allocated at least ten
        // entries.
        for (int i = 0; i < 10; ++i)
        {
            prefs.entries[i].initials = "KDE";
            prefs.entries[i].score = 0;
        }

        justWarped = false;
            
        // -1 means no track has been started yet. onShow records each track it starts here.
        lastSound = -1;
        
        optionsDirty = true;
        stateFlags = 0;
    }
    
    public final void render(Graphics g)
    {
        if (state != null)
            state.render(g);

        else
        {
            int scrWidth = GameUtil.getScreenWidth();
            int scrHeight = GameUtil.getScreenHeight();
        
            g.setColor(0x000000);
            g.fillRect(0, 0, scrWidth, scrHeight);
        
        }
    }

    /**
     * Reports the key as handled whether or not a state is present.
     */
    public final boolean onKeyDown(int p_key)
    {
        if (state != null)
        {
            state.onKeyDown(p_key);
            return true;
        }

        return true;
    }

    public final boolean onKeyUp(int p_key)
    {
        if (state != null)
        {
            state.onKeyUp(p_key);
            return true;
        }

        return true;
    }

    public final void update()
    {
        if (state != null)
            state.update();
    }

    protected int savedTrack = -1;
    protected boolean musicStopped = false;
    public final void onHide()
    {
        // The track and loop count are saved only while music is playing, so a stopped track is
        // not replayed on show.
        musicStopped = GameUtil.isMusicStopped();
        if(!musicStopped){
        savedTrack = GameUtil.getTrack();
        savedLoops = GameUtil.getLoopCount();
        }
        // Music is muted before the state's own onHide runs.
        GameUtil.setMusicMuted(true);
        if (state != null)
            state.onHide();

    }
    
    protected int savedLoops = -1;
    protected boolean needsMusicSwitch = false;
    public final void onShow()
    {
        // Replays the saved track only when music was playing at hide time and savedLoops is still
        // -1.
        if(!musicStopped && savedLoops == -1)
        {
        GameUtil.playMusic(savedTrack, savedLoops, musicStopped);
        }
        if(needsMusicSwitch && GameUtil.getPendingMusic() != 0)
        {
            needsMusicSwitch = false;
            // Music track for each world mode
            int modeTracks[] = {159, 159, 159, 159, 159, 160, 159, 159, 156, 162, 162, 162, 156, 160, 160, 156, 165, 165, 165, 156 };
            // The cast assumes a World is the current state whenever needsMusicSwitch is set; mode
            // indexes the twenty-entry table, so for example mode 5 plays track 160.
            int mode = ((World)state).mode;
            if(modeTracks[mode] != -1)
            {
                GameUtil.playMusic(modeTracks[mode], -1, false);
                lastSound = modeTracks[mode];
            }
        }
        // The state is shown after any music change, so it sees the new lastSound.
        if (state != null)
            state.onShow();
    }
 
    public final void start(Navigator nav)
    {
        owner = nav;

        // The owner is stored first so that exit can reach it from any later state.
        state = new InitState(this);
    }

    public final void changeState(String state_type)
    {
        if (state != null)
        {
            // The old state is disposed before the new one is built, so states never overlap.
            state.dispose();
            state = null;
        }

        try
        {
            // Starting a level past level 1 stage 1 is redirected to the more-games confirmation;
            // level 1 stage 2 redirects, level 1 stage 1 goes on to the World.
            if (moreGamesEnabled && (state_type == "level") && ((saveData.level > 1) || (saveData.stage > 1)))
            {
                moreGamesShown = true;
                GameCanvas.showSoftkeyLabels = true;
                state_type = "gs_MoreGamesQuitConfirm";
            }    

            if (state_type == "level")
            {   
                
                // With labels off, drawSoftkeys shows the loading text; the synchronous repaint
                // puts it on screen before the World is built, with music muted.
                GameCanvas.showSoftkeyLabels = false;
                GameCanvas.instance.repaint();
                GameCanvas.instance.serviceRepaints();
                GameUtil.setMusicMuted(true);
                GameUtil.flushFrame();
                boolean success = false;
                int numTries = 0;
                // Up to three attempts, flushing three frames between failures; a third failure
                // exits.
                while(!success && numTries < 3)
                {
                numTries++;
                try
                {
                    state = new World(this, saveData.level, saveData.stage);
                    success = true;
                }
                catch(Throwable what)
                {
                    what.printStackTrace();
                    if(numTries == 3)
                        this.exit();
                    else
                        for(int jj = 0; jj < 3; jj++)
                            GameUtil.flushFrame();
                }
                }
            }
            else if (state_type == "gs_Intro")
                state = new MenuState(this, MenuState.INTRO, 0);
            else if(state_type == "gs_LangSelect")
                state = new MenuState(this, MenuState.LANG, 0);
            else if (state_type == "gs_NewGame")
                state = new MenuState(this, MenuState.NEW_GAME, 0);
            else if (state_type == "gs_LevelSelect")
                state = new MenuState(this, MenuState.LEVELS, 0);
            else if (state_type == "gs_InputName")
                state = new MenuState(this, MenuState.INPUT, 0);
            else if (state_type == "gs_SelectCharacter")
                state = new MenuState(this, MenuState.CHARACTER, 0);
            else if (state_type == "gs_Menu")
                state = new MenuState(this, MenuState.MAIN, 0);
            else if (state_type == "gs_Help")
                state = new MenuState(this, MenuState.HELP, 0);
            else if (state_type == "gs_About")
                state = new MenuState(this, MenuState.ABOUT, 0);
            else if (state_type == "gs_Credits")
                state = new MenuState(this, MenuState.CREDITS, 0);
            else if (state_type == "gs_Options")
            {
                // Marks options changed; states read this flag through the "dushEngineSuxx0rz"
                // property.
                optionsDirty = true;
                state = new MenuState(this, MenuState.OPTIONS, 0);
            }
            else if (state_type == "gs_Death")
                state = new MenuState(this, MenuState.DEATH, 0);
            else if (state_type == "gs_Prologue")
                state = new MenuState(this, MenuState.PROLOGUE, 0);
            else if (state_type == "gs_Sound")
                state = new MenuState(this, MenuState.SOUND, 0);
            else if (state_type == "gs_Epilogue")
                state = new MenuState(this, MenuState.EPILOGUE, 0);
            else if (state_type == "gs_Splash")
                state = new MenuState(this, MenuState.SPLASH, 0);
            else if (state_type == "gs_Highscores")
                state = new MenuState(this, MenuState.SCORES, 0);
            else if (state_type == "gs_QuitConfirm")
                state = new MenuState(this, MenuState.QUIT, 0);
            else if (state_type == "gs_MoreGamesQuitConfirm")
                state = new MenuState(this, MenuState.MORE, 0);
        }
        catch (Throwable ex)
        {
            // Any failure while building a state ends the game through exit.
            ex.printStackTrace();
            exit();
        }
    }

    public final void exit()
    {
        // The error is shown before the state is disposed and the owner told to exit.
        GameUtil.showError(1);

        if (state != null)
        {
            state.dispose();
            state = null;
        }

        owner.exit();
    }

    public final Object getProperty(String p_propertyName)
    {
        // Names are compared by identity, so callers must pass these same string constants; an
        // unknown name returns null and the Boolean flags are wrapped anew on each call.
        if (p_propertyName == "SaveGame")
            return saveData;
        else if (p_propertyName == "SavePrefs")
            return prefs;
        else if (p_propertyName == "JUSTWARPED")
            return new Boolean(justWarped);
        else if (p_propertyName == "playerStats")
            return saveData.stats;
        else if (p_propertyName == "AVATAR")
            return avatar;
        else if (p_propertyName == "dushEngineSuxx0rz")
            return new Boolean(optionsDirty);
        else
            return null;
    }

    public final void dispose()
    {

    }

    /**
     * Not assigned here; states reach it through the "AVATAR" property.
     */
    public Player avatar;

    public final String toString()
    {
        return "(switcher, m_gameState " + state + ")";
    }
}
