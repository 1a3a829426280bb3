/*
 * Adds board-specific handling to the ticket's XML parsing. The parent's parseField runs first on
 * every event, and then this class reacts to three tags. A "board" start tag allocates four
 * parallel string arrays sized by whatever numSelects holds at that moment. A "win" start tag
 * stores its wintype attribute. Each closing "object" tag advances selectIndex by one.
 */
import java.io.IOException;

import javax.microedition.lcdui.Display;

/*! \brief Represents the data in a pool form (Lotto, triss etc)
 */
public abstract class AbstractBoardForm extends BetTicket {

  /*! =============================================================================
  * Members
  * ============================================================================= */
  public String[] boardNames = new String[0];
  public String[] boardOdds = new String[0];
  public String[] boardSelections = new String[0];
  public String[] boardOutcomes = new String[0];
  public int winType = 1;


  public AbstractBoardForm(Display disp, Callback callback, WagerInfo wager) {
    super(disp, callback, wager);
  }


	/*! =============================================================================
  * Parses a tag.
  * ============================================================================= */
  public void parseField(XmlReader parser) throws IOException {

    super.parseField(parser);
    
    switch (parser.eventType) {
      case 2: // start tag
        // Replaces any arrays from an earlier board with new ones whose entries are all null.
        if (parser.isTag("board")) {
          //Initialize arrays
          boardNames = new String[numSelects];
          boardOdds = new String[numSelects];
          boardSelections = new String[numSelects];
          boardOutcomes = new String[numSelects];
        }
        else if (parser.isTag("win")) {
          winType = parser.getIntAttribute("wintype");
        }
        break;
        
      case 3: // end tag
        // selectIndex moves once per completed object, so entries are filled one position at a
        // time.
        if (parser.isTag("object")) {
          ++selectIndex;
        }       
        break;
    }
    
  }

}
