package game;

/**
 * Steps the move scripts of the fighter slots (GameState2.slots; ActionEffects.applyMove puts the
 * script of the move from <prefix>mv.mvs in script) once a frame, in the sprite script language
 * of ScriptRunner. A slot keeps its script in script, the read position in cursor, its loop stack
 * in indices and weights and its registers in matrix, as a menu Sprite does for Sprite.draw.
 * ActionEffects.updateBattle calls step only once the slot's delay has run out, with
 * GameState.currentFighter the slot's fighter, and afterwards draws the calls queued in buffer.
 */
public class ActorRunner {

    /**
     * One frame of a slot. A hold that ActionEffects.applyHitThreshold left in pivotY starts
     * first: it goes into delay and the slot keeps its last frame. Otherwise the script runs to
     * its next 'Q', and the frame it then shows (frame of the fighter's Batch in parent) is queued
     * in buffer, and that frame's hit boxes are put in regions.
     */
    public static final void step(SpriteState sprite) {
        if (sprite.pivotY > 0.0F) {
            sprite.delay = sprite.pivotY;
            sprite.pivotY = 0.0F;
            return;
        }
        run(sprite, GameState.currentFighter, GameState.otherFighter);
        sprite.buffer.cursor = 0;
        sprite.regionCount = 0;
        if (sprite.script != null) {
            // The draw goes where ActionEffects.emitHitBoxes puts the boxes: posX/posY plus the
            // offsets, mirrored by zIndex. Slots only ever get a scaleY (initFighter and applyMove
            // set it to 1), so it scales both ways.
            DrawCall draw = sprite.buffer.next();
            draw.batch = sprite.parent;
            draw.frameIndex = sprite.frame;
            draw.baseX = sprite.posX;
            draw.baseY = sprite.posY;
            draw.localX = sprite.offsetX;
            draw.localY = sprite.offsetY;
            draw.scaleX = sprite.scaleY;
            draw.scaleY = sprite.scaleY;
            draw.flip = sprite.zIndex;
            // The fighter's palette (the draw mode of GameState.getPaletteOffset).
            draw.sprite.count = GameState.currentFighter.palette;
            draw.rotationDeg = sprite.rotation;
            draw.pivotX = sprite.posX;
            draw.pivotY = sprite.posY;
            ActionEffects.emitHitBoxes(sprite, sprite.frame);
        }
    }

    /**
     * Runs the script of sprite from its cursor to the next 'Q' the way Sprite.draw does: blanks
     * and '_' are passed over, every other character starts a command of ScriptRunner. Commands
     * written in capitals act for first (GameState.currentFighter) and lowercase ones for second.
     * A '.' or a script too short for another command ends it (script becomes null). When a
     * command starts the sprite on another script (applyMove sets cursor 0), the run stops and
     * that script starts at the next frame. currentFighter and otherFighter are restored.
     */
    static final void run(SpriteState sprite, GameState2 first, GameState2 second) {
        GameState2 current = GameState.currentFighter;
        GameState2 other = GameState.otherFighter;
        String text = sprite.script;
        ScriptRunner.activeSprite2 = ScriptRunner.activeSprite = sprite;
        ScriptRunner.scriptText = text;
        ScriptRunner.charPos = sprite.cursor;
        ScriptRunner.done = false;
        // cursor reads -1 while the script runs, so a cursor set by a command is seen.
        sprite.cursor = -1;
        scriptLoop:
        while (!ScriptRunner.done && sprite.cursor < 0) {
            if (ScriptRunner.charPos >= text.length()) {
                sprite.script = null;
                break;
            }
            ScriptRunner.curChar = text.charAt(ScriptRunner.charPos);
            boolean lower = ScriptRunner.curChar >= 'a' && ScriptRunner.curChar <= 'z';
            GameState.currentFighter = lower ? second : first;
            GameState.otherFighter = lower ? first : second;
            switch (ScriptRunner.curChar) {
                case ' ':
                case '_':
                    ScriptRunner.charPos += 1;
                    break;
                case 'Q':
                    ScriptRunner.charPos += 1;
                    break scriptLoop;
                default:
                    if (ScriptRunner.charPos + 2 >= text.length()) {
                        sprite.script = null;
                        break scriptLoop;
                    }
                    ScriptRunner.nextChar = text.charAt(ScriptRunner.charPos + 1);
                    ScriptRunner.afterNextChar = text.charAt(ScriptRunner.charPos + 2);
                    ScriptRunner.runCommand(ScriptRunner.curChar);
                    break;
            }
        }
        if (sprite.cursor < 0) {
            sprite.cursor = ScriptRunner.charPos;
        }
        ScriptRunner.activeSprite2 = ScriptRunner.activeSprite = null;
        GameState.currentFighter = current;
        GameState.otherFighter = other;
    }
}
