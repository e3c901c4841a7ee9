/*
 * Checks the MIDlet's screens as a user meets them through Phone. It covers the main menu's
 * entries, the ticket shop's prices, a payment that ends unpaid and a restart that returns to its
 * form, and Exit from each screen. After each Exit, Phone starts the MIDlet again, so later tests
 * still begin from a main menu.
 */
package biz.talvelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import biz.talvelor.ui.MainMenu;
import biz.talvelor.ui.PaymentForm;
import biz.talvelor.ui.TicketShop;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.Test;

public class MidletTest {
    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
    }

    @Test
    public void startShowsMainMenu() {
        List menu = (List) Phone.firstScreen;
        assertTrue(menu instanceof MainMenu);
        assertEquals("Main Menu", menu.getTitle());
        assertEquals(3, menu.size());
        assertEquals("Navigate Current", menu.getString(0));
        assertEquals("Search for Location", menu.getString(1));
        assertEquals("Ticket Shop", menu.getString(2));
    }

    @Test
    public void ticketShopPricesByTicketCount() throws Exception {
        List shop = (List) Phone.choose((List) Phone.firstScreen, "Ticket Shop");
        assertTrue(shop instanceof TicketShop);
        assertEquals(15, shop.size());
        // Index 1 is the second entry; for images, the test checks only that one is there.
        assertEquals("tickets for the museum.", shop.getString(1));
        assertTrue(shop.getImage(1) != null);

        assertTrue(Phone.choose(shop, "tickets for the museum.") instanceof PaymentForm);
        // line(2) reads the third item of whatever form is current; the museum costs 3 ZAR and
        // train tickets cost 5.
        assertEquals("You selected to purchase tickets for the museum. for 3 ZAR", line(2));

        // choose waits for a screen other than the payment form now showing, so choosing again
        // must show a new form object.
        Phone.choose(shop, "train tickets.");
        assertEquals("You selected to purchase train tickets. for 5 ZAR", line(2));
    }

    @Test
    public void payShowsUnpaidResultAndResumesOnIt() throws Exception {
        List shop = (List) Phone.choose((List) Phone.firstScreen, "Ticket Shop");
        Form form = (Form) Phone.choose(shop, "tickets for the ferry.");

        // press calls the form's listener directly. The result lands in the last item, for example
        // "unpaid tickets for the ferry. 3 ZAR ref …" from BillingResult.toString.
        Phone.press(form, "payCommand");
        String result = ((StringItem) form.get(form.size() - 1)).getText();
        assertTrue(result, result.startsWith("Payment result:"));
        assertTrue(result, result.contains("unpaid tickets for the ferry. 3 ZAR"));

        Phone.press(form, "backCommand");
        assertTrue(Phone.next(form) instanceof MainMenu);
        // After Back shows the main menu, calling startApp again must bring back the payment form,
        // not the menu.
        Phone.midlet.startApp();
        Phone.waitFor(() -> Phone.current() == form);
    }

    @Test
    public void exitEndsTheMidletFromEachScreen() throws Exception {
        // Each exit restarts the MIDlet and refreshes firstScreen before the next choose uses it.
        Phone.exit(Phone.choose((List) Phone.firstScreen, "Search for Location"));
        Phone.exit(Phone.choose((List) Phone.firstScreen, "Navigate Current"));
        List shop = (List) Phone.choose((List) Phone.firstScreen, "Ticket Shop");
        Phone.exit(Phone.choose(shop, "train tickets."));
    }

    private static String line(int index) {
        return ((StringItem) ((Form) Phone.current()).get(index)).getText();
    }
}
