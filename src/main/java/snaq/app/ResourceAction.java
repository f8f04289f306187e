/*
 * Turns a prefix's entries in a ResourceBundle into a Swing action: the constructor reads the
 * name, command, descriptions, accelerator and mnemonic and stores them as action values.
 * Accelerator text such as "PMK-O" becomes a KeyStroke through parseAccelerator, which reads the
 * static keyCodes map of KeyEvent VK_ names built once when the class loads. When the action
 * fires, actionPerformed passes a copy of the event, carrying the action's own command, to every
 * registered listener. When no command is configured, the constructor uses "action_" plus the
 * prefix, which is the form invokeDefaultActionMethod resolves by reflection into a call to a
 * public method named actionPerformed_ plus the key, with dots turned into underscores. Equality
 * and hashing rest only on the prefix stored under "ResourceActionKey".
 */
package snaq.app;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import snaq.platform.OperatingSystem;
import snaq.platform.PlatformResources;

/**
 * <code>Action</code> that wraps AWT <code>AbstractAction</code> for
 * added features --such as:
 * <ol>
 * <li>Properties specified in property files is loaded into the action instance,
 * prefixes are stripped.</li>
 * <li>Operates with built-in logging.</li>
 * <li>Easy event handling.</li>
 * </ol>
 * Further --the architecture of the <code>ResourceAction</code> builds on
 * the fact that the <code>ActionCommandKey</code> should begin with "action_"
 * followed by the ResourceKey. This relationship will be used to define default
 * action handlers.
 * 
 */
public class ResourceAction extends AbstractAction {
    /**
     * Shared by every instance and by the static helpers, so the log lines carry this class's name
     * and not a subclass's.
     */
    private static final Logger logger = LoggerFactory.getLogger(ResourceAction.class);
    /**
     * Group 1 captures everything after "action_" (word characters, dots, underscores and
     * hyphens), so "action_File.Open" yields "File.Open"; the possessive ++ never backtracks, and
     * the anchors require the whole command to fit.
     */
    private static final Pattern actionCommandPattern = Pattern.compile("^action_([\\w._-]++)$");
    /**
     * Group 1 is zero or more modifier words, each followed by a hyphen, and group 2 is the
     * trailing key name; CASE_INSENSITIVE applies only to matching, so the captured text keeps its
     * original case.
     */
    private static final Pattern acceleratorPattern = Pattern.compile("((?:(?:Shift|Ctrl|Alt|AltGr|Meta|PMK)-)*)(\\w+)",Pattern.CASE_INSENSITIVE);
    
    /**
     * Kept after construction for subclasses; the constructor itself reads every value it needs at
     * once.
     */
    protected ResourceBundle bundle;
    /**
     * Maps a constant name such as "VK_F1" to its key code as a boxed Integer; it is written only
     * in the static initializer and afterwards only read by parseAccelerator.
     */
    private static final Map keyCodes;
    /**
     * Iteration works on a snapshot, so a listener added while an event is being dispatched does
     * not receive that event, and the loop in actionPerformed cannot throw
     * ConcurrentModificationException.
     */
    private final List listeners = new CopyOnWriteArrayList();
    
    static {
		// Runs once at class load, before any constructor or parseAccelerator call can read the
		// map.
		keyCodes = new HashMap();        
        // Cleared only by the catch below; it decides whether the fixed list further down replaces
        // the reflected entries.
        boolean dynamic = true;
        // first attempt dynamic assigment
        try {
            logger.trace("Mapping keycodes from KeyEvent class dynamically.");
            // Reflection picks up whatever VK_ constants the running KeyEvent class declares,
            // including ones the fixed list below does not name.
            Field[] declaredFields = java.awt.event.KeyEvent.class.getDeclaredFields();
            for (int i = 0; i < declaredFields.length; i++) {
                Field field = declaredFields[i];
                String name = field.getName();
                int mod = field.getModifiers();
                // Only public static final primitive fields whose names start with "VK_" are
                // taken, which keeps other KeyEvent constants out of the map.
                if (Modifier.isPublic(mod) && Modifier.isStatic(mod) && Modifier.isFinal(mod) && field.getType().isPrimitive() && name.startsWith("VK_")) {
                    // getInt(null) reads the static field's value; a primitive field that cannot
                    // be read as an int throws, which sends control to the catch.
                    keyCodes.put(name, field.getInt(null));
                }
            }
        }
        catch (Exception e) {
            // Any failure part-way through is logged with its stack trace and switches to the
            // fixed list, so the map is never left half-filled by reflection alone.
            logger.warn(e.getLocalizedMessage(), e);
            dynamic = false;
        }
        // Reached only when reflection threw; on success the fixed list is skipped entirely.
        if (!dynamic) {
            // static assignment
            logger.trace("Mapping keycodes from KeyEvent class non-dynamically.");
            // Drops whatever entries reflection had stored before it failed, so the map holds
            // exactly the names listed below.
            keyCodes.clear();
            // Each name is stored with the same "VK_" spelling reflection would produce, so
            // parseAccelerator finds keys identically in both modes.
            keyCodes.put("VK_ENTER", java.awt.event.KeyEvent.VK_ENTER);
            keyCodes.put("VK_BACK_SPACE", java.awt.event.KeyEvent.VK_BACK_SPACE);
            keyCodes.put("VK_TAB", java.awt.event.KeyEvent.VK_TAB);
            keyCodes.put("VK_CANCEL", java.awt.event.KeyEvent.VK_CANCEL);
            keyCodes.put("VK_CLEAR", java.awt.event.KeyEvent.VK_CLEAR);
            keyCodes.put("VK_COMPOSE", java.awt.event.KeyEvent.VK_COMPOSE);
            keyCodes.put("VK_PAUSE", java.awt.event.KeyEvent.VK_PAUSE);            
            keyCodes.put("VK_CAPS_LOCK", java.awt.event.KeyEvent.VK_CAPS_LOCK);
            keyCodes.put("VK_ESCAPE", java.awt.event.KeyEvent.VK_ESCAPE);
            keyCodes.put("VK_SPACE", java.awt.event.KeyEvent.VK_SPACE);
            keyCodes.put("VK_PAGE_UP", java.awt.event.KeyEvent.VK_PAGE_UP);
            keyCodes.put("VK_PAGE_DOWN", java.awt.event.KeyEvent.VK_PAGE_DOWN);
            keyCodes.put("VK_END", java.awt.event.KeyEvent.VK_END);
            keyCodes.put("VK_HOME", java.awt.event.KeyEvent.VK_HOME);
            keyCodes.put("VK_LEFT", java.awt.event.KeyEvent.VK_LEFT);
            keyCodes.put("VK_UP", java.awt.event.KeyEvent.VK_UP);
            keyCodes.put("VK_RIGHT", java.awt.event.KeyEvent.VK_RIGHT);
            keyCodes.put("VK_DOWN", java.awt.event.KeyEvent.VK_DOWN);
            keyCodes.put("VK_BEGIN", java.awt.event.KeyEvent.VK_BEGIN);
            // modifier keys
            keyCodes.put("VK_SHIFT", java.awt.event.KeyEvent.VK_SHIFT);
            keyCodes.put("VK_CONTROL", java.awt.event.KeyEvent.VK_CONTROL);
            keyCodes.put("VK_ALT", java.awt.event.KeyEvent.VK_ALT);
            keyCodes.put("VK_META", java.awt.event.KeyEvent.VK_META);
            keyCodes.put("VK_ALT_GRAPH", java.awt.event.KeyEvent.VK_ALT_GRAPH);
            // punctuation
            keyCodes.put("VK_COMMA", java.awt.event.KeyEvent.VK_COMMA);
            keyCodes.put("VK_PERIOD", java.awt.event.KeyEvent.VK_PERIOD);
            keyCodes.put("VK_SLASH", java.awt.event.KeyEvent.VK_SLASH);
            keyCodes.put("VK_SEMICOLON", java.awt.event.KeyEvent.VK_SEMICOLON);
            keyCodes.put("VK_EQUALS", java.awt.event.KeyEvent.VK_EQUALS);
            keyCodes.put("VK_OPEN_BRACKET", java.awt.event.KeyEvent.VK_OPEN_BRACKET);
            keyCodes.put("VK_BACK_SLASH", java.awt.event.KeyEvent.VK_BACK_SLASH);
            keyCodes.put("VK_CLOSE_BRACKET", java.awt.event.KeyEvent.VK_CLOSE_BRACKET);
            keyCodes.put("VK_MULTIPLY", java.awt.event.KeyEvent.VK_MULTIPLY);
            keyCodes.put("VK_ADD", java.awt.event.KeyEvent.VK_ADD);
            keyCodes.put("VK_SEPARATOR", java.awt.event.KeyEvent.VK_SEPARATOR);
            keyCodes.put("VK_SUBTRACT", java.awt.event.KeyEvent.VK_SUBTRACT);
            keyCodes.put("VK_DECIMAL", java.awt.event.KeyEvent.VK_DECIMAL);
            keyCodes.put("VK_DIVIDE", java.awt.event.KeyEvent.VK_DIVIDE);
            keyCodes.put("VK_DELETE", java.awt.event.KeyEvent.VK_DELETE);
            keyCodes.put("VK_NUM_LOCK", java.awt.event.KeyEvent.VK_NUM_LOCK);
            keyCodes.put("VK_SCROLL_LOCK", java.awt.event.KeyEvent.VK_SCROLL_LOCK);
            // function keys
            keyCodes.put("VK_WINDOWS", java.awt.event.KeyEvent.VK_WINDOWS);
            keyCodes.put("VK_CONTEXT_MENU", java.awt.event.KeyEvent.VK_CONTEXT_MENU);
            keyCodes.put("VK_F1", java.awt.event.KeyEvent.VK_F1);
            keyCodes.put("VK_F2", java.awt.event.KeyEvent.VK_F2);
            keyCodes.put("VK_F3", java.awt.event.KeyEvent.VK_F3);
            keyCodes.put("VK_F4", java.awt.event.KeyEvent.VK_F4);
            keyCodes.put("VK_F5", java.awt.event.KeyEvent.VK_F5);
            keyCodes.put("VK_F6", java.awt.event.KeyEvent.VK_F6);
            keyCodes.put("VK_F7", java.awt.event.KeyEvent.VK_F7);
            keyCodes.put("VK_F8", java.awt.event.KeyEvent.VK_F8);
            keyCodes.put("VK_F9", java.awt.event.KeyEvent.VK_F9);
            keyCodes.put("VK_F10", java.awt.event.KeyEvent.VK_F10);
            keyCodes.put("VK_F11", java.awt.event.KeyEvent.VK_F11);
            keyCodes.put("VK_F12", java.awt.event.KeyEvent.VK_F12);
            keyCodes.put("VK_F13", java.awt.event.KeyEvent.VK_F13);
            keyCodes.put("VK_F14", java.awt.event.KeyEvent.VK_F14);
            keyCodes.put("VK_F15", java.awt.event.KeyEvent.VK_F15);
            keyCodes.put("VK_F16", java.awt.event.KeyEvent.VK_F16);
            keyCodes.put("VK_F17", java.awt.event.KeyEvent.VK_F17);
            keyCodes.put("VK_F18", java.awt.event.KeyEvent.VK_F18);
            keyCodes.put("VK_F19", java.awt.event.KeyEvent.VK_F19);
            keyCodes.put("VK_F20", java.awt.event.KeyEvent.VK_F20);
            keyCodes.put("VK_F21", java.awt.event.KeyEvent.VK_F21);
            keyCodes.put("VK_F22", java.awt.event.KeyEvent.VK_F22);
            keyCodes.put("VK_F23", java.awt.event.KeyEvent.VK_F23);
            keyCodes.put("VK_F24", java.awt.event.KeyEvent.VK_F24);
            // misc/printer keys
            keyCodes.put("VK_PRINTSCREEN", java.awt.event.KeyEvent.VK_PRINTSCREEN);
            keyCodes.put("VK_INSERT", java.awt.event.KeyEvent.VK_INSERT);
            keyCodes.put("VK_HELP", java.awt.event.KeyEvent.VK_HELP);
            keyCodes.put("VK_BACK_QUOTE", java.awt.event.KeyEvent.VK_BACK_QUOTE);
            keyCodes.put("VK_QUOTE", java.awt.event.KeyEvent.VK_QUOTE);
            // numpads (control keys)
            keyCodes.put("VK_KP_UP", java.awt.event.KeyEvent.VK_KP_UP);
            keyCodes.put("VK_KP_DOWN", java.awt.event.KeyEvent.VK_KP_DOWN);
            keyCodes.put("VK_KP_LEFT", java.awt.event.KeyEvent.VK_KP_LEFT);
            keyCodes.put("VK_KP_RIGHT", java.awt.event.KeyEvent.VK_KP_RIGHT);
            // dead keys (composite characters)
            keyCodes.put("VK_DEAD_GRAVE", java.awt.event.KeyEvent.VK_DEAD_GRAVE);
            keyCodes.put("VK_DEAD_ACUTE", java.awt.event.KeyEvent.VK_DEAD_ACUTE);
            keyCodes.put("VK_DEAD_CIRCUMFLEX", java.awt.event.KeyEvent.VK_DEAD_CIRCUMFLEX);
            keyCodes.put("VK_DEAD_TILDE", java.awt.event.KeyEvent.VK_DEAD_TILDE);
            keyCodes.put("VK_DEAD_MACRON", java.awt.event.KeyEvent.VK_DEAD_MACRON);
            keyCodes.put("VK_DEAD_BREVE", java.awt.event.KeyEvent.VK_DEAD_BREVE);
            keyCodes.put("VK_DEAD_ABOVEDOT", java.awt.event.KeyEvent.VK_DEAD_ABOVEDOT);
            keyCodes.put("VK_DEAD_DIAERESIS", java.awt.event.KeyEvent.VK_DEAD_DIAERESIS);
            keyCodes.put("VK_DEAD_ABOVERING", java.awt.event.KeyEvent.VK_DEAD_ABOVERING);
            keyCodes.put("VK_DEAD_DOUBLEACUTE", java.awt.event.KeyEvent.VK_DEAD_DOUBLEACUTE);
            keyCodes.put("VK_DEAD_CARON", java.awt.event.KeyEvent.VK_DEAD_CARON);
            keyCodes.put("VK_DEAD_CEDILLA", java.awt.event.KeyEvent.VK_DEAD_CEDILLA);
            keyCodes.put("VK_DEAD_OGONEK", java.awt.event.KeyEvent.VK_DEAD_OGONEK);
            keyCodes.put("VK_DEAD_IOTA", java.awt.event.KeyEvent.VK_DEAD_IOTA);
            keyCodes.put("VK_DEAD_VOICED_SOUND", java.awt.event.KeyEvent.VK_DEAD_VOICED_SOUND);
            keyCodes.put("VK_DEAD_SEMIVOICED_SOUND", java.awt.event.KeyEvent.VK_DEAD_SEMIVOICED_SOUND);
            // special keys
            keyCodes.put("VK_AMPERSAND", java.awt.event.KeyEvent.VK_AMPERSAND);
            keyCodes.put("VK_ASTERISK", java.awt.event.KeyEvent.VK_ASTERISK);
            keyCodes.put("VK_QUOTEDBL", java.awt.event.KeyEvent.VK_QUOTEDBL);
            keyCodes.put("VK_LESS", java.awt.event.KeyEvent.VK_LESS);
            keyCodes.put("VK_GREATER", java.awt.event.KeyEvent.VK_GREATER);
            keyCodes.put("VK_BRACELEFT", java.awt.event.KeyEvent.VK_BRACELEFT);
            keyCodes.put("VK_BRACERIGHT", java.awt.event.KeyEvent.VK_BRACERIGHT);
            keyCodes.put("VK_AT", java.awt.event.KeyEvent.VK_AT);
            keyCodes.put("VK_COLON", java.awt.event.KeyEvent.VK_COLON);
            keyCodes.put("VK_CIRCUMFLEX", java.awt.event.KeyEvent.VK_CIRCUMFLEX);
            keyCodes.put("VK_DOLLAR", java.awt.event.KeyEvent.VK_DOLLAR);
            keyCodes.put("VK_EURO_SIGN", java.awt.event.KeyEvent.VK_EURO_SIGN);
            keyCodes.put("VK_EXCLAMATION_MARK", java.awt.event.KeyEvent.VK_EXCLAMATION_MARK);
            keyCodes.put("VK_INVERTED_EXCLAMATION_MARK", java.awt.event.KeyEvent.VK_INVERTED_EXCLAMATION_MARK);
            keyCodes.put("VK_LEFT_PARENTHESIS", java.awt.event.KeyEvent.VK_LEFT_PARENTHESIS);
            keyCodes.put("VK_NUMBER_SIGN", java.awt.event.KeyEvent.VK_NUMBER_SIGN);
            keyCodes.put("VK_MINUS", java.awt.event.KeyEvent.VK_MINUS);
            keyCodes.put("VK_PLUS", java.awt.event.KeyEvent.VK_PLUS);
            keyCodes.put("VK_RIGHT_PARENTHESIS", java.awt.event.KeyEvent.VK_RIGHT_PARENTHESIS);
            keyCodes.put("VK_UNDERSCORE", java.awt.event.KeyEvent.VK_UNDERSCORE);
            // language keys (may not work on non-ideographic systems)
            keyCodes.put("VK_FINAL", java.awt.event.KeyEvent.VK_FINAL);
            keyCodes.put("VK_CONVERT", java.awt.event.KeyEvent.VK_CONVERT);
            keyCodes.put("VK_NONCONVERT", java.awt.event.KeyEvent.VK_NONCONVERT);
            keyCodes.put("VK_ACCEPT", java.awt.event.KeyEvent.VK_ACCEPT);
            keyCodes.put("VK_MODECHANGE", java.awt.event.KeyEvent.VK_MODECHANGE);
            keyCodes.put("VK_KANA", java.awt.event.KeyEvent.VK_KANA);
            keyCodes.put("VK_KANJI", java.awt.event.KeyEvent.VK_KANJI);
            keyCodes.put("VK_ALPHANUMERIC", java.awt.event.KeyEvent.VK_ALPHANUMERIC);
            keyCodes.put("VK_KATAKANA", java.awt.event.KeyEvent.VK_KATAKANA);
            keyCodes.put("VK_HIRAGANA", java.awt.event.KeyEvent.VK_HIRAGANA);
            keyCodes.put("VK_FULL_WIDTH", java.awt.event.KeyEvent.VK_FULL_WIDTH);
            keyCodes.put("VK_HALF_WIDTH", java.awt.event.KeyEvent.VK_HALF_WIDTH);
            keyCodes.put("VK_ROMAN_CHARACTERS", java.awt.event.KeyEvent.VK_ROMAN_CHARACTERS);
            keyCodes.put("VK_ALL_CANDIDATES", java.awt.event.KeyEvent.VK_ALL_CANDIDATES);
            keyCodes.put("VK_PREVIOUS_CANDIDATE", java.awt.event.KeyEvent.VK_PREVIOUS_CANDIDATE);
            keyCodes.put("VK_CODE_INPUT", java.awt.event.KeyEvent.VK_CODE_INPUT);
            keyCodes.put("VK_JAPANESE_KATAKANA", java.awt.event.KeyEvent.VK_JAPANESE_KATAKANA);
            keyCodes.put("VK_JAPANESE_HIRAGANA", java.awt.event.KeyEvent.VK_JAPANESE_HIRAGANA);
            keyCodes.put("VK_JAPANESE_ROMAN", java.awt.event.KeyEvent.VK_JAPANESE_ROMAN);
            keyCodes.put("VK_KANA_LOCK", java.awt.event.KeyEvent.VK_KANA_LOCK);
            keyCodes.put("VK_INPUT_METHOD_ON_OFF", java.awt.event.KeyEvent.VK_INPUT_METHOD_ON_OFF);
            // Sun keyboards
            keyCodes.put("VK_AGAIN", java.awt.event.KeyEvent.VK_AGAIN);
            keyCodes.put("VK_UNDO", java.awt.event.KeyEvent.VK_UNDO);
            keyCodes.put("VK_COPY", java.awt.event.KeyEvent.VK_COPY);
            keyCodes.put("VK_PASTE", java.awt.event.KeyEvent.VK_PASTE);
            keyCodes.put("VK_CUT", java.awt.event.KeyEvent.VK_CUT);
            keyCodes.put("VK_FIND", java.awt.event.KeyEvent.VK_FIND);
            keyCodes.put("VK_PROPS", java.awt.event.KeyEvent.VK_PROPS);
            keyCodes.put("VK_STOP", java.awt.event.KeyEvent.VK_STOP);
        }
    }   
    
    /**
     * Creates a new <code>ResourceAction</code>. The action will be created from
     * the specified <code>ResourceBundle</code> referencing data in the key. Keys
     * will be prefixed with the specified string. This constructor will 
     * inspect the <code>ResourceBundle</code> for the following properties:
     *
     * <pre>
     * prefix.name = menumumble &amp;File
     * prefix.short = This is a generic description.
     * prefix.long = This is a long description of the generic action.
     * prefix.command = action_File.Open
     * prefix.mnemonic = F
     * prefix.mnemonic.index = 10
     * prefix.accelerator = PMK-O
     * </pre>
     * <tt>PMK</tt> --Platform Menu Key-- is a user-defined modifier that refers to
     * a key bound and appropriate to the user's operating system. For instance, on
     * Windows systems <tt>PMK<tt> will be <tt>Ctrl</tt> whereas on Macs it will be 
     * set to the <tt>META</tt> key (&#8984; --Cmd).
     * 
     * If one of the properties above other than <tt>prefix.name</tt> is not found,
     * it will be ignored.
     * 
     * @param bundle the resource bundle for obtaining action properties
     * @param prefix the prefix to use for keys in the resource bundle
     */
    public ResourceAction(ResourceBundle bundle, String prefix) {
        // Only the "name" entry has no try block around it, so a MissingResourceException from
        // that lookup leaves the constructor, while the other entries are optional.
        this.bundle = bundle;
        // Stored first because equals and hashCode compare this value alone, so two actions built
        // from the same prefix are equal even if their bundles differ.
        putValue("ResourceActionKey", prefix);
		putValue(NAME, PlatformResources.getPlatformResourceString(bundle,prefix + ".name"));
        try {
        	// An explicit ".command" entry wins; otherwise the catch derives one from the prefix.
        	putValue(ACTION_COMMAND_KEY, PlatformResources.getPlatformResourceString(bundle,prefix + ".command"));
        }
        catch (MissingResourceException e) { 
        	// For prefix "File.Open" this stores "action_File.Open", which matches
        	// actionCommandPattern, so invokeDefaultActionMethod would call
        	// actionPerformed_File_Open.
        	putValue(ACTION_COMMAND_KEY, toActionCommandKey(prefix)); 
        }
        try {
            // A missing short description is logged at debug level and the action keeps no
            // SHORT_DESCRIPTION value.
            putValue(SHORT_DESCRIPTION, PlatformResources.getPlatformResourceString(bundle,prefix + ".short"));
        } catch(MissingResourceException e) {
        	logger.debug("No resource found for '" + prefix + ".short'");
        }
        try { 
        	putValue(LONG_DESCRIPTION, PlatformResources.getPlatformResourceString(bundle,prefix + ".long")); 
        } catch(MissingResourceException e) { 
        	logger.debug("No resource found for '" + prefix + ".long'"); 
        }
        // accelerator key
        String key = null;
        // key stays null when the entry is missing, which selects the else branch below.
        try { 
        	key = PlatformResources.getPlatformResourceString(bundle,prefix + ".accelerator"); 
        }
        catch (MissingResourceException e) { 
        	logger.debug("No resource found for '" + prefix + ".accelerator'"); 
        }
        if (key != null) {
            // parseAccelerator returns null for text it cannot match or map, and storing that null
            // is how the next check detects a parse failure.
            setAcceleratorKey(parseAccelerator(key));
            if (getAcceleratorKey() != null) {
            	logger.debug("Bound action '" + prefix + "' to key: " + key);
            }
            else {
            	logger.debug("Error parsing accelerator KeyStroke for '" + prefix + "': " + key);
            }            
        }
        else {
        	logger.debug("Unable to bind accelerator for key: '" + prefix + "'");
        }
        // Mnemonics are read only when the platform check reports a system other than macOS; on
        // macOS neither mnemonic entry is looked up.
        if (!OperatingSystem.isMacOS()) {
            try { 
            	// Only the first character of the entry is used, stored as its char code, e.g. "F"
            	// gives 70.
            	putValue(MNEMONIC_KEY, (int)PlatformResources.getPlatformResourceString(bundle, prefix + ".mnemonic").charAt(0)); 
            }
            catch (MissingResourceException e) { 
            	logger.trace("No resource found for '" + prefix + ".mnemonic'"); 
            }
            try { 
            	// The index text is parsed as a decimal int; a missing entry is ignored without
            	// logging.
            	putValue("MnemonicIndex", Integer.parseInt(PlatformResources.getPlatformResourceString(bundle, prefix + ".mnemonic.index"))); 
            }
            catch (MissingResourceException e) { }    // No need to notify on this
        }
    }
    
    @Override
    public boolean equals(Object obj) {
    	// A null argument or one of a different runtime class is never equal, so a subclass
    	// instance never equals a plain ResourceAction with the same prefix.
    	if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		final ResourceAction other = (ResourceAction) obj;
		// Equality rests only on the stored prefix, not on name, command, accelerator or
		// listeners.
		if (!getValue("ResourceActionKey").equals(other.getValue("ResourceActionKey")))
			return false;
		return true;
    }
    
    @Override
    public int hashCode() {
    	// Agrees with equals by hashing the same prefix; Objects.hashCode gives 0 when no prefix
    	// is stored.
    	return Objects.hashCode(getValue("ResourceActionKey"));
    }
    
    /**
     * Returns null when the text does not match the whole pattern or when no key code is found for
     * its key name.
     */
    public static KeyStroke parseAccelerator(String s) {
    	final Matcher matcher = acceleratorPattern.matcher(s);
    	if (!matcher.matches()) return null;
    	
    	// Starts with no modifiers; each recognised modifier word ORs its mask in, so a repeated
    	// word has no extra effect.
    	int flags = 0;
    	// Only the modifier part is uppercased, so "pmk-" and "PMK-" give the same flags;
    	// StringTokenizer treats each delimiter character separately, so the words come out
    	// without their hyphens.
    	final StringTokenizer tokens = new StringTokenizer(matcher.group(1).toUpperCase(),"-\\s");
    	while (tokens.hasMoreTokens()) {
        	final String t = tokens.nextToken();
        	// PMK takes its mask from the toolkit at parse time, so the same bundle text gives the
        	// platform's menu-shortcut modifier on each system.
        	if (t.equals("PMK")) 
        		flags|=Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
        	else if (t.equals("SHIFT")) 
        		flags|=InputEvent.SHIFT_DOWN_MASK;
        	else if (t.equals("CTRL")) 
        		flags|=InputEvent.CTRL_DOWN_MASK;
        	else if (t.equals("ALT")) 
        		flags|=InputEvent.ALT_DOWN_MASK;
        	else if ((t.equals("ALTGR") || t.equals("ALTGRAPH") || t.equals("ALT_GR") || t.equals("ALT_GRAPH") || t.equals("ALT-GR") || t.equals("ALT-GRAPH")))
            	flags|=InputEvent.ALT_GRAPH_DOWN_MASK;
        	else if (t.equals("META")) 
        		flags|=InputEvent.META_DOWN_MASK;
        }
    	
    	// The key name is not uppercased, so the lookups below are case-sensitive even though the
    	// pattern matched without regard to case.
    	final String key = matcher.group(2);
    	// A key written in full, such as "VK_ENTER", is found by this direct lookup.
    	Integer val = (Integer)keyCodes.get(key);
    	// A short name such as "O" is retried as "VK_O"; with "PMK-O" this yields the O key code
    	// together with the menu-shortcut mask.
    	if (val == null) val = (Integer)keyCodes.get("VK_"+key);    	
    	// getKeyStroke(int, int) is given the key code and the collected masks; with no modifiers
    	// the flags stay 0.
    	return (val == null) ? null : KeyStroke.getKeyStroke(val.intValue(), flags);
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        // Source and id are kept, but the command is replaced by this action's ACTION_COMMAND_KEY,
        // so listeners see the configured or derived command regardless of which component fired.
        ActionEvent newE = new ActionEvent(e.getSource(),e.getID(),(String)getValue(ACTION_COMMAND_KEY));
        // Listeners run in the order they were added, each on the same new event, on the calling
        // thread.
        Iterator iter = listeners.iterator();
        while (iter.hasNext())
            ((ActionListener)iter.next()).actionPerformed(newE);
    }
    
    public void addActionListener(ActionListener l) { 
    	// A listener added twice is called twice, since the list does not reject duplicates.
    	listeners.add(l); 
    }
    
    protected final String toActionCommandKey(String keyPart) { 
    	// Final, so the constructor's fallback always gets this exact form and a subclass cannot
    	// change what it builds.
    	return ("action_" + keyPart); 
    }   
    
    public static Pattern getActionCommandPattern() { 
		// Exposes the same compiled pattern that invokeDefaultActionMethod uses, so callers can
		// test a command before dispatching it.
		return actionCommandPattern;
	}    
    
    /**
     * Invokes the default action handler that corresponds to the action command of the
     * <code>ActionEvent</code> passed in as an argument.
     */
    public static void invokeDefaultActionMethod(Object o, ActionEvent e) throws NoSuchMethodException {
        // The command comes from the event, which for events built by actionPerformed above is the
        // action's own command.
        String cmd = e.getActionCommand();
        //action command should be matching a certain predefined pattern
        Matcher m = actionCommandPattern.matcher(cmd);
        // A command not of the form "action_" plus key is not dispatched at all; it is only
        // logged.
        if (m.matches()) {
            // method name is the first group in the match
            String methodName = m.group(1);
            // replace all dots connection word entities with underscores
            methodName = "actionPerformed_" + methodName.replace('.','_');
            // getMethod finds only public methods, including inherited ones, whose single
            // parameter is ActionEvent.
            try {
                // get reference to given method name
                Method method = (o.getClass()).getMethod(methodName,
                    new Class[]{ActionEvent.class});
                logger.trace("Invoking method: " + method.toString());
                // The handler runs synchronously on the calling thread and its return value is
                // discarded.
                method.invoke(o,new Object[]{e});
            } catch(Exception ex) { 
            	// Every exception from lookup or invocation is rethrown as it is, so a
            	// NoSuchMethodException reaches the caller as declared, and an exception thrown
            	// inside the handler arrives wrapped in InvocationTargetException.
            	throw sneakyThrow(ex); 
            }
        }
        else {
        	// Nothing is thrown here, so a caller cannot tell from the outcome that nothing was
        	// invoked.
        	logger.warn("Unknown action command: " + cmd);
        }
    }
    
    public final void setAcceleratorKey(KeyStroke key) { 
    	// Final because the constructor calls it; a subclass cannot intercept it while the object
    	// is only partly built.
    	putValue(ACCELERATOR_KEY, key); 
    }
    
    protected final KeyStroke getAcceleratorKey() {
        // Returns whatever the constructor or setAcceleratorKey stored, including null when
        // parsing failed or no accelerator was set.
        Object key = getValue(ACCELERATOR_KEY);
        return (key == null) ? null : (KeyStroke)key;
    }

    // rethrows the given exception unchanged, even if it is checked
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the type parameter is erased and checks nothing, while T is inferred as an
        // unchecked type at the call site, so the compiler asks for no throws clause yet the
        // original throwable propagates.
        throw (T) thrown;
    }
}
