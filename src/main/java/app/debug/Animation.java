/*
 * Turns one match record into a comma-separated line and back. encode writes the header fields in
 * a fixed order. In its full form it then writes the score and a ten-field group for each counted
 * fighter slot. parse reads the fields back in the same order through readString and readInt,
 * which each consume one field and its trailing comma. PlayerInfo objects already in the
 * eight-slot fighters array are reused from one parse to the next.
 */
package app.debug;

import java.util.StringTokenizer;

public class Animation
{
	public String playerName = "*";
	public String region = "us";
	public String password = "";
	public int id;
	public int fighterCount;
	public int rounds;
	public int roundTime;
	public int matchType;
	public int stage;
	public int score;
	
	public PlayerInfo[] fighters = new PlayerInfo[8];

	public final int readInt(StringTokenizer st)
	{
		try
		{
			// Any field that is not a number gives 0, including "" for an empty field and the "*"
			// returned once input runs out.
			return Integer.parseInt(readString(st));
		} catch (Exception e)
		{

		}

		return 0;
	}

	public final String readString(StringTokenizer st)
	{
		try
		{
			// the tokenizer hands on the commas too, so that an empty field reads as ""
			String field = st.nextToken();
			if (field.equals(","))
				return "";
			// Consumes the comma after a non-empty field, so the next call starts at the next
			// field.
			if (st.hasMoreTokens())
				st.nextToken();
			return field;
		} catch (Exception e)
		{

		}

		// Reached when the tokenizer is exhausted, so reads past the end give "*".
		return "*";
	}

	public String encode(boolean hashSign)
	{
		StringBuffer sb = new StringBuffer();
		sb.append(id);
		sb.append(",");

		sb.append(playerName);
		sb.append(",");

		// only a 16 character key is written out, masked when the full record is written
		sb.append(password != null && password.length() == 16 ? (hashSign ? "***" : password) : "*");
		sb.append(",");

		sb.append(fighterCount);
		sb.append(",");

		sb.append(region);
		sb.append(",");

		sb.append(rounds);
		sb.append(",");

		sb.append(matchType);
		sb.append(",");

		sb.append(roundTime);
		sb.append(",");

		sb.append(stage);
		sb.append(",");

		if (hashSign)
		{
			sb.append(score);
			sb.append(",");
			for (int i = 0; i < fighterCount; ++i)
			{
				if (fighters[i] == null)
				{
					sb.append("*");
				}
				else
				{
					PlayerInfo u = fighters[i];

					sb.append(u.name);
					sb.append(",");

					sb.append(u.wins);
					sb.append(",");

					sb.append(u.avatarUrl);
					sb.append(",");

					sb.append(u.rankGroup);
					sb.append(",");

					sb.append(u.regionCode);
					sb.append(",");

					sb.append(u.hostLevel);
					sb.append(",");

					sb.append(u.sendWindow);
					sb.append(",");

					sb.append(u.sessionId);
					sb.append(",");

					// Commas in the location become underscores so parse still sees a single
					// field.
					sb.append(u.location.replace(',', '_'));
					sb.append(",");

					sb.append(u.separator);
				}

				sb.append(",");
			}
		}
		else
		{
			// The short form puts 0 where the score goes and writes no fighters. Parsing it gives
			// score 0, and since every later read returns "*", each counted slot is set to null.
			sb.append(0);
		}

		return sb.toString();
	}

	public void parse(String s)
	{
		StringTokenizer st = new StringTokenizer(s, ",", true);

		id = readInt(st);

		playerName = readString(st);

		password = readString(st);

		fighterCount = readInt(st);
		// Clamped to the range 0 to 8 so the fighter loop stays inside the array; for example, 12
		// becomes 8 and -3 becomes 0.
		if (fighterCount < 0)
		{
			fighterCount = 0;
		}
		else if (fighterCount > fighters.length)
		{
			fighterCount = fighters.length;
		}

		region = readString(st);

		rounds = readInt(st);

		matchType = readInt(st);

		roundTime = readInt(st);

		stage = readInt(st);

		score = readInt(st);
		
		for (int i = 0; i < fighterCount; ++i)
		{
			String s1 = readString(st);

			// entries shorter than 4 characters mark an empty slot
			if (s1.length() < 4)
			{
				// The single "*" that encode writes for an empty slot lands here, so an empty slot
				// reads back as null.
				fighters[i] = null;
			}
			else
			{
				if (fighters[i] == null)
				{
					fighters[i] = new PlayerInfo();
				}

				PlayerInfo u = fighters[i];
				u.name = s1;
				u.wins = readInt(st);
				u.avatarUrl = readString(st);
				u.rankGroup = readInt(st);
				u.regionCode = readInt(st);
				u.hostLevel = readInt(st);
				u.sendWindow = readInt(st);
				u.sessionId = readInt(st);
				u.location = readString(st);
				u.separator = readString(st);
			}
		}
	}
}
