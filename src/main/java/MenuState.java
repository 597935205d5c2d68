/*
 * Builds and runs every screen outside a stage from one mode number. The constructor fills a
 * title, wrapped body lines and selectable items as the mode needs, and sets the soft-key labels.
 * onKeyDown handles keys by the screen's shape: the initials entry for INPUT, scrolling and
 * leaving on text screens, and moving and choosing on item lists. choose, next and giveUp move on
 * by naming the next screen to GameSwitcher.changeState. render draws one of four layouts (splash,
 * score table, text page, menu) from sel, firstItem and scroll, which the key handling changes;
 * update only ends the splash after 2000 ms.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Every screen outside a stage: menus, texts, the high scores and the name input. The mode
 * numbers are the ones GameSwitcher.changeState builds.
 */
public final class MenuState implements GameState
{
    // Modes
    static final int MAIN = 0, HELP = 1, ABOUT = 2, OPTIONS = 3, DEATH = 4, NEW_GAME = 5,
        LEVELS = 6, INTRO = 7, PROLOGUE = 8, EPILOGUE = 9, SPLASH = 10, SCORES = 12, INPUT = 13,
        CHARACTER = 14, CREDITS = 15, QUIT = 16, LANG = 17, SOUND = 18, MORE = 19;

    // String indices in /lang
    static final int S_OK = 0, S_BACK = 1, S_SELECT = 2, S_YES = 3, S_NO = 4, S_NEW_GAME = 5,
        S_LEVEL_SELECT = 6, S_OPTIONS = 7, S_HIGHSCORES = 8, S_HELP = 9, S_ABOUT = 10,
        S_CREDITS = 11, S_EXIT = 12, S_MUSIC = 13, S_ON = 14, S_OFF = 15, S_LANGUAGE = 16,
        S_DIFFICULTY = 17, S_NORMAL = 18, S_HARD = 19, S_CHARACTER = 20, S_CHAR_A = 21,
        S_CHAR_B = 22, S_STAGE = 23, S_LOADING = 24, S_CONTINUE = 25, S_GIVE_UP = 26,
        S_DIED = 27, S_SCORE = 28, S_NEW_HIGHSCORE = 29, S_ENTER_INITIALS = 30, S_QUIT_ASK = 31,
        S_MUSIC_ASK = 32, S_MORE_GAMES = 33, S_QUIT = 34, S_DEMO_END = 35, S_VERSION = 36,
        S_SUBTITLE = 37, S_MAIN_MENU = 38, S_INTRO_TEXT = 39, S_PROLOGUE_TEXT = 40,
        S_EPILOGUE_TEXT = 41, S_HELP_TEXT = 42, S_ABOUT_TEXT = 43, S_CREDITS_TEXT = 44,
        S_PROLOGUE = 45, S_EPILOGUE = 46, S_PAUSED = 66;

    /**
     * One colour for the title rule, the selection bar, the scroll bar and the active initials
     * box.
     */
    private static final int HILITE = 0x2050a0;

    /**
     * Parallel to MAIN_TARGETS: choose uses the selected index of these labels to pick the screen
     * name there, so both arrays must keep the same length and order (eight each).
     */
    private static final int[] MAIN_ITEMS =
    {
        S_NEW_GAME, S_LEVEL_SELECT, S_OPTIONS, S_HIGHSCORES, S_HELP, S_ABOUT, S_CREDITS, S_EXIT
    };
    private static final String[] MAIN_TARGETS =
    {
        "gs_NewGame", "gs_LevelSelect", "gs_Options", "gs_Highscores", "gs_Help", "gs_About",
        "gs_Credits", "gs_QuitConfirm"
    };

    private final GameSwitcher session;
    final int mode;
    private final TextRenderer font;
    /** The splash title's font. */
    private TextRenderer bigFont;
    /**
     * Taken before a choice on the LANG screen loads a language, so it tells a first-run language
     * pick (which goes on to the sound prompt) from a change made under Options (which goes back
     * there).
     */
    private final boolean hadLanguage;
    private final long startTime;

    private String title;
    /** The wrapped body text, or null. */
    private String[] lines;
    /** The selectable items, or null on text screens. */
    private String[] items;
    /**
     * sel is the selected item, firstItem the first item shown in a long menu, and scroll the
     * first body line shown on a text screen.
     */
    private int sel;
    private int firstItem;
    private int scroll;
    /** Level select: (level << 8) | stage of each item. */
    private int[] stages;
    /**
     * Start as "AAA"; cursor picks one of the three letters, 0 to 2.
     */
    private final char[] initials = { 'A', 'A', 'A' };
    private int cursor;

    public MenuState(GameSwitcher session, int mode, int selection)
    {
        this.session = session;
        this.mode = mode;
        font = GameUtil.loadFont(1);
        if (mode == SPLASH)
            bigFont = GameUtil.loadFont(2);
        startTime = GameUtil.getTime(1);
        GameCanvas.showSoftkeyLabels = true;
        LangManager lang = LangManager.getInstance();
        hadLanguage = lang.getLanguageIndex() >= 0;
        // Read once here, so the DEATH and INPUT bodies show the score as it stood when the screen
        // was built.
        long score = session.saveData.stats.score;
        String body = null;
        switch (mode)
        {
            case MAIN:
                title = str(S_MAIN_MENU);
                items = labels(MAIN_ITEMS);
                break;
            case HELP:
                title = str(S_HELP);
                body = str(S_HELP_TEXT);
                break;
            case ABOUT:
                title = str(S_ABOUT);
                body = nz(GameCanvas.appName) + "\n" + str(S_VERSION) + " " + nz(GameCanvas.version) + "\n\n" + str(S_ABOUT_TEXT);
                break;
            case OPTIONS:
                title = str(S_OPTIONS);
                buildOptions();
                break;
            case DEATH:
                title = str(S_DIED);
                body = str(S_SCORE) + " " + score;
                items = labels(new int[] { S_CONTINUE, S_GIVE_UP });
                break;
            case NEW_GAME:
                title = str(S_DIFFICULTY);
                items = labels(new int[] { S_NORMAL, S_HARD });
                break;
            case LEVELS:
                title = str(S_LEVEL_SELECT);
                buildStages();
                break;
            case INTRO:
                title = nz(GameCanvas.appName);
                body = str(S_INTRO_TEXT);
                break;
            case PROLOGUE:
                title = str(S_PROLOGUE);
                body = str(S_PROLOGUE_TEXT);
                break;
            case EPILOGUE:
                title = str(S_EPILOGUE);
                body = str(S_EPILOGUE_TEXT);
                break;
            case SCORES:
                title = str(S_HIGHSCORES);
                break;
            case INPUT:
                title = str(S_NEW_HIGHSCORE);
                body = str(S_SCORE) + " " + score + "\n" + str(S_ENTER_INITIALS);
                break;
            case CHARACTER:
                title = str(S_CHARACTER);
                items = labels(new int[] { S_CHAR_A, S_CHAR_B });
                break;
            case CREDITS:
                title = str(S_CREDITS);
                body = str(S_CREDITS_TEXT);
                break;
            case QUIT:
                body = str(S_QUIT_ASK);
                items = labels(new int[] { S_YES, S_NO });
                break;
            case LANG:
                // Names only: no strings exist before a language is loaded.
                title = str(S_LANGUAGE);
                items = new String[lang.getLangCount()];
                for (int i = 0; i < items.length; i++)
                    items[i] = lang.getLangName(i);
                break;
            case SOUND:
                body = str(S_MUSIC_ASK);
                items = labels(new int[] { S_YES, S_NO });
                break;
            case MORE:
                body = str(S_DEMO_END);
                items = labels(new int[] { S_MORE_GAMES, S_QUIT });
                break;
        }
        // An empty title counts as none, so render draws no rule and top() starts the body at 4.
        if (title != null && title.length() == 0)
            title = null;
        if (body != null)
            lines = wrap(body, GameUtil.getScreenWidth() - 10);
        // Zero or an out-of-range selection leaves the first item selected.
        if (items != null && selection > 0 && selection < items.length)
            sel = selection;

        // A back label shows only where the back key leads somewhere. Item screens get a select
        // label, text screens with no back target get OK, and the splash gets neither.
        String back = backTarget() != null ? str(S_BACK) : null;
        String ok = null;
        if (items != null)
            ok = str(S_SELECT);
        else if (back == null && mode != SPLASH)
            ok = str(S_OK);
        // Crossed on purpose: setRightLabel is drawn at the left, setLeftLabel at the right.
        GameCanvas.instance.setRightLabel(ok);
        GameCanvas.instance.setLeftLabel(back);
    }

    /**
     * A string of the loaded language, or null while none is loaded.
     */
    private static String str(int index)
    {
        LangManager lang = LangManager.getInstance();
        // Gives null while no language is loaded, so item labels can be null; render passes them
        // through nz before drawing.
        return lang.strings == null ? null : lang.getString(index);
    }

    private static String nz(String s)
    {
        return s == null ? "" : s;
    }

    private static String[] labels(int[] ids)
    {
        String[] result = new String[ids.length];
        for (int i = 0; i < ids.length; i++)
            result[i] = str(ids[i]);
        return result;
    }

    private void buildOptions()
    {
        LangManager lang = LangManager.getInstance();
        // Called again after the music toggle, so the first label shows the new on or off state.
        items = new String[]
        {
            str(S_MUSIC) + ": " + str(GameUtil.musicOn ? S_ON : S_OFF),
            str(S_LANGUAGE) + ": " + lang.getLangName(lang.getLanguageIndex())
        };
    }

    /**
     * Lists the stages from 1-1 up to the furthest reached; a stage with no next stage number
     * goes on with the next level's stage 1.
     */
    private void buildStages()
    {
        SaveGameData save = session.saveData;
        Vector names = new Vector();
        // Caps the list at 100 stages; the loop stops once that many are named.
        int[] found = new int[100];
        int l = 1, s = 1;
        // Example: with stages 1-1, 1-2 and 2-1, and the furthest reached 2-1: 1-1 is added, 1-2
        // exists so s becomes 2, 1-2 is added, 1-3 is missing so l becomes 2 and s becomes 1, 2-1
        // is added and the loop breaks, giving three items.
        while (names.size() < found.length && World.hasStage(l, s))
        {
            // Example: stage 2-3 packs to (2 << 8) | 3 = 515. choose unpacks it with >> 8 and &
            // 0xff, so a stage number must stay below 256.
            found[names.size()] = (l << 8) | s;
            names.addElement(str(S_STAGE) + " " + l + "-" + s);
            // The check comes after adding, so the furthest stage reached is itself listed.
            if (l > save.reachedLevel || (l == save.reachedLevel && s >= save.reachedStage))
                break;
            if (World.hasStage(l, s + 1))
                s++;
            else
            {
                l++;
                s = 1;
            }
        }
        stages = found;
        items = new String[names.size()];
        names.copyInto(items);
    }

    /**
     * Breaks a text into lines no wider than width, at newlines and between words.
     */
    private String[] wrap(String text, int width)
    {
        Vector out = new Vector();
        int start = 0;
        while (true)
        {
            // Each newline starts a new paragraph; an empty paragraph still yields an empty line,
            // so blank lines stay.
            int nl = text.indexOf('\n', start);
            String para = nl < 0 ? text.substring(start) : text.substring(start, nl);
            String line = "";
            int i = 0;
            while (i < para.length())
            {
                int sp = para.indexOf(' ', i);
                if (sp < 0)
                    sp = para.length();
                String word = para.substring(i, sp);
                String test = line.length() == 0 ? word : line + " " + word;
                // A word that starts a line is taken even when it alone is wider than width, so an
                // overlong word overflows its line rather than stopping the loop.
                if (line.length() == 0 || font.getWidth(test) <= width)
                    line = test;
                else
                {
                    out.addElement(line);
                    line = word;
                }
                i = sp + 1;
            }
            // Ends each paragraph, even when nothing fits on the line.
            out.addElement(line);
            if (nl < 0)
                break;
            start = nl + 1;
        }
        String[] result = new String[out.size()];
        out.copyInto(result);
        return result;
    }

    /**
     * Where the back key leads from this screen, or null where it does nothing.
     */
    private String backTarget()
    {
        switch (mode)
        {
            case MAIN:
                return "gs_QuitConfirm";
            case CHARACTER:
                return "gs_NewGame";
            case LANG:
                // Before a language is chosen the back key does nothing, so the first run must
                // pick one.
                return hadLanguage ? "gs_Options" : null;
            // These screens have no back label, and the back key is ignored on them.
            case DEATH:
            case SOUND:
            case INPUT:
            case SPLASH:
            case INTRO:
            case PROLOGUE:
            case EPILOGUE:
                return null;
            default:
                return "gs_Menu";
        }
    }

    /**
     * Leaves a text screen.
     */
    private void next()
    {
        // Splash leads to the intro, the prologue into the stage, the epilogue to the end of the
        // game, and any other text screen to the main menu.
        if (mode == SPLASH)
            session.changeState("gs_Intro");
        else if (mode == PROLOGUE)
            session.changeState("level");
        else if (mode == EPILOGUE)
            giveUp();
        else
            session.changeState("gs_Menu");
    }

    /**
     * Ends the game: a score that makes the table gets initials, otherwise the table shows.
     */
    private void giveUp()
    {
        Stats stats = session.saveData.stats;
        // A qualifying score is kept for the INPUT screen, which shows it and clears it after
        // inserting; otherwise it is cleared here.
        if (session.prefs.qualifies(stats.score))
            session.changeState("gs_InputName");
        else
        {
            stats.score = 0;
            session.changeState("gs_Highscores");
        }
    }

    private void choose(int i)
    {
        SaveGameData save = session.saveData;
        switch (mode)
        {
            case MAIN:
                session.changeState(MAIN_TARGETS[i]);
                break;
            case OPTIONS:
                if (i == 0)
                {
                    // musicOn and the mute are kept opposite; muting also stops and forgets the
                    // current track.
                    boolean on = !GameUtil.musicOn;
                    GameUtil.musicOn = on;
                    GameUtil.setMusicMuted(!on);
                    buildOptions();
                }
                else
                    session.changeState("gs_LangSelect");
                break;
            case DEATH:
                if (i == 0)
                    session.changeState("level");
                else
                    giveUp();
                break;
            case NEW_GAME:
                save.level = 1;
                save.stage = 1;
                save.stats.score = 0;
                // The item index is the difficulty: 0 for the normal item, 1 for the hard one.
                save.difficulty = i;
                session.changeState("gs_SelectCharacter");
                break;
            case LEVELS:
                save.level = stages[i] >> 8;
                save.stage = stages[i] & 0xff;
                save.stats.score = 0;
                session.changeState("level");
                break;
            case CHARACTER:
                save.character = i;
                session.changeState("gs_Prologue");
                break;
            case QUIT:
                if (i == 0)
                    session.exit();
                else
                    session.changeState("gs_Menu");
                break;
            case LANG:
                // The strings load first, so the next screen is built in the new language. The
                // index goes to SaveStore slot 2, where LangManager.getInstance reads it on the
                // next start; a failed write is only printed, and the language still holds for
                // this run.
                LangManager.getInstance().load("/lang", null, i);
                GameCanvas.languageIndex = i;
                try
                {
                    SaveStore.write(2, new byte[] { (byte)i });
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                session.changeState(hadLanguage ? "gs_Options" : "gs_Sound");
                break;
            case SOUND:
                // Item 0 is the yes answer.
                GameUtil.musicOn = i == 0;
                GameUtil.setMusicMuted(i != 0);
                session.changeState("gs_Splash");
                break;
            case MORE:
                if (i == 0)
                {
                    try
                    {
                        // A failed request is only printed; the game exits either way.
                        GameCanvas.midlet.platformRequest(GameCanvas.deepLinkUrl);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                session.exit();
                break;
        }
    }

    /**
     * The first body line's y, below the title.
     */
    private int top()
    {
        // Example: with a line height of 12 the title sits at 4 and the body starts at 22, with
        // the 2-pixel rule at 18.
        return title == null ? 4 : 10 + font.getLineHeight();
    }

    /**
     * How many body lines fit on a text screen.
     */
    private int pageLines()
    {
        // Example: a soft-key height of 200, top 22 and line height 12 give (200 - 22 - 2) / 12 =
        // 14 lines. It is never below 1.
        return Math.max(1, (GameCanvas.instance.getSoftkeyHeight() - top() - 2) / font.getLineHeight());
    }

    public boolean onKeyDown(int key)
    {
        // The right soft key acts as back, and the left soft key (5) selects, like fire (4).
        if (key == 6)
            key = 7;
        if (mode == INPUT)
        {
            if (key == 0 || key == 1)
                initials[cursor] = (char)('A' + (initials[cursor] - 'A' + (key == 0 ? 1 : 25)) % 26);
            else if (key == 2 && cursor > 0)
                cursor--;
            else if (key == 3 && cursor < 2)
                cursor++;
            else if (key == 4 || key == 5)
            {
                PrefsStore prefs = session.prefs;
                // The table is saved to SaveStore slot 1 straight away; a failed write is only
                // printed, and the table stays in memory.
                prefs.insert(new String(initials), session.saveData.stats.score);
                try
                {
                    SaveStore.write(1, prefs.getData());
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                session.saveData.stats.score = 0;
                session.changeState("gs_Highscores");
            }
        }
        else if (items == null)
        {
            // max is the number of lines past one page. Up and down scroll only when the text
            // overflows; every other key, back included, leaves through next().
            int max = lines == null ? 0 : lines.length - pageLines();
            if ((key == 0 || key == 1) && max > 0)
                scroll = Math.max(0, Math.min(max, scroll + (key == 0 ? -1 : 1)));
            else
                next();
        }
        else if (key == 0 || key == 1)
        {
            int n = items.length;
            if (n > 0)
                sel = (sel + (key == 0 ? n - 1 : 1)) % n;
        }
        else if ((key == 4 || key == 5) && sel < items.length)
            choose(sel);
        else if (key == 7 && backTarget() != null)
            session.changeState(backTarget());
        return true;
    }

    public boolean onKeyUp(int key)
    {
        return true;
    }

    public void update()
    {
        // Any key also leaves the splash sooner, through next().
        if (mode == SPLASH && GameUtil.getTime(1) - startTime >= 2000)
            session.changeState("gs_Intro");
    }

    public void render(Graphics g)
    {
        int w = GameUtil.getScreenWidth();
        // The soft-key height marks the bottom of the area the content may use.
        int h = GameCanvas.instance.getSoftkeyHeight();
        int lh = font.getLineHeight();
        // The clip is reset to the whole screen so no clip left by an earlier draw cuts this
        // screen.
        g.setClip(0, 0, w, GameUtil.getScreenHeight());
        g.setColor(0x000000);
        g.fillRect(0, 0, w, GameUtil.getScreenHeight());

        if (mode == SPLASH)
        {
            TextRenderer big = bigFont;
            int y = h / 2 - big.getLineHeight();
            big.drawText(g, nz(GameCanvas.appName), w / 2, y, Graphics.HCENTER | Graphics.TOP);
            y += big.getLineHeight() + 2;
            font.drawText(g, nz(str(S_SUBTITLE)), w / 2, y, Graphics.HCENTER | Graphics.TOP);
            font.drawText(g, str(S_VERSION) + " " + nz(GameCanvas.version), w / 2, h - 2, Graphics.HCENTER | Graphics.BOTTOM);
            return;
        }

        int y = top();
        if (title != null)
        {
            font.drawText(g, title, w / 2, 4, Graphics.HCENTER | Graphics.TOP);
            g.setColor(HILITE);
            g.fillRect(8, y - 4, w - 16, 2);
        }
        int avail = h - y - 2;

        if (mode == SCORES)
        {
            PrefsStore prefs = session.prefs;
            // Ten rows always, each shrunk to a tenth of the space when a line would not fit; this
            // reads entries 0 to 9, so the table must hold ten.
            int rh = Math.min(lh, avail / 10);
            for (int i = 0; i < 10; i++)
            {
                font.drawText(g, (i + 1) + ". " + prefs.entries[i].initials, w / 8, y, Graphics.LEFT | Graphics.TOP);
                font.drawText(g, String.valueOf(prefs.entries[i].score), w - w / 8, y, Graphics.RIGHT | Graphics.TOP);
                y += rh;
            }
            return;
        }

        int nLines = lines == null ? 0 : lines.length;
        if (items == null)
        {
            int page = pageLines();
            for (int i = scroll; i < nLines && i < scroll + page; i++)
            {
                font.drawText(g, lines[i], w / 2, y, Graphics.HCENTER | Graphics.TOP);
                y += lh;
            }
            if (nLines > page)
            {
                // Example: avail 176, page 14 and 28 lines give a bar 88 high. It moves through
                // (176 - 88) * scroll / 14, reaching the bottom when scroll is 14.
                int bh = avail * page / nLines;
                g.setColor(HILITE);
                g.fillRect(w - 3, top() + (avail - bh) * scroll / (nLines - page), 2, bh);
            }
            if (mode == INPUT)
            {
                // Each box is the width of "W" plus 8, and the three are centred as a group.
                int cw = font.getWidth("W") + 8;
                int x = (w - 3 * cw) / 2;
                y += 8;
                for (int i = 0; i < 3; i++)
                {
                    g.setColor(i == cursor ? HILITE : 0x404040);
                    g.fillRect(x + i * cw + 1, y, cw - 2, lh + 4);
                    font.drawText(g, String.valueOf(initials[i]), x + i * cw + cw / 2, y + 2, Graphics.HCENTER | Graphics.TOP);
                }
            }
            return;
        }

        // Menu: the body (a short question) above the items, centred as a block; a long item
        // list scrolls to keep the selection visible.
        int rowH = lh + 4;
        // The 6 counts the gap under the body, which y skips after drawing the lines.
        int bodyH = nLines > 0 ? nLines * lh + 6 : 0;
        int shown = Math.min(items.length, Math.max(1, (avail - bodyH) / rowH));
        // These two checks move the window just enough to keep the selection among the shown rows.
        if (sel < firstItem)
            firstItem = sel;
        if (sel >= firstItem + shown)
            firstItem = sel - shown + 1;
        int total = bodyH + shown * rowH;
        // Centres the body and the items as one block in the free space when they fit.
        if (total < avail)
            y += (avail - total) / 2;
        for (int i = 0; i < nLines; i++)
        {
            font.drawText(g, lines[i], w / 2, y, Graphics.HCENTER | Graphics.TOP);
            y += lh;
        }
        y += bodyH > 0 ? 6 : 0;
        for (int i = firstItem; i < items.length && i < firstItem + shown; i++)
        {
            if (i == sel)
            {
                g.setColor(HILITE);
                g.fillRect(6, y, w - 12, rowH - 1);
            }
            // nz covers labels that are still null before any language is loaded.
            font.drawText(g, nz(items[i]), w / 2, y + 2, Graphics.HCENTER | Graphics.TOP);
            y += rowH;
        }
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
