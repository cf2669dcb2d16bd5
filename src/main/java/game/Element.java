package game;

/**
 * Cell type of ActionEffects.elementGrid; the files use no member of it.
 */
public class Element {
}
