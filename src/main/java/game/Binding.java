package game;

/**
 * Type of SpriteState.binding; the files use no member of it.
 */
public class Binding {
}
