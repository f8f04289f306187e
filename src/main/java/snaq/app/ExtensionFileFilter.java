package snaq.app;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.filechooser.FileFilter;

/**
 * A <code>FileFilter</code> implementation that makes decisions based on
 * filename extensions.
 */
public final class ExtensionFileFilter extends FileFilter {
    /**
     * Created lazily by findCached, so every factory method must call findCached before putting
     * into this map. Each key holds one shared filter for the life of the class.
     */
    private static Map filterCache;

    private String[] extensions;
    private boolean caseSensitive;
    private String description;

    /**
     * Creates a filter based on one extension.
     *
     * @param extension  the filename extension to filter on
     * @param description  a description of this filter 
     * @param caseSensitive  whether the filter should be case sensitive
     */
    public ExtensionFileFilter(String extension, boolean caseSensitive, String description) {
        this(new String[]{extension}, caseSensitive, description);
    }
    
    /**
     * Creates a filter based on one array of extensions.
     *
     * @param extensions  an array of strings being the filename extensions to filter
     * @param description  a description of this filter 
     * @param caseSensitive  whether the filter should be case sensitive
     */
    public ExtensionFileFilter(String[] extensions, boolean caseSensitive, String description) {
        this.caseSensitive = caseSensitive;
        this.description = description;
        // The array is copied, so later changes to the caller's array do not change this filter.
        // When case-insensitive, extensions are stored lower-cased so that accept only has to
        // lower-case the file name. A null element throws NullPointerException in that case.
        this.extensions = new String[extensions.length];
        for (int i = 0; i < extensions.length; i++) {
            this.extensions[i] = (caseSensitive) ? extensions[i] : extensions[i].toLowerCase();
        }
    }
    
    /* (non-Javadoc)
     * @see javax.swing.filechooser.FileFilter#accept(java.io.File)
     */
    @Override
    public boolean accept(File file) { 
        // Directories are always accepted so the chooser can still navigate into them.
        if (file.isDirectory()) return true;
        String fileName = (caseSensitive) ? file.getName() : file.getName().toLowerCase();
        for (int i = 0; i < extensions.length; i++) {
            // This is a plain suffix test, so extensions need their leading dot: ".html" matches
            // "a.html" but not "xhtml". With case folding, "A.HTM" matches ".htm".
            if (fileName.endsWith(extensions[i])) return true;
        }
        return false;
    }
    
    /* (non-Javadoc)
     * @see javax.swing.filechooser.FileFilter#getDescription()
     */
    @Override
    public String getDescription() { 
        return description; 
    }
    
    
    //
    // Static Methods
    //
    
    public static ExtensionFileFilter getHTMLFileInstance() {
        // Every call with the same key returns the same instance, so callers share one filter
        // object.
        ExtensionFileFilter filter = findCached("html");
        if (filter != null) return filter;
        
        String[] extensions = {".html",".htm"};
        filter = new ExtensionFileFilter(extensions, false, "HTML files");
        filterCache.put("html",filter);
        return filter;
    }
    
    public static ExtensionFileFilter getWebImageFileInstance() {
        ExtensionFileFilter filter = findCached("webImages");
        if (filter != null) return filter;
        
        String extensions[] = {".png",".jpeg",".jpg",".gif"};
        filter = new ExtensionFileFilter(extensions, false, "PNG, JPEG, GIF Images");
        filterCache.put("webImages",filter);
        return filter;
    }
        
    public static ExtensionFileFilter getTextFileInstance() {
        ExtensionFileFilter filter = findCached("text");
        if (filter != null) return filter;
        String[] extensions = { ".txt" };
        filter = new ExtensionFileFilter(extensions,false, "Text files");
        filterCache.put("text",filter);
        return filter;
    }
    
    public static ExtensionFileFilter getPropertiesFileInstance() {
        ExtensionFileFilter filter = findCached("properties");
        if (filter != null) return filter;
        String[] extensions = { ".properties" };
        filter = new ExtensionFileFilter(extensions,false,"Properties files");
        filterCache.put("properties",filter);
        return filter;
    }

    private static ExtensionFileFilter findCached(String name) {
        // The map is created here on first use, which is what makes the put calls in the factory
        // methods reach a non-null map.
        if (filterCache == null) filterCache = new HashMap();
        Object obj = filterCache.get(name);
        return (obj != null ? ((ExtensionFileFilter)obj) : null);
    }
}
