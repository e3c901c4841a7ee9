package biz.talvelor;

import biz.talvelor.ui.MainMenu;
import biz.talvelor.ui.PaymentForm;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The same instance is resumed through startApp, so screen choice depends on stored state.
 */
public class Midlet extends MIDlet {
    /**
     *  main display screen
     */
    private Display display;
    
    /**
     * method to start the app
     */
    public void startApp() {
        this.display = Display.getDisplay(this);
        // Once a result screen has been set, resuming shows it instead of building a new main
        // menu.
        if (resultScreen == null) {
            MainMenu mainMenu = new MainMenu("Main Menu", Choice.IMPLICIT, this);
            this.display.setCurrent(mainMenu);
        } else {
            this.display.setCurrent(resultScreen);
        }
    }
    /**
     * method to pause the app
     */
    public void pauseApp() { }
    
    /**
     * method to destroy the app
     * @param unconditional 
     */
    public void destroyApp(boolean unconditional) { }
    
    private PaymentForm resultScreen = null;
    /**
     * @param resultScreen the resultScreen to set
     */
    public final void setResultScreen(PaymentForm resultScreen) {
        this.resultScreen = resultScreen;
    }
}
