package snaq.app;

import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A convenience class that manages a collection of actions. This can be used in the typical application,
 * where actions are referenced from menus/toolbars/context menus, or within components to
 * manage the states of editing and other functionality.
 * <p>
 * This class works in conjunction with {@link ResourceAction} instances.
 *
 */
public class ActionManager
{
	private static Logger log = LoggerFactory.getLogger(ActionManager.class);

	/**
	 * Maps each key to its ResourceAction. Entries are only ever added, never removed.
	 */
	protected HashMap actions = new HashMap();
	private BundleProvider bundleProvider;

	/**
	 * Constructs an empty action manager.
	 * @param b provider of the resource bundle used to create actions
	 */
	public ActionManager(BundleProvider b)
	{
		this.bundleProvider = b;
	}

	/**
	 * Retrieves the action with the given resource identifier: if it does not exist, it is added. The <code>getBaseBundle</code> method
	 * of the associated {@link BundleProvider} is called internally to locate the string resources for the action.
	 * @see ResourceAction#ResourceAction(java.util.ResourceBundle, String)
	 */
	public ResourceAction getAction(String key)
	{
		// A miss creates the action from the provider's base bundle at that moment and caches it.
		// Later bundle changes do not reach an action already created.
		ResourceAction action = (ResourceAction) actions.get(key);

		if (action != null)
		{
			return action;
		}
		else
		{
			ResourceBundle b = bundleProvider.getBaseBundle();
			action = new ResourceAction(b, key);
			actions.put(key, action);
			return action;
		}
	}

	/**
	 * Adds an action listener to all managed actions.
	 */
	public void addActionListener(ActionListener a)
	{
		// Only actions that exist now get the listener. Actions created later by getAction do not
		// receive it.
		Iterator i = actions.values().iterator();
		while (i.hasNext())
		{
			ResourceAction action = (ResourceAction) i.next();
			action.addActionListener(a);
		}
	}

	/**
	 * Sets the enable state of the specified actions in this collection.
	 * A warning message is logged if the specified actions do not exist.
	 */
	public void setActionsEnabled(boolean enabled, String... actionKeys)
	{
		for (String key : actionKeys)
		{
			// getAction creates any unknown key, so every listed key ends up with a managed
			// action.
			ResourceAction action = getAction(key);
			if (action != null)
				action.setEnabled(enabled);
			else
				log.warn("ResourceAction not found: "+key);
		}
	}

	/**
	 * Enables the specified actions.
	 * A warning message is logged if the specified actions do not exist.
	 */
	public void enable(String... actionKeys)
	{
		setActionsEnabled(true, actionKeys);
	}

	/**
	 * Disables the specified actions.
	 * A warning message is logged if the specified actions do not exist.
	 */
	public void disable(String... actionKeys)
	{
		setActionsEnabled(false, actionKeys);
	}

}
