/*
 * Lists fifteen tickets, each an XmlParser whose icon type is set to its index, and opens a
 * PaymentForm for the selected one. The list is filled in the same order as the tickets array, so
 * a selected list index also indexes the array.
 */
package biz.talvelor.ui;

import biz.talvelor.Midlet;
import biz.talvelor.XmlParser;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class TicketShop extends List implements CommandListener
{
  private Display display = null;
  private Midlet midlet = null;

  /**
   * Its size must match the loop bound of 15 in the constructor; changing one without the other
   * breaks the index match.
   */
  private XmlParser [] tickets = new XmlParser[15];

  public TicketShop(String text,int type,Midlet midlet)
   {
     super(text, Choice.IMPLICIT);
     this.midlet = midlet;
     display = Display.getDisplay(this.midlet);
     XmlParser ticket = null;
     for(int i = 0; i < 15; i++)
     {
       ticket = new XmlParser();
       ticket.setIconType(i);
       tickets[i] = ticket;
       append(ticket.getDescription(),ticket.getIcon());
     }
     this.setCommandListener(this);
   }
  public void commandAction(Command c, Displayable d)
  {
      if(c == SELECT_COMMAND)
      {
         String choice = tickets[this.getSelectedIndex()].getDescription();
         System.out.println("Selected "+choice);
        // The ticket count becomes PaymentForm's tier, so a count of 1 gives a price of 3 ZAR and
        // any other count 5 ZAR.
        PaymentForm payment = new PaymentForm(tickets[this.getSelectedIndex()].getDescription(),tickets[this.getSelectedIndex()].getIcon(),tickets[this.getSelectedIndex()].getTicketCount(),this.midlet);
        display.setCurrent(payment);
      }
  }
}
