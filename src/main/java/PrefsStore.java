import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The high-score table: ten entries sorted by score, highest first. Kept in slot 1 of the
 * SaveStore.
 */
public final class PrefsStore
{
    public static final class Entry
    {
        public String initials = "---";
        public long score;
    }

    public int version;
    /** Entries filled by players, up to 10. */
    public int count;
    public Entry[] entries = new Entry[10];

    public PrefsStore()
    {
        for (int i = 0; i < entries.length; i++)
            entries[i] = new Entry();
    }

    /**
     * True when a score beats the lowest entry and so makes the table.
     */
    public boolean qualifies(long score)
    {
        return score > entries[entries.length - 1].score;
    }

    /**
     * Puts a score into its place; the lowest entry drops out.
     */
    public void insert(String initials, long score)
    {
        if (!qualifies(score))
            return;
        int i = entries.length - 1;
        Entry e = entries[i];
        while (i > 0 && entries[i - 1].score < score)
        {
            entries[i] = entries[i - 1];
            i--;
        }
        e.initials = initials;
        e.score = score;
        entries[i] = e;
        if (count < entries.length)
            count++;
    }

    public byte[] getData()
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try
        {
            out.writeInt(version);
            out.writeInt(count);
            for (int i = 0; i < entries.length; i++)
            {
                out.writeUTF(entries[i].initials);
                out.writeLong(entries[i].score);
            }
            out.close();
        }
        catch (IOException e)
        {
        }
        return bytes.toByteArray();
    }

    /**
     * Reads back what getData wrote; null or broken data changes nothing.
     */
    public void setData(byte[] data)
    {
        if (data == null)
            return;
        try
        {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            int v = in.readInt();
            int c = in.readInt();
            String[] names = new String[entries.length];
            long[] scores = new long[entries.length];
            for (int i = 0; i < entries.length; i++)
            {
                names[i] = in.readUTF();
                scores[i] = in.readLong();
            }
            version = v;
            count = c;
            for (int i = 0; i < entries.length; i++)
            {
                entries[i].initials = names[i];
                entries[i].score = scores[i];
            }
        }
        catch (IOException e)
        {
        }
    }
}
