package game;

import app.debug.ServerConnection;
import app.text.StringUtils;

public class ActionEffects extends Engine {
    public static int effectCount;
    public static Sprite2[] effectSprites;
/**
 * actor is only dereferenced when allow is true, so it must be non-null then; the false path uses
 * a fixed effect 22 and a shorter timer.
 */
public static final void showSpecialEffect(Fighter target, Fighter actor, boolean allow){
        // Every fighter except the target gets its lane reset from its key timer
        Fighter Fighter_p1 = Game.player1;
        int Fighter_temp;
        if(Fighter_p1 != target)
            Fighter_temp = Fighter_p1.keyTimer;
        else
            Fighter_temp = 512;
        Fighter_p1.lane = Fighter_temp;
        Fighter Fighter_p2 = Game.player2;
        if(Fighter_p2 != target)
            Fighter_temp = Fighter_p2.keyTimer;
        else
            Fighter_temp = 512;
        Fighter_p2.lane = Fighter_temp;
        releaseTarget();
        Sprite.setTextId("fx2", 0);
        if(allow){
            Engine.stopTrack();
            Game.instance.timer = 160;
            // Phase 1041 selects effect 22, any other phase 23.
            Game.instance.effect = Game.spawnEffect(256.0F, 100.0F, Game.instance.phase != 1041 ? 23 : 22, 1);
            if(actor.gold >= 3)
                Game.runScript("SetColor(FFFFFFFF) SetShader(_neg) T1=0 ( T1+1 If T1> 16 T1=1 ( Z250 SetImage(#1) Rect(0,0,320,240) Q)3 )33 SetImage(0) SetShader(_tex) .  ", -1);
            else
                Display.setFade(-0.02F);
            if(actor.state == 8 || actor.gold < 3)
                actor.applyEvent(2, 5);
            if(target == null){
                // count must be 0 or 1; XOR picks the other fighter, so 0 gives 1 and 1 gives 0.
                Fighter Fighter_other = Game.fighters[actor.count ^ 1];
                if(Fighter_other.state == 8)
                    Fighter_other.applyEvent(2, 5);
            }
            // Only phase 17 with a nonzero meter touches the connection state.
            if(Game.instance.phase == 17 && Game.meter.value != 0){
                ServerConnection.localPlayer.timer = 1;
                ServerConnection.queued = false;
            }
        } else{
            Game.instance.timer = 80;
            Game.instance.effect = Game.spawnEffect(256.0F, 100.0F, 22, 1);
            Display.setFade(-0.02F);
        }
    }

/**
 * index picks the shader (0 and 1 have their own, any other value uses _b2g), the palette entry
 * and text id index + 1210, so index 2 gives #1212. It must be a valid palette index.
 */
public static final void showMessageEffect(int index, String text, Fighter target, Fighter actor, boolean allow){
        Game.fighters[0].lane = Game.fighters[0].keyTimer;
        Game.fighters[1].lane = Game.fighters[1].keyTimer;
        // effectCount must not exceed effectSprites.length.
        for(int effectIndex = 0; effectIndex < effectCount; effectIndex++)
            effectSprites[effectIndex].count = 0;

        if(allow){
            Engine.stopTrack();
            if(actor.state == 8 || actor.gold < 3)
                actor.applyEvent(2, 5);
            if(target == null){
                Fighter other = Game.fighters[actor.count ^ 1];
                if(other.state == 8)
                    other.applyEvent(2, 5);
            }
        }
        releaseTarget();
        Game.instance.timer = allow ? 150 : 110;
        Sprite.obtainSimple(60, 3, 0);
        Sprite text2 = Sprite.obtainNamed(60, "Y-20 SetFont(red) Sx0 (Sx+3 PT0Q)2 W%tkoo w%tkoo (Sx+3 PT0Q)6 (Sx+0.05 PT0Q)80 (Sx+0.03 PT0Q)-1 SetSpeed(#2) (Sx-4 PT0Q)5 Sx0 #" + (index + 1210) + " ..,");
        String script;
        // The repeat count spliced in is 80 when allowed and 65 otherwise.
        if(!allow || actor.gold < 3)
            script = StringUtils.concat(StringUtils.newBuilder("SetColor(FFFFFFFF) SetShader(").append(index == 0 ? "_tex" : index == 1 ? "_b2r" : "_b2g").append(" T1=0 ( T1+1 If T1> ").append(16).append(" T1=1 ( Z250 SetImage(#1) Rect() Q)3 )"), allow ? "80" : "65", " ( Z250 SetImage(#1) SetAlpha(-0.1) Rect() Q)10 SetImage(0) SetShader(_tex) .  ");
        else
            script = "SetColor(FFFFFFFF) SetShader(_neg) T1=0 ( T1+1 If T1> 16 T1=1 ( Z250 SetImage(#1) Rect(0,0,320,240) Q)3 )33 SetImage(0) SetShader(_tex) .  ";

        Game.runScript(script, -1);
        Sprite textSprite = Sprite.pool[60];
        textSprite.matrix[1] = allow ? 70F : 30F;
        textSprite.matrix[2] = allow ? 0.5F : 1.0F;
        Game.copyValues(text2.position, Stage.platformGauge);
        Game.copyValues(text2.colorFilter, Display.palette[index]);
        text2.texts[0] = text;
        if(allow && Game.instance.phase == 17 && Game.meter.value != 0){
            ServerConnection.localPlayer.timer = 1;
            ServerConnection.queued = false;
        }
    }

}
