import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The saved game: the stage to play, the difficulty (1 is hard), the character, the furthest
 * stage reached and the running score. Kept in slot 0 of the SaveStore.
 */
public final class SaveGameData
{
    public int level = 1, stage = 1;
    public int difficulty;
    public int character;
    public int reachedLevel = 1, reachedStage = 1;
    public Stats stats = new Stats();

    public byte[] getData()
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try
        {
            out.writeInt(level);
            out.writeInt(stage);
            out.writeInt(difficulty);
            out.writeInt(character);
            out.writeInt(reachedLevel);
            out.writeInt(reachedStage);
            out.writeLong(stats.score);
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
            int l = in.readInt();
            int s = in.readInt();
            int d = in.readInt();
            int c = in.readInt();
            int rl = in.readInt();
            int rs = in.readInt();
            long sc = in.readLong();
            level = l;
            stage = s;
            difficulty = d;
            character = c;
            reachedLevel = rl;
            reachedStage = rs;
            stats.score = sc;
        }
        catch (IOException e)
        {
        }
    }
}
