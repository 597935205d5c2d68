/*
 * Drives the game on a full-screen canvas. startup reads application properties, loads the font
 * and language strings, then installs a GameSwitcher as the current state. Each run call performs
 * one frame (update the state, clear released keys, repaint, sleep) and reposts itself through
 * callSerially, so the loop runs on the display thread once something posts the first run. Key
 * events are mapped through a lookup table to action indices, counted in the shared static
 * keyCounts and keyReleasedFlags arrays, and forwarded to the state. hideNotify pauses audio and
 * the state, and a later key press resumes them.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable, Navigator
{
    // Key handles
    protected static final int KEY_COUNT = 21;
    /**
     * Press count per action index, sized KEY_COUNT + 1 by clearKeys and zeroed at the end of any
     * frame in which that key was released.
     */
    protected static int[]              keyCounts           = null;
    protected static boolean[]          keyReleasedFlags    = null;
    /**
     * Raw key code for each of the 22 action indices. initKeyMap overwrites 0-3 with the device
     * codes for UP, DOWN, LEFT and RIGHT, overwrites 4 with FIRE only when FIRE is not KEY_NUM5,
     * and fills 5-7 from properties. When two entries share a code, the later index wins in
     * keyLookup, so the two -1000 entries both resolve to 21.
     */
    protected static int[]              keyCodes    =
    {
        -1, -2, -3, -4, -5, -6, -7, -8, '1', '2', '3', '4', '5', '6', '7', '8', '9', '0', '*', '#', -1000, -1000
    };
    /**
     * Defaults only; initKeyMap replaces both so that raw code c is found at keyLookup[c +
     * keyOffset].
     */
    private static  int                 keyRange            = 66;
    private static  int                 keyOffset           = 8;
    private static  int[]               keyLookup           = null;
    String              leftLabel           = null;
    String              rightLabel          = null;

    // States
    private boolean             initialized = false;
    private boolean             paused      = false;
    protected boolean               exiting     = false;
    /**
     * Set in startup; initKeyMap and run read properties and the Display through it, so both need
     * startup to have run first.
     */
    protected static Contra4            midlet          = null;
    protected GameState         currentState= null;
    /**
     * Set by the constructor and used by the static initKeyMap and getGameAction2 and by
     * GameSwitcher, so a canvas must exist before any of them runs.
     */
    protected static GameCanvas         instance    = null;

    public static String            version = "";
    public static String            appName = "";
    public static String            deepLinkUrl = "";
    public static boolean           isPaidVersion = false;
    public static boolean           isTrialVersion = false;
    
    public static boolean           cheatEnabled = false;
    
    public static int               languageIndex = 0;

    // Fonts
    protected TextRenderer              font        = null;
    
    public static boolean showSoftkeyLabels = true;
    public static boolean keyRepeatAllowed = false;
    
    // Resources
    protected static GameUtil       resources   = null;
    

    /**
     * While set, hideNotify ignores the hide; run clears it after sleeping through one frame.
     */
    public static boolean suppressFrame = false;
            
    protected GameCanvas()
    {
        // Clearing resources first makes the null check below always pass, so each new canvas
        // builds a fresh GameUtil from /metainfo.bin; a load failure only prints and leaves
        // resources null.
        midlet= null;
        resources = null;
        instance = this;
        
        try 
        {
            if(resources == null)
                resources = new GameUtil(this, "/metainfo.bin");
        }
        catch(IOException io_ex)
        {
            System.out.println("cannot initiate resource manager.");
        }
    }

    protected final void startup(Contra4 app)
    {
        // A second call does nothing, so keys, font and language are set up once.
        if (initialized) return;
        // Setup and startup
        setFullScreenMode(true);
        
        GameUtil.refreshLayout();
        midlet = app;
        
        try
        {
            // When the trimmed HO-Demo property has one particular hash, the more-games redirect
            // in GameSwitcher.changeState is turned off.
            String hylaen = midlet.getAppProperty("HO-Demo");
            if(hylaen != null)
            {
                int garkafal = hylaen.trim().hashCode();
                if(garkafal == -76328623)
                    GameSwitcher.moreGamesEnabled = false;
            }
        
            version  = midlet.getAppProperty("MIDlet-Version");
            appName  = midlet.getAppProperty("MIDlet-Name");
            // If MIDlet-Name is absent, toUpperCase throws and the catch skips every later read in
            // this block, leaving deepLinkUrl, the version flags and cheatEnabled unchanged.
            appName = appName.toUpperCase();
            deepLinkUrl = midlet.getAppProperty("DEEPLINK_URL");
            isPaidVersion = LangManager.getInstance().isEnabled(true);
            isTrialVersion = LangManager.getInstance().isEnabled(false);
            String cheater = midlet.getAppProperty("HO-CHEAT");
            // Only the exact value "true" turns cheats on; any other non-null value leaves
            // cheatEnabled as it was.
            if(cheater == null)
                cheatEnabled = false;
            else if(cheater.equals("true"))
            {
                System.out.println("cheat");
                cheatEnabled = true;
            }
        }
        catch(Exception e)
        {
            System.out.println("Error with getting version number");
        }

        initialized = true;

        // Initialize key state
        clearKeys();

        // Load fonts
        font = GameUtil.loadFont(1);
        GameUtil.refreshLayout();

        languageIndex = LangManager.getInstance().getLanguageIndex();
        // A negative index skips loading the strings and adding the language name to the deep
        // link.
        if(languageIndex >= 0)
        {
            LangManager.getInstance().load("/lang", null, languageIndex);
            deepLinkUrl += LangManager.getInstance().getLangName(languageIndex);
        }
        
        // This literal passes the identity test in changeState because equal string constants are
        // the same interned object.
        changeState("Switcher");
    }
    
    protected final void sizeChanged(int w, int h)
    {
        GameUtil.refreshLayout();
    }

    /**
     * Exceptions are printed, never propagated out of paint. While paused, the screen is black
     * with the paused string, drawn only once strings exist.
     */
    protected final void paint(Graphics g)
    {
        try
        {
            if (paused)
            {
                g.setClip(0,0,getWidth(),getHeight());
                g.setColor(0x000000);
                g.fillRect(0,0,getWidth(),getHeight());

                g.setClip(0,0,getWidth(),getHeight());
                g.setColor(0xffffff);
                if(LangManager.getInstance().strings != null)
                    g.drawString(LangManager.getInstance().getString(MenuState.S_PAUSED), getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.BASELINE);
                return;
            }
    
            // The state draws first, so the softkey bar is painted over the bottom of its frame.
            if (currentState != null) currentState.render(g);
    
            drawSoftkeys(g);
        }
        catch(Throwable thrown)
        {
            thrown.printStackTrace();
        }
    }
    
    public final void setLeftLabel(String leftlabel) { rightLabel = leftlabel; }
    public final void setRightLabel(String rightlabel) { leftLabel = rightlabel; }
    
    /**
     * Clears a bar one line height plus 2 pixels tall at the bottom. With labels off, the loading
     * string is drawn centred instead.
     */
    private void drawSoftkeys(Graphics g)
    {
        if(font == null) return;
        g.setColor(0x000000);
        // With a 12-pixel line height the bar covers the last 14 rows, matching the value
        // getSoftkeyHeight reports.
        g.fillRect(0, getHeight() - font.getLineHeight() - 2, getWidth(), font.getLineHeight() + 2);
        if(showSoftkeyLabels)
        {
            if(leftLabel != null)
                font.drawText(g, leftLabel, 2, getHeight() - 1, Graphics.LEFT | Graphics.BOTTOM);
            if(rightLabel != null)
                font.drawText(g, rightLabel, getWidth() - 2, getHeight() - 1, Graphics.RIGHT | Graphics.BOTTOM);
        }
        else
        {
            font.drawText(g, LangManager.getInstance().getString(MenuState.S_LOADING), getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.BOTTOM);
        }
    }
    
    /**
     * Returns the y where the softkey bar starts, which is the height left for game drawing; for a
     * 320-pixel screen and 12-pixel lines that is 306, and the full height before a font is
     * loaded.
     */
    public final int getSoftkeyHeight()
    {
        if(font == null)
            return getHeight();
        return (getHeight() - font.getLineHeight() - 2);
    }
    
    public final void run()
    {
        final long kFrameTime       = 80;
        long    timeToNextFrame = 0;
        long    timeToSleep     = 0;

        // Run the game loop
        if (!paused && !exiting)
        {
            timeToNextFrame = System.currentTimeMillis();

            // Refresh frame
            try
            {
                if (currentState != null) currentState.update();
            }
            catch (Throwable ex)
            {
                ex.printStackTrace();
            }
            
            resetReleasedKeys();
            repaint();

            // Calculate how long to sleep based on CPU cycles this frame
            timeToNextFrame = kFrameTime - (System.currentTimeMillis() - timeToNextFrame);

            // Sleep between 15 and 100 ms
            timeToSleep = timeToNextFrame - 15;
            if (timeToSleep < 15)
                timeToSleep = 15;
            if (timeToSleep > 100)
                timeToSleep = 100;

            try
            {
                 Thread.sleep(timeToSleep);
            }
            catch(Exception ex)
            {
                System.out.println("DashEngine.run: Error in Thread.sleep: " + ex);
            }
            
            if(suppressFrame)
                suppressFrame = false;

        }
        
        // The loop keeps reposting while paused, and this synchronous repaint keeps the paused
        // screen drawn.
        if(paused)
        {
            repaint();
            serviceRepaints();
        }

        // Post next game loop
        Display.getDisplay(midlet).callSerially(this);
        
        if(exiting)
        {
            quit();
        }
    }
    
    protected final void hideNotify()
    {
       	// A hide while suppressFrame is set is ignored: no pause, no audio change and no state
       	// onHide.
       	if(suppressFrame)
            return;
        if (!paused)
        {
            // Automatically pause when the application is taken out of focus
            clearKeys();
            // Audio pauses before the state's onHide runs, and keys are cleared so nothing stays
            // held across the pause.
            GameUtil.pauseAudio();
            // GameSwitcher uses the state's onHide hook to mute music.
            if (currentState != null) currentState.onHide();
            paused = true;
        }

        paused = true;
    }

    protected final void showNotify()
    {
        // Resumes automatically only while no strings are loaded; otherwise the game stays paused
        // until keyPressed resumes it.
        if(LangManager.getInstance().strings == null)
            resume();
    }
    
    private void resume()
    {
        // If we are paused, un-pause
        if (paused)
        {
            // Keys are cleared again so presses made while paused do not count.
            clearKeys();

            GameUtil.resumeAudio();
            // Pairs with the onHide call in hideNotify.
            if (currentState != null) currentState.onShow();
            
            paused = false;
        }
    }
    
    //----------------------------------------------------------------------
    // Key events
    //----------------------------------------------------------------------
    private static void initKeyMap()
    {
        // The table is built once; its codes come from the instance and from midlet properties, so
        // startup must have run.
        if (keyLookup != null)
            return;
            
        int i;
        keyCodes[0]=instance.getKeyCode(Canvas.UP);
        keyCodes[1]=instance.getKeyCode(Canvas.DOWN);
        keyCodes[2]=instance.getKeyCode(Canvas.LEFT);
        keyCodes[3]=instance.getKeyCode(Canvas.RIGHT);
        if(instance.getKeyCode(Canvas.FIRE)!=Canvas.KEY_NUM5)
        keyCodes[4]=instance.getKeyCode(Canvas.FIRE);
        try
        {
            // Fallback softkey codes; a missing or unparsable property leaves these in place,
            // since the catch swallows parse errors.
            keyCodes[5]=-1;
            keyCodes[6]=-4;
            
            if (midlet.getAppProperty("SOFTKEY_LEFT") != null)
            {
                int id = Integer.parseInt(midlet.getAppProperty("SOFTKEY_LEFT"));
                keyCodes[5]=id;
            }
            if (midlet.getAppProperty("SOFTKEY_RIGHT") != null)
            {
                int id = Integer.parseInt(midlet.getAppProperty("SOFTKEY_RIGHT"));
                keyCodes[6]=id;
            }
            if(midlet.getAppProperty("KEY_BACK") != null)
            {
                int id = Integer.parseInt(midlet.getAppProperty("KEY_BACK"));
                keyCodes[7]=id;
            }
        }
        catch(Exception ex){}

        int mini = keyCodes[0];
        int maxi = keyCodes[0];

        for (i = 1; i < keyCodes.length; ++i)
        {
            mini = Math.min(mini, keyCodes[i]);
            maxi = Math.max(maxi, keyCodes[i]);
        }

        // With the initial codes, the minimum -1000 and maximum '9' (57) give keyRange 1058 and
        // keyOffset 1000, so code -1 is stored at index 999.
        keyRange = maxi - mini + 1;
        keyOffset = -mini;

        keyLookup = new int[keyRange];

        for (i = 0; i < keyLookup.length; ++i)
        {
            // -69 marks a code that maps to no action; keyToAction returns it for unmapped and
            // out-of-range codes.
            keyLookup[i] = -69;
        }

        for (i = 0; i < keyCodes.length; ++i)
        {
            keyLookup[keyCodes[i] + keyOffset] = i;
        }
    }
    
    /**
     * Builds the table on first use and returns -69 for any code outside it instead of indexing
     * past either end.
     */
    private static int keyToAction(int p_key)
    {
        if (keyLookup == null)
            initKeyMap();

        if ((p_key + keyOffset >= keyLookup.length) || (p_key + keyOffset < 0))
            return -69;

        return keyLookup[p_key + keyOffset];
    }

    protected final void keyPressed(int p_key)
    {
        // While paused, a press only resumes the game and is not passed on as input.
        if(paused)
        {
            resume();
            return;
        }        

        int key = keyToAction(p_key);

        if (key == -69)
            return;

        keyCounts[key]++;
        keyReleasedFlags[key] = false;

        if (currentState != null)
        {
            // Right softkey acts as the back key while labels are shown
            if(showSoftkeyLabels && !keyRepeatAllowed && key == 6)
                key = 7;
            currentState.onKeyDown(key);
        }
    }

    protected final void keyReleased(int p_key)
    {
        int key = keyToAction(p_key);

        if (key == -69)
            return;

        // Counts are zeroed only at the end of the next frame, so a press and release within one
        // frame are still visible to update.
        keyReleasedFlags[key] = true;

        if (currentState != null)
            currentState.onKeyUp(key);
    }

    /**
     * Called after each update, so released keys keep their counts for exactly the frame in which
     * they were released.
     */
    private static void resetReleasedKeys()
    {
        for (int i = 0; i < KEY_COUNT + 1; ++i)
        {
            if (keyReleasedFlags[i])
            {
                keyCounts[i] = 0;
                keyReleasedFlags[i] = false;
            }
        }
    }

    private static void clearKeys()
    {
        // The arrays are allocated lazily on the first call, so this must run before any key event
        // counts.
        if (keyCounts == null)
            keyCounts = new int[KEY_COUNT + 1];

        if (keyReleasedFlags == null)
            keyReleasedFlags = new boolean[KEY_COUNT + 1];

        for (int i = 0; i < KEY_COUNT + 1; ++i)
        {
            keyCounts[i] = 0;
            keyReleasedFlags[i] = false;
        }
    }
    
    /**
     * Looks up the action index in keyCodes and asks the canvas for its game action; an
     * out-of-range index yields 0.
     */
    public static int getGameAction2(int keycode)
    {
        try
        {
            return instance.getGameAction(keyCodes[keycode]);
        }
        catch(Exception ex)
        {
            return 0;
        }
    }
    
    protected final void quit()
    {
        // The exiting flag makes this run once: music is muted before the MIDlet is destroyed.
        if(exiting == false)
        {
            exiting = true;
            GameUtil.setMusicMuted(true);
            midlet.notifyDestroyed();
        }
    }
    
    public final void changeState(String state_type)
    {
        try
        {
            // Only "Switcher" is recognised; any other name leaves the current state in place, and
            // a failure while starting the switcher exits.
            if (state_type == "Switcher")
            {
                currentState = new GameSwitcher();
        
                ((GameSwitcher)currentState).start(this);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            exit();
        }
    }
    
    public final void exit()
    {
        quit();
    }

    /**
     * Returns null for every name.
     */
    public final Object getProperty(String p_propertyName) { return null; }
    
}
