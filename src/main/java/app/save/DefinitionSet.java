package app.save;

public class DefinitionSet
{
    public short[] buffer = new short[3080];

    public short[] samples;

    public int length;

    public float pitch;

    public float volume;

    public boolean looping;

}
