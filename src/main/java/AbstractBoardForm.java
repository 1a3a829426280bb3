import java.io.IOException;

import javax.microedition.lcdui.Display;

/*! \brief Represents the data in a pool form (Lotto, triss etc)
 */
public abstract class AbstractBoardForm extends BetTicket {

  /*! =============================================================================
  * Members
  * ============================================================================= */
  public String[] boardNames = new String[0];
  public String[] boardLabels = new String[0];
  public String[] boardRows = new String[0];
  public String[] boardTypes = new String[0];
  public int winType = 1;


  public AbstractBoardForm(Display disp, Callback callback, WagerInfo session) {
    super(disp, callback, session);
  }


	/*! =============================================================================
  * Parses a tag.
  * ============================================================================= */
  public void parseField(XmlReader main) throws IOException {

    super.parseField(main);
    
    switch (main.eventType) {
      case 2: // start tag
        if (main.isTag("board")) {
          //Initialize arrays
          boardNames = new String[numSelects];
          boardLabels = new String[numSelects];
          boardRows = new String[numSelects];
          boardTypes = new String[numSelects];
        }
        else if (main.isTag("win")) {
          winType = main.getIntAttribute("wintype");
        }
        break;
        
      case 3: // end tag
        if (main.isTag("object")) {
          ++selectIndex;
        }       
        break;
    }
    
  }

}
