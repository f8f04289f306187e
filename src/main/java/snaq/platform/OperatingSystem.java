package snaq.platform;

/**
* Determines the current operating system.
* The names used for the operating systems by Java are inconsistent and differ between and
* even within releases on certain platforms, so may not always be reliable. 
*/
public final class OperatingSystem
{
	private static int osCode;
	private static final int MAC9 = 90;
	private static final int MACX = 100;
	private static final int WIN95 = 11;
	private static final int WIN98 = 12;
	private static final int WINME = 13;
	private static final int WINNT = 14;
	
	static
	{
		String s = System.getProperty("os.name");
		if (s.startsWith("Mac OS"))
		{
			// Index 6 skips the "Mac OS" prefix. An "X" after it wins over a "9"; a name with
			// neither leaves osCode at 0.
			if (s.indexOf("X", 6) >= 0)
				osCode = MACX;
			else if (s.indexOf("9", 6) >= 0)
				osCode = MAC9;
		}
		else if (s.startsWith("Windows"))
		{
			// Index 7 skips "Windows". Tests run in order, so the first match wins; unlisted
			// versions leave osCode at 0.
			if (s.indexOf("95", 7) >= 0)
				osCode = WIN95;
			else if (s.indexOf("98", 7) >= 0)
				osCode = WIN98;
			else if (s.indexOf("Me", 7) >= 0)
				osCode = WINME;
			else if (s.indexOf("NT", 7) >= 0)
				osCode = WINNT;
		}
		else
		{
			osCode = 0;
		}
	}
	
	/** Constructor not used. */
	private OperatingSystem() {}
	
	/** Returns <code>true</code> if current operating system is Mac OS. */
	public static boolean isMacOS()
	{
		String s = System.getProperty("os.name");
		return s.startsWith("Mac OS");
	}
	
	/** Returns <code>true</code> if current operating system is Windows. */
	public static boolean isWindows()
	{
		String s = System.getProperty("os.name");
		return s.startsWith("Windows");
	}
	
	/** Returns <code>true</code> if current operating system is Linux. */
	public static boolean isLinux()
	{
		String s = System.getProperty("os.name");
		// Upper-casing makes only this check case-insensitive; the other checks need exact
		// prefixes.
		s = s.toUpperCase();
		return s.startsWith("LINUX");
	}
	
	/** Returns <code>true</code> if current operating system is Solaris. */
	public static boolean isSolaris()
	{
		return System.getProperty("os.name").startsWith("Solaris") ||
				System.getProperty("os.name").startsWith("SunOS");
	}
	
	/** Returns <code>true</code> if current operating system is HP-UX. */
	public static boolean isHPUX()
	{
		return System.getProperty("os.name").startsWith("HP-UX");
	}
}
