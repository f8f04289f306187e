package snaq.platform;

import java.util.ResourceBundle;

/**
* ResourceBundleProvider.
*/
public interface ResourceBundleProvider
{
	/** Returns the resource bundle for this window. */
	public abstract ResourceBundle getBundle();
}
