/*
 * Holds one game-side record as public fields, with three behaviours: persisting a subset of them,
 * choosing and playing sounds, and finding key labels. writeState emits a bitmask of in-use slots,
 * then those slots, then scalars, stats and strings in a fixed order and width. readState consumes
 * exactly that sequence, so the two must change together. Fields absent from both, such as hook,
 * gap, ai and every ...Timer field, keep their values across a load. The constructor creates the
 * slots that both save methods index without null checks.
 */
package game;

import app.save.DataBuffer;
import app.save.StatBlock;
import app.save.UnitRecord;

public class GameState2 {
    public AuxData auxData = new AuxData();

    /**
     * This length limits applyEvent to keys 0 to 6 below 1001. Cases 0 to 4 add their own offsets,
     * so only entries 5 and 6 (1030 and 1040) are read, in the default branch.
     */
    public static final int[] soundIds = {1001, 1003, 1020, 1010, 1012, 1030, 1040};

    /**
     * Persisted as one int, with bit i for entry i. Both save methods loop over exactly 32
     * entries, so the array must keep at least that length, and entries past 32 are not saved.
     */
    public boolean[] flags = new boolean[32];
    /**
     * Copied raw into and out of the stream. Its length (16) decides how many bytes the saved
     * layout holds at that point, so resizing it changes the format.
     */
    public byte[] scratch = new byte[16];
    /**
     * ids, counters and ranks are each saved as 32 ints right after the flag word.
     */
    public int[] ids = new int[32];
    public int[] counters = new int[32];
    public int[] ranks = new int[32];

    public int unitId;
    public int nodeCount;
    public int downButton;
    public int groupIndex;
    public int page;
    public int quality;
    public int palette;
    public int basePalette;
    public int unitA;
    public int jumpCount;
    /**
     * Saved as the referenced SpriteState's spriteCount, or -1 when null, and rebuilt on load
     * through SpriteState.lookup.
     */
    public SpriteState unitRef;
    public int rows;
    public int slot;
    public int state;
    // The state queued for the end of the frame: the hit reaction of resolveHit (54, 64, 10) or the
    // fall of resolveAttack's KO; updateBattle applies it and clears it.
    public int tag;
    public int variant;
    public int variantA;
    public int xIndex;
    public int focus;
    public int wordA;
    /**
     * Exactly 10 slots, matching the 10 mask bits of the save format. A slot counts as in use when
     * its script is non-null.
     */
    public SpriteState[] slots = new SpriteState[10];
    public int recB;
    public int xB;
    public int xA;
    public int zA;
    public float wordB;
    public boolean dead;
    public boolean visible;
    public boolean solid;
    public int recA;
    public int stateA;
    public int tagA;
    public int posY;
    public int queue;
    public int handle;
    public int yIndex;
    public int yA;
    public int zIndex;
    /**
     * Picks the thousand block of sound ids in applyEvent. The base is (character + 1) * 1000, so
     * character 2 starts at 3000.
     */
    public int character;
    public int zone2;
    public int step;
    public int power;
    public int bonus;
    public float recoil;
    public int backButton;
    public int page1;
    public int rank1;
    public int recA2;
    /**
     * Number of leading tiles entries that findLabel searches; it must not exceed tiles.length.
     */
    public int offset;
    public String titleText;
    public Vec2 velocity = new Vec2();
    public int extra;
    public float speed;
    public KeyLabels[] tiles;
    public int strength;
    public int lives2;
    public int rank;
    public float elasticity;
    public int tick;
    public float jitter;
    public float bias;
    /**
     * Receives magicOffset, as a float, at the end of applyEvent.
     */
    public float fade;
    public float fury;
    public float coefficient;
    public float lift0;
    public float mode;
    public float speedScale;
    public float norm1;
    public int marker;
    public int keyX;
    public int hitPoints;
    public float origin;
    public int coinCount;
    public float drift;
    public float heading;
    public float unitX;
    public int weight;
    // The fighter's place in the round (guardState, which BattleAi reads, is another value): 0 from
    // resetGame until the round opens (ActionEffects.updateRound), 1 fighting, 2 or 3 knocked out
    // (updateBattle; 3 also the boss's last defeat), 4 a finisher under way (resolveAttack).
    public int koState;
    public int tilt;
    public int aux0;
    public int aux2;
    public int kills;
    public float posX2;
    public float velocityY;
    public int order;
    public float mass;
    public int chance;
    public float bio;
    public int armor;
    public boolean closed;
    public int altX;
    public int shield;
    public int cost;
    public int zone;
    /**
     * Set by applyEvent to 150 for key 2 and to 25 or 50 for keys 3 and 4. Key -1, keys 5 and 6
     * and keys above 1000 reset it to 0, while keys 0 and 1 leave it alone. While it is above
     * zero, applyEvent ignores every key except 2.
     */
    public float gap;
    public float pivot;
    public float gravity;
    public float friction;
    public float rotation;
    public float posX;
    public int tier2;
    public float width;
    public int tier;
    public int maxHp;
    public int nextRow;
    public float altY;
    public Placement placement = new Placement();
    public float[] scales = new float[4];
    public int damage;
    public float furyMax;
    public int nextId;
    public String label = "";
    public float scaleX;
    public int counter;
    public String groupName;
    public int code;
    public int keyCode;
    public int hitThreshold;

    public int variant2;
    public String unitName;
    public int hue;
    public boolean hasFocus;
    public int queue2;
    public int handle2;
    public int lives;
    public int zA2;
    public boolean jumping;
    public String bundle;
    public String unitCode;
    public String unitNote;
    // Set when the computer opponent has tried its rush or chosen an attack against this fighter
    // (BattleAi); cleared at each round start and when this fighter's combo ends (finishCombo).
    public boolean rushTried;
    public boolean active;
    public boolean locked;
    public boolean paused;
    public int flagF0;
    public String config;
    public float norm;
    public boolean ready;
    public boolean inverted;
    public boolean noNewLine;

    /**
     * Id of the current sound. It is released through GameLoader.platform before each new id is
     * chosen, and set to 0 by key -1.
     */
    public int hook;
    /**
     * Passed to labelFor when findLabel finds a matching key.
     */
    public int controlMode;
    public float keyY;
    public float jumpScale;
    public int stage;
    public int turn;
    public int phase;
    public int[] params;
    public UnitRecord record;
    /**
     * Saved inline by writeState after the int arrays and unitRef. applyEvent reads its hpScale
     * for keys 3 and 4.
     */
    public Unit stats = new Unit();
    /**
     * Eight DrawCall entries with index 0 to 7. ElementPool.next hands them out in turn, so the
     * ninth call returns entry 0 again and earlier entries are reused.
     */
    public ElementPool pool = new ElementPool(8);
    public Sprite2[] sprites = new Sprite2[8];
    public float[] tint = new float[4];

    // CPU player state (BattleAi runs it when computerControlled).
    public AiState ai = new AiState();
    public boolean computerControlled;
    public int aiLevel;
    public boolean canAct;
    // The training dummy's Action 2 (guard) and Action 1 (0 Idle, 1 Attack, 2 Record, 3 Replay, 4 Jump,
    // 5 Crouch, 6/7 Counter), set by applyFightSetup; Platform records and replays by idleMode 2/3.
    public int guardMode;
    public int idleMode;
    public int guardState;
    public int comboState;
    public int comboHits;
    public int hitPhase;
    public int stateFrames;
    public int stunFrames;
    public int frameCounter;
    public float counterTimer;
    public float parryTimer;
    public float throwTimer;
    public float assistTimer;
    public float recoverTimer;
    public float escapeTimer;
    public int burstCharge;
    // Equipped specials; a special's move id is its entry + 28.
    public int[] specialSlots = new int[2];
    public int[] statIndices;
    public float furyRed;
    public float titleTimer;
    public String title;
    public int titleStyle;
    public int level;
    public int layer;
    public int offsetY2;
    public int trailTimer;
    public int activeExtra;
    public int cachedKey;
    public int group;
    public int xOffset;
    public int yOffset;
    public int prevRow;
    public int rowStep;
    public int rowCount;
    public int comboStep;
    public float comboTimer;
    public int stance;
    public float freezeTime;
    public float flashTimer;
    public float knockTimer;
    public float recoverRate;
    public float driftX;
    public float driftY;
    public float spin;
    public float facing;
    public int frames;
    public int blockStreak;
    public int blockedCount;
    public int boost;
    public int bonusLevel;
    // KO and finish bookkeeping of resolveAttack.
    public int direction;
    public int lastChance;
    public boolean immortal;
    public int bonusFlags;
    public int specialFlags;
    public int fatalBlows;
    public int hitConfirmed;
    public int hitState;
    public int hitFlash;
    public int finishOverride;
    public int statusFlags;
    public float damageScale = 1.0F;
    public float damageTaken;
    // Timers and meters stepped once per frame by ActionEffects.updateBattle.
    public boolean guarding;
    public float guardMeter;
    public int regenDelay;
    public float healthTarget;
    public int powerLevel;
    public boolean powerReady;
    public boolean charging;
    public int stateFlags;
    public int specialMode;
    public float energyDrain;
    public float displayEnergy;
    public int attackPhase;
    public int attackLevel;
    public int drawPriority;
    public int attackTimer;
    public int attackId;
    public int activeFrames;
    public int frameCount;
    public float cooldown;
    public float tintTimer;
    public int tintColor;
    public float stunTimer;
    public float recoilTimer;
    public float blockTimer;
    public float curseTimer;
    public float slowTimer;
    public float hasteTimer;
    public float hasteFade;
    public float finisherTimer;
    public boolean finisherReady;
    public int reaction;
    public float chargeTime;
    public float soundDelay;
    public int pendingSound;
    public int lockFrames;
    public int healFrames;
    public int invulnerable;
    public int glowMode;
    public float glowSpeed;
    public float glowTimer;
    public float glowTarget;
    public int linkCount;
    public int linkId;
    public int controlId;
    // HUD state read by TrainingHud.
    public int flashState;
    public float flashStep;
    public float pulse;
    public int stateB;
    public int tagB;
    public int lockState;
    public int colorMode;
    public int portraitIndex;
    public int noticeTimer;
    public int rageState;
    public int holdState;
    public int stunLevel;
    public int soulCount;
    public boolean hideBars;
    public boolean hpDecaying;
    public float staminaMax = 100.0F;
    // Menu, training, palette and online settings.
    public StatBlock sprite;
    public int currentAction;
    public int baseAction;
    public boolean actionDone;
    public int styleIndex;
    public int appearance;
    public int challengeFlag;
    public int score;
    public int costume;
    public boolean premium;
    public int paletteButton;
    public int colorButton;
    public int baseColor;
    public int shownColor;
    public int previewColor;
    public String colorCode;
    public int customColorMode;
    public int comboCode;
    public int comboPoints;
    public boolean usedComeback;
    public int comboSlot;
    public float baseY;
    public float lift;
    public float targetGauge;
    public int linkedSlot;
    public int input;
    public boolean recording;
    public int status;
    public int unitTotal;
    public int stepCount;
    public int tierTwo;
    public int versionNo;

    /**
     * Restores what writeState saved, reading in the same order and widths; a mismatch anywhere
     * shifts every later value. Slots whose bit is set are read into the existing objects in
     * place.
     */
    public void readState(DataBuffer dataStream) {
        // Bit i of the mask tells whether slot i holds data.
        int mask = dataStream.readInt();
        // Only bits 0 to 9 are tested. Mask 9 (binary 1001) reads slots 0 and 3 from the stream;
        // every other slot gets a null script and keeps its other fields.
        for (int i = 0; i < 10; i++) {
            if ((mask & (1 << i)) != 0) {
                slots[i].readFrom(dataStream);
            } else {
                slots[i].script = null;
            }
        }
        groupIndex = dataStream.readInt();
        jumpCount = dataStream.readInt();
        page = dataStream.readInt();
        quality = dataStream.readInt();
        palette = dataStream.readInt();
        basePalette = dataStream.readInt();
        boolean[] bs = flags;
        int bits = dataStream.readInt();
        // Bit i sets flags[i], so a word of 5 makes entries 0 and 2 true and all others false. Bit
        // 31 works too, though it makes the word negative.
        for (int i = 0; i < 32; i++) {
            int bit = 1 << i;
            bs[i] = (bit & bits) != 0;
        }
        dataStream.readIntArray(ids, 0, 32);
        dataStream.readIntArray(counters, 0, 32);
        dataStream.readIntArray(ranks, 0, 32);
        // Read as a signed short; writeState stores -1 here for a null reference.
        int unitRefIndex = dataStream.readShort();
        unitRef = SpriteState.lookup(unitRefIndex);
        // stats reads its own block of 19 fields at this point, so Unit.readFrom and Unit.writeTo
        // are part of this layout.
        stats.readFrom(dataStream);
        nodeCount = dataStream.readShort();
        // tier is the first of the one-byte fields read through readUnsignedByte; cost, flagF0,
        // damage, yIndex, aux2 and recA through xA follow the same rule.
        tier = dataStream.readUnsignedByte();
        active = dataStream.readBoolean();
        speed = dataStream.readFloat();
        scaleX = dataStream.readFloat();
        posX = dataStream.readFloat();
        hasFocus = dataStream.readBoolean();
        zone = dataStream.readShort();
        strength = dataStream.readShort();
        hitPoints = dataStream.readShort();
        cost = dataStream.readUnsignedByte();
        recoil = dataStream.readFloat();
        friction = dataStream.readFloat();
        koState = dataStream.readShort();
        fury = dataStream.readFloat();
        gravity = dataStream.readFloat();
        jumping = dataStream.readBoolean();
        kills = dataStream.readShort();
        pivot = dataStream.readFloat();
        rotation = dataStream.readFloat();
        zone2 = dataStream.readShort();
        solid = dataStream.readBoolean();
        tilt = dataStream.readShort();
        aux0 = dataStream.readShort();
        unitX = dataStream.readFloat();
        velocityY = dataStream.readFloat();
        width = dataStream.readFloat();
        posX2 = dataStream.readFloat();
        posY = dataStream.readShort();
        bias = dataStream.readFloat();
        coefficient = dataStream.readFloat();
        drift = dataStream.readFloat();
        elasticity = dataStream.readFloat();
        hitThreshold = dataStream.readShort();
        jitter = dataStream.readFloat();
        keyY = dataStream.readFloat();
        lift0 = dataStream.readFloat();
        mode = dataStream.readFloat();
        norm = dataStream.readFloat();
        order = dataStream.readShort();
        queue = dataStream.readShort();
        locked = dataStream.readBoolean();
        paused = dataStream.readBoolean();
        flagF0 = dataStream.readUnsignedByte();
        handle = dataStream.readShort();
        visible = dataStream.readBoolean();
        rows = dataStream.readShort();
        state = dataStream.readShort();
        tag = dataStream.readShort();
        unitName = dataStream.readString();
        variant = dataStream.readShort();
        byte[] bs2 = scratch;
        int n = bs2.length;
        // Copies scratch.length bytes from the buffer at the current position, then advances
        // position by the same count so the next read starts after them.
        GameState.copyBytes(dataStream.buffer, dataStream.position, bs2, 0, n);
        dataStream.position += n;
        xIndex = dataStream.readShort();
        focus = dataStream.readShort();
        rushTried = dataStream.readBoolean();
        closed = dataStream.readBoolean();
        damage = dataStream.readUnsignedByte();
        extra = dataStream.readShort();
        jumpScale = dataStream.readFloat();
        backButton = dataStream.readShort();
        tick = dataStream.readShort();
        groupName = dataStream.readString();
        hue = dataStream.readShort();
        rank1 = dataStream.readShort();
        wordB = dataStream.readFloat();
        xB = dataStream.readShort();
        yIndex = dataStream.readUnsignedByte();
        keyX = dataStream.readShort();
        lives = dataStream.readShort();
        marker = dataStream.readShort();
        yA = dataStream.readShort();
        zA = dataStream.readShort();
        aux2 = dataStream.readUnsignedByte();
        dead = dataStream.readBoolean();
        recA = dataStream.readUnsignedByte();
        stateA = dataStream.readUnsignedByte();
        tagA = dataStream.readUnsignedByte();
        unitA = dataStream.readUnsignedByte();
        variantA = dataStream.readUnsignedByte();
        wordA = dataStream.readUnsignedByte();
        xA = dataStream.readUnsignedByte();
        armor = dataStream.readShort();
        shield = dataStream.readShort();
    }

    /**
     * Writes the saveable fields in the order readState reads them. A field added here needs the
     * matching read at the same point.
     */
    public void writeState(DataBuffer dataStream) {
        SpriteState[] sliceArray = slots;
        int mask = 0;
        // Each slot with a non-null script sets bit i, so slots 1 and 4 in use give a mask of 18.
        for (int i = 0; i < 10; i++) {
            if (sliceArray[i].script != null) {
                mask |= 1 << i;
            }
        }
        dataStream.writeInt(mask);
        // Writes only the in-use slots, in index order, so the records that follow match the set
        // bits of the mask.
        for (int i = 0; i < 10; i++) {
            if (sliceArray[i].script != null) {
                sliceArray[i].writeTo(dataStream);
            }
        }
        dataStream.writeInt(groupIndex);
        dataStream.writeInt(jumpCount);
        dataStream.writeInt(page);
        dataStream.writeInt(quality);
        dataStream.writeInt(palette);
        dataStream.writeInt(basePalette);
        boolean[] bs = flags;
        int bits = 0;
        for (int i = 0; i < 32; i++) {
            if (bs[i]) {
                bits |= 1 << i;
            }
        }
        dataStream.writeInt(bits);
        dataStream.writeIntArray(ids, 0, 32);
        dataStream.writeIntArray(counters, 0, 32);
        dataStream.writeIntArray(ranks, 0, 32);
        SpriteState ss = unitRef;
        int shortIndex = -1;
        if (ss != null) shortIndex = ss.spriteCount;
        dataStream.writeShort(shortIndex);
        stats.writeTo(dataStream);
        dataStream.writeShort(nodeCount);
        dataStream.writeByte(tier);
        dataStream.writeBoolean(active);
        dataStream.writeFloat(speed);
        dataStream.writeFloat(scaleX);
        dataStream.writeFloat(posX);
        dataStream.writeBoolean(hasFocus);
        dataStream.writeShort(zone);
        dataStream.writeShort(strength);
        dataStream.writeShort(hitPoints);
        dataStream.writeByte(cost);
        dataStream.writeFloat(recoil);
        dataStream.writeFloat(friction);
        dataStream.writeShort(koState);
        dataStream.writeFloat(fury);
        dataStream.writeFloat(gravity);
        dataStream.writeBoolean(jumping);
        dataStream.writeShort(kills);
        dataStream.writeFloat(pivot);
        dataStream.writeFloat(rotation);
        dataStream.writeShort(zone2);
        dataStream.writeBoolean(solid);
        dataStream.writeShort(tilt);
        dataStream.writeShort(aux0);
        dataStream.writeFloat(unitX);
        dataStream.writeFloat(velocityY);
        dataStream.writeFloat(width);
        dataStream.writeFloat(posX2);
        dataStream.writeShort(posY);
        dataStream.writeFloat(bias);
        dataStream.writeFloat(coefficient);
        dataStream.writeFloat(drift);
        dataStream.writeFloat(elasticity);
        dataStream.writeShort(hitThreshold);
        dataStream.writeFloat(jitter);
        dataStream.writeFloat(keyY);
        dataStream.writeFloat(lift0);
        dataStream.writeFloat(mode);
        dataStream.writeFloat(norm);
        dataStream.writeShort(order);
        dataStream.writeShort(queue);
        dataStream.writeBoolean(locked);
        dataStream.writeBoolean(paused);
        dataStream.writeByte(flagF0);
        dataStream.writeShort(handle);
        dataStream.writeBoolean(visible);
        dataStream.writeShort(rows);
        dataStream.writeShort(state);
        dataStream.writeShort(tag);
        dataStream.writeString(unitName);
        dataStream.writeShort(variant);
        byte[] bs2 = scratch;
        int n = bs2.length;
        // Mirrors the raw copy in readState: the scratch bytes go into the buffer at position, and
        // position is then advanced by hand.
        GameState.copyBytes(bs2, 0, dataStream.buffer, dataStream.position, n);
        dataStream.position += n;
        dataStream.writeShort(xIndex);
        dataStream.writeShort(focus);
        dataStream.writeBoolean(rushTried);
        dataStream.writeBoolean(closed);
        dataStream.writeByte(damage);
        dataStream.writeShort(extra);
        dataStream.writeFloat(jumpScale);
        dataStream.writeShort(backButton);
        dataStream.writeShort(tick);
        dataStream.writeString(groupName);
        dataStream.writeShort(hue);
        dataStream.writeShort(rank1);
        dataStream.writeFloat(wordB);
        dataStream.writeShort(xB);
        dataStream.writeByte(yIndex);
        dataStream.writeShort(keyX);
        dataStream.writeShort(lives);
        dataStream.writeShort(marker);
        dataStream.writeShort(yA);
        dataStream.writeShort(zA);
        dataStream.writeByte(aux2);
        dataStream.writeBoolean(dead);
        dataStream.writeByte(recA);
        dataStream.writeByte(stateA);
        dataStream.writeByte(tagA);
        dataStream.writeByte(unitA);
        dataStream.writeByte(variantA);
        dataStream.writeByte(wordA);
        dataStream.writeByte(xA);
        dataStream.writeShort(armor);
        dataStream.writeShort(shield);
    }

    // Key -1 releases the current sound; other keys pick a new sound id, played right away when magicOffset is 0.
    public final void applyEvent(int key, int magicOffset) {
        // Only key 2 gets through while a gap is running. This check comes first, so even key -1
        // cannot release the sound until gap is at or below zero.
        if (gap > 0.0f && key != 2)
            return;
        if (key == -1) {
            GameLoader.platform.release(hook);
            hook = 0;
            gap = 0.0f;
            return;
        }
        // Keys up to 1000 must index soundIds. Negatives other than -1, and keys 7 to 1000, return
        // here without touching hook.
        if (key <= 1000) {
            if (key < 0 || key >= soundIds.length) return;
            // Only the low bit of jitter enters the id. A jitter of 0 also makes keys 0, 3 and 4
            // play nothing.
            int jitter = GameLoader.randomRangeSeeded(0, 3);
            // The old sound is released before the switch. A later return on jitter 0 therefore
            // leaves hook holding the new, unplayed id, and fade keeps its old value.
            GameLoader.platform.release(hook);
            // The base id is (character + 1) * 1000, plus 1 when jitter is odd. With character 0 and
            // jitter 1 the base is 1001, and key 1 then gives 2004.
            hook = (character + 1) * 1000 + (jitter & 1);
            switch (key) {
                case 0:
                    if (jitter == 0) return;
                    // Character 0 with jitter 1 gives 1000 + 1 + 1001 = 2002.
                    hook += 1001;
                    break;
                case 1:
                    hook += 1003;
                    break;
                case 2:
                    // These branches replace the base and drop the jitter bit. At character 0, koState 2
                    // gives 2021.
                    if (koState >= 2) {
                        hook = (character + 1) * 1000 + 1021;
                    } else if (koState >= 1 && (state == 67 || tag == 67)) {
                        hook = (character + 1) * 1000 + 1022;
                        // When GameState.findMoveIndex gives a negative result for the 1022 id,
                        // the id drops back to base + 1020. At character 1 that means 3022 is
                        // tried, then 3020.
                        if (GameState.findMoveIndex(hook) < 0) {
                            hook = (character + 1) * 1000;
                            hook += 1020;
                        }
                    } else {
                        // Only this branch keeps the jitter bit. Character 1, jitter 1 and koState
                        // 0 give 2000 + 1 + 1020 = 3021.
                        hook += 1020;
                    }
                    // Key 2 reopens a gap of 150 even when it arrives during one.
                    gap = 150.0f;
                    break;
                case 3:
                case 4:
                    if (jitter == 0) return;
                    // An hpScale of 5 or less picks +1010 with a gap of 25; larger values pick
                    // +1012 with a gap of 50, and a null stats also takes that second branch.
                    // Character 0, jitter 1 and hpScale 3 give 2011.
                    if (stats != null && !(stats.hpScale > 5.0f)) {
                        hook += 1010;
                        gap = 25.0f;
                    } else {
                        hook += 1012;
                        gap = 50.0f;
                    }
                    break;
                // Reached only by keys 5 and 6. Character 0, jitter 0 and key 6 give 1000 + 1040 =
                // 2040.
                default:
                    hook += soundIds[key];
                    gap = 0.0f;
                    break;
            }
        } else {
            GameLoader.platform.release(hook);
            // Large keys are used as the offset directly, with no jitter bit. Character 2 and key 1500
            // give 4500.
            hook = (character + 1) * 1000 + key;
            gap = 0.0f;
        }
        fade = magicOffset;
        if (magicOffset == 0) {
            GameLoader.playSound(hook);
        }
    }

    /**
     * Sets all four tint channels to 1 and creates the eight sprites and ten slots up front.
     * readState reads into these slots in place and never creates them.
     */
    public GameState2() {
        tint[0] = 1.0f;
        tint[1] = 1.0f;
        tint[2] = 1.0f;
        tint[3] = 1.0f;
        for (int iSprite = 0; iSprite < 8; iSprite++) {
            sprites[iSprite] = new Sprite2();
        }
        int iSliceArray = 0;

        for (; iSliceArray < 10; iSliceArray++) {
            slots[iSliceArray] = new SpriteState();
            slots[iSliceArray].allocateRegions(32, 4, 32);
        }

    }

    /**
     * Returns labelFor(controlMode) of the first entry, among the first offset tiles, whose
     * keyCode equals locKey; with duplicate keys the earliest wins. An unknown key, or offset 0,
     * gives an empty string. tiles must be set whenever offset is above 0.
     */
    public final String findLabel(int locKey) {
        for (int i = 0; i < offset; i++) {
            KeyLabels loc = tiles[i];
            if (loc.keyCode == locKey)
                return loc.labelFor(controlMode);
        }
        return "";
    }

}
