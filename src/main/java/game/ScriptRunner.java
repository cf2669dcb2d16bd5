package game;

/**
 * Runs the effect scripts of sprites ("SetColor(80000000) ( Z250 Rect() Q)25 .") and reads the
 * names and values of AI conditions. Sprite.draw (and ActorRunner.run, for fighter slots and effect
 * sprites) steps a script one command at a time: it keeps the text in scriptText and the read
 * position in charPos, and handles blanks and 'Q' (end of frame) itself. A sprite keeps its loop
 * stack in indices (loop start) and weights (repeats left), three levels deep, and its registers
 * T0..T15 in matrix; "#n" reads register n.
 */
public class ScriptRunner {
    public static String scriptText;
    public static int charPos;
    // The text and position that readName and readValue read; runCommand reads the running
    // script through them, and AI conditions set them to the condition text.
    public static String source;
    public static int position;
    public static char curChar;
    public static char nextChar;
    public static char afterNextChar;
    public static boolean done;
    // The sprite whose script runs: a menu Sprite (Sprite.draw), a fighter slot (ActorRunner) or
    // an effect sprite (SpriteLogic).
    public static SpriteState activeSprite;
    public static SpriteState activeSprite2;
    public static Sprite curActor;
    public static Sprite nextSprite;
    // Texture ids of the versus backgrounds vsbg0 to vsbg15.
    public static int[] imageTable = new int[16];

    /**
     * True for the characters that end a name read by an AI condition.
     */
    public static final boolean isDelimiter(char c) {
        return c == '.' || c == '_';
    }

    /**
     * Reads the letters at position + offset and leaves position after them. Leading blanks are
     * skipped; "" comes back when no letter follows.
     */
    public static final String readName(int offset) {
        int pos = skipBlanks(position + offset);
        int start = pos;
        while (pos < source.length() && Character.isLetter(source.charAt(pos))) {
            pos++;
        }
        position = pos;
        return source.substring(start, pos);
    }

    /**
     * Reads a number at position + offset and leaves position after it: an optional sign, then
     * digits with an optional fraction, or "#n" for register n of the active sprite. A sign with
     * no number gives 0.
     */
    public static final float readValue(int offset) {
        int pos = skipBlanks(position + offset);
        int length = source.length();
        float sign = 1.0F;
        if (pos < length && (source.charAt(pos) == '+' || source.charAt(pos) == '-')) {
            if (source.charAt(pos) == '-') {
                sign = -1.0F;
            }
            pos++;
        }
        if (pos < length && source.charAt(pos) == '#') {
            position = pos + 1;
            int register = (int) readValue(0);
            return sign * activeSprite.matrix[register & 15];
        }
        int start = pos;
        while (pos < length && (Character.isDigit(source.charAt(pos)) || source.charAt(pos) == '.')) {
            pos++;
        }
        position = pos;
        if (pos == start) {
            return 0.0F;
        }
        return sign * Float.parseFloat(source.substring(start, pos));
    }

    static final int skipBlanks(int pos) {
        while (pos < source.length() && source.charAt(pos) == ' ') {
            pos++;
        }
        return pos;
    }

    // True when the next value is written with a sign, so it changes the current value.
    static final boolean relative() {
        int pos = skipBlanks(position);
        return pos < source.length() && (source.charAt(pos) == '+' || source.charAt(pos) == '-');
    }

    static final float change(float current) {
        boolean add = relative();
        float value = readValue(0);
        return add ? current + value : value;
    }

    // The text between the brackets that follow, with position left after the ')'.
    static final String readArgs() {
        int open = source.indexOf('(', position);
        int close = source.indexOf(')', open);
        position = close + 1;
        return source.substring(open + 1, close).trim();
    }

    static final float argValue(String arg, float current) {
        if (arg.startsWith("#")) {
            return activeSprite.matrix[Integer.parseInt(arg.substring(1)) & 15];
        }
        float value = Float.parseFloat(arg);
        return arg.startsWith("+") || arg.startsWith("-") ? current + value : value;
    }

    static final void parseColor(String arg, float[] color) {
        long argb = Long.parseLong(arg, 16);
        color[3] = ((argb >> 24) & 0xFF) / 255.0F;
        color[0] = ((argb >> 16) & 0xFF) / 255.0F;
        color[1] = ((argb >> 8) & 0xFF) / 255.0F;
        color[2] = (argb & 0xFF) / 255.0F;
    }

    /**
     * Runs the command that starts with c at charPos and leaves charPos after it. A '.' ends the
     * script and hides the sprite.
     */
    public static final void runCommand(int c) {
        source = scriptText;
        position = charPos;
        command(c);
        charPos = position;
    }

    static final void command(int c) {
        SpriteState sprite = activeSprite;
        // Texts, fonts, images, the second colours and the state belong to menu sprites; for a
        // fighter slot or an effect sprite (a plain SpriteState) those commands are passed over.
        Sprite shown = sprite instanceof Sprite ? (Sprite) sprite : null;
        switch (c) {
            case '.':
                sprite.script = null;
                if (shown != null) {
                    shown.state = -1;
                }
                done = true;
                return;
            case '(': {
                int level = 0;
                while (level < 2 && sprite.indices[level] >= 0) {
                    level++;
                }
                position++;
                sprite.indices[level] = position;
                sprite.weights[level] = -1.0F;
                return;
            }
            case ')': {
                int level = 2;
                while (level > 0 && sprite.indices[level] < 0) {
                    level--;
                }
                position++;
                int count = (int) readValue(0);
                // The first pass sets the number of repeats left; a negative count repeats for as
                // long as the script runs.
                if (sprite.weights[level] < 0.0F) {
                    sprite.weights[level] = count;
                }
                if (count < 0 || --sprite.weights[level] > 0.0F) {
                    position = sprite.indices[level];
                } else {
                    sprite.indices[level] = -1;
                    sprite.weights[level] = -1.0F;
                }
                return;
            }
            case ':':
                position++;
                readName(0);
                readValue(0);
                return;
            case '>': {
                position += 2;
                int from = position;
                readName(0);
                readValue(0);
                String label = ":" + source.substring(from, position).trim();
                int at = source.indexOf(label);
                if (at >= 0) {
                    position = at + label.length();
                }
                return;
            }
            case '#':
                position++;
                GameLoader.playSound((int) readValue(0));
                return;
        }
        String name = readName(0);
        if (name.length() == 0) {
            // Anything that is not a command is skipped.
            position++;
            return;
        }
        if (position < source.length() && Character.isDigit(source.charAt(position)) && name.startsWith("Set")) {
            // A digit right after a Set name belongs to it, as in SetColor2.
            name = name + source.charAt(position++);
        }
        GameState2 fighter = GameState.currentFighter;
        if (name.equals("If")) {
            if (!condition()) {
                // A false condition skips the command after it.
                int pos = skipBlanks(position);
                while (pos < source.length() && source.charAt(pos) != ' ') {
                    pos++;
                }
                position = pos;
            }
        } else if (name.equals("T")) {
            int register = (int) readValue(0) & 15;
            char op = source.charAt(position);
            if (op == '=') {
                position++;
                if (source.charAt(position) == '\'') {
                    int end = source.indexOf('\'', position + 1);
                    if (shown != null) {
                        shown.texts[register] = source.substring(position + 1, end);
                    }
                    position = end + 1;
                } else {
                    sprite.matrix[register] = readValue(0);
                }
            } else {
                sprite.matrix[register] += readValue(0);
            }
        } else if (name.equals("X") || name.equals("SCX")) {
            // A fighter slot or an effect sprite faces zIndex (1 right, -1 left): a signed X moves
            // it forward (X+2) or back (X-2) from where it faces; a menu sprite moves in x.
            sprite.posX = shown == null && relative() ? sprite.posX + readValue(0) * sprite.zIndex : change(sprite.posX);
        } else if (name.equals("Y") || name.equals("SCY")) {
            sprite.posY = change(sprite.posY);
        } else if (name.equals("IX")) {
            // "IX<x>Y<y>" (the list buttons: "IX+17Y+8PT0Q" every frame) is one command, the
            // offset of the picture inside the sprite; its Y is not the sprite's own Y, so the
            // button stays where its script put it.
            sprite.offsetX = (int) readValue(0);
            if (position < source.length() && source.charAt(position) == 'Y') {
                position++;
                sprite.offsetY = (int) readValue(0);
            }
        } else if (name.equals("A")) {
            sprite.originX = change(sprite.originX);
        } else if (name.equals("O")) {
            sprite.originY = change(sprite.originY);
        } else if (name.equals("Z")) {
            sprite.layerDepth = (int) change(sprite.layerDepth);
        } else if (name.equals("Sx")) {
            sprite.scaleX = change(sprite.scaleX);
        } else if (name.equals("Sy")) {
            sprite.scaleY = change(sprite.scaleY);
        } else if (name.equals("Ss")) {
            sprite.scaleX = sprite.scaleY = change(sprite.scaleX);
        } else if (name.equals("PT")) {
            int register = (int) readValue(0) & 15;
            if (shown != null) {
                shown.text = shown.texts[register];
            }
        } else if (name.equals("IP")) {
            sprite.frame = (int) readValue(0);
        } else if (name.equals("W") || name.equals("w")) {
            // Holds the fighter for the given number of frames.
            float frames;
            if (source.charAt(skipBlanks(position)) == '%') {
                readName(1);
                frames = GameState.instance.timer;
            } else {
                frames = readValue(0);
            }
            ActionEffects.applyHitThreshold(fighter, fighter.slots[0], frames, true);
        } else if (name.equals("Rect")) {
            String arg = readArgs();
            float[] rect = {0.0F, 0.0F, 320.0F, 240.0F};
            if (arg.length() > 0) {
                String[] parts = arg.split(",");
                for (int i = 0; i < 4; i++) {
                    rect[i] = Float.parseFloat(parts[i].trim());
                }
            }
            GameEngine.drawDepth = sprite.layerDepth;
            GameLoader.setRect(rect[0], rect[1], rect[2], rect[3], sprite.colorTint);
        } else if (name.equals("SetColor")) {
            parseColor(readArgs(), sprite.colorTint);
        } else if (shown != null && name.equals("SetColor2")) {
            parseColor(readArgs(), shown.colorMul);
        } else if (shown != null && name.equals("SetFontColor")) {
            parseColor(readArgs(), shown.colorFilter);
        } else if (name.equals("SetAlpha")) {
            sprite.colorTint[3] = argValue(readArgs(), sprite.colorTint[3]);
        } else if (shown != null && name.equals("SetBlendFac")) {
            shown.colorMul[3] = argValue(readArgs(), shown.colorMul[3]);
        } else if (shown != null && name.equals("SetBlend")) {
            // Blend n draws the extra colorMul pass n of Sprite.draw.
            shown.flags = (shown.flags & 1) | (int) argValue(readArgs(), 0.0F) << 1;
        } else if (shown != null && name.equals("SetImage")) {
            shown.layer = (int) argValue(readArgs(), 0.0F);
        } else if (shown != null && name.equals("SetFont")) {
            shown.fontName = readArgs();
        } else if (name.equals("SetSpeed")) {
            sprite.matrix[0] = argValue(readArgs(), 0.0F);
        } else if (name.equals("ScShake")) {
            GameState.instance.shakeAmount = argValue(readArgs(), 0.0F);
        } else if (name.equals("SetMenu")) {
            GameMenu.changeScreen((int) argValue(readArgs(), 0.0F));
        } else if (shown != null && (name.equals("SetFState") || name.equals("setFState"))) {
            // On a banner (showBanner: the tutorial's GREAT!, the combo's SUCCESS!) state 2 ends
            // the fight: its fade out starts, after which updateBattle leaves it as at a match's end.
            if (argValue(readArgs(), 0.0F) == 2.0F) {
                GameState.instance.transitionSpeed = 1.0F / 60.0F;
                GameState.instance.transitionPending = true;
            }
        } else if (name.equals("SetFState") || name.equals("setFState")) {
            ActionEffects.applyMove(fighter, (int) argValue(readArgs(), 0.0F), true);
        } else if (name.equals("SetAtk") || name.equals("SetLevel") || name.equals("SetDmg") || name.equals("SetPrio")
                || name.equals("SetHitStun") || name.equals("SetGuardStun") || name.equals("SetBox")) {
            attack(sprite, name, readArgs());
        } else if (source.charAt(position) == '(') {
            // Shader and background commands need the GL renderer, which this tree does not
            // have; their argument is read and passed over.
            readArgs();
        }
    }

    /**
     * The attack of a move, set by its script on the slot that hits (ActionEffects.applyMove
     * clears atkS, levelS, hpScale, defS and the boxes at each move start; the other values stay
     * until set again). The move data names no attack command, so these are a chosen plain form:
     * one Set command per value (or group of values) that the hit code (findHitTarget,
     * resolveHit, resolveAttack, calculateDamage) reads off the slot; each takes its values in
     * brackets, a signed value changes the current one and "#n" reads register n:
     *   SetAtk(n)            extra.atkS: attack level in the low four bits (plus the flag bits
     *                        0x10/0x20 sound, 0x40 not guarded, 0x80 lift); positive = can hit
     *   SetLevel(n)          extra.levelS: 0 mid, 1 low (no standing block), 2 overhead (no
     *                        crouching block)
     *   SetDmg(d)            extra.mpScale: the damage of a clean hit, and the power that block
     *                        damage is scaled from
     *   SetPrio(p)           extra.hpScale: nonzero while the attack can hit (its clash strength);
     *                        SetPrio(0) ends the active part of the move
     *   SetHitStun(w,x,t)    extra.wS, xS, tS on a clean hit: hit stun frames (not 0, the push
     *                        speed is divided by it), push distance, hit stop frames
     *   SetGuardStun(u,v,y)  extra.uS, vS, yS on a guarded hit: hit stop frames, guard stun frames
     *                        (not 0, divided by), push distance
     *   SetBox(x0,y0,x1,y1)  adds an attack box (clips, clipDepth; at most clips.length): x0 to x1
     *                        ahead of the slot's position (mirrored by its facing), y0 to y1 above
     *                        its feet; SetBox() removes the boxes
     */
    static final void attack(SpriteState sprite, String name, String args) {
        Unit hit = sprite.extra;
        String[] arg = args.length() > 0 ? args.split(",") : new String[0];
        for (int i = 0; i < arg.length; i++) {
            arg[i] = arg[i].trim();
        }
        if (name.equals("SetAtk")) {
            hit.atkS = (int) argValue(arg[0], hit.atkS);
        } else if (name.equals("SetLevel")) {
            hit.levelS = (int) argValue(arg[0], hit.levelS);
        } else if (name.equals("SetDmg")) {
            hit.mpScale = argValue(arg[0], hit.mpScale);
        } else if (name.equals("SetPrio")) {
            hit.hpScale = argValue(arg[0], hit.hpScale);
        } else if (name.equals("SetHitStun")) {
            hit.wS = argValue(arg[0], hit.wS);
            hit.xS = argValue(arg[1], hit.xS);
            hit.tS = argValue(arg[2], hit.tS);
        } else if (name.equals("SetGuardStun")) {
            hit.uS = argValue(arg[0], hit.uS);
            hit.vS = argValue(arg[1], hit.vS);
            hit.yS = argValue(arg[2], hit.yS);
        } else if (arg.length == 0) {
            sprite.clipDepth = 0;
        } else if (sprite.clipDepth < sprite.clips.length) {
            IntRect box = sprite.clips[sprite.clipDepth++];
            // findHitTarget reads minX..maxX as the x range and minY (top) and maxY as
            // heights above the feet.
            box.minX = (int) argValue(arg[0], 0.0F);
            box.maxY = (int) argValue(arg[1], 0.0F);
            box.maxX = (int) argValue(arg[2], 0.0F);
            box.minY = (int) argValue(arg[3], 0.0F);
        }
    }

    // Evaluates the condition after "If": "state(n)", "power(n)" or "Tn> v", "Tn< v", "Tn= v".
    static final boolean condition() {
        String name = readName(0);
        if (name.equals("state")) {
            int state = (int) Float.parseFloat(readArgs());
            return activeSprite instanceof Sprite && ((Sprite) activeSprite).state == state;
        }
        if (name.equals("power")) {
            return (GameState.fighters[(int) Float.parseFloat(readArgs())].order & 0x2000) != 0;
        }
        float value = activeSprite.matrix[(int) readValue(0) & 15];
        char op = source.charAt(position++);
        float limit = readValue(0);
        return op == '>' ? value > limit : op == '<' ? value < limit : value == limit;
    }
}
