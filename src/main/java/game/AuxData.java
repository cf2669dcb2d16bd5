package game;

/**
 * Per-fighter helper state of the automatic (one-button) control and the training dummy, kept in
 * GameState2.auxData: the auto-move step and table row, the burst/hit counts that trigger the
 * dummy's counter attack, its charge, and the delay and bar value the move effects set.
 */
public class AuxData {
    public int kind;
    public int step;
    public float delay;
    public int burst;
    public int hits;
    public float charge;
    public int tableIndex;
    public boolean pending;
    public float barValue;

    public AuxData() {
    }
}
