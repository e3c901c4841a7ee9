/*
 * Shows an implicit list of three actions and, on selection, replaces the current screen with the
 * matching one: the search form, a map canvas that loads with no route, or the ticket shop. The
 * chosen entry is found by comparing its label text, so the labels appended in the constructor
 * must match the strings tested in commandAction exactly.
 */
package biz.talvelor.ui;

import biz.talvelor.MapCanvas;
import biz.talvelor.Midlet;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * This is the main menu of the mobile client
 */
public final class MainMenu
extends List implements CommandListener
{
 /**
  * Display of the owning MIDlet, fetched once in the constructor and used for every screen switch.
  */
 private Display display = null;
 private Midlet midlet = null;

   public MainMenu(String text,int type,Midlet midlet)
   {
     super(text, Choice.IMPLICIT);
     this.midlet = midlet;
     display = Display.getDisplay(this.midlet);
     // Renaming an entry here without changing its test in commandAction leaves that entry doing
     // nothing when selected.
     append("Navigate Current",null);
     append("Search for Location",null);
     append("Ticket Shop",null);
     setCommandListener(this);
   }
  

  /**
   * This is the call back for commands executed in this application
   */
  public void commandAction(Command c, Displayable d)
  {
      // In an implicit list a selection arrives as SELECT_COMMAND; no other command is handled.
      if(c == SELECT_COMMAND)
      {
         String choice = this.getString(this.getSelectedIndex());
         System.out.println("Selected "+choice);

         if (choice.equals("Search for Location"))
         {
           SearchForm searchForm = new SearchForm("Search",midlet);
           display.setCurrent(searchForm);
         }
         if (choice.equals("Navigate Current"))
         {
          try {

            // A null coordinate array means no route, and loading starts before the canvas is
            // shown. Any exception from building or loading is shown as an alert that stays until
            // dismissed.
            MapCanvas map = new MapCanvas(null, this.midlet);
            map.startLoading();
            this.display.setCurrent(map);

          }
          catch (Exception ex) {
               Alert msg = new Alert("Problem:", ex.getMessage(), null, null);
               msg.setTimeout(Alert.FOREVER);
               msg.setType(AlertType.INFO);
               this.display.setCurrent(msg);

          }
       
       }
         if (choice.equals("Ticket Shop"))
         {
           TicketShop shop = new TicketShop("Mobile ticket shop",Choice.IMPLICIT,this.midlet);
           display.setCurrent(shop);
       }
   
      }
  }
                
 
}
