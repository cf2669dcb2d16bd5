/*
 * Plain data: a name, two counters and a fixed array of 100 lines.
 */
package app.save;

public class ScoreEntry
{
	public String name;
	public int unread;
	public int lineCount;
	public String[] lines = new String[100];	
}
