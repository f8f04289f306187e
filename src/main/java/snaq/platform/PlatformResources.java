package snaq.platform;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.UIManager;

/**
* Manages retrieval of platform-specific resources based upon the current operating system.
*/
public class PlatformResources
{
	/** Constructor not needed. */
	private PlatformResources() {}
	
	/**
	* Constructs an ordered <code>String</code> key for platform-specific resource lookup.
	* If the platform-specific lookup fails, then the standard resource key <code>key</code>
	* is used for resource location. If both fail, a <code>MissingResourceException</code>
	* is thrown.
	* @param bundle resource bundle to use for resource lookup
	* @param key standard resource key for lookup purposes
	* @return <code>String</code> containing localised resource
	* @exception NullPointerException if <code>key</code> argument equals <code>null</code>.
	* @exception MissingResourceException if no object for the given key can be found
	* @exception ClassCastException if the object found for the given key is not a string
	*/
	public static String getPlatformResourceString(final ResourceBundle bundle, final String key)
	{
		// u holds the general value and t the OS-specific one; a non-null t always wins at the
		// end.
		String t, u = null;
		String[] a = null;
		String lnfName = UIManager.getLookAndFeel().getClass().getName();
		// Keeps the simple class name, e.g. "MetalLookAndFeel" for
		// javax.swing.plaf.metal.MetalLookAndFeel, so variant keys look like
		// "key.MetalLookAndFeel".
		if (lnfName != null && lnfName.indexOf(".") >= 0)
			lnfName = lnfName.substring(lnfName.lastIndexOf(".") + 1);
		
		// Check for general case.
		t = null;
		try
		{
			u = bundle.getString(key);
		}
		catch (MissingResourceException ex) {}
		// A look-and-feel variant of the plain key replaces the plain value when present.
		if (lnfName != null)
		{
			try
			{
				u = bundle.getString(key + "." + lnfName);
			}
			catch (MissingResourceException ex) {}
		}
		
		// Check for OS-specific variants.
		if (OperatingSystem.isMacOS())
		{
			a = new String[] {key + ".mac", key + ".macintosh"};
		}
		else if (OperatingSystem.isWindows())
		{
			a = new String[] {key + ".win", key + ".windows"};
		}
		else if (OperatingSystem.isLinux())
		{
			a = new String[] {key + ".lnx", key + ".linux"};
		}
		else if (OperatingSystem.isSolaris())
		{
			a = new String[] {key + ".sun", key + ".sunos", key + ".solaris"};
		}
		else if (OperatingSystem.isHPUX())
		{
			a = new String[] {key + ".hpx", key + ".hpux"};
		}
		if (a != null)
		{
			// Later names in the list override earlier ones, but the first hit with the
			// look-and-feel suffix stops the search.
			for (int i = 0; i < a.length; i++)
			{
				String keyName = a[i];
				try
				{
					t = bundle.getString(keyName);
				}
				catch (MissingResourceException ex) {}
				
				// Check for OS-specific variants with LnF identifier.
				if (lnfName != null)
				{
					try
					{
						// "key.mac.Aqua"
						t = bundle.getString(keyName + "." + lnfName);
						break;
					}
					catch (MissingResourceException ex) {}
				}
			}
		}
		
		// Missing keys were swallowed above, so failure is reported only when neither a general
		// nor an OS-specific value exists.
		if (t == null && u == null)
			throw new MissingResourceException("Missing resource for key: '" + key + "'",
				bundle.getClass().getName(), key);
		return t != null ? t : u;
	}
}
