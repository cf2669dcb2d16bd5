package app.save;

public class ScoreEntry
{
	public String name;
	public int score;
	public int hits;
	public String[] tags = new String[100];	
}
