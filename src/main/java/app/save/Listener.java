/*
 * Default no-op callbacks; isReady returns false unless a subclass overrides it.
 */
package app.save;

public class Listener
{
	public boolean isReady(){return false;}
	public void onStop(){}
	public void onStart(){}
}
