package snaq.app;

import java.util.ResourceBundle;

/**
 * Something which can provide a java.util.ResourceBundle of localized resources.
 *
 */
public interface BundleProvider
{
	/** Gets the resource bundle used to create managed actions. */
	public ResourceBundle getBaseBundle();
}
