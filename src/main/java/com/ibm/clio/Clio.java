package com.ibm.clio;

import com.ibm.clio.gui.ClioBannerWindow;
import com.ibm.clio.gui.ClioGUI;
import com.ibm.clio.gui.ClioNestedGUI;
import com.ibm.clio.mappings.MappingState;

import java.io.File;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * This is the main class for the Clio program. The purpose of this class is to 
 * track global information and start the program. 
 */
public class Clio {

    /**
     * The release identifier of this version of Clio.
     */
    public static final String RELEASEID = "07-29-2003";
    /**
     * Name of the system property that indicates Clio should 
     * operate in demo mode.
     */
    public static final String ENV_DEMO_MODE = "com.ibm.clio.demo";
    /**
     * When <tt>true</tt>, Clio should operate in demo mode.
     */
    public static boolean inDemoMode = false;
    /**
     * When <tt>true</tt>, Clio should operate in release mode.
     * When <tt>false</tt>, Clio should operate in development mode.
     */
    public static boolean releaseMode = false;

    public static boolean useAttributeDistance = false;

    public static String clioDir;
    public static String fileSep;

    protected ClioBannerWindow banner;
    protected String[] cmdLineArgs;

    /**
     * Creates a new Clio object with command line arguments.
     * 
     * @param args
     *          command line arguments
     */
    public Clio (String[] args) {
        // Runs the no-argument constructor first so the static directory and mode flags are set
        // before the arguments are stored.
        this ();
        cmdLineArgs = args;
    }

    /**
     * Creates a new Clio object without command line arguments.
     * 
     */
    protected Clio () {
        File aFile;
        aFile = new File (System.getProperty ("user.dir"));
        fileSep = System.getProperty ("file.separator");
        // The working directory plus the separator, e.g. "/home/u" and "/" give "/home/u/".
        clioDir = new String (aFile + fileSep);
        String tmpStr = System.getProperty (ENV_DEMO_MODE);
        // Demo mode is on only for the value "true", ignoring case and surrounding spaces; an
        // absent property leaves it off.
        inDemoMode = (tmpStr != null) && tmpStr.trim ().toLowerCase ().equals ("true");
        // Release mode depends only on the property being present, so any value, even an empty
        // one, turns it on.
        releaseMode = System.getProperty ("clio.ReleaseMode") != null;
    }

    /**
     * Starts this instance of Clio.
     * <ol>
     * <li>Displays who created Clio.
     * <li>Displays the Clio banner window.
     * <li>Initializes Clio.
     * <li>Hides the Clio banner window.
     * </ol>
     */
    protected void start () {
        // The banner is shown before setup so it stays visible while the model and GUI are built.
        whoami ();
        showBanner ();
        setup ();
        hideBanner ();
    }

    /**
     * Displays the release and who created Clio.
     */
    protected void whoami () {
        System.out.print ("Clio - Release " + RELEASEID);
        if (!releaseMode)
          System.out.println (" - DEVELOPMENT mode.");
        else
          System.out.println (" - Release mode.");

        System.out.println ("Example Research Center, Example City");
    }

    /**
     * Sets up Clio globally.
     * <ol>
     * <li>Initializes the Clio model.
     * <li>Initializes the Clio GUI classes.
     * <li>Load a state file if one is passed in from the command line arguments.
     * <li>Brings up the user interface.
     * </ol>
     */
    protected void setup () {
        // The model is built first because the GUI is constructed from it.
        ClioModel model = initModel ();
        ClioGUI clioGUI = initGUI (model);

        File loadFile;
        String arg;
        String[] args = cmdLineArgs;

        arg = null;
        // Only the first argument is used, as a state file path; any further arguments are
        // ignored.
        if (args.length > 0)
          arg = args[0];

        try {
            if (arg != null) {
                loadFile = new File (arg);
                clioGUI.loadFrom (loadFile);
            }
        } catch (Exception e) {
            e.printStackTrace ();
            // When loading fails the GUI is still shown, without the state file, before returning.
            clioGUI.setVisible (true);
            return;
        }

        clioGUI.setVisible (true);
    }

    /**
     * Shows the Clio banner window.
     */
    protected void showBanner () {
        banner = new ClioBannerWindow ();
        banner.setVisible (true);
    }

    /**
     * Hides and disposes the Clio banner window.
     */
    protected void hideBanner () {
        banner.setVisible (false);
        banner.dispose ();
    }

    /**
     * Initializes the Clio model.
     */
    protected ClioModel initModel () {
        return new ClioModel ();
    }

    protected MappingState initMappingState (ClioModel model) {
        return new MappingState (model);
    }

    /**
     * Initializes the Clio GUI classes.
     * 
     * @return a nested GUI
     */
    protected ClioGUI initGUI (ClioModel model) {
        return new ClioNestedGUI (model);
    }

    /**
     * Displays the usage of the Clio program.
     */
    protected void usage () {
        System.err.println ("java com.ibm.clio.Clio [ statefile ]");
    }

    /**
     * Creates and starts Clio.
     * 
     * @param args
     *          command line arguments
     */
    public static void main (String[] args) {
        Clio context = new Clio (args);
        context.start ();
    }

    /**
     * Loads a URL for an image file.
     * 
     */
    public static URL getImageURL (String name) {
        ClassLoader sysLoader = ClassLoader.getSystemClassLoader ();
        // Looks up "images/" plus the name on the system class path, e.g. "logo.gif" becomes
        // "images/logo.gif".
        URL sysURL = sysLoader.getSystemResource ("images/" + name);

        if (sysURL == null) {
            // Throws an Error rather than an Exception, so callers catching Exception do not catch
            // a missing image.
            Error e = new Error ("Image file '" + name
                                 + "' not found.");
            throw e;
        }
        return sysURL;

    }

    /**
     * Loads a URL for a file.
     * 
     */
    public static URL getFileURL (String name) {
        URL sysURL = ClassLoader.getSystemResource (name);

        if (sysURL == null) {
            // Any missing resource is reported this way, with the message calling it a schema file
            // whatever the name.
            Error e = new Error ("Schema file '" + name
                                 + "' not found.");
            throw e;
        }
        return sysURL;

    }

    /**
     * Same lookup and Error as getFileURL.
     */
    public static URL getResourceURL (String name) {
        return getFileURL (name);
    }

    /**
     * Loads the image from the URL to an icon suitable for 
     * putting on Java components.
     * @return icon
     */
    public static ImageIcon loadImage (String name) {
        URL imgURL = getImageURL (name);
        return new ImageIcon (imgURL);
    }
}
