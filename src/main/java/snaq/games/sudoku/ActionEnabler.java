package snaq.games.sudoku;

/**
 * Enables one of the host's actions; {@link GameAppHost#postEvent(String)} queues it on the event
 * thread.
 */
final class ActionEnabler implements Runnable
{
	final GameAppHost host;
	final String key;
	
	ActionEnabler(final GameAppHost host, final String key)
	{
		this.host = host;
		this.key = key;
	}
	
	@Override
	public void run()
	{
		host.enableActions(key);
	}
}
