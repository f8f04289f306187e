package snaq.filter;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

/**
* <code>FilenameFilter</code> derived class to assist with filtering of directory listings
* based upon regular expressions.
*/
public final class RegexFilter implements FilenameFilter
{
	/**
	 * Compiled Pattern objects in constructor order; the list is filled only in the constructor.
	 */
	private List patterns;
	
	/**
	* Constructs a new filter based upon the regular expressions provided.
	* Any amount of regular expressions may be used.
	* Uses <code>Pattern</code> to determine if the <code>File</code> matches any
	* of the regular expressions passed in.
	* @param exprs regular expressions appropriate for <code>Pattern.compile()</code>
	* @param caseSensitive <code>true</code> if case-sensitive (for match), <code>false</code> otherwise
	* @throws NullPointerException if <code>exprs</code> argument value equals <code>null</code>.
	* @throws NullPointerException if any expression contained in <code>exprs</code> equals <code>null</code>.
	* @throws PatternSyntaxException if any expression's syntax is invalid
	*/
	public RegexFilter(final String[] exprs, final boolean caseSensitive)
	{
		patterns = new ArrayList();
		// An empty array leaves no patterns, so accept then rejects every file.
		for (String regex : exprs)
		{
			// Compiling once here avoids recompiling on every accept call; bad syntax makes
			// construction fail instead of filtering.
			Pattern p = caseSensitive ? Pattern.compile(regex) : Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
			patterns.add(p);
		}
	}
	
	/**
	* Constructs a new filter based upon the regular expression provided.
	* Uses <code>Pattern</code> to determine if the <code>File</code> matches
	* the regular expression passed in.
	* @param expr regular expression appropriate for <code>Pattern.compile()</code>
	* @param caseSensitive <code>true</code> if case-sensitive (for match), <code>false</code> otherwise
	* @throws NullPointerException if <code>expr</code> argument value equals <code>null</code>.
	* @throws PatternSyntaxException if the expression's syntax is invalid
	*/
	public RegexFilter(final String expr, final boolean caseSensitive)
	{
		this(new String[] {expr}, caseSensitive);
	}
	
	/**
	* Checks whether the filter accepts the directory entry.
	* <code>FilenameFilter</code> interface method.
	* @param dir the parent directory
	* @param name the name of the file to check
	* @return <code>true</code> if the object should be included in the list (due to matching
	* one of the expressions), or <code>false</code> if it should be excluded.
	*/
	@Override
	public boolean accept(final File dir, final String name)
	{
		// Ignore directories.
		File f = new File(dir, name);
		// Directories are rejected before any pattern is tried, so a directory name matching a
		// pattern is still excluded.
		if (f.isDirectory())
			return false;
		else
		{
			for (Iterator it = patterns.iterator(); it.hasNext();)
			{
				Pattern p = (Pattern)it.next();
				// matches() needs the whole name to match, not a part of it; the first matching
				// pattern accepts the file.
				if (p.matcher(name).matches())
					return true;
			}
			return false;
		}
	}
}
