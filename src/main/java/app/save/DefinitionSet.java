/*
 * Holds a table of 3080 short metrics plus sizing fields, with no behaviour.
 */
package app.save;

public class DefinitionSet
{
    public short[] metrics = new short[3080];

    public short[] extendedGlyphs;

    public int pageCount;

    public float spaceWidth;

    public float lineHeight;

    public boolean extended;

}
