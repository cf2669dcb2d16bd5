package game;

/**
 * Steps the effect sprites of GameState.sprites once a frame (GameState.updateSprites): the
 * scripts that GameState.allocSprite and spawnSprite put in script, such as
 * "SetColor(80000000) ( Z250 Rect() Q)25 .", in the sprite script language of ScriptRunner.
 */
public class SpriteLogic {

    /**
     * Runs the script of the sprite to its next 'Q' (ActorRunner.run). timer counts the frames
     * the sprite has run; allocSprite and spawnSprite set it to 0, so the script then starts at
     * its first character. A sprite of a fighter (GameState.attacker set) runs its capital
     * commands for that fighter and its lowercase ones for the other; a sprite with no owner
     * runs them for fighters[0] and fighters[1], as a menu sprite does. A script that ends leaves
     * script null, which frees the sprite.
     */
    public static final void update(SpriteState sprite) {
        if (sprite.timer == 0) {
            sprite.cursor = 0;
        }
        sprite.timer++;
        if (GameState.attacker != null) {
            ActorRunner.run(sprite, GameState.attacker, GameState.defender);
        } else {
            ActorRunner.run(sprite, GameState.fighters[0], GameState.fighters[1]);
        }
    }
}
