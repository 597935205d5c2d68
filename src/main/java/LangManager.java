import java.util.Vector;

/**
 * The texts of the chosen language, read from a resource in which each language starts with a
 * line "@name" followed by its strings, one a line; "|" in a string breaks the line. The chosen
 * language is kept in slot 2 of the SaveStore.
 */
public final class LangManager
{
    private static LangManager instance = null;

    /** The strings of the loaded language; null until one is loaded. */
    public String[] strings = null;
    private int languageIndex = -1;
    private String[] names = null;

    public static LangManager getInstance()
    {
        if (instance == null)
        {
            instance = new LangManager();
            byte[] saved = SaveStore.read(2);
            if (saved != null && saved.length > 0)
                instance.languageIndex = saved[0];
        }
        return instance;
    }

    public final String getString(int index)
    {
        return strings[index];
    }

    /**
     * Negative while no language is chosen.
     */
    public final int getLanguageIndex()
    {
        return languageIndex;
    }

    /**
     * Loads the strings of language index from the resource at path, read in the given encoding
     * (null for UTF-8).
     */
    public final void load(String path, String encoding, int index)
    {
        Vector found = new Vector();
        readLanguages(path, encoding, index, found);
        strings = new String[found.size()];
        found.copyInto(strings);
        languageIndex = index;
    }

    /**
     * Reads the language names, and the strings of language index into found.
     */
    private void readLanguages(String path, String encoding, int index, Vector found)
    {
        String[] lines = GameUtil.readLines(path, encoding);
        Vector langs = new Vector();
        for (int i = 0; i < lines.length; i++)
        {
            if (lines[i].startsWith("@"))
                langs.addElement(lines[i].substring(1));
            else if (langs.size() == index + 1)
                found.addElement(lines[i].replace('|', '\n'));
        }
        names = new String[langs.size()];
        langs.copyInto(names);
    }

    /**
     * The name of a language, as its own heading line gives it.
     */
    public final String getLangName(int index)
    {
        if (names == null)
            readLanguages("/lang", null, -1, new Vector());
        return names[index];
    }

    public final int getLangCount()
    {
        getLangName(0);
        return names.length;
    }

    /**
     * The paid (true) or trial (false) licence check of the phone's store. No store is reached
     * here, so it answers unpaid.
     */
    public final boolean isEnabled(boolean paid)
    {
        return false;
    }
}
