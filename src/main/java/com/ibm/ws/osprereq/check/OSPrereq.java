/*
 * Checks whether the running operating system meets the OS levels and patch levels listed in a
 * per-platform XML file inside a plugin. getInstance finds osprereq.<platform>.xml under the
 * plugin directory and offering id. It turns each osprereq/os element into an OSInfo holding that
 * element's attributes and its child patch attributes, and returns one platform subclass instance
 * per entry. Callers run isOSLevelSupported on each instance and, on an exact level match,
 * isOSPatchLevelSupported. That check calls the subclass's detectPatchVersion and writes per-patch
 * results back into the OSInfo. The parser, tables and OSInfo array are static, so each
 * getInstance call replaces them for every instance.
 */
package com.ibm.ws.osprereq.check;

import com.ibm.cic.common.logging.Logger;
import com.ibm.ws.pak.internal.NIFConstants;
import com.ibm.ws.pak.internal.utils.SimpleXMLParser;
import com.ibm.ws.pak.internal.utils.filesystems.ExecEngine;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Subclasses only supply detectPatchVersion; the factory, version parsing, comparison and process
 * calls are shared here.
 */
public abstract class OSPrereq {
    public static final String COPYRIGHT = "(c) Copyright Vendor Inc. 2009.";
    private final Logger logger = Logger.getLogger(OSPrereq.class);
    /**
     * Runtime class name, so the debug lines of getStandardOutputFromProcessCall name the concrete
     * subclass.
     */
    private final String className = this.getClass().getName();
    
    /**
     * Path handed to SimpleXMLParser.getNodes in initTables; each node it yields becomes one
     * OSInfo entry.
     */
    private static final String OS_NODE_PATH = "osprereq/os";
    
    /**
     * Used with Pattern.matches on the lower-cased os.name, which must match the whole string; the
     * leading and trailing .* let the keyword sit anywhere in it.
     */
    protected static final String AIX_PATTERN = "^.*aix.*$";
    protected static final String HPUX_PATTERN = "^.*hp-ux.*$";
    protected static final String SOLARIS_PATTERN = "^.*sunos.*$";   
    protected static final String LINUX_PATTERN = "^.*linux.*$";    
    protected static final String WINDOWS_PATTERN = "^.*windows.*$";    

    protected static final String OS_NAME = "os.name";  
    protected static final String OS_VERSION = "os.version";    
    protected static final String EMPTY = "";    
    /**
     * One or more digit runs, each followed by optional dots; with find, "2.6.32-5-amd64" yields
     * "2.6.32", and "5." keeps its trailing dot.
     */
    protected static final String VERSION_PATTERN = "(\\d+[.]*)+";    
    
    /**
     * Results of compareVersion; VERSION_EQUAL is also the pass value of the level and patch
     * checks.
     */
    protected static final int VERSION_LOWER = -1;
    protected static final int VERSION_EQUAL = 0;
    protected static final int VERSION_HIGHER = 1;
    
    /**
     * Returned by checkOSLevel and isOSPatchLevelSupported besides VERSION_EQUAL; OS_NOT_SUPPORTED
     * has the same value as VERSION_HIGHER, so these codes must not be mixed with compareVersion
     * results.
     */
    protected static final int OS_NOT_SUPPORTED = 1;
    protected static final int OS_HIGHER_THAN_SUPPORTED = 2;
    protected static final int OS_PATCH_NOT_SUPPORTED = 3;
    
    /**
     * Filled by getInstance through initXMLParser and initTables, shared by all instances and
     * replaced on each getInstance call.
     */
    protected static SimpleXMLParser xmlParser = null;
    protected static Hashtable[] osTable = null;
    protected static Hashtable[] patchTable = null;
    protected static OSInfo[] osInfo = null;
    
    private static final String WINDOWS = "windows";

    /**
     * The entry this instance checks; isOSPatchLevelSupported stores each patch's detected version
     * and flag in it.
     */
    protected final OSInfo info;

    protected OSPrereq(OSInfo info) {
        this.info = info;
    }

    /**
     * The level rule for the OS named by os.name and os.version; see checkOSLevel.
     */
    protected int isOSLevelSupported() throws IOException {
        return checkOSLevel(System.getProperty(OS_NAME), System.getProperty(OS_VERSION));
    }

    /**
     * Records each patch's detected version and whether it is not lower than the required one;
     * OS_PATCH_NOT_SUPPORTED when any patch fails, else VERSION_EQUAL.
     */
    protected int isOSPatchLevelSupported() throws IOException {
        int result = VERSION_EQUAL;
        // Every patch is examined even after one fails, so each gets its result recorded for the
        // caller's error report.
        for(int i = 0; i < info.getPatchSize(); i++) {
            String detected = detectPatchVersion(info.getOSPatchName(i));
            // An empty detection fails before compareVersion, which would throw
            // NumberFormatException parsing it; detected "5.3" against required "5.3.1" compares 0
            // with 1 in the third part, giving VERSION_LOWER and a false flag.
            boolean flag = !detected.equals(EMPTY) && compareVersion(detected, info.getOSPatchVersion(i)) != VERSION_LOWER;
            info.setPatchResult(i, detected, flag);
            if(!flag) {
                result = OS_PATCH_NOT_SUPPORTED;
            }
        }
        return result;
    }

    /**
     * Returns the detected version of the named patch, or EMPTY when none is found.
     */
    protected abstract String detectPatchVersion(String patchName);

    public static OSPrereq[] getInstance(String pluginId, String offeringId) {
        
        OSPrereq[] prereq;
        
        initXMLParser(pluginId, offeringId);
        initTables();
        
        // Lower-cased so the lower-case patterns match any capitalization of os.name.
        String osName = System.getProperty(OS_NAME).toLowerCase();
             
        // The first matching pattern wins, in this order; each array has one slot per entry, built
        // from osInfo[i], and when nothing matches null is returned instead of an array.
        if(Pattern.matches(LINUX_PATTERN, osName)){

            prereq = new LinuxOSPrereq[osTable.length];
            
            for(int i = 0; i < prereq.length; i++) {
                prereq[i] = new LinuxOSPrereq(osInfo[i]);
            }
            
            return prereq;
          
        } else if(Pattern.matches(AIX_PATTERN, osName)){
            
            prereq = new AIXOSPrereq[osTable.length];
            
            for(int i = 0; i < prereq.length; i++) {
                prereq[i] = new AIXOSPrereq(osInfo[i]);
            }
 
            return prereq;

        } else if(Pattern.matches(HPUX_PATTERN, osName)){
            prereq = new HPUXOSPrereq[osTable.length]; 
            
            for(int i = 0; i < prereq.length; i++) {
                prereq[i] = new HPUXOSPrereq(osInfo[i]);
            }
            
            return prereq;
          
        } else if(Pattern.matches(SOLARIS_PATTERN, osName)){
              
            prereq = new SolarisOSPrereq[osTable.length]; 
            
            for(int i = 0; i < prereq.length; i++) {
                prereq[i] = new SolarisOSPrereq(osInfo[i]);
            }
            
            return prereq;

        } else if(Pattern.matches(WINDOWS_PATTERN, osName)) {
              
            prereq = new WindowsOSPrereq[osTable.length]; 
            
            for(int i = 0; i < prereq.length; i++) {
                prereq[i] = new WindowsOSPrereq(osInfo[i]);
            }
            
            return prereq;
              
        } else {   
            
            return null;
        }
    }

    
    /**
     * Requires the pattern to occur in version: the result of find is not checked, so with no
     * match start() throws IllegalStateException; findVersion checks first through
     * isVersionPatternMatch.
     */
    protected String getVersionNumber(String version, String pattern) {

      Pattern p = Pattern.compile(pattern);
      Matcher matcher = p.matcher(version);
      matcher.find();
      return version.substring(matcher.start(), matcher.end());
    }

    /**
     * Compiles the pattern on each call and reports whether any substring matches, not the whole
     * string.
     */
    protected boolean isVersionPatternMatch(String version, String pattern) {

      Pattern p = Pattern.compile(pattern);
      Matcher matcher = p.matcher(version);
      return matcher.find();
}

    /**
     * Returns the first version number in text, or EMPTY when it holds none.
     */
    protected String findVersion(String text) {
        return text != null && isVersionPatternMatch(text, VERSION_PATTERN) ? getVersionNumber(text, VERSION_PATTERN) : EMPTY;
    }

    /**
     * Compares numeric components, as many as the required version has: "5.4" detected against "5"
     * required is VERSION_EQUAL.
     */
    protected int compareVersion(String detected, String required) {
        // Splitting on runs of dots drops trailing empty parts, so "5." gives ["5"]; any
        // non-numeric part throws NumberFormatException.
        String[] detectedParts = detected.split("[.]+");
        String[] requiredParts = required.split("[.]+");
        // Only the required version's length counts: extra detected parts are ignored and missing
        // ones read as 0, so detected "6" against required "6.1" compares 6 with 6, then 0 with 1,
        // giving VERSION_LOWER.
        for(int i = 0; i < requiredParts.length; i++) {
            int detectedPart = i < detectedParts.length ? Integer.parseInt(detectedParts[i]) : 0;
            int difference = Integer.compare(detectedPart, Integer.parseInt(requiredParts[i]));
            if(difference != 0) {
                return difference < 0 ? VERSION_LOWER : VERSION_HIGHER;
            }
        }
        return VERSION_EQUAL;
    }

    /**
     * The level rule: the detected name must contain the entry's name, ignoring case; then an equal
     * version gives VERSION_EQUAL, a higher one OS_HIGHER_THAN_SUPPORTED, a lower one
     * OS_NOT_SUPPORTED.
     */
    protected int checkOSLevel(String detectedName, String detectedVersion) {
        // A contains test on lower-cased strings, so an entry named "Windows" accepts os.name
        // "Windows 7"; the name is checked before any version is parsed.
        if(!detectedName.toLowerCase().contains(info.getOSName().toLowerCase())) {
            return OS_NOT_SUPPORTED;
        }
        // os.version "2.6.32-5-amd64" against entry version "2.6" gives "2.6.32", whose parts 2
        // and 6 match, so VERSION_EQUAL; an os.version without digits yields EMPTY, and
        // compareVersion then throws NumberFormatException to the caller.
        switch(compareVersion(findVersion(detectedVersion), info.getOSVersion())) {
        case VERSION_EQUAL:
            return VERSION_EQUAL;
        case VERSION_HIGHER:
            return OS_HIGHER_THAN_SUPPORTED;
        default:
            return OS_NOT_SUPPORTED;
        }
    }
 
    /**
     * Runs args through ExecEngine with the default timeout and returns the captured standard
     * output; stderr and the return code are only logged, so the caller sees a failed command only
     * through its output.
     */
    protected String getStandardOutputFromProcessCall(String[] args) {

        logger.debug(className + " Calling command " + Arrays.toString(args));
        ExecEngine engine = new ExecEngine();
        engine.executeIncomingArguments(args, NIFConstants.N_DEFAULT_PROCESS_TIME_OUT_TIME);
        String outstring = engine.getProcessStdOut();
        logger.debug(className + " getStandardOutputFromProcessCall STDERR = " + engine.getProcessStdErr());
        logger.debug(className + " getStandardOutputFromProcessCall RETURN CODE = " + engine.getProcessRetCode());
        logger.debug(className + " getStandardOutputFromProcessCall Returning value = " + outstring);
        return outstring;
    }
    
    /**
     * Same as the array form but takes a Vector of arguments and logs nothing.
     */
    protected String getStandardOutputFromProcessCall(Vector args){
        ExecEngine engine = new ExecEngine();
        engine.executeIncomingArguments(args,NIFConstants.N_DEFAULT_PROCESS_TIME_OUT_TIME);
        return engine.getProcessStdOut();
    }
    
    /**
     * Reads the static table, not this instance's info; instance i from getInstance was built from
     * osInfo[i], so getOSInfo(i) on it returns its own entry.
     */
    protected OSInfo getOSInfo(int position) {
        return osInfo[position];
    }
    
    /**
     * The same test getInstance uses to pick the Windows subclass.
     */
    protected static boolean isWindows() {
        return Pattern.matches(WINDOWS_PATTERN, System.getProperty(OS_NAME).toLowerCase());
    }

    private static void initTables() {
        
        Node node;
        Vector childElements;
        // With no parser (file absent or unreadable) both arrays become empty, and getInstance
        // then returns a zero-length array.
        Vector nodes = xmlParser == null ? new Vector() : xmlParser.getNodes(OS_NODE_PATH);
        osTable = new Hashtable[nodes.size()];
        osInfo = new OSInfo[nodes.size()];
        
        for(int i=0; i<nodes.size(); i++) {
            node = (Node)nodes.elementAt(i);
            osTable[i] = SimpleXMLParser.getAttriNameAndValueMap(node);
            childElements = SimpleXMLParser.getChildElements(node);
            // A new patch array per entry is handed to that entry's OSInfo; the static field ends
            // up holding only the last entry's patches.
            patchTable = new Hashtable[childElements.size()];
            
            for(int j=0; j<childElements.size(); j++) {
                node = (Node)childElements.elementAt(j);
                patchTable[j] = SimpleXMLParser.getAttriNameAndValueMap(node);
            }
            osInfo[i] = new OSInfo(osTable[i], patchTable);
        }
    }
    
    private static void initXMLParser(String pluginId, String offeringId) {
    
        // The OS token from Platform.getOS, such as linux, names the file; any os.name containing
        // windows replaces it with "windows".
        String platform = Platform.getOS().toLowerCase();
        
        if(Pattern.matches(WINDOWS_PATTERN, System.getProperty(OS_NAME).toLowerCase())) {
            platform = WINDOWS;
        }
                
        // A plugin at /opt/p with offering id offer gives /opt/p/offer/osprereq.linux.xml on
        // Linux.
        String xmlLocation = getPluginLocation(pluginId).concat(File.separator).concat(offeringId)
                .concat(File.separator).concat("osprereq.").concat(platform).concat(".xml");
        
        // Cleared first so a parser from an earlier getInstance call is not reused when this file
        // is missing.
        xmlParser = null;
        try {
            File file = new File(xmlLocation);
            // An absent file or a parse error leaves xmlParser null, so there are no entries to
            // check; errors are only printed.
            if(file.exists()) {
                xmlParser = new SimpleXMLParser(file);
            }
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }    
    }

    
    /**
     * Resolves the bundle's root entry to a file URL and returns it as an OS path; returns null
     * when the root is not found or the conversion throws IOException.
     */
    private static String getPluginLocation(String pluginId) {
        Logger.getGlobalLogger().debug(OSPrereq.class.getName() + " getPluginLocation()");
        String pluginPath = null;    
        URL bundleURL=FileLocator.find(Platform.getBundle(pluginId), new Path(File.separator), null);
        
        if (bundleURL!=null)    {           
               URL fileURL;
               try {
                   fileURL = FileLocator.toFileURL(bundleURL);
                   pluginPath=(new Path(fileURL.getPath())).toOSString();
                   Logger.getGlobalLogger().debug(OSPrereq.class.getName() + " pluginPath: " + pluginPath);        
               } catch (IOException e) {        
                   e.printStackTrace();
               }               
        }       
        return pluginPath;
  }
}
