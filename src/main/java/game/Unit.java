/*
 * Record of a unit's stat values, a sprite template reference, move data and per-frame counters.
 * readFrom and writeTo move the first 19 declared fields, from hpScale to tierS, through a
 * DataBuffer in one fixed order; wS through uS, the move fields and the counters are never stored.
 * copyFrom instead fills most stat fields from a SpriteState's extra Unit and points template at
 * that sprite.
 */
package game;

import app.save.DataBuffer;

public class Unit {
    public float hpScale;
    public float mpScale;
    public float speedS;
    public int levelS;
    public int atkS;
    public int defS;
    public int spdS;
    public int magS;
    public String nameS;
    public String iconS;
    public int costS;
    /**
     * Saved by writeTo as the template's spriteCount, or -1 when null, and restored through
     * SpriteState.lookup.
     */
    public SpriteState template;
    public float sizeS;
    public int rankS;
    public float weightS;
    public int kindS;
    public boolean flagS;
    public boolean flagR;
    public int tierS;
    public float wS;
    public float xS;
    public float yS;
    public float zS;
    public float vS;
    public float tS;
    public float uS;
    // The move definition of an attack slot (SpriteState.extra) as resolveAttack reads it (its hit
    // result defS, counter kind kindS and counter bonus weightS are the fields above).
    public float recovery;
    public int flags;
    public int vertices;
    public float meterS;
    // Last-hit record of a fighter (GameState2.stats) and its per-frame values.
    public int chainCount;
    public int hitFlag;
    public int cooldown;
    public float factor = 1.0F;
    public float guardMax;
    // Step counters reset with the slot (ActionEffects.initFighter).
    public float offsetX;
    public float offsetY;
    public int stepCount;
    public int stepTimer;
    public int state;
    public float progress;
    public boolean active;
    public boolean finished;

    public Unit() {
    }

    /**
     * Must read exactly what writeTo writes, in the same order and widths. Reordering one without
     * the other shifts every later field, including everything GameState2.readState reads after
     * stats.
     */
    public void readFrom(DataBuffer dataStream) {
        hpScale = dataStream.readFloat();
        mpScale = dataStream.readFloat();
        speedS = dataStream.readFloat();
        levelS = dataStream.readShort();
        atkS = dataStream.readShort();
        defS = dataStream.readShort();
        spdS = dataStream.readShort();
        magS = dataStream.readShort();
        nameS = dataStream.readString();
        iconS = dataStream.readString();
        costS = dataStream.readShort();
        int templateIndex = dataStream.readShort();
        template = SpriteState.lookup(templateIndex);
        sizeS = dataStream.readFloat();
        // rankS, kindS and tierS travel as one byte each and come back through readUnsignedByte.
        rankS = dataStream.readUnsignedByte();
        weightS = dataStream.readFloat();
        kindS = dataStream.readUnsignedByte();
        flagS = dataStream.readBoolean();
        flagR = dataStream.readBoolean();
        tierS = dataStream.readUnsignedByte();
    }

    // Takes the sprite's own values but keeps this unit's name, icon and cost.
    public void copyFrom(SpriteState sp) {
        // sp.extra must be non-null. The move fields from recovery to meterS and the last-hit and
        // step counters are left untouched. wS through uS are copied here even though the stream
        // never carries them.
        Unit source = sp.extra;
        hpScale = source.hpScale;
        mpScale = source.mpScale;
        speedS = source.speedS;
        levelS = source.levelS;
        atkS = source.atkS;
        defS = source.defS;
        spdS = source.spdS;
        magS = source.magS;
        // template becomes sp itself, so a later writeTo saves sp's spriteCount.
        template = sp;
        sizeS = source.sizeS;
        rankS = source.rankS;
        weightS = source.weightS;
        kindS = source.kindS;
        flagS = source.flagS;
        flagR = source.flagR;
        wS = source.wS;
        vS = source.vS;
        tS = source.tS;
        uS = source.uS;
        zS = source.zS;
        xS = source.xS;
        yS = source.yS;
        tierS = source.tierS;
    }

    public void writeTo(DataBuffer dataStream) {
        dataStream.writeFloat(hpScale);
        dataStream.writeFloat(mpScale);
        dataStream.writeFloat(speedS);
        dataStream.writeShort(levelS);
        dataStream.writeShort(atkS);
        dataStream.writeShort(defS);
        dataStream.writeShort(spdS);
        dataStream.writeShort(magS);
        dataStream.writeString(nameS);
        dataStream.writeString(iconS);
        dataStream.writeShort(costS);
        SpriteState ss = template;
        int templateIndex = -1;
        if (ss != null) templateIndex = ss.spriteCount;
        dataStream.writeShort(templateIndex);
        dataStream.writeFloat(sizeS);
        dataStream.writeByte(rankS);
        dataStream.writeFloat(weightS);
        dataStream.writeByte(kindS);
        dataStream.writeBoolean(flagS);
        dataStream.writeBoolean(flagR);
        dataStream.writeByte(tierS);
    }
}
