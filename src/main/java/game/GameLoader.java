/*
 * Loads the game's text, table, sprite and font files and wraps calls into the platform engine,
 * all through static members. openFile puts one input into the shared stream field. The byte
 * readers (readByte, readShort, readInt, readUnsignedShort) take little-endian values from it, the
 * line readers build on them, the table readers (readTable, readRows, readRecord, readList) build
 * on readDataLine, and closeStream ends it; with a single stream, a file has to be read through
 * before another is opened. pollEvent starts loadStrings on the second call that passes true, and
 * loadStrings reads the language strings, local.txt and main.txt, then fills textTable, the flag
 * list and the start-up notices. saveState gathers settings and progress into the local player's
 * properties for the platform to store, and the draw helpers copy rectangles into the shared
 * colorA and colorB arrays before each platform call.
 */
package game;

import app.render.GameRenderer;
import app.debug.PlayerInfo;
import app.debug.ServerConfig;
import app.debug.ServerConnection;
import app.save.ButtonGroup;
import app.save.DefinitionSet;
import app.save.InternedName;
import app.save.Link;
import app.save.NameList;
import app.save.Section;
import app.save.SectionTable;
import app.save.StringMap;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Names used here without a class, such as sectionTable, textTable, placements, state and
 * localize, are not declared in this class and resolve to members inherited from GameState.
 */
public class GameLoader extends GameState
{
    /**
     * Every platform call goes through this engine; playSound and refreshSlots need it to be a
     * GameRenderer, since playSound casts it.
     */
    public static GameEngine platform;
    /**
     * The single open input shared by all readers. openFile closes any stream that is still open,
     * so two files cannot be read side by side.
     */
    public static InputStream stream;
    /**
     * English strings, filled only for other languages, in the same order as stringTable; the
     * local.txt ranges use them as the keys for interned names.
     */
    public static String[] localStrings;
    /**
     * Result of the last readTokens call; each call makes a new array, and tokenCount gives its
     * length, which loadMain checks for optional columns.
     */
    public static String[] lastTokens;
    public static int tokenCount;
    /**
     * Counts pollEvent calls that pass true; loading runs when it reaches 2, and pollEvent hands
     * events to the platform only after that.
     */
    public static int loadAttempts;
    /**
     * When set, openFile first asks the platform for a bundled file by its base name, and uses the
     * asset path only when that lookup gives nothing.
     */
    public static boolean useBundle;
    /**
     * Slot lists read from main.txt, one per fighter section. Each list ends with a null row, so a
     * list holds at most 99 rows.
     */
    public static KeyLabels[][] slotTable=new KeyLabels[10][100];
    public static SectionTable altSectionTable;
    /**
     * The lists and row tables that follow the ranges in local.txt, in file order.
     */
    public static NameList nameList,listB,listC,listD,listE,listF;
    public static Section rowsA,rowsB;
    /**
     * Index just past the end of the last local.txt range, or 0 when that range ran to the last
     * string.
     */
    public static int startIndex;
    /**
     * -1 while no track has been started.
     */
    public static int currentTrack=-1;
    /**
     * Generator states in 0..2028 taken from the clock; nextRandom steps the first, and
     * nextRandomAlt and randomRangeSeeded step the second.
     */
    public static int randomState=(int)(System.currentTimeMillis()%2029);
    public static int randomStateAlt=(int)(System.currentTimeMillis()%2029);
    /**
     * Characters with codes above 384 from the last font definition that had any, in file order.
     * readString replaces each one by its position ORed with 0x800, which is also its slot in that
     * font's extendedGlyphs.
     */
    public static String extraChars="";
    /**
     * Shared scratch for readRecord and readList, so one record or list holds at most 100 values.
     */
    public static String[] tokenBuffer=new String[100];
    /**
     * Collects the records of one section while readTable counts them, before they are copied into
     * a Section of exact size.
     */
    public static Section rowScratch=new Section(100);
    /**
     * Strings of the current language, numbered from 0 in file order; a ~NNNN reference in
     * readDataLine reads entry NNNN-1.
     */
    public static String[] stringTable=new String[2048];
    /**
     * Holds script labels defined inside readScriptString and, from loadTable, each move table's
     * label string mapped to its row number as text.
     */
    public static StringMap labelMap=new StringMap(256);
    /**
     * Records, as keys with no value, the codes above 127 that readString met with no map given
     * and that extraChars does not hold.
     */
    public static StringMap charMap=new StringMap(256);
    /**
     * Scratch arrays that hold a rectangle's left, top, right and bottom for the platform's draw
     * calls; every draw helper reuses them.
     */
    public static float[] colorA=new float[4];
    public static float[] colorB=new float[4];
    /**
     * While GameEngine.loadFlags is nonzero, pollEvent returns -1 for this many calls. The count
     * only goes down, so it runs once per process.
     */
    public static int warmupCount=1000;
    public static final char[]	hexDigits={'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};
    /**
     * Words that censor looks for, all lower case, because input characters are lowered before
     * comparison.
     */
    public static final String[] mask={"fuck","puss","shit","bitch","bastard","penis","vagina","masturba","blowjob","nigga"};
    /**
     * Replacement characters for a censored span, used in turn from the first one for each span.
     */
    public static final char[] censorChars={'!','@','?','%','+','!','@','?','%','+','!','@','?','%','+','!','@','?','%','+'};

    
    /**
     * Reads b.count pairs of script strings from a+".mvs": the first string of each pair is mapped
     * to the row number in labelMap, and the second becomes names[i]. A read that fails stores ""
     * and reading goes on; the stream is closed even when opening or reading fails.
     */
    public static final void loadTable(String a,NameList b)
    {
        try{
            openFile(a+".mvs");
            for(int i=0;i<b.count;i++)
            {
                String s;
                try{
                    s=readScriptString();
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                    s="";
                }
                labelMap.put(s,String.valueOf(i));
                try{
                    s=readScriptString();
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                    s="";
                }
                b.names[i]=s;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        closeStream();
    }
    
    /**
     * Rebuilds s in GameState.censorBuffer. At each position every mask word is tried; a match
     * replaces all the input characters it spanned with censorChars in turn, and when nothing
     * matches the character is copied unchanged. For a word "ab", the input "Xa aabb!" becomes "X"
     * plus six censor characters plus "!", because the leading space, the repeated letters and the
     * inner space all fall inside the span.
     */
    public static String censor(String s)
    {
        GameState.censorBuffer.setLength(0);
        int i0,i1,i2,j0,j1;
        char c0,c1;
        boolean b,matched;
        for(i0=0;i0<s.length();)
        {
            matched=false;
            for(i1=0;i1<mask.length;i1++)
            {
                j1=i0;
                j0=0;
                for(i2=0;i2<mask[i1].length();i2++)
                {
                    c0=mask[i1].charAt(i2);
                    // spaces are skipped and a letter may repeat
                    for(b=false;j1<s.length();)
                    {
                        c1=Character.toLowerCase(s.charAt(j1));
                        if(c1<=' ')
                        {
                            j1++;
                            continue;
                        }
                        if(c1!=c0)
                            break;
                        b=true;
                        j1++;
                    }
                    if(!b)
                        break;
                }
                // Only a full match sets a span length. A partial match leaves j0 at 0, so nothing
                // is replaced and the next word is tried from the same i0.
                if(i2>=mask[i1].length())
                    j0=j1-i0;
                // The span runs from i0 up to the first character that is neither a space nor the
                // word's last letter, so it also takes in spaces before the word and directly
                // after it. i0 then moves past the span, and the remaining words are tried from
                // there.
                if(j0>0)
                {
                    for(i2=i0;i2<i0+j0;i2++)
                        GameState.censorBuffer.append(censorChars[(i2-i0)%censorChars.length]);
                    i0+=j0;
                    matched=true;
                }
            }
            if(!matched)
                GameState.censorBuffer.append(s.charAt(i0++));
        }
        return GameState.censorBuffer.toString();
    }

	/**
	 * runEvent and setMode are further names of playSound: they are called with the same sound
	 * ids (14 purchase, 24 confirm, 25 and 28 done, 27 cursor, 55 refused, 44 + fighter voice).
	 */
	public static final void runEvent(int i0)
	{
	    playSound(i0);
	}

	public static final void setMode(int i0)
	{
	    playSound(i0);
	}

	// playSfx is a further name of playSound too.
	public static final void playSfx(int i0)
	{
	    playSound(i0);
	}

	/**
	 * Ids 1000 to 1999 form one exclusive group: the sound stored in GameState.currentSound is
	 * stopped and the new id becomes current, even when the renderer has no such sound. Any sound
	 * the renderer knows is then stopped and started again from the beginning at the same level on
	 * both channels, 0.25 times sfxVolumeOption.minCount; a minCount of 4, for example, gives 1.0.
	 */
	public static final void playSound(int i0)
	{
        int i1;
		if(i0>=1000&&i0<2000)
        {
            if((i1=((GameRenderer)platform).findSound(GameState.currentSound))>=0)
                GameRenderer.soundPool.stop(i1);
            GameState.currentSound=i0;
        }
        if((i1=((GameRenderer)platform).findSound(i0))>=0)
        {
            float f0=0.25f*GameState.sfxVolumeOption.minCount;
			GameRenderer.soundPool.stop(i1);
            GameRenderer.soundPool.play(i1,f0,f0,1,0,1.0f);
        }
    }
    
	/**
	 * Reads main.txt as comma-separated rows. An "Mn" row starts n fighter slot lists and a "Pn"
	 * row starts n placement rows; rows starting with any other character are skipped, and the
	 * read ends at a "#" line or the end of the file.
	 */
	public static final void loadMain()
	{
	    int i0,j1,j2;
	    char c0;
	    String[] s0;
        openFile("main.txt");
        while((s0=readTokens())!=null)
        {
            c0=s0[0].charAt(0);
            switch(c0)
            {
            	case 'M':
            	    // Each of the n lists runs until a "#" row, where readTokens returns null. A
            	    // list's columns are the label (translated), four strings and a state name,
            	    // which is looked up in stateNames.
            	    i0=Integer.parseInt(s0[0].substring(1));
            	    for(j1=0;j1<i0;j1++)
            	    {
            	        s0=readTokens();
            	        for(j2=0;s0!=null;j2++)
            	        {
            	            slotTable[j1][j2]=new KeyLabels(GameState.translate(s0[0]),s0[1],s0[2],s0[3],s0[4],GameState.indexOf(s0[5],stateNames,stateNames.length));
                            // An optional seventh column gives flag letters (B, R, G, L, O, A),
                            // and an optional eighth gives holdTime, which loadStrings compares
                            // with the variant number of repeated codes.
                            if(tokenCount>6)
                            {
                                slotTable[j1][j2].isShifted=s0[6].contains("B");
                                slotTable[j1][j2].isAlt=s0[6].contains("R");
                                slotTable[j1][j2].isCtrl=s0[6].contains("G");
                                slotTable[j1][j2].isCaps=s0[6].contains("L");
                                slotTable[j1][j2].isFn=s0[6].contains("O");
                                slotTable[j1][j2].isHeld=s0[6].contains("A");
                            }
                            if(tokenCount>7)
                                slotTable[j1][j2].holdTime=Float.parseFloat(s0[7]);
                            s0=readTokens();
                        }
                        slotTable[j1][j2]=null;
            	    }
            		break;
            	case 'P':
            	    i0=Integer.parseInt(s0[0].substring(1));
            		// Each placement row has six integers followed by three floats, and the array
            		// is replaced with one of exactly the size given.
            		placements=new Placement[i0];
            		for(j1=0;j1<i0;j1++)
            		{
            			s0=readTokens();
            			placements[j1]=new Placement(Integer.parseInt(s0[0]),Integer.parseInt(s0[1]),Integer.parseInt(s0[2]),Integer.parseInt(s0[3]),Integer.parseInt(s0[4]),Integer.parseInt(s0[5]),Float.parseFloat(s0[6]),Float.parseFloat(s0[7]),Float.parseFloat(s0[8]));
            		}
            		break;
            }
        }
        closeStream();
	}
    
    /**
     * Builds every table of text: the language strings, the English fallback, local.txt's ranges
     * and tables, main.txt, textTable and the flag list, and then queues the start-up notices.
     */
    public static final void loadStrings()
    {
        int i0,i1,i5,j0,j1,j2,j3,j4,j5,j6;
        boolean b0;
        String s0,s1;
        KeyLabels sl0;
        Section rows;
        i0=0;
        try{
            openFile(GameEngine.languageCode+".txt");
            // readUnsignedShort joins the bytes low byte first, so a file starting with the bytes
            // FF FE reads as 0xFEFF. Such a file is read as 16-bit lines by readString; any other
            // file is read as byte lines by readToken.
            b0=(readUnsignedShort()==0xFEFF);
            if(b0)
            {
                // After the mark, the next two 16-bit units are read and discarded before the
                // first string.
                j0=readUnsignedShort();
                j0=readUnsignedShort();
            }
            // i0 ends as the number of strings read, and every later step that walks the strings
            // uses it as their count.
            for(s0=(b0?GameLoader.readString(null):readToken());s0!=null;s0=(b0?GameLoader.readString(null):readToken()))
                stringTable[i0++]=s0;
            closeStream();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        // For other languages en.txt is read for the same count. An empty translated entry, except
        // entry 0, becomes "&1" followed by the English text. The English array is created once,
        // with the size from the first load.
        if(!GameEngine.languageCode.equals("en"))
        {
            if(localStrings==null)
                localStrings=new String[i0];
            openFile("en.txt");
            for(j0=0;j0<i0;j0++)
            {
                localStrings[j0]=readToken();
                if(j0>0&&stringTable[j0].length()==0)
                    stringTable[j0]=new StringBuilder("&1").append(localStrings[j0]).toString();
            }
            localStrings[0]="";
            closeStream();
        }
        // local.txt starts with 1-based inclusive ranges "a-b" that end at a "#" line; "?" as the
        // end means the last string. "3-5" makes the interned English entries 2 to 4 take the
        // translated text. This happens only once localStrings has been filled.
        openFile("local.txt");
        s0=readDataLine();
        j2=0;
        while(!s0.equals("#"))
        {
            j0=s0.indexOf('-',0);
            j1=Integer.parseInt(s0.substring(0,j0))-1;
            s1=s0.substring(j0+1);
            j2=(s1.equals("?")?i0-1:Integer.parseInt(s1)-1);
            if(localStrings!=null)
            {
                for(;j1<=j2;j1++)
                    InternedName.intern(localStrings[j1]).canonical=stringTable[j1];
            }
            s0=readDataLine();
        }
        // A last range of "3-5" leaves j2 at 4, so startIndex is 5, or 0 if 5 is not below the
        // string count. With no ranges at all it becomes 1.
        startIndex=++j2>=i0?0:j2;
        try{
            // These readers must run in the order the blocks appear in local.txt, because each one
            // takes the next "=" or "#"-terminated block from the same stream.
            sectionTable=readTable(sectionTable);
            altSectionTable=readTable(altSectionTable);
            nameList=readList(nameList);
            rowsA=readRows(rowsA);
            listB=readList(listB);
            listC=readList(listC);
            listD=readList(listD);
            listE=readList(listE);
            rowsB=readRows(rowsB);
            listF=readList(listF);
            closeStream();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        loadMain();
        GameMenu.initFighterList();
        // Section 0 fills the start of textTable with three names per record.
        for(j0=0;j0<sectionTable.sections[0].count;j0++)
        {
            textTable[j0*3+0]=sectionTable.sections[0].records[j0].names[0];
            textTable[j0*3+1]=sectionTable.sections[0].records[j0].names[1];
            textTable[j0*3+2]=sectionTable.sections[0].records[j0].names[2];
        }
        // Pages 1, 2, 5 and 6 are built. Fighter j3 on page j4 starts at ((j4-1)*10+j3+1)*96; page
        // 2 with fighter 0, for example, starts at 1056.
        for(j4=1;j4<=7;j4++)
        {
            if(j4==3||j4==4||j4==7)
                continue;
            for(j3=0;j3<10;j3++)
            {
                i0=((j4-1)*10+(j3+1))*32*3;
                rows=sectionTable.sections[j3+1];
                // j5: letter replacing a trailing 'E', j2: expected variant, j6: last matched code
                for(j5=65,j2=1,j6=0,j0=0;j0<rows.count;j0++)
                {
                    i1=j0*3+i0;
                    textTable[i1]=rows.records[j0].names[0];
                    textTable[i1+1]=rows.records[j0].names[1];
                    textTable[i1+2]=rows.records[j0].names[2];
                    s0=rows.records[j0].names[1];
                    i5=GameState.indexOf(s0,GameState.stateCodes,GameState.stateCodes.length);
                    // A row whose second name is a known state code takes its label from the
                    // fighter's slot list. j2 is the variant number the next row with the same
                    // code expects: a slot whose holdTime equals j2 moves it on, and a negative
                    // holdTime matches any variant.
                    if(i5>0)
                    {
                        for(sl0=null,j1=0;slotTable[j3][j1]!=null;j1++)
                        {
                            if(slotTable[j3][j1].keyCode==i5&&((slotTable[j3][j1].holdTime<0.0f)||slotTable[j3][j1].holdTime==j2))
                            {
                                sl0=slotTable[j3][j1];
                                if(i5!=j6||j6==0)
                                {
                                    j2=1;
                                    j6=i5;
                                }
                                if(slotTable[j3][j1].holdTime==j2)
                                    j2++;
                                break;
                            }
                        }
                        if(sl0!=null)
                        {
                            // Codes 28 to 32 also give the fighter's five numbered texts, so code
                            // 30 stores the label at index 2 and the sub text "#3 " plus the
                            // label, with carriage returns shown as spaces.
                            if(i5>=28)
                            {
                                if(i5<=32)
                                {
                                    i5-=28;
                                    fighterTexts[j3][i5]=sl0.label;
                                    fighterSubTexts[j3][i5]=new StringBuilder("#").append(i5+1).append(" ").append(sl0.label.replace('\r',' ')).toString();
                                }
                            }
                            s1=sl0.labelFor(j4);
                            // A label longer than one character that ends in 'E' has every 'E'
                            // replaced, by 'A' and 'B' in turn within each fighter's rows; for
                            // example "XE" becomes "XA" the first time and "XB" the next.
                            if(s1.length()>1&&s1.endsWith("E"))
                            {
                                s1=s1.replace('E',(char)(j5));
                                j5=(j5==65?66:65);
                            }
                            textTable[i1]=rows.records[j0].names[0].replace("%m",sl0.label.replace('\r',' '));
                            textTable[i1+1]=s1;
                        }
                    }
                }
            }
        }
        // The uppercase country code plus a comma, for example "DE,", matches inside the
        // comma-terminated country lists. The first matching region is picked only when auto
        // region is on and no region has been stored yet.
        s0=ServerConnection.countryCode.toUpperCase()+",";
        GameMenu.flagNames.setSize(0);
        for(i0=0;i0<GameMenu.regionCountries.length;i0++)
        {
            if(GameEngine.autoRegion&&GameMenu.regionCountries[i0].contains(s0)&&ServerConnection.localPlayer.lastSeen<0)
                GameMenu.regionItem.minCount=(ServerConnection.localPlayer.lastSeen=i0);
            StringTokenizer sk=new StringTokenizer(GameMenu.regionCountries[i0],",");
            while(sk.hasMoreTokens())
            {
                InternedName in=new InternedName();
                s1=sk.nextToken();
                // The player's own country is left out here and inserted at the front instead, so
                // the selected index 0 below is the player's own flag.
                if(s0.startsWith(s1))
                    continue;
                in.text=new StringBuilder("flags/").append(s1.toLowerCase()).toString();
                in.canonical=in.text;
                GameMenu.flagNames.add(in);
            }
        }
        InternedName in=new InternedName();
        in.text=new StringBuilder("flags/").append(ServerConnection.countryCode.toLowerCase()).toString();
        in.canonical=in.text;
        GameMenu.flagNames.insertElementAt(in,0);
        GameMenu.flagItem.options=new InternedName[GameMenu.flagNames.size()];
        GameMenu.flagNames.toArray(GameMenu.flagItem.options);
        GameMenu.flagItem.itemFlags=new int[GameMenu.flagNames.size()];
        GameMenu.flagItem.maxCount=GameMenu.flagNames.size();
        GameMenu.flagItem.currentCount=GameMenu.flagItem.maxCount;
        GameMenu.flagItem.minCount=0;
        // A newer published version shows the update notice; otherwise unfinished arcade progress
        // shows the resume prompt.
        j0=ServerConnection.latestVersion;
        if(j0>0&&j0>ServerConfig.parseDigits(ServerConnection.version))
        {
            ServerConnection.noticeText=ServerConnection.latestUrl;
            GameState.noticeVisible=false;
            GameState.showNotice(localize("NEW VERSION AVAILABLE\rPLEASE UPDATE!"),1000,ServerConnection.noticeText.length()>0?100:16);
        }
        else if(GameState.state.progressFlags!=0)
            GameState.showNotice(localize("Resume your Arcade Game?"),600,0,30);
        // The SUPPORTED group is unlocked and applied each time the strings load.
        ButtonGroup bg=ButtonGroup.SUPPORTED;
        bg.unlocked=true;
        GameMenu.applyPurchase(bg,false);
        // The version file's other lines (read before the text, see pollEvent) become the
        // EXTRA CONTENT items, the news and the server banners.
        GameMenu.processServerLines(true);
    }
    
    
    /**
     * saveProfile, saveSettings and saveProgress are further names of saveState, the one writer of
     * the player's profile.
     */
    public static void saveProfile()
    {
        saveState();
    }
    
    public static void saveSettings()
    {
        saveState();
    }
    
    public static void saveProgress()
    {
        saveState();
    }
    
    /**
     * Writes every setting and all progress into the local player's properties, then passes the
     * player to the platform to store. The aliases above all lead here.
     */
    public static void saveState()
    {
        int i0,i1,i2;
        PlayerInfo p0;
        p0=ServerConnection.localPlayer;
        p0.properties.put("COUNTRY",ServerConnection.countryCode);
        p0.properties.put("LONGI",String.valueOf(ServerConnection.longitude));
        p0.properties.put("LATI",String.valueOf(ServerConnection.latitude));
        p0.properties.put("UPVER",ServerConnection.clientVersion);
        p0.properties.put("SRVADR",ServerConfig.host);
        p0.properties.put("SRVLOC",String.valueOf(ServerConnection.serverKind));
        p0.properties.put("REGION",String.valueOf(ServerConnection.localPlayer.lastSeen));
        p0.properties.put("SYS",String.valueOf(ServerConnection.localPlayer.slotIndex));
        p0.properties.put("TUT",String.valueOf(GameState.instance.tutorialShown));
        p0.properties.put("QRY",String.valueOf(GameState.state.queryCount));
        p0.properties.put("TGQRY",String.valueOf(GameState.state.tagQueryCount));
        p0.properties.put("PRFRM",String.valueOf(GameState.state.performance));
        p0.properties.put("VSMATCHES",String.valueOf(GameState.state.versusMatches));
        // Each option in the Link chain is stored under its own tag, with its current value taken
        // from minCount.
        Link k0=Link.head;
        for(;k0!=null;k0=k0.next)
            p0.properties.put(k0.tag,String.valueOf(k0.minCount));
        // Controller mappings are stored only once slotButtons exist. Each controller's list is
        // written with the length of the first controller's list.
        if(GameEngine.slotButtons!=null)
        {
            p0.properties.put("SIDE0",String.valueOf(GameEngine.sideControllers[0]));
            p0.properties.put("SIDE1",String.valueOf(GameEngine.sideControllers[1]));
            for(i0=0;i0<GameEngine.controllerCount;i0++)
                p0.properties.put(GameEngine.keyboardCodes[i0],joinInts(GameEngine.slotButtons[i0],GameEngine.slotButtons[0].length));
        }
        p0.properties.put("BUTTSZ",String.valueOf(GameEngine.leftScale));
        p0.properties.put("PADSZ",String.valueOf(GameEngine.rightScale));
        p0.properties.put("PADA",String.valueOf(GameEngine.padAlpha));
        p0.properties.put("PADTYP",String.valueOf(GameEngine.padType));
        // RESOL is written only when non-empty, so an earlier stored value stays otherwise.
        if(GameState.state.resolution.length()>0)
            p0.properties.put("RESOL",GameState.state.resolution);
        p0.properties.put("FSKIP",String.valueOf(GameState.state.frameSkip));
        p0.properties.put("LVT",String.valueOf(GameMenu.lastFrameTime));
        p0.properties.put("DEFEATED",String.valueOf(GameState.state.progressFlags));
        p0.properties.put("CONTINUES",String.valueOf(GameState.state.continues));
        p0.properties.put("PLSIDEI",String.valueOf(GameState.state.playerSide));
        p0.properties.put("PLCNTRL",String.valueOf(GameState.state.playerControl));
        p0.properties.put("PLARCA",String.valueOf(GameState.state.playerArcade));
        p0.properties.put("PLPAL",String.valueOf(GameState.state.playerPalette));
        p0.properties.put("CUSTOMI",String.valueOf(GameState.state.customIndex));
        p0.properties.put("SECRETI",String.valueOf(GameState.state.secretIndex));
        p0.properties.put("BOSSARC",String.valueOf(GameState.state.bossArcade));
        p0.properties.put("ENDINGS",String.valueOf(GameState.state.endings));
        p0.properties.put("HARDENDS",String.valueOf(GameState.state.hardEndings));
        p0.properties.put("LG",GameState.state.language);
        // A journey with a negative stage deletes its key; an empty slot leaves whatever was
        // stored before.
        for(i0=0;i0<5;i0++)
        {
            if(GameState.state.journeys[i0]!=null)
            {
                if(GameState.state.journeys[i0].stage<0)
                    p0.properties.remove("JRNY"+i0);
                else
                    p0.properties.put("JRNY"+i0,GameState.state.journeys[i0].serialize(false,""));
            }
        }
        p0.properties.put("JSLOT",String.valueOf(GameState.state.journeySlot));
        p0.properties.put("HIGHEXP",String.valueOf(GameState.instance.highExperience));
        p0.properties.put("ACADATA",String.valueOf(GameState.state.arcadeData));
        p0.properties.put("GTIME",String.valueOf(GameState.gameTime));
        p0.properties.put("PL",joinInts(GameState.instance.playerConfig,2));
        p0.properties.put("PLT",joinInts(GameState.state.playerTypes,2));
        p0.properties.put("UNLF",joinInts(GameState.unlocked,10));
        p0.properties.put("SHADOWB",joinInts(GameState.shadowBossesBeaten,10));
        p0.properties.put("UNCOLORS",joinInts(GameState.unlockedColors,10));
        p0.properties.put("PLAYC",joinInts(GameState.state.playCounts,10));
        // Stores 10 fighters times 3 rows times 3 values, each as the letter 'A' plus value/5, so
        // the string is 90 characters long. loadColors and parseRow reverse this, which keeps only
        // multiples of 5: 27 is written as 'F' and read back as 25.
        if(GameState.customMode)
        {
            StringBuffer sb=new StringBuffer();
            sb.setLength(0);
            for(i0=0;i0<10;i0++)
            {
                for(i1=0;i1<3;i1++)
                {
                    int[] a0=GameState.state.customColors[i0][i1];
                    int l0=Math.min(3,6);
                    for(i2=0;i2<l0;i2++)
                        sb.append((char)(a0[i2]/5+65));
                }
            }
            p0.properties.put("CUSTCL",sb.toString());
        }
        p0.properties.put("COINS",String.valueOf(GameState.instance.credits));
        p0.properties.put("NSTATUS",String.valueOf(GameState.state.netStatus));
        // An unlocked item stores its quantity under its id, and a locked one has its key removed.
        for(i0=0;i0<ButtonGroup.ITEM_COUNT;i0++)
        {
            ButtonGroup b0=ButtonGroup.all[i0];
            if(b0.unlocked)
                p0.properties.put(ButtonGroup.ALL_ITEMS[i0].id,String.valueOf(b0.quantity));
            else 
                p0.properties.remove(b0.id);
        }
        p0.properties.put("ACHIEVE",joinInts(GameState.achievements,GameState.achievements.length));
        if(!GameEngine.unlocksDisabled)
        {
            // Achievements come in threes. A triple whose first value is 2 and whose third is
            // nonzero sets unlocked for the slot that achieveSlot gives its second value, when
            // that slot lies in 0..9. UNLF was already written above, so these changes reach the
            // profile on the next save.
            for(i0=0;i0<GameState.achievements.length;i0+=3)
            {
                if(GameState.achievements[i0+0]==2&&GameState.achievements[i0+2]!=0)
                {
                    i1=GameState.achieveSlot[GameState.achievements[i0+1]];
                    if(i1<0||i1>=10)
                        continue;
                    GameState.unlocked[i1]=1;
                }
            }
        }
        p0.properties.put("LINKS",GameMenu.commandLog);
        p0.properties.put("LKREP",GameState.state.linkReport);
        p0.properties.put("COMBODONE",GameState.state.combosDone);
        p0.properties.put("FAVLIST",p0.tag);
        p0.properties.put("IGNORELIST",p0.statusLine);
        p0.properties.put("MUTELIST",p0.title);
        Hashtable<String, Object> h0=p0.properties;
        String[] x=GameState.winQuotes;
        StringBuffer sb=new StringBuffer();
        // Up to 10 win quotes are joined with "|" until the first null, and an empty quote is
        // written as a single space; for example "a", "" and then null give "a| |".
        for(i0=0;i0<10&&x[i0]!=null;i0++)
        {
            sb.append(x[i0].length()==0?" ":x[i0]);
            if(i0<9)
                sb.append("|");
        }
        h0.put("CWINQ",sb.toString());
        platform.savePlayer(p0);
    }

    /**
     * Expects a "=n" line and otherwise returns null, with that line already read. It then reads n
     * sections, each made of records up to a "#" line. A table passed in must already have at
     * least n sections.
     */
    public static SectionTable readTable(SectionTable a)
    {
        int i0,i1,i2;
        String s0;
        Section s1;
        NameList n0;
        s0=readDataLine();
        if(!s0.startsWith("="))
            return null;
        i1=Integer.parseInt(s0.substring(1));
        if(a==null)
            a=new SectionTable(i1);
        for(i0=0;i0<i1;i0++)
        {
            s1=a.sections[i0];
            // records of an existing section are reused, new ones are gathered in rowScratch
            n0=readRecord(s1==null?null:s1.records[0]);
            for(i2=0;n0!=null;)
            {
                rowScratch.records[i2++]=n0;
                n0=readRecord(s1!=null&&i2<s1.count?s1.records[i2]:null);
            }
            if(s1==null)
            {
                s1=new Section(i2);
                System.arraycopy(rowScratch.records,0,s1.records,0,i2);
            }
            a.sections[i0]=s1;
        }
        return a;
    }

    /**
     * Makes fighters i0 and i1 the loaded pair and frees the texture groups (index + 10) of all
     * others. When b is true, only the sprite and move data are refreshed and no textures are
     * loaded.
     */
    public static final void refreshSlots(int i0,int i1,boolean b)
	{
	    int j0,j1;
	    Batch h0;
	    String s0,s1;
	    for(j0=0;j0<10;j0++) 
        {
	        if(j0==i0||j0==i1)
	        {
                h0=Batch.batches[j0];
                s0=fighterPrefixes[j0];
    	    	// Sprite data "<prefix>sp" is loaded at scale 2 when the fighter has no textures
    	    	// yet or when reloading is forced; the move table is kept in a 72-name buffer,
    	    	// reused when it already has 72 names.
    	    	if(h0.textureCount==0||b)
    	    	{
        			s1=s0+"sp";
        		    try{
    					loadFkoSet(j0,s1, 2.0f);
    				}
    				catch(Exception e) {e.printStackTrace();}
        			h0.buffer=(h0.buffer==null||h0.buffer.count!=72?new NameList(72):h0.buffer);
    				loadTable(s0+"mv",h0.buffer);
    	    	}
	        }
	        else
                platform.releaseGroup(j0+10);
        }
        if(b)
            return;
        // Only the selected effect layer loads its eight sprites, into group layer + 200, and each
        // sprite's id is copied to effectSprites; the other layers' groups are freed.
        for(j0=0;j0<8;j0++)
        {
            if(j0==ActionEffects.selectedLayer)
            {
                for(j1=0;j1<8;j1++)
                {
                    if(ActionEffects.layerSets[j0][j1]==null)
                        continue;
                    ActionEffects.layerSets[j0][j1].id=platform.loadTexture(ActionEffects.layerSets[j0][j1].label,false,j0+200);
                    ActionEffects.effectSprites[j1].id=ActionEffects.layerSets[j0][j1].id;
                }
            }
            else 
                platform.releaseGroup(j0+200);
        }
        // Texture files "<prefix>1" up to "<prefix><textureCount>" fill the batch's index table,
        // and group flag j0+1 records which fighters are loaded.
        for(j0=0;j0<10;j0++)
        {
            h0=Batch.batches[j0];
            s0=fighterPrefixes[j0];
            if(j0==i0||j0==i1)
            {
                for(j1=1;j1<=h0.textureCount;j1++)
                    h0.indices[j1-1]=platform.loadTexture(s0+j1,false,j0+10);
                platform.setGroupLoaded(j0+1,true);
            }
            else
                platform.setGroupLoaded(j0+1,false);
        }
        // Batch 15 holds the shared effect textures "fx1" onwards, which load again on every call
        // where b is false.
        h0=Batch.batches[15];
        for(j0=1;j0<=h0.textureCount;j0++)
            h0.indices[j0-1]=platform.loadTexture("fx"+j0,false,0);
    }
    
    
    public static boolean startPlayback()
    {
        System.currentTimeMillis();
        platform.setAudioState(true,2);
        return true;
    }
    
    /**
     * currentTrack keeps its value, so a later setTrack with the same id returns early without
     * starting it again.
     */
    public static final void stopTrack()
    {
        if(currentTrack>=0)
            platform.setTrackState(currentTrack,1);
    }

    /**
     * The first box is given by its center and full size, and the second by its center and half
     * size. The result is the clipped overlap divided by the first box's area. For example, a 4x4
     * box at (0,0) against half sizes 2 and 2 at (1,0) overlaps -1..2 by -2..2, which is 12/16 =
     * 0.75.
     */
    public static final float overlapArea(float x,float y,float w,float h,float x1,float y1,float w1,float h1)
    {
        float left,right,top,bottom;
        float left_b,right_b,top_b,bottom_b;

        left=x-w/2.0f;top=y-h/2.0f;
        right=x+w/2.0f;bottom=y+h/2.0f;
        left_b=x1-w1;if(left_b<left)left_b=left;
        right_b=x1+w1;if(right_b>right)right_b=right;
        if(left_b>right_b)return 0;top_b=y1-h1;
        if(top_b<top)top_b=top;
        bottom_b=y1+h1;
        if(bottom_b>bottom)bottom_b=bottom;
        if(top_b>bottom_b)return 0;
        return(bottom_b-top_b)*(right_b-left_b)/(w*h);
    }
    
    /**
     * Both overloads copy the rectangle into colorA before the platform call; this one passes 0
     * for the extra integer argument.
     */
    public static final float drawText(String s0,FloatRect r0,float[] f0,int i0,float f1)
    {
        colorA[0]=r0.left;
        colorA[1]=r0.top;
        colorA[2]=r0.right;
        colorA[3]=r0.bottom;
        return platform.drawText(s0,colorA,f0,i0,0,f1);
    }
    
    public static final float drawText(String s0,FloatRect r0,float[] f0,int i0,int i1,float f1)
    {
        colorA[0]=r0.left;
        colorA[1]=r0.top;
        colorA[2]=r0.right;
        colorA[3]=r0.bottom;
        return platform.drawText(s0,colorA,f0,i0,i1,f1);
    }
    
    // log is a further name of logError.
    public static final void log(String s0)
    {
        logError(s0);
    }
    
    public static final int countChar(String s0,char c0)
    {
        char c1;
        int i0,i1;
        for(i0=0,i1=0;i1<s0.length();i1++)
        {
            c1=s0.charAt(i1);
            if(c1==c0)
                i0++;
        }
        return i0;
    }

    /**
     * The same parse over the part of s from i0 to i1, filling at most all of a.
     */
    public static int parseInts(int[] a,String s,int i0,int i1)
    {
        return parseInts(s.substring(i0,i1),a,a.length);
    }
    
    /**
     * Reads at most i0 comma-separated integers into a and returns how many it read; null gives 0.
     * Empty fields are skipped, so "1,,2" gives two values, and a field that is not a number
     * throws NumberFormatException.
     */
    public static int parseInts(String s,int[] a,int i0)
    {
        int i1;
        StringTokenizer sk;
        if(s==null)
            return 0;
        sk=new StringTokenizer(s,",");
        for(i1=0;sk.hasMoreTokens()&&i1<i0;i1++)
            a[i1]=Integer.parseInt(sk.nextToken());
        return i1;
    }
    
    /**
     * Returns -1 until loading is done. The call that brings loadAttempts to 2 runs loadStrings
     * and still returns -1; after that, events come from the platform.
     */
    public static final int pollEvent(boolean b)
    {
        if(GameEngine.loadFlags!=0)
        {
            if(warmupCount>0)
            {
                warmupCount--;
                return -1;
            }
        }
        if(loadAttempts<2)
        {
            if(b)
                loadAttempts++;
            if(loadAttempts==2)
            {
                loadStrings();
                System.gc();
            }
            return -1;
        }
        return platform.pollEvent(b);
    }
    
    /**
     * Splits on spaces and makes each carriage return a token of its own; for example "A\rB  C"
     * gives "A", "\r", "B", "C" and returns 4. A token is still stored when the count equals i0,
     * so r0 must have room for i0+1 entries.
     */
    public static final int splitSpaces(String[] r0,int i0,String s0)
    {
        int i1,i2,j0,j1;
        char c0;
        for(i1=s0.length(),j1=0,j0=0;j0<i1;)
        {
            c0=s0.charAt(j0);
            if(c0==' ')
            {
                j0++;
                continue;
            }
            if(j1>i0)
                return i0;
            if(c0=='\r')
            {
                r0[j1]="\r";
                j0++;
                j1++;
                continue;
            }
            i2=j0;
            while(i2<i1&&(s0.charAt(i2)!=' ')&&s0.charAt(i2)!='\r')i2++;
            r0[j1++]=s0.substring(j0,j0=i2);
        }
        return j1;
    }

    /**
     * Splits on c0 and keeps empty fields, so "1,2,,3" gives four fields. Text with exactly i0
     * separators stores i0+1 fields; more separators make it return i0 and drop the rest of the
     * text.
     */
    public static final int splitOn(String[] r0,int i0,String s0,char c0)
    {
        int i1,j0,i2,i3;
        for(i1=s0.length(),j0=0,i2=0,i3=0;i2<i1;i2++)
        {
            if(s0.charAt(i2)==c0)
            {
                if(j0>=i0)
                    return i0;
                r0[j0]=s0.substring(i3,i2);
                i3=i2+1;
                j0++;
            }
        }
        r0[j0]=s0.substring(i3);
        return j0+1;
    }
    
    /**
     * Reads a "=n" line, then n lists that each end at "#". It returns null when the line does not
     * start with "=", and otherwise refills the given Section or a new one.
     */
    public static Section readRows(Section a)
    {
        int i0;
        String s0;
        s0=readDataLine();
        if(!s0.startsWith("="))
            return null;
        int i1=Integer.parseInt(s0.substring(1));
        if(a==null)
            a=new Section(i1);
        for(i0=0;i0<i1;i0++)
            a.records[i0]=readList(a.records[i0]);
        return a;
    }
    
    /**
     * Returns null at the end of the stream or at a "#" line. For example, the line "A", "B C"
     * gives the names A and B C. The given list is refilled when it already holds at least as many
     * names; otherwise a new list is made.
     */
    public static final NameList readRecord(NameList nmlst)
    {
        int i0,i1,i2,j0;
        char c0;
        String s0;
        s0=readDataLine();
        if(s0==null||s0.equals("#"))
            return null;
        // collects every quoted value of the line
        for(i1=s0.length(),i0=0,j0=0;i0<i1;i0++)
        {
            if(s0.charAt(i0)=='"')
            {
                // i0 is the first character inside the quotes. The scan stops one past the closing
                // quote, so empty quotes give "", and the outer loop's step then skips the
                // character after that quote.
                i2=++i0+1;
                for(c0=s0.charAt(i0);c0!='"';c0=s0.charAt(i2++));
                tokenBuffer[j0++]=s0.substring(i0,i2-1);
                i0=i2;
            }
        }
        if(nmlst==null||nmlst.count<j0)
            nmlst=new NameList();
        nmlst.setNames(tokenBuffer,j0);
        return nmlst;
    }

    public static String formatDate(long i0,String s0)
    {
        SimpleDateFormat d0=new SimpleDateFormat(s0);
        return d0.format(new Date(i0));
    }

    /**
     * Reads one line of 16-bit units, low byte first, up to a zero or a line feed. Units below 32
     * are dropped. It returns null only at the end of the stream with nothing read; a zero unit
     * ends the line as "".
     */
    public static final String readString(StringMap m0)
    {
        int i1,j0;
        StringBuffer sb=new StringBuffer();
        j0=0;
        try{
            for(j0=readUnsignedShort();j0>0&&j0!=(int)'\n';j0=readUnsignedShort())
            {
                if(j0>=32)
                {
                    if(j0>127)
                    {
                        // With no map, a character listed in extraChars becomes 0x800 plus its
                        // position, so the third extra character is stored as 0x802; an unlisted
                        // one is recorded in charMap and kept as it is.
                        if(m0==null)
                        {
                            if((i1=GameLoader.extraChars.indexOf(j0,0))>=0)
                                j0=i1|0x800;
                            else
                                GameLoader.charMap.put(String.valueOf(j0),null);
                        }
                        else
                            m0.put(String.valueOf(j0),null);
                    }
                    else if(j0=='\\')
                    {
                        // After a backslash, n and r become line feed and carriage return. Any
                        // other character, b included, is replaced by a single backslash.
                        j0=readUnsignedShort();
                        switch(j0)
                        {
                            case 'n':
                                j0='\n';
                                break;
                            case 'r':
                                j0='\r';
                                break;
                            case 'b':
                            default:
                                j0='\\';
                                break;
                        }
                    }
                    sb.append((char)j0);
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return sb.length()==0&&j0<0?null:sb.toString();
    }
    
    /**
     * Returns the bytes up to a line feed, dropping every byte up to 13, carriage return included.
     * At the end of the stream it returns null, and any bytes of a last line with no line feed are
     * lost.
     */
    public static String readLine(InputStream f0) throws IOException
    {
        int i0;
        StringBuffer sb=new StringBuffer();
        for(i0=f0.read();;)
        {
            if(i0==-1)
                return null;
            if(i0=='\n')
                return sb.toString();
            if(i0>'\r')
                sb.append((char)i0);
            i0=f0.read();
        }
    }

    /**
     * Writes the low nibble of each byte before the high one, so 0x3C becomes "C3". Only the first
     * i0 bytes are used.
     */
    public static String toHex(byte[] b0,int i0)
    {
        int i1;
        byte b1;
        StringBuffer sb;
        if(b0==null)
            return null;
        sb=new StringBuffer(b0.length*2);
        for(i1=0;i1<i0;i1++)
        {
            b1=b0[i1];
            sb.append(GameLoader.hexDigits[b1&0x0F]);
            sb.append(GameLoader.hexDigits[(b1&0xF0)>>4]);
        }
        return sb.toString();
    }
    
    /**
     * Joins the first i0 values with commas, so {1,2,3} with 3 gives "1,2,3" and 0 gives "".
     */
    public static String joinInts(int[] a,int i0)
    {
        int i1;
        StringBuffer b=new StringBuffer();
        for(i1=0;i1<i0;i1++)
        {
            b.append(a[i1]);
            if(i1<i0-1)
                b.append(",");
        }
        return b.toString();
    }

    public static final void setRect(float f0,float f1,float f2,float f3,float[] f4)
    {
        platform.setRect(f0,f1,f2,f3,f4);
    }
    
    /**
     * colorB is filled only when r1 is given; otherwise null goes to the platform in its place.
     */
    public static final void drawQuadTinted(int tex_id,FloatRect rs,float f2,FloatRect r1,float[] f0,int i0,float f1)
    {
        if(r1!=null)
        {
            colorB[0]=r1.left;
            colorB[1]=r1.top;
            colorB[2]=r1.right;
            colorB[3]=r1.bottom;
        }
        platform.drawRotated(tex_id,rs.left,rs.top,f2,rs.right,rs.bottom,(r1==null?null:colorB),f1,f0,i0);
    }
    
    public static final void drawQuad(int tex_id,FloatRect rs,FloatRect rb,float[] f0)
    {
        colorA[0]=rs.left;
        colorA[1]=rs.top;
        colorA[2]=rs.right;
        colorA[3]=rs.bottom;
        if(rb==null)
            platform.drawQuad(tex_id,colorA,null,f0,0);
        else
        {
            colorB[0]=rb.left;
            colorB[1]=rb.top;
            colorB[2]=rb.right;
            colorB[3]=rb.bottom;
            platform.drawQuad(tex_id,colorA,colorB,f0,0);
        }
    }
    
    public static final void drawImage(int tex_id,FloatRect rs,FloatRect r1,float[] f0,int f1)
    {
        colorA[0]=rs.left;
        colorA[1]=rs.top;
        colorA[2]=rs.right;
        colorA[3]=rs.bottom;
        if(r1!=null)
        {
            colorB[0]=r1.left;
            colorB[1]=r1.top;
            colorB[2]=r1.right;
            colorB[3]=r1.bottom;
        }
        platform.drawQuad(tex_id,colorA,(r1!=null?GameLoader.colorB:null),f0,f1);
    }
    
    /**
     * Reads a .fko sprite file into batch i1. The file holds two pools of packed rectangles, then
     * the parts, each with its box indices, then an optional hitbox list. Positions are divided by
     * f0, or by twice f0 when the batch's bit is set in doubleScaleMask.
     */
    public static final void loadFkoSet(int i1,String s0,float f0)throws IOException
    {
        int i0,i2,i3,i4,j2,lk2,magic,total_count;
        short s1,s2;
        float scale,center_x,center_y;
        short[] a0=new short[8192];
        boolean b0;
        Batch b5;
        AnimPart ap0;
        Rect2 r2a;
        b5=Batch.batches[i1];
        b0=((GameEngine.doubleScaleMask&(1<<i1))!=0);
        openFile(s0+".fko");
        magic=readShort()&65535;
        // The first pool holds i0*4 values and the second follows it at i4. Part boxes index the
        // first pool, and extra boxes index the second by adding i0.
        for(i0=readShort(),i3=0,i4=i0*4;i3<i4;i3++)
        {
            s1=(short)readInt();
            a0[i3]=s1;
        }
        for(i2=readShort(),i3=0;i3<i2*4;i3++,i4++)
        {
            s1=(short)readInt();
            a0[i4]=s1;
        }
        b5.rects=new short[(i2+i0)*4];
        j2=readShort();
        b5.parts=new AnimPart[j2];
        b5.capacity2=j2;
        b5.textureCount=0;
        total_count=0;
        for(int i=0;i<j2;i++)
        {
            ap0=(b5.parts[i]=new AnimPart());
            ap0.offsetX=readShort();
            ap0.offsetY=readShort();
            ap0.rawLeft=readInt();
            ap0.rawTop=readInt();
            ap0.rawRight=readInt();
            ap0.rawBottom=readInt();
            ap0.texture=readShort();
            ap0.boxCount=readByte();
            ap0.extraCount=readByte();
            ap0.flags=readByte();
            scale=(b0?f0*2.0f:f0);
            ap0.offsetX/=scale;
            ap0.offsetY/=scale;
            ap0.left=ap0.rawLeft/scale;
            ap0.right=ap0.rawRight/scale;
            ap0.top=ap0.rawTop/scale;
            ap0.bottom=ap0.rawBottom/scale;
            // The batch's texture count becomes the highest texture number plus one, and a
            // negative texture number counts as 0.
            if(ap0.texture<0)
                ap0.texture=0;
            if(ap0.texture>=b5.textureCount)
                b5.textureCount=ap0.texture+1;
            ap0.width=ap0.right-ap0.left;
            ap0.height=ap0.bottom-ap0.top;
            ap0.rawWidth=ap0.rawRight-ap0.rawLeft;
            ap0.rawHeight=ap0.rawBottom-ap0.rawTop;
            // the file's first word decides where the part's origin lies
            if(magic==64304)
            {
                center_x=ap0.width/2.0f;
                center_y=((ap0.flags&0x40)==0?ap0.height:ap0.height/2.0f);
            }
            else
            {
                center_x=(ap0.left+ap0.right)/2.0f;
                center_y=((ap0.flags&0x40)!=0?(ap0.top+ap0.bottom)/2.0f:ap0.bottom);
            }
            // boxStart and extraStart are offsets into rects, with four shorts per box, or -1 when
            // a part has none; extra boxes follow a part's normal boxes.
            ap0.boxStart=(ap0.boxCount>0?total_count:-1);
            ap0.extraStart=(ap0.extraCount>0?total_count+ap0.boxCount*4:-1);
            for(int j=0;j<ap0.boxCount+ap0.extraCount;j++)
            {
                i3=readShort();
                if(j>=ap0.boxCount)
                    i3+=i0;
                r2a=Rect2.unpack(a0,i3*4);
                s1=(short)(r2a.right-r2a.left);
                s2=(short)(r2a.bottom-r2a.top);
                // From here on right and bottom hold width and height. top+bottom is therefore the
                // box's lower edge and top+bottom/2 its vertical middle. A box from 10,5 to 30,25
                // with origin 0,0 stores x 20, width 20, height 20, and y 25, or 15 when flag 0x40
                // is set.
                r2a.right=s1;
                r2a.bottom=s2;
                b5.rects[total_count+2]=r2a.right;
                b5.rects[total_count+3]=r2a.bottom;
                b5.rects[total_count+0]=(short)((r2a.right / 2)+r2a.left-center_x);
                b5.rects[total_count+1]=(short)(((ap0.flags&0x40)==0?(float)(r2a.top+r2a.bottom):(r2a.top+r2a.bottom/2))-center_y);
                total_count+=4;
            }
            ap0.hitboxIndex=-1;
        }
        // Each hitbox takes six shorts: four read values, an unset fifth, and the part index in
        // the sixth. A row of six -1 values ends the table.
        i3=readShort();
        if(i3>0)
        {
            b5.hitboxes=new short[6*(i3+1)];
            for(int j=0;j<i3;j++)
            {
                lk2=readShort();
                ap0=b5.parts[lk2];
                ap0.hitboxIndex=6*j;
                b5.hitboxes[ap0.hitboxIndex+0]=(short)readShort();
                b5.hitboxes[ap0.hitboxIndex+1]=(short)readShort();
                b5.hitboxes[ap0.hitboxIndex+2]=(short)readShort();
                b5.hitboxes[ap0.hitboxIndex+3]=(short)readShort();
                b5.hitboxes[ap0.hitboxIndex+5]=(short)lk2;
            }
            b5.hitboxes[i3*6+0]=-1;
            b5.hitboxes[i3*6+1]=-1;
            b5.hitboxes[i3*6+2]=-1;
            b5.hitboxes[i3*6+3]=-1;
            b5.hitboxes[i3*6+4]=-1;
            b5.hitboxes[i3*6+5]=-1;
        }
        closeStream();
        // A batch keeps any index table it already has, and gets a new one sized to textureCount
        // only when it has none.
        if(b5.indices==null)
            b5.indices=new int[b5.textureCount];
    }
    
    /**
     * Reads eight hex digits in pairs, with the first pair going into f0[3] and the last into
     * f0[0]. For example, "FF000080" gives f0[3]=1.0 and f0[0]=128/255.
     */
    public static final void parseColor(float[] f0,String s0)
    {
        f0[3]=Integer.parseInt(s0.substring(0,2),16)/255.0f;
        f0[2]=Integer.parseInt(s0.substring(2,4),16)/255.0f;
        f0[1]=Integer.parseInt(s0.substring(4,6),16)/255.0f;
        f0[0]=Integer.parseInt(s0.substring(6,8),16)/255.0f;
    }
    
    /**
     * Turns at most three letters back into values with (letter - 'A') * 5, the reverse of
     * saveState's CUSTCL encoding.
     */
    public static void parseRow(int[] a,String s,int i0,int i1)
    {
        int j0,j1;
        j1=Math.min(3,i1);
        for(j0=0;j0<j1;++j0)
            a[j0]=(((int)s.charAt(i0+j0)-65)*5);
    }
    
    /**
     * nextRandom returns a value in 1/2028..1, so the result lies in i0..i1 with both ends
     * included. From state 577, the next state is 1712 and randomRange(0,10) gives round(8.44) =
     * 8.
     */
    public static final int randomRange(int i0,int i1)
    {
        float f0;
        f0=nextRandom();
        return Math.round(f0*(float)(i1-i0))+i0;
    }
    
    /**
     * A further name of randomRange.
     */
    public static final int randomInt(int i0,int i1)
    {
        return randomRange(i0,i1);
    }
    
    /**
     * Returns the count read, or -1 at the end of the stream or on any exception, a missing stream
     * included.
     */
    public static final int readBytes(byte[] b,int i0)
    {
        int j0;
        try{
            j0=stream.read(b,0,i0);
        }
        catch(Exception e)
        {
            j0=-1;
        }
        return j0;
    }
    
    /**
     * Each line up to "#" or the end loses its first and last character, which are expected to be
     * quotes. The result may be empty, and a given list is refilled in place.
     */
    public static NameList readList(NameList a)
    {
        int i0;
        String s0;
        s0=readDataLine();
        for(i0=0;(s0!=null&&!s0.equals("#"));)
        {
            tokenBuffer[i0++]=s0.substring(1,s0.length()-1);
            s0=readDataLine();
        }
        if(a==null)
            a=new NameList();
        a.setNames(tokenBuffer,i0);
        return a;
    }
    
    /**
     * Steps the second state in the same way as nextRandomAlt and scales the result like
     * randomRange.
     */
    public static final int randomRangeSeeded(int i0,int i1)
    {
        float f0;
        randomStateAlt=randomStateAlt*10%2029;
        f0=(float)randomStateAlt/(float)2028;
        return Math.round(f0*(float)(i1-i0))+i0;
    }
    
    public static int bitCount(int i0)
    {
        int i1,i2;
        for(i1=0,i2=0;i1<32;i1++)
        {
            if(((1<<i1)&i0)!=0)
                i2++;
        }
        return i2;
    }
    
    
    /**
     * Errors raised while closing are ignored, and stream is null afterwards, so openFile knows
     * that nothing is open.
     */
    public static final void closeStream()
    {
        try{if(stream != null)stream.close();}catch(Exception e){}
    	stream=null;
    }

    /**
     * A little-endian signed 16-bit value; the bytes FE FF give -2.
     */
    public static final int readShort()throws IOException
    {
        int i0,i1;
        i0=stream.read();
        i1=stream.read();
        return (int)((short)(i0|(i1<<8)));
    }
    
    public static final void stopChannel(int i)
	{
		platform.stopChannel(i);
	}
    
    public static final void logError(String s0)
    {
        if(GameLoader.platform!=null)
            GameLoader.platform.log(s0);
    }
    
    /**
     * A little-endian 32-bit value built from four bytes.
     */
    public static final int readInt()throws IOException
    {
    	int i0=stream.read();
        int i1=stream.read()<<8;
        int i2=stream.read()<<16;
        int i3=stream.read()<<24;
        return i0|i1|i2|i3;
    }

    /**
     * Reseeds both generators from the clock, so numbers drawn afterwards follow from that seed.
     * randomRange(0,32) picks any of the string's 33 characters.
     */
    public static String randomId(int i0)
    {
        int i1;
        StringBuffer b=new StringBuffer();
        String s="0123456789abcdefghijkmpqestuxwvyz";
        seedRandom((int)(System.currentTimeMillis()&0xFFFFF));
        for(i1=0;i1<i0;i1++)
            b.append(s.charAt(randomRange(0,32)));
        return b.toString();
    }
    
    /**
     * Splits s0 into 30 equal parts of length/30 characters, three per fighter, and parseRow uses
     * at most three characters of each; the 90 characters saveState writes give parts of 3.
     */
    public static void loadColors(String s0)
    {
        int j0,j1,j2;
        j0=0;
        int k=s0.length()/30;
        for(j1=0;j1<10;j1++)
        {
            for(j2=0;j2<3;j2++)
            {
                parseRow(state.customColors[j1][j2],s0,j0,k);
                j0+=k;
            }
        }
    }
    
    /**
     * Returns 0..255, or -1 at the end of the stream.
     */
    public static final int readByte()throws IOException
    {
        int i0;
        i0=stream.read();
        if(i0==-1)
            return -1;
        return i0&0xFF;
    }
    
    public static final int getChannel(int i) {return platform.getChannel(i);}
    
    /**
     * Reads bytes up to a zero, a line feed or the end, and drops control bytes, carriage returns
     * included. null comes only when nothing was read before a zero or the end, while an empty
     * line ended by a line feed gives "".
     */
    public static final String readTextLine()
    {
        int i0;
        StringBuffer sb=new StringBuffer();
        i0=-1;
        try{
            for(i0=readByte();i0>0&&i0!=(int)'\n';i0=readByte())
            {
                if(i0>=32)
                   sb.append((char)i0);
            }
        }
        catch(Exception e)
        {
        }
        return (i0<=0&&sb.length()<=0)?null:sb.toString();
    }

    /**
     * Stops the old track (state 1) and starts the new one (state 2). Asking for the current track
     * does nothing.
     */
    public static final void setTrack(int i)
    {
        if(i==currentTrack)
            return;
        if(currentTrack>=0)
            platform.setTrackState(currentTrack,1);
        currentTrack=i;
        platform.setTrackState(currentTrack,2);
    }
    
    /**
     * Closes any open stream first, then tries a bundled file under the base name when useBundle
     * is set, and the asset path when that gives nothing. On failure stream stays null and it
     * returns false.
     */
    public static final boolean openFile(String filePath)
    {
    	String baseName;
    	if(stream!=null)
    		closeStream();
    	if(useBundle)
    	{
        	baseName=baseName(filePath);
        	stream=platform.openBundled(baseName);
    	}
    	if(stream==null)
    		stream=platform.openAsset(filePath);
    	return(stream!=null);
    }
    
    /**
     * The byte form of readString's line reading, with the same escapes. It returns null only at
     * the end with nothing read.
     */
    public static final String readToken()
    {
        int i0;
        StringBuffer sb=new StringBuffer();
        i0=0;
        try{
            for(i0=readByte();i0>0&&i0!=(int)'\n';i0=readByte())
            {
                if(i0>=32)
                {
                    if(i0=='\\')
                    {
                        i0=readByte();
                        switch(i0)
                        {
                            case 'n':
                                i0='\n';
                                break;
                            case 'r':
                                i0='\r';
                                break;
                            case 'b':
                            default:
                                i0='\\';
                                break;
                        }
                    }
                    sb.append((char)i0);
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return (sb.length()==0&&i0<0)?null:sb.toString();
    }
    
    /**
     * Keeps the part after the last slash or backslash, so "a/b\\c.txt" gives "c.txt"; a path with
     * neither is returned whole.
     */
    public static final String baseName(String filePath)
    {
    	char c0;
    	int	 i0;
    	String a;
    	a=filePath;
    	for(i0=filePath.length()-1;i0>=0;i0--)
    	{
    		c0=filePath.charAt(i0);
    		if(c0=='/'||c0=='\\')
    		{
    			a=filePath.substring(i0+1);
    			break;
    		}
    	}
    	return a;
    }
    
    /**
     * Returns the next line that does not start with "//". Lines whose tag is not enabled count as
     * comments too, and an empty line is returned as "". A literal backslash-r pair becomes a
     * carriage return.
     */
    public static final String readDataLine()
    {
        int i0,j0;
        String s0,s1;
        StringBuffer sb=new StringBuffer();
        for(s0="//";s0.startsWith("//");)
        {
            sb.setLength(0);
            i0=-1;
            try{
                for(i0=readByte();i0>0&&i0!=(int)'\n';i0=readByte())
                {
                    if(i0>=32)
                    {
                        if(i0==(int)'~')
                        {
                            // ~NNNN inserts string number NNNN of the string table
                            j0=((readByte()-48)*1000);
                            j0+=((readByte()-48)*100);
                            j0+=((readByte()-48)*10);
                            j0+=readByte()-48;
                            sb.append(stringTable[j0-1]);
                        }
                        else
                        {
                            // Bytes above 127 become '?', because these files are read one byte
                            // per character.
                            if(i0>127)
                                i0='?';
                            sb.append((char)i0);
                        }
                    }
                }
            }
            catch(Exception e)
            {
            }
            // At the end of the stream, a last line with text is returned; otherwise the result is
            // null.
            if(i0<0)
            {
                if(sb.length()>0)
                    return sb.toString().replace("\\r","\r");
                return null;
            }
            s0=sb.toString();
            // a line starting with [tag] is kept only when the tag is enabled
            if(s0.length()>0&&(int)s0.charAt(0)==(int)'[')
            {
                j0=s0.indexOf(']',0);
                s1=s0.substring(1,j0);
                if(j0>0&&GameEngine.hasTag(s1))
                    s0=s0.substring(j0+1);
                else
                    s0=("//");
            }
        }
        return s0.replace("\\r","\r");
    }
    
    /**
     * Folds the characters into a 64-bit value, each step being the value times 32 plus the
     * character, starting from a fixed value. The eight bytes, low byte first, go through toHex,
     * giving 16 hex characters.
     */
    public static String hashString(String s)
    {
        int i0,i1;
        long l0;
        byte[] b=new byte[8];
        for(i1=s.length(),l0=1311862288733744077L,i0=0;i0<i1;i0++)
            l0+=l0*0x1FL+(int)s.charAt(i0);
        b[0]=(byte)((l0>>>0)&0xFF);b[1]=(byte)((l0>>>8)&0xFF);
        b[2]=(byte)((l0>>>16)&0xFF);b[3]=(byte)((l0>>>24)&0xFF);
        b[4]=(byte)((l0>>>32)&0xFF);b[5]=(byte)((l0>>>40)&0xFF);
        b[6]=(byte)((l0>>>48)&0xFF);b[7]=(byte)((l0>>>56)&0xFF);
        return toHex(b,8);
    }
    
    /**
     * A seed of 0 is replaced by 577, and the low 16 bits are taken mod 2029, so 5000 gives 942.
     * Both generators start from the same state.
     */
    public static void seedRandom(int i0)
    {
        randomState=((i0==0?577:i0)&65535)%2029;
        randomStateAlt=randomState;
    }
    
    /**
     * Reads s0+"def.txt" font metrics. Lines with a quote count pages. Other lines with more than
     * four comma fields give a character code followed by up to seven values, stored in an 8-short
     * slot. For example "65,1,2,10,12,0,0" on page 1 fills metrics 520..525, and slot 526 is set
     * to 0.
     */
    public static DefinitionSet loadDefinitions(String s0)
    {
        int j0,j1,j2,rslt;
        char c0;
        String[] ssplt=new String[8];
        DefinitionSet d0=new DefinitionSet();
        StringBuffer sb=new StringBuffer();
        String s1;
        short[] t;
        try{
            openFile(s0+"def.txt");
            for(s1=readTextLine();s1!=null;s1=readTextLine())
            {
                if(s1.contains("\""))
                {
                    d0.pageCount++;
                    continue;
                }
                rslt=splitOn(ssplt,8,s1,',');
                if(rslt<=4)
                    continue;
                if((j0=Integer.parseInt(ssplt[0]))>127)
                    d0.extended=true;
                // Codes above 384 take extended slots in the order they appear, and their
                // characters form extraChars, so readString's position|0x800 lands on the same
                // slot.
                if(j0>384)
                {
                    c0=(char)j0;
                    sb.append(c0);
                    j1=sb.length()-1;
                    if(d0.extendedGlyphs==null)
                        d0.extendedGlyphs=new short[32768];
                    t=d0.extendedGlyphs;
                    j1=j1*8;
                }
                else
                {
                    t=d0.metrics;
                    j1=j0*8;
                }
                for(j2=1;j2<rslt;j2++)
                    t[j1+j2-1]=(short)Integer.parseInt(ssplt[j2]);
                // The space character's third and fourth values set spaceWidth and lineHeight.
                if(j0==32)
                {
                    d0.spaceWidth=t[j1+2];
                    d0.lineHeight=t[j1+3];
                }
                // The seventh slot value is replaced by the page number counted from 0, and is 0
                // before the first page line.
                if(d0.pageCount==0)
                    t[j1+6]=0;
                else
                    t[j1+6]=(short)(d0.pageCount-1);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        closeStream();
        // With no space entry, the first extended glyph is used, taking 0.6 of its width, or else
        // metrics entry 0.
        if(d0.lineHeight==0.0f)
        {
            t=d0.extendedGlyphs;
            if(d0.extendedGlyphs!=null)
            {
                d0.spaceWidth=t[2]*0.6f;
                d0.lineHeight=t[3];
            }
            else
            {
                t=d0.metrics;
                d0.spaceWidth=t[2];
                d0.lineHeight=t[3];
            }
        }
        if(sb.length()>0)
        	extraChars=sb.toString();
        return d0;
    }
    
    /**
     * Skips to an opening quote and returns "" when the end comes first. The text up to the
     * closing quote or the end gets "   Q" appended. Bytes up to 10 are dropped and other control
     * bytes become spaces.
     */
    public static final String readScriptString()throws IOException
    {
        int i0,j0;
        String s0,s1;
        StringBuffer b=new StringBuffer();
        StringBuffer sb=new StringBuffer();
        for(i0=0;i0!=(int)'"'&&i0!=-1;i0=readByte());
        if(i0==-1)
            return "";
        for(;;)
        {
            i0=readByte();
            if(i0==-1||i0==(int)'"')
                return sb.append("   Q").toString();
            if(i0<=10)
                continue;
            if(i0==36)
            {
                b.setLength(0);
                j0=readByte();
                if(j0=='\\')
                {
                    // $\label$text$ defines a label and inserts its text
                    for(j0=readByte();j0!=(int)'$';j0=readByte())
                        b.append((char)j0);
                    s0=b.toString();
                    b.setLength(0);
                    for(j0=readByte();j0!=(int)'$';j0=readByte())
                    {
                        if(j0>13)
                            b.append((char)j0);
                        else
                            b.append(' ');
                    }
                    s1=b.toString();
                    labelMap.put(s0,s1);
                    sb.append(s1);
                    // After the text's closing '$', the bytes up to and including the next '$' are
                    // skipped too.
                    for(j0=1;j0!=(int)'$';j0=readByte());
                    continue;
                }
                // "$*label$" inserts a known label's text and inserts nothing for an unknown one;
                // a plain "$label$" inserts the label's name itself when unknown. Both log unknown
                // labels.
                if(j0=='*')
                {
                    for(j0=readByte();j0!=(int)'$';j0=readByte())
                        b.append((char)j0);
                    s0=b.toString();
                    s1=labelMap.get(s0);
                    if(s1!=null)
                    {
                        sb.append(s1);
                        continue;
                    }
                }
                else
                {
                    for(;j0!=(int)'$'&&j0>0;j0=readByte())
                        b.append((char)j0);
                    s0=b.toString();
                    s1=labelMap.get(s0);
                    if(s1!=null)
                    {
                        sb.append(s1);
                        continue;
                    }
                    sb.append(s0);
                }
                logError("UNKNOWN SCRIPT LABEL: "+s0);
                continue;
            }
            if(i0==47)
            {
                i0=readByte();
                // "//" starts a comment that runs to the end of its line (a carriage return or
                // line feed byte) or of the file. A single '/' is kept.
                if(i0==47)
                {
                    for(;i0!=13&&i0!=10&&i0!=-1;i0=readByte());
                    continue;
                }
                else
                    sb.append('/');
            }
            else if(i0<32)
                i0=32;
            sb.append((char)i0);
        }
    }

    /**
     * 'I' is mapped straight to 'i', and every other character goes through Character.toLowerCase.
     */
    public static final String toLower(String s0)
    {
        int i0;
        char c0;
        StringBuffer sb=new StringBuffer(s0);

        for(i0=0;i0<s0.length();i0++)
        {
            c0=s0.charAt(i0);
            if(c0!='I')
                c0=Character.toLowerCase(c0);
            else
                c0='i';
            sb.setCharAt(i0,c0);
        }
        return sb.toString();
    }
    
    /**
     * Skips "//" lines and returns null at the end or at "#". Fields are split on commas, so empty
     * fields vanish and a quoted value cannot hold a comma; quotes are removed, and a backslash-r
     * pair inside them becomes a carriage return.
     */
    public static final String[] readTokens()
    {
        int i0;
        String s0,s1;
        StringTokenizer sp;
        do{
            s0=readTextLine();
        }while(s0!=null&&s0.startsWith("//"));
        if(s0==null||s0.equals("#"))
            return null;
        sp=new StringTokenizer(s0,",");
        tokenCount=sp.countTokens();
        lastTokens=new String[tokenCount];
        for(i0=0;i0<tokenCount;i0++)
        {
            s1=sp.nextToken();
            if(s1.startsWith("\"")&&s1.endsWith("\""))
                s1=s1.substring(1,s1.length()-1).replace("\\r","\r");
            lastTokens[i0]=s1;
        }
        return lastTokens;
    }
    
    /**
     * Low byte first, so FF FE gives 0xFEFF. It returns -1 if either byte is missing.
     */
    public static final int readUnsignedShort()throws IOException
    {
        int i0,i1;
        i0=stream.read();
        if(i0==-1)
            return -1;
        i1=stream.read();
        if(i1==-1)
            return -1;
        return (i0|(i1<<8));
    }

    public static final long currentTime() 
    {
        return System.currentTimeMillis();
    }

    public static boolean enableMusic()
    {
        platform.setAudioState(false,0);
        return true;
    }
    
    public static boolean enableSfx()
    {
        platform.setAudioState(true,-2);
        return true;
    }
    
    public static boolean playCue()
    {
        platform.purchase(ButtonGroup.unlockItem);
        return false;
    }

    public static final void flushAudio()
    {
        platform.flushAudio();
    }

    /**
     * Multiplies by 10 mod 2029. Because 2029 is prime and does not divide 10, a nonzero state
     * stays nonzero and the result lies in 1/2028..1. From 577: 5770 mod 2029 = 1712, giving about
     * 0.844.
     */
    public static final float nextRandom()
    {
        if(randomState==0)
            randomState=577;
        randomState=randomState*10%2029;
        return (float)randomState/(float)2028;
    }
    
    /**
     * The same step on the second state, which seedRandom sets along with the first.
     */
    public static final float nextRandomAlt()
    {
        if(randomStateAlt==0)
            randomStateAlt=577;
        randomStateAlt=randomStateAlt*10%2029;
        return (float)randomStateAlt/(float)2028;
    }
    
    
    /**
     * Lets go of every key, button, direction and pending action, so that nothing held while a
     * screen or the chat opens carries over into it.
     */
    public static void resetInput()
    {
        int i0;
        for(i0=0;i0<GameEngine.keyStates.length;i0++)
            java.util.Arrays.fill(GameEngine.keyStates[i0],false);
        for(i0=0;i0<GameEngine.buttonFlags.length;i0++)
        {
            GameEngine.buttonFlags[i0]=0;
            GameEngine.prevButtons[i0]=0;
            GameEngine.prevDirFlags[i0]=0;
            GameEngine.dirStateX[i0]=0;
            GameEngine.dirStateY[i0]=0;
            GameEngine.actionCodes[i0]=0;
        }
    }
    
    /**
     * Marks the state as changed when a side's fighter differs from the stored choice.
     */
    public static void markSelectionChanged()
    {
        GameState.instance.dirty=1;
    }
    
    /**
     * The text the platform keeps under resource number i0 (6 is the account-reset page that the
     * reset dialog opens).
     */
    public static String resource(int i0)
    {
        return platform.resourceText(i0);
    }
    
    /**
     * Passes a new chat line to the platform, which tells the player about it while the game is
     * not in front.
     */
    public static void onChatMessage(String s0)
    {
        platform.notifyChat(s0);
    }
    
    /**
     * Drops the push notifications the platform has shown.
     */
    public static void clearNotifications()
    {
        platform.clearNotifications();
    }
    
    /**
     * currentTrack becomes 0, not -1, so afterwards setTrack(0) returns early and stopTrack acts
     * on track 0.
     */
    public static void resetGame()
    {
        ServerConnection.clearFrames();
        ServerConnection.current.extraLength=0;
        currentTrack=0;
        platform.restart();
    }

    // resetMatch is a further name of resetGame.
    public static void resetMatch()
    {
        resetGame();
    }
    
    public static void showWaitMessage()
    {
        // Setting this bit makes loadFlags nonzero, so pollEvent returns -1 for whatever warmup
        // calls remain.
        GameEngine.loadFlags|=8;
        ServerConnection.statusText=GameLoader.localize("PLEASE WAIT...");
        platform.beginWait();
    }

    public static boolean resumeMusic()
    {
        platform.setAudioState(true,0);
        return true;
    }
}
