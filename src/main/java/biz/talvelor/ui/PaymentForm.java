/*
 * Shows the chosen ticket's image and price and drives one purchase through a BillingSession that
 * has this form as its listener. Pay marks this form as the MIDlet's result screen and starts the
 * purchase. The session then calls back onResponse, onBillingResult, onCloseRequested and
 * onSessionFinished, which show this form again or act on the session. Back builds a fresh main
 * menu and Exit ends the MIDlet.
 */
package biz.talvelor.ui;

import biz.payment.billing.BillingListener;
import biz.payment.billing.BillingResponse;
import biz.payment.billing.BillingResult;
import biz.payment.billing.BillingSession;
import biz.talvelor.Midlet;
import biz.talvelor.TileCache;

import java.util.Date;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

public final class PaymentForm extends Form implements BillingListener, CommandListener
{
 private Command exitCommand = new Command("Exit", Command.EXIT, 1);
 private Command payCommand = new Command("Pay", Command.OK, 2);
 private Command backCommand = new Command("Back", Command.BACK, 1);

 private BillingSession billing = null;

 private String itemName = "";
 private Midlet midlet = null;
 private Display display = null;
 private Image image = null;
 private int tier = 0;
 private String price = "";

  public PaymentForm(String name, Image image, int tier,Midlet midlet)
  {
   super("Transacting");
   this.tier = tier;
   this.image = image;
   this.midlet = midlet;
   display = Display.getDisplay(this.midlet);
   this.itemName = name;
   this.append(this.image);
   this.append("\n");
   // Tier picks the price string: tier 1 costs 3 ZAR, and every other value, including 0, costs 5
   // ZAR.
   if(this.tier == 1)
   {
    this.price = "3";
   }
   else
   {
    this.price = "5";
   }
   this.append("You selected to purchase "+itemName+" for "+this.price+" ZAR");
    // Setup the menu
    this.addCommand(payCommand);
    this.addCommand(backCommand);
    this.addCommand(exitCommand);

    // Setup screen listeners
    this.setCommandListener(this);
    // Created last, after the form's content and commands are in place, and kept for the purchase,
    // proceed and close calls.
    billing = new BillingSession(this, this.midlet,"ap.YOUR-APP-ID");
    


  }

  public void commandAction(Command command, Displayable d)
  {
    if(command == payCommand)
    {
      // Set before the purchase starts, so it is already in place when the billing callbacks
      // arrive.
      this.midlet.setResultScreen(this);
      Date dt = new Date();
      // The last argument is a reference made from "MT" and the current time in milliseconds, for
      // example MT12345.
      this.billing.purchase(this.price, "ZAR", "[*]", "ticketuser", this.itemName,"MT"+dt.getTime());
    }
     if(command == backCommand)
     {
        MainMenu mainMenu = new MainMenu("Main Menu",Choice.IMPLICIT,this.midlet);
        display.setCurrent(mainMenu);
      }
     if(command == exitCommand)
     {
        this.midlet.notifyDestroyed();
      }
   

  }
   public void onResponse(BillingResponse response) {
        if (response != null) {
                 // Status 2 lets the session continue through proceed. Any other status brings
                 // this form back and passes the response to the shared TileCache instance. A null
                 // response is ignored.
                 if (response.status == 2) {
                     billing.proceed();
                 } else {
                  this.display.setCurrent(this);

                   TileCache.getInstance().onEvent(response);
  
                 }
           
        }

    }


    public void onBillingResult(BillingResult result) {

              // Each result is appended below the earlier content, so repeated results pile up on
              // the form.
              this.display.setCurrent(this);
              String sBillingResult = "onBillingResult:";
              if (result != null) {
                   sBillingResult += "Billing Result:" + result.toString();
              }
              this.append("Payment result:"+sBillingResult);
        }


    public void onCloseRequested() {
        // The session is closed only when it asks for it.
        this.billing.close();

    }


    // Shows this form again
    public void onSessionFinished() {
        
        Display.getDisplay(this.midlet).setCurrent(this);

    }

 
}
