package snaq.filter;

import java.io.File;
import java.io.FilenameFilter;

/**
* <code>FilenameFilter</code> derived class to assist with filtering of directory listings
* based upon file extensions.
*/
public final class ExtensionFilter implements FilenameFilter
{
	private RegexFilter filter;
	private String[] extensions;
	private boolean caseSensitive;
	
	/**
	* Constructor.
	* @param extensions array of file extensions to filter by
	* @param caseSensitive <code>true</code> if case-sensitive (for match), <code>false</code> otherwise
	* @throws NullPointerException if the <code>extensions</code> equals <code>null</code>.
	*/
	public ExtensionFilter(String[] extensions, boolean caseSensitive)
	{
		// If null argument, exception thrown...
		this.caseSensitive = caseSensitive;
		// caseSensitive must already be set, because setExtensions reads it to build the filter.
		setExtensions(extensions);
	}
	
	/**
	* Constructor.
	* @param extensions single file extension to filter by
	* @param caseSensitive <code>true</code> if case-sensitive (for match), <code>false</code> otherwise
	*/
	public ExtensionFilter(String extensions, boolean caseSensitive)
	{
		this(new String[] {extensions}, caseSensitive);
	}
	
	/**
	* Checks whether the <code>RegexFilter</code> accepts the filename.
	* <code>FilenameFilter</code> interface method.
	* @param dir the parent directory
	* @param name the name of the file to check
	* @return <code>true</code> if the object should be included in the list (due to having
	* matching extension), or <code>false</code> if it should be excluded.
	*/
	@Override
	public boolean accept(final File dir, final String name)
	{
		// Ignore directories.
		File f = new File(dir, name);
		// Directories are rejected even when their name ends in a listed extension.
		if (f.isDirectory())
			return false;
		else
			return filter.accept(dir, name);
	}
	
	/**
	* Sets the list of extensions this filter uses.
	* @param newExts file extensions to filter by
	*/
	public void setExtensions(final String[] newExts)
	{
		// The copy stops later changes to the caller's array from altering the stored extensions.
		this.extensions = new String[newExts.length];
		System.arraycopy(newExts, 0, extensions, 0, newExts.length);
		// Builds one pattern, e.g. {"txt","csv"} gives ^.*\.(txt|csv)$. Extensions go in as regex
		// text, and an empty array gives ^.*\.()$, which accepts only names ending in a dot.
		StringBuilder sb = new StringBuilder("^.*\\.(");
		for (int i = 0; i < newExts.length; i++)
		{
			if (i > 0)
				sb.append('|');
			sb.append(extensions[i]);
		}
		sb.append(")$");
		filter = new RegexFilter(sb.toString(), caseSensitive);
	}
}
