package biz.talvelor.ui;

import biz.talvelor.MapCanvas;
import biz.talvelor.MapLoader;
import biz.talvelor.Midlet;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/*
 * This is form used for searching and provides loading of the
 * map.
 */
public final class SearchForm extends Form implements CommandListener
{
   // Exit
    private Command exitCommand = new Command("Exit", Command.EXIT, 1);
   // Search for a location
    private Command searchCommand = new Command("Search", Command.OK, 1);
   // Go back to main menu
    private Command backCommand = new Command("Back", Command.OK, 1);

    /**
     * Input is limited to 100 characters of any kind.
     */
    private TextField locationField = new TextField("Location:", "", 100, TextField.ANY);
    /**
     * One loader per form, reused by every search made from it.
     */
    private MapLoader locator = new MapLoader();

    
    private Midlet midlet = null;
    private Display display = null;
    
    public SearchForm(String title, Midlet midlet)
    {
      super(title);
      this.midlet = midlet;
       display = Display.getDisplay(this.midlet);
       this.append(locationField);
      // Setup the menu
      this.addCommand(searchCommand);
      this.addCommand(backCommand);
      this.addCommand(exitCommand);

      // Setup screen listeners
      this.setCommandListener(this);

    }

   /**
    * Loads the map from the received route
    */  
    public void showRoute(double[] coords)
    {
       MapCanvas map = new MapCanvas(coords,this.midlet);
       this.display.setCurrent(map);
     
    }
  public void showError(String message)
  {
    // An alert with a FOREVER timeout stays on screen until the user dismisses it.
    Alert msg = new Alert("Problem:", message, null, null);
    msg.setTimeout(Alert.FOREVER);
    msg.setType(AlertType.INFO);
    this.display.setCurrent(msg);

  }
   public void commandAction(Command command, Displayable d)
    {
      // Search for the entered location
      if (command == searchCommand)
      {
           // The text goes to the loader as entered, even when empty, and the form itself is
           // passed along with it.
           locator.geocode(locationField.getString(),this);
           
      }
       // Go back to the main screen
      if (command == backCommand)
      {
         // Back builds a fresh main menu rather than returning to an earlier instance.
         MainMenu mainMenu = new MainMenu("Main Menu",Choice.IMPLICIT, this.midlet);
         display.setCurrent(mainMenu);

      }
      if (command == exitCommand)
      {
         this.midlet.notifyDestroyed();
      }



    }
}
