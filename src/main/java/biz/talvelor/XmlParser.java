package biz.talvelor;

import biz.dorroria.XmlHandler;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Random;
import java.util.Stack;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * XmlParser is a class that parses Xml documents in a SAX style,
 * and calls a provided handler with the Xml data. The document is
 * read as a stream, without storing it entirely in memory.
 * Instances also hold the state of a single map item.
 * 
 */
public class XmlParser {
    
    /**
     * current position of the map item
     */
    private int[] position = new int[2];
    /**
     * the type of the map icon
     */
    private int iconType = 0;
    /**
     * the icon for the current map item
     */
    private Image icon = null;
    /**
     * the description of the current map item
     */
    private String description = "";
    /**
     * the amount of tickets needed for purchasing
     */
    private int ticketCount = 0;
    
    
    /**
     * @return the ticketCount
     */
    public final int getTicketCount() {
        return ticketCount;
    }
    /**
     * @return the description
     */
    public final String getDescription() {
        return description;
    }
    /**
     * @return the position
     */
    public final int[] getPosition() {
        // Returns the stored array itself, not a copy.
        return position;
    }
    /**
     * @param position the position to set
     */
    public final void setPosition(int[] position) {
        this.position = position;
    }
    /**
     * gets the image for public use
     * @return icon
     */
    public final Image getIcon() {
        return icon;
    }
    /**
     * randomizes the position of the dot
     * @param maxX the max x coordinate, so to fit on the screen
     * @param maxY the max y coordinate, so to fit on the screen
     * @param random the var to get the random from (for saving space)
     */
    public final void randomizePosition(int maxX, int maxY, Random random) {
        // Random.nextInt gives 0 to max-1, so both limits must be positive. Writes into the array
        // given to setPosition, if any.
        position[0] = random.nextInt(maxX);
        position[1] = random.nextInt(maxY);
    }
    /**
     * sets the type, and then the correct icon for use on the map
     * @param iconType the type to set
     */
    public final void setIconType(int iconType) {
        // Types 0 to 15 set icon, description and ticket count together. Any other type changes
        // only iconType. If an image fails to load, all three keep their previous values.
        this.iconType = iconType;
        System.out.println("New icon of type " + this.iconType);
        try {
            switch (this.iconType) {
            case 0:
                icon = Image.createImage("/airport.png");
                description = "tickets for a taxi to the airport.";
                this.ticketCount = 2;
                break;
            case 1:
                icon = Image.createImage("/museum.png");
                description = "tickets for the museum.";
                this.ticketCount = 1;
                break;
            case 2:
                icon = Image.createImage("/sport.png");                
                description = "tickets to watch a sport game.";
                this.ticketCount = 1;
                break;
            case 3:
                icon = Image.createImage("/bridge.png");                
                description = "toll tickets to cross the bridge.";
                this.ticketCount = 1;
                break;
            case 4:
                icon = Image.createImage("/bustour.png");                
                description = "tickets for the city bus tour.";
                this.ticketCount = 1;
                break;
            case 5:
                icon = Image.createImage("/cablecar.png");                
                description = "tickets for the cable car.";
                this.ticketCount = 2;
                break;
            case 6:
                icon = Image.createImage("/carwash.png");                
                description = "tickets to have your car washed.";
                this.ticketCount = 1;
                break;
            case 7:
                icon = Image.createImage("/carrental.png");                
                description = "tickets for a day's car rental.";
                this.ticketCount = 2;
                break;
            case 8:
                icon = Image.createImage("/ferry.png");                
                description = "tickets for the ferry.";
                this.ticketCount = 1;
                break;
            case 9:
                icon = Image.createImage("/ferriswheel.png");                
                description = "tickets for the ferriswheel.";
                this.ticketCount = 1;
                break;
            case 10:
                icon = Image.createImage("/karting.png");                
                description = "tickets for go-carting.";
                this.ticketCount = 1;
                break;
            case 11:
                icon = Image.createImage("/laundromat.png");                
                description = "tickets for the laundromat.";
                this.ticketCount = 1;
                break;
            case 12:
                icon = Image.createImage("/lockerrental.png");                
                description = "tickets to rent a locker.";
                this.ticketCount = 1;
                break;
            case 13:
                icon = Image.createImage("/sandwich.png");                
                description = "tickets for lunch at the sandwich shop.";
                this.ticketCount = 1;
                break;
            case 14:
                icon = Image.createImage("/train.png");                
                description = "train tickets.";
                this.ticketCount = 2;
                break;
            case 15:
                icon = Image.createImage("/hostel.png");                
                description = "tickets to stay in the youth hostel.";
                this.ticketCount = 2;
                break;
            default:
                break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Helper to scale the icons to something proportionate to our screen size
     * @param newWidth new image width.
     * @param newHeight new image height.
     * @param imageIn the image to scale, in an Image class var.
     * @return scaled image
     */
    public static Image scaleImage(int newWidth, int newHeight, Image imageIn) {
        // Nearest-neighbour scaling in two passes: width first into temp (newWidth x origHeight),
        // then height.
        int origWidth = imageIn.getWidth();
        int origHeight = imageIn.getHeight();
        Image temp = Image.createImage(newWidth, origHeight);
        Graphics gc = temp.getGraphics();

        // 16.16 fixed point. For 32 to 16 wide the ratio is 131072 and accum starts at 65536, so
        // x=0 shows source column 1 and x=1 column 3. Sizes must be non-zero, and below 32768 so
        // the shift fits in an int.
        int horizRatio = (origWidth << 16) / newWidth;
        for (int x = 0, accumx = horizRatio / 2; x < newWidth; x++,
                accumx += horizRatio) {
          gc.setClip(x, 0, 1, origHeight);
          // The one-pixel clip shows only source column accumx >> 16 at x, so the image is drawn
          // shifted left by the difference.
          int startx = x - (accumx >> 16);
          gc.drawImage(imageIn, startx, 0,
                         Graphics.TOP | Graphics.LEFT);
        }
        Image temp2 = Image.createImage(newWidth, newHeight);
        gc = temp2.getGraphics();

        // Same sampling on rows, reading from the width-scaled temp image.
        int vertRatio = (origHeight << 16) / newHeight;
        for (int y = 0, accumy = vertRatio / 2; y < newHeight; y++,
                 accumy += vertRatio) {
          gc.setClip(0, y, newWidth, 1);
          int starty = y - (accumy >> 16);
          gc.drawImage(temp, 0, starty,
                         Graphics.TOP | Graphics.LEFT);
        }
        return temp2;
      }
    
  /**
   * Pop a state off the stack and return it.
   * @param stack stack to pop.
   * @return popped state.
   */
  private static int popState(Stack stack)
  {
    // An empty stack gives 15, which is DEFAULT in parse.
    if(!stack.empty())
      return ((Integer)stack.pop()).intValue();
    else
      return 15;
  }
    
    
  /**
   * Parses the provided xml, calling the handler when tags are
   * opened and closed. This function takes care of all the reading from
   * the file.
   * @param handler your implementation of the XmlHandler interface.
   * @param instream character stream of Xml data.
   * 
   */
  public static void parse(XmlHandler handler, DataInputStream instream) 
  { 
    // Every error, including throwError and I/O, is caught at the end and printed. Parse then
    // returns normally without calling endDocument.
    try { 
      // meta-states
      final int BETWEEN_TAGS = 1;
      final int INNER_ENTITY = 2;
      final int INNER_TAG = 3;
      final int INNER_IN_ENDTAG = 4;
      final int INNER_LT = 5;
      final int INNER_START_TAG = 6;
      final int INNER_IN_QUOTE = 7;
      final int INNER_GET_VALUE = 8;
      final int INNER_GET_EQ = 9;
      final int INNER_GET_QUOTE = 10;
      final int DOC_END = 11;
      final int INNER_CONFIRM_EMPTY_TAG = 12;
      final int INNER_COMMENT = 13;
      final int INNER_DTD = 14;
      final int DEFAULT = 15;
      final int INNER_CDATA = 16;
      // state stack
      Stack statestack = new Stack();
      
      
      char matchquote = '\"';
      // DEFAULT skips everything before the first '<'.
      int state = DEFAULT;
      // Counts open elements; the root's closing tag brings it back to 0.
      int depth = 0;
            
      // build strings as we go along
      StringBuffer textBuf = new StringBuffer();
      StringBuffer entityBuf = new StringBuffer();
      
      // current tag name and attribute name
      String currentTag = null;
      String currentName = null;
      Hashtable attributes = null;

      // clear the stack
      statestack = new Stack();
      
      // dispatch the doc-start event
      handler.startDocument();
      
      // position counters for error reporting
      int pos = 0;   // character
      int line = 1; // line
      
      boolean lastWasNewline = false;
      while (true) {
        // read the next character
        int ic = instream.read();
        if(ic == -1) break; // we reached the end
        char ch = (char)ic;       
        // swallow extra newlines
        if(lastWasNewline && ch == '\n') { 
          lastWasNewline = false;
          continue;
        }
        
        // update position counters
        if(lastWasNewline) {
          lastWasNewline = false;
        }
        else if(ch == '\n') { line++; pos=0; }
        else if(ch == '\r') { ch = '\n'; lastWasNewline = true; line++; pos=0; }
        else pos++;
        
        // state machine
        
        // the root element has been closed
        if(state == DOC_END) {
          // Reached on the character after the root closes; the rest of the stream is never read.
          handler.endDocument();
          return;
        }
        
        // looking for another tag or catching ending
        else if(state == BETWEEN_TAGS) {
          if(ch == '<') 
          {
            // The saved BETWEEN_TAGS is what the tag states pop back to.
            statestack.push(new Integer(state));
            state = INNER_LT;
            // send cdata
            if(textBuf.length() > 0) 
            {
              // Text is flushed at every '<'. Whitespace-only runs between tags are reported too,
              // and text split by a comment arrives in two calls.
              handler.text(textBuf.toString());
              textBuf.setLength(0);
            }
          }
          else if(ch == '&') 
          {
            statestack.push(new Integer(state));
            state = INNER_ENTITY;
            entityBuf.setLength(0);
          }
          else
            textBuf.append(ch);
        }
        
        // got a </ and looking for either / or a string
        else if(state == INNER_IN_ENDTAG) {
          if(ch == '>') {
            state = popState(statestack);
            String endName = textBuf.toString();
            textBuf.setLength(0);
            depth--;
            // The closing name is not checked against the open tag.
            if(depth == 0) state = DOC_END;
            // fire
            handler.endElement(endName);
          }
          else textBuf.append(ch);       
        }
        
        // got a < and looking for a /
        else if(state == INNER_LT) {
          // Pops the state saved on '<'. For '?' it is not pushed back, so the '>' that ends the
          // instruction pops an empty stack and lands in DEFAULT.
          int prior = popState(statestack);
          if(ch == '/') {
            statestack.push(new Integer(prior));
            state = INNER_IN_ENDTAG;
          }
          else if(ch == '?') {
            state = INNER_DTD;
          }
          else {          
            statestack.push(new Integer(prior));
            state = INNER_TAG;
            currentTag = null;
            attributes = new Hashtable();
            // The first character is kept so "!-", "![CDATA" and "!DOCTYP" can be matched below.
            textBuf.append(ch);
          }
        }
      
        // in a tag, reading the name
        else if(state == INNER_TAG) {
          if(ch == '>') {
            // Set here only when '>' follows the name directly, without attributes.
            if(currentTag == null) currentTag = textBuf.toString();
            textBuf.setLength(0);
            depth++;
            handler.startElement(currentTag, attributes);
            currentTag = null;
            attributes = new Hashtable();
            state = popState(statestack);
          }
          else if(ch == '/') state = INNER_CONFIRM_EMPTY_TAG;
          // special case for comments
          else if(ch == '-' && textBuf.toString().equals("!-"))
            state = INNER_COMMENT;
          // special case for CDATA
          else if(ch == '[' && textBuf.toString().equals("![CDATA"))
          {
            state = INNER_CDATA;
            textBuf.setLength(0);
          }
          // special case for DOCTYPE
          else if(ch == 'E' && textBuf.toString().equals("!DOCTYP"))
          {
            textBuf.setLength(0);
            state = INNER_DTD; // skip the doctype
          }
          else if(isWhitespace(ch)) {
            // Whitespace ends the tag name; attributes or the end of the tag follow.
            currentTag = textBuf.toString(); 
            textBuf.setLength(0);
            state = INNER_GET_VALUE;
          }
          else textBuf.append(ch);
        }
        
        // looking for an xml entity
        else if(state == INNER_ENTITY) 
        {
          // Only the five named entities and decimal "&#NN;" are accepted, e.g. "&#65;" appends
          // 'A'. A hex form makes parseInt throw, which ends parsing.
          if(ch == ';') 
          {
            state = popState(statestack);
            String name = entityBuf.toString();
            entityBuf.setLength(0);
            if(name.equals("lt")) textBuf.append('<');
            else if(name.equals("gt")) textBuf.append('>');
            else if(name.equals("amp")) textBuf.append('&');
            else if(name.equals("quot")) textBuf.append('"');
            else if(name.equals("apos")) textBuf.append('\'');
            else if(name.startsWith("#")) {
              textBuf.append((char)Integer.parseInt(name.substring(1)));
            }
            else {
              throwError("Unknown entity: &" + name + ";", line, pos);
            }
          }
          else entityBuf.append(ch);
        }
        
        // skipping whitespace and looking for the quote
        else if(state == INNER_GET_QUOTE) {
          // The opening quote is remembered, so a value may contain the other quote kind.
          if(ch == '\"' || ch == '\'') {
            matchquote = ch;
            state = INNER_IN_QUOTE;
          }
          else if(isWhitespace(ch)) {
            // do nothing
          }
          else throwError("Error in attribute processing", line, pos);
        }
        
        // skipping whitespace and looking for the = or new attribute
        else if(state == INNER_GET_EQ) {
          if(ch == '=') state = INNER_GET_QUOTE;
          else if(isWhitespace(ch)) {
            // do nothing
          }
          else throwError("Error in attribute processing.", line, pos);
        }
        
        // skipping whitespace looking for the end of the tag or an attribute
        else if(state == INNER_GET_VALUE) {
          // Ends a start tag that had a name followed by whitespace or attributes.
          if(ch == '>') {
            state = popState(statestack);
            // fire event
            handler.startElement(currentTag, attributes);
            depth++;
            currentTag = null;
            attributes = new Hashtable();
          }
          else if(ch == '/') state = INNER_CONFIRM_EMPTY_TAG;
          else if(isWhitespace(ch)) {
            // ignore it
          }
          else {
            state = INNER_START_TAG;
            textBuf.append(ch);
          }
        }
                
        // reading the value within the quotes
        else if(state == INNER_IN_QUOTE) 
        {
          if(ch == matchquote) 
          {
            // found value of attribute
            String value = textBuf.toString();
            textBuf.setLength(0);
            // create an attribute
            attributes.put(currentName, value);              
            state = INNER_GET_VALUE;
          }
          else if(" \r\n\t".indexOf(ch) >= 0) 
          {
            textBuf.append(' ');
          }
          else if(ch == '&') 
          {
            // After ';' the entity state pops back here and appends to the value.
            statestack.push(new Integer(state));
            state = INNER_ENTITY;
            entityBuf.setLength(0);
          }
          else
            textBuf.append(ch);
        }
        
        // reading the name of the attribute
        else if(state == INNER_START_TAG) {
          if(isWhitespace(ch)) {
            currentName = textBuf.toString();
            textBuf.setLength(0);
            state = INNER_GET_EQ;
          }          
          else if(ch == '=') {
            currentName = textBuf.toString();
            textBuf.setLength(0);
            state = INNER_GET_QUOTE;
          }
          else textBuf.append(ch);
        }
                        
        // got a / after a tag name and looking for >        
        else if(state == INNER_CONFIRM_EMPTY_TAG) {
          // For "<br/>" the name is still in textBuf.
          if(currentTag == null) currentTag = textBuf.toString();
          if(ch == '>') {        
            handler.startElement(currentTag, attributes);
            handler.endElement(currentTag);
            // A self-closing root ends the document at once.
            if(depth == 0) { handler.endDocument(); return; }
            textBuf.setLength(0);                      
            attributes = new Hashtable();
            currentTag = null;
            state = popState(statestack);
          }
          else
            throwError("Expected > for tag: <" + currentTag + "/>", line, pos);
        }
        
        // skipping a dtd
        else if(state == INNER_DTD) {
          if(ch == '>') {
            state = popState(statestack);
            // A DOCTYPE or processing instruction before the root falls back to DEFAULT to wait
            // for the root's '<'.
            if(state == BETWEEN_TAGS) { // assume we're at the beginning of the doc
              state = DEFAULT;
            }
          }
        }
        
        // looking for the rest of a comment
        else if(state == INNER_COMMENT) {
          if(ch == '>' && textBuf.toString().endsWith("--")) {
            textBuf.setLength(0);
            state = popState(statestack);                      
          }
          else textBuf.append(ch);   
        }

        // looking for the end of a CDATA section
        else if(state == INNER_CDATA) {
          if(ch == '>' && textBuf.toString().endsWith("]]")) {
            // Drops the "]]" that came before the '>'.
            textBuf.setLength(textBuf.length()-2);
            handler.text(textBuf.toString());
            textBuf.setLength(0);
            state = popState(statestack);                      
          }
          else textBuf.append(ch);   
        }
        
        // looking for the first <
        else if(state == DEFAULT) {
          if(ch == '<') {
            // BETWEEN_TAGS is saved so the first tag returns to it when it closes.
            statestack.push(new Integer(BETWEEN_TAGS));
            state = INNER_LT;
          }
        }
        
      } // while(true)
      
      // The stream ended right after the root closed, before DOC_END could be seen in the loop.
      if(state == DOC_END) {
        handler.endDocument();
        return;
      }
      else {
        // Any other end state means an element was left open.
        throwError("missing end tag", line, pos);
      }
    } 
    catch(Exception e) {                
      e.printStackTrace();
      e = null;
    }
  }
  
  
/**
 * Throw a parsing error with the position where it occurred.
 */
  private static void throwError(String msg, int line, int pos) throws Exception
  {
    throw new Exception(msg + " near line " + line + ", column " + pos);
  }

  /**
   * Determine if this is whitespace.
   * @param c character to test.
   * @return boolean indicating whitespaceness.
   */
  private static boolean isWhitespace(int c)
  {
    // A character counts as whitespace only if it equals one of these code points.
    int[] arr = new int[]{ 0x0020, 0x1680, 0x180E,
      0x2000, 0x2001, 0x2002, 0x2003, 0x2004, 0x2005, 0x2006, 0x2007, 0x2008,
        0x2009, 0x200A,0x202F, 0x205F, 0x3000, 0x2028, 0x2029, 0x9, 0xA, 0xB, 0xC, 0xD, 0x1C, 0x1D, 0x1E, 0x1F};

    boolean isWS = false;
    for(int i=0;i<arr.length;i++) 
      if(c == arr[i]) isWS = true;

    return isWS;
  }
}
