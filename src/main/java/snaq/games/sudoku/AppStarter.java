package snaq.games.sudoku;

/**
 * Starts the application on the event thread: creates the host and opens its first window.
 */
final class AppStarter implements Runnable
{
	@Override
	public void run()
	{
		GameAppHost.instance = new GameAppHost();
		GameAppHost.instance.actionPerformed_new(null);
	}
}
