package game.save;

/**
 * Game-wide settings kept in Platform.settings.
 */
public class Settings {
	/**
	 * The asset opened again when a server session ends; null for none.
	 */
	public String resourceName;
	/**
	 * 1 shows the combo popups (Link, Cross-Up, Counter-Link) during fights.
	 */
	public int popupLevel;
	public int mode;
}
