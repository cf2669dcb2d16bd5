package game;

/**
 * Cell type of GameState.gridCells; the files use no member of it.
 */
public class GridCell {
}
