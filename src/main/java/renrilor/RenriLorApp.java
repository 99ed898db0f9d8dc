/*
 * Launches a Swing Application Framework single-frame application whose startup shows the debug
 * capture window. The empty configureWindow override means no resources are injected into shown
 * windows.
 */
package renrilor;

import java.awt.Window;

import org.jdesktop.application.Application;
import org.jdesktop.application.SingleFrameApplication;

/**
 * The main class of the application.
 */
public class RenriLorApp extends SingleFrameApplication {

    /**
     * At startup create and show the main frame of the application.
     */
    @Override
    protected void startup() {
        // RenriLorView2 is a plain JFrame that builds its controls and scans serial ports in its
        // constructor, so the window opens with the port list already filled.
        show(new RenriLorView2());
    }

    /**
     * This method is to initialize the specified window by injecting resources.
     * Windows shown in our application come fully initialized from the GUI
     * builder, so this additional configuration is not needed.
     */
    @Override
    protected void configureWindow(Window root) {
    }

    /**
     * A convenient static getter for the application instance.
     *
     * @return the instance of RenriLorApp
     */
    public static RenriLorApp getApplication() {
        return Application.getInstance(RenriLorApp.class);
    }

    /**
     * Main method launching the application.
     */
    public static void main(String[] args) {
        launch(RenriLorApp.class, args);
    }
}
