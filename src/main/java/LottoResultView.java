/*
 * Parses a lotto bet result with two draws plus a joker bet from an XML stream and draws it as a
 * vertical list of text labels. parseField runs once per parser event. Bet and round tags set
 * currentProductId, which decides whether later tags fill the lotto fields (ids 8, 22, 9, 23) or
 * the joker fields (ids 10, 35). Closing a bet or round tag sets it back to -1. drawContent reads
 * these fields and the inherited ones, and records the drawn height in contentHeight. onResponse
 * swaps the callback between this view and the saved listener, and onResult either forwards a
 * result to that listener or asks the server for all three rounds.
 */
import java.io.IOException;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class LottoResultView extends BetTicket implements Callback {

	/**
	 * One array per board of zero-padded numbers. The outer array is sized on bet_detail from
	 * numBoards and each inner array on board from numSelects.
	 */
	public  String[][]          rows       = new String[0][0];
	public  String              jokerRow   = "";

	private int                 jokerDraw  = 0;
	private int                 currentProductId = 0;
	private int                 jokerProductId = 0;
	
	/**
	 * Stays -1 until a lotto bet tag supplies completed_draws; onResult only sends its request
	 * when this is above zero.
	 */
	private int 				completedDrawCount= -1;

	/**
	 * Two slots each. productKind maps ids 8 and 22 to slot 0 and ids 9 and 23 to slot 1, and
	 * startRound allocates the arrays on first use.
	 */
	private Vector[]            mainNumbers;
	private Vector[]            extraNumbers;
	/**
	 * Raw value attribute of the all_numbers tag, shown unchanged as the joker's correct row.
	 */
	private String              allNumbers;

	/**
	 * Listener saved when onResponse installs this view as callback; onResult hands unwanted
	 * results to it.
	 */
	private Callback			previousListener;

	private int                 roundIndex;

	// Win amounts for draw 1 and draw 2
	private String              winAmountDraw1 = "0.00";
	private String              winAmountDraw2 = "0.00";

	// Joker win amounts
	private Vector              winnings;


	public LottoResultView(Display display, Callback callback, WagerInfo wager) {
		super(display, callback, wager);
	}


    public void parseField(XmlReader parser) throws IOException {
	    // Uses the product id set by an earlier tag, so the bet or round tag that sets the id is
	    // not forwarded here.
	    if (currentProductId == 8 || currentProductId == 22) {
	        	super.parseField(parser);
	    }

	    // Event 2 reads a tag's attributes or text; event 3 only closes bet/round scopes and
	    // advances the number column.
	    switch (parser.eventType) {
	        case 2:

	            if (parser.isTag("result")) {
	            	super.parseField(parser);
	            } else if (parser.isTag("wager")) {
	                super.parseField(parser);
	            } else if (parser.isTag("bet")) {
	                // Bet and round set the id before the product checks below, so the same tag is
	                // then handled by the matching branch.
	                currentProductId = parser.getIntAttribute("product_id");
	            } else if (parser.isTag("round")) {
	                currentProductId = parser.getIntAttribute("product_id");
	            }
	            
	            if (currentProductId == 8 || currentProductId == 22 || currentProductId == 9 || currentProductId == 23) {
		            if (parser.isTag("bet")) {
		            	completedDrawCount = parser.getIntAttribute("completed_draws");
	             		super.parseField(parser);
		            } else if (parser.isTag("bet_detail")) {
		                // numBoards and numSelects must already be set by the superclass;
		                // boardCount and selectIndex choose the cell for each nr.
		                rows = new String[numBoards][];
		            } else if (parser.isTag("board")) {
		                rows[boardCount] = new String[numSelects];
		            } else if (parser.isTag("nr")) {
		                rows[boardCount][selectIndex] = padNumber (parser.getText());
		            } else if (parser.isTag("win")) {
		                int        winSet = parser.getIntAttribute("winset");
		                // winset 0 is draw 1, winset 1 is draw 2:
		                if (winSet == 0) {
		                    winAmountDraw1 = parser.getAttribute("total_win_amount");
		                } else if (winSet == 1) {
		                    winAmountDraw2 = parser.getAttribute("total_win_amount");
		                }
		            } else if (parser.isTag("round")) {
		                // For example, product_id 23 gives slot 1, so its numbers land in
		                // mainNumbers[1] and extraNumbers[1].
		                roundIndex = productKind(parser.getIntAttribute("product_id"));
		                startRound(parser);
		            } else if (parser.isTag("number")) {
		                addNumber(parser);
		            }
	            }
	            
	            
		  if (currentProductId == 10 || currentProductId == 35) {
			  // Kept after the id is reset to -1 so onResult can still request the joker round.
			  jokerProductId = currentProductId;
			  if (parser.isTag("bet")) {
				  jokerDraw= parser.getIntAttribute("draw");	
			  } else if (parser.isTag("nr")) {
		                jokerRow = parser.getText();
		            } else if (parser.isTag("win")) {
		                if (winnings == null) {
		                    winnings = new Vector();
		                }
		                // One entry per win tag, in document order; each is drawn as its own line.
		                winnings.addElement (parser.getAttribute("total_win_amount"));
	            } else if (parser.isTag("all_numbers")) {
	                allNumbers = parser.getAttribute("value");
	            }			  
		  }	            
	            


	            break;

	        case 3:
	            if (parser.isTag("bet") || 
	            		parser.isTag("round")) {
	                // -1 matches none of the product branches, so tags after this one reach only
	                // the result/wager forwarding until the next bet or round.
	                currentProductId = -1;
	            } else if (parser.isTag("nr")) {
	                // Moves the next nr into the next column of the current board.
	                selectIndex++;
	            }
	    }
	    

	    
	}


    // Pads a number if < 10, e.g instead of '1', produces '01'

    private String padNumber(String data) {
        try {
            // For example "7" becomes "07", while "12" and "-3" stay unchanged; text that is not
            // numeric is returned as it came.
            int      num = Integer.parseInt (data);
            if (num > -1 && num < 10) {
                data = "0" + data;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }


    // Called when a new round has been found, and we need to reset the number
    // arrays to setup for input of numbers for this round:

    private void startRound(XmlReader parser) throws IOException {
        if (mainNumbers == null) {
            mainNumbers = new Vector[2];
        }
        if (extraNumbers == null) {
            extraNumbers = new Vector[2];
        }
        // A fresh vector is made for every round tag, so a repeated round for the same slot drops
        // the numbers read before it.
        mainNumbers[roundIndex]= new Vector();
        extraNumbers[roundIndex]= new Vector();
    }

    private void addNumber(XmlReader parser) throws IOException {
        // Main number (type 1) or additional number (other types)
        int      type = parser.getIntAttribute("type");
        if (type == 1) {
            mainNumbers[roundIndex].addElement(
                padNumber(parser.getAttribute("value")));
        } else {
            extraNumbers[roundIndex].addElement(
                padNumber(parser.getAttribute("value")));
        }
    }
    
    
    private int productKind(int id) {
        if (id == 8 || id == 22) {
            return 0;
        }
        if (id == 9 || id == 23) {
            return 1;
        }
        return -1;
    }
    

	public void drawContent(Graphics g, int y, boolean dx) {
		try {
			int             startY = y;
			int             x = 0;

			y+= 5;
			x = 5;
			// Labels get the panel width less a 5 px margin on each side and the scroll bar.
			int     innerWidth = GraphicsResources.panelWidth - 5 - 5 - ScrollBar.barWidth;

			y+= drawLabel(g, "Lotto med Joker", x, y,
			   innerWidth, true);
			y+= 6;
			y+= drawLabel(g, productInfo, x, y,
			   innerWidth, true);
			y+= drawLabel(g, "Speldag: " + drawTime, x, y, innerWidth, false);
				
			if (lastDrawDate != null) {
				StringBuffer    drawData = new StringBuffer();
				Calendar        cal = Calendar.getInstance();
	
				cal.setTime (lastDrawDate);
			    drawData.append ("Dragn.dag: ");
			    drawData.append (AppUtils.weekdayName (cal.getTime()));
			    drawData.append (" ");
			    drawData.append (cal.get (Calendar.DAY_OF_MONTH));
			    drawData.append (" ");
			    drawData.append (AppUtils.monthName (cal.getTime()));
			    drawData.append (" ");
			    drawData.append (cal.get (Calendar.YEAR));
			    y+= drawLabel (g, drawData.toString(), x, y, innerWidth, false);
			}
			
			// Colour 0xA marks a non-zero win; the colour goes back to white once the label is
			// drawn.
			if (completedDraws && !totalWinAmount.equals("0.00")) {
				GraphicsResources.setTextColor(g, 0xA);
			}
			String          data;
			if (completedDraws) {
				data = "Total vinst: " + totalWinAmount;
			} else {
				data = "Total vinst: " + "Resultat ej fastställt";
			}
			y+= drawLabel(g, data, x, y, innerWidth, false);
			GraphicsResources.setTextColor(g, 0xFFFFFF);

			if (completedDraws) {
				y+= drawLabel(g, "Lotto 1", x, y, innerWidth, true);
	
				StringBuffer    winningsTxt = new StringBuffer();
				y+= drawLabel(g, "Rätt rad:", x, y, innerWidth, true);
				// When draws are complete, both slots must have been filled by round tags. The
				// numbers are joined with ", ", for example "03, 17, 22".
				for (int i = 0; i < mainNumbers[0].size(); i++) {
					winningsTxt.append ((String) mainNumbers[0].elementAt(i));
					if (i < mainNumbers[0].size() - 1) {
						winningsTxt.append (", ");
					}
				}
				y+= drawLabel (g, winningsTxt.toString(), x, y, innerWidth, false);
				winningsTxt = new StringBuffer();
				y+= drawLabel (g, "Tilläggsnr:", x, y, innerWidth, true);
				for (int i = 0; i < extraNumbers[0].size(); i++) {
					winningsTxt.append( (String) extraNumbers[0].elementAt(i));
					if (i < extraNumbers[0].size() - 1) {
						winningsTxt.append (", ");
					}
				}
				y+= drawLabel(g, winningsTxt.toString(), x, y, innerWidth, false);
				y+= GraphicsResources.fontHeight;
	
				// Second draw:
	
				y+= drawLabel(g, "Lotto 2", x, y, innerWidth, true);
	
				winningsTxt = new StringBuffer();
				y+= drawLabel(g, "Rätt rad:", x, y, innerWidth, true);
				for (int i = 0; i < mainNumbers[1].size(); i++) {
					winningsTxt.append ( (String) mainNumbers[1].elementAt(i));
					if (i < mainNumbers[1].size() - 1) {
						winningsTxt.append (", ");
					}
				}
				y+= drawLabel(g, winningsTxt.toString(), x, y, innerWidth, false);
				winningsTxt= new StringBuffer();
				y+= drawLabel(g, "Tilläggsnr:", x, y, innerWidth, true);
				for (int i = 0; i < extraNumbers[1].size(); i++) {
					winningsTxt.append ((String) extraNumbers[1].elementAt(i));
					if (i < extraNumbers[1].size() - 1) {
						winningsTxt.append (", ");
					}
				}
				y+= drawLabel(g, winningsTxt.toString(), x, y, innerWidth, false);
			}
			y+= 6;
			y+= drawLabel(g, "Dina rader", x, y, innerWidth, true);
	
			// Draw line(s)
			for (int i = 0; i < numBoards; i++) {
				StringBuffer      rowData = new StringBuffer();
				rowData.append("Rad ");
				rowData.append(Integer.toString(i + 1));
				rowData.append(": ");
				// Each rows[i] must hold numSelects entries, or the join fails.
				for (int j = 0; j < numSelects; j++) {
					rowData.append(rows[i][j]);
					if (j < numSelects - 1) {
						rowData.append(", ");
					}
				}
				y+= drawLabel(g, rowData.toString(), x, y, innerWidth, false);
	
			}

	
			// Before the draws are complete only the player's joker row is shown; after completion
			// it appears further down with the correct row.
			if (!completedDraws && !"".equals(jokerRow)) {
	        	StringBuffer            footerTxt = new StringBuffer();
	        	y+= drawLabel(g, "Joker:", x, y, innerWidth, true);
	        	footerTxt.append ("Din rad: ");
	            footerTxt.append (jokerRow);
	            y+= drawLabel (g, footerTxt.toString(), x, y, innerWidth, false);
	        }

			y+= 6;
			StringBuffer    mFooterText;
			if (completedDraws) {
				if (!winAmountDraw1.equals("0.00")) {
					GraphicsResources.setTextColor(g, 0xA);
				}
				mFooterText = new StringBuffer();
				mFooterText.append("Vinst - dragning 1: ");
				mFooterText.append(AppUtils.formatKronor(winAmountDraw1));
				y+= drawLabel(g, mFooterText.toString(), x, y, innerWidth, false );
				GraphicsResources.setTextColor(g, 0xFFFFFF);
				if (!winAmountDraw2.equals("0.00")) {
					GraphicsResources.setTextColor(g, 0xA);
				}
				mFooterText= new StringBuffer();
				mFooterText.append("Vinst - dragning 2: ");
				mFooterText.append(AppUtils.formatKronor(winAmountDraw2));
				y+= drawLabel(g, mFooterText.toString(), x, y, innerWidth, false );
				GraphicsResources.setTextColor(g, 0xFFFFFF);
	
				if (lastDrawDate != null) {
					mFooterText= new StringBuffer();
					Calendar cal =Calendar.getInstance();
					cal.setTime (lastDrawDate);
					mFooterText.append("Joker: ");
					mFooterText.append(AppUtils.weekdayName(cal.getTime()));
					mFooterText.append(" den ");
					mFooterText.append(cal.get (Calendar.DAY_OF_MONTH));
					mFooterText.append(" ");
					mFooterText.append(AppUtils.monthName (cal.getTime()));
					mFooterText.append(" ");
					
					y+= drawLabel (g, mFooterText.toString(), x, y, innerWidth, false);
				}
	
				// Draw out winnings line:
				mFooterText= new StringBuffer();
				y+= drawLabel (g, "Rätt rad:", x, y, innerWidth, true);
				mFooterText.append(this.allNumbers);
				y+= drawLabel(g, mFooterText.toString(), x, y, innerWidth, false);
	
				// My match-row:
				mFooterText= new StringBuffer();
				y+= drawLabel (g, "Din rad:", x, y, innerWidth, true);
				mFooterText.append(this.jokerRow);
				y+= drawLabel (g, mFooterText.toString(), x, y, innerWidth, false);
	
	
	
				// With no win tags parsed, a fixed "Vinst: 0 kr" line is drawn.
				if (winnings != null && winnings.size() > 0) {
					GraphicsResources.setTextColor(g, 0x0A);
					for (int i = 0; i < winnings.size(); i++) {
						y+= drawLabel(g, "Vinst:", x, y, innerWidth, true);
						y+= drawLabel(g, (String) winnings.elementAt(i), x, y, 
										 innerWidth, false);
					}
					GraphicsResources.setTextColor(g, 0xFFFFFF);
				} else {
					y+= drawLabel(g, "Vinst: 0 kr", x, y, innerWidth, true);
				}
			} else {
				// Result not yet determined:
				y+= drawLabel(g, "Vinst: " + "Resultat ej fastställt", x, y, innerWidth, true);
			}
			
			y+= 5;

			// Includes the 5 px padding at the top and the bottom.
			contentHeight = y - startY;
		} catch (Exception e) {
	        // Any failure while drawing is shown on the message screen with the exception text.
	        e.printStackTrace();
	        MessageScreen.getInstance().showMessage(display, 
	            null, e.toString(), 2, callback);
		}
	}
	
	
	public void onResponse(byte[] data) {
		// Alternates between calls: the first installs this view and saves the old callback, the
		// next puts the saved one back.
		if (callback != this) {
			previousListener= callback;
			callback= this;
		} else {
			callback= previousListener;
		}
		super.onResponse(data);
	}
	
	
	
	
	public void onResult(Object result, boolean ok) {
		// Only a result of this view's type with at least one completed draw triggers the request;
		// everything else goes to the saved listener.
		if (!(result instanceof LottoResultView) || (completedDrawCount <= 0)) {
			previousListener.onResult(result, ok);
			return;
		}
    	StringBuffer    s = new StringBuffer();
		s.append ("<get_result ver=\"1.0\">");
		s.append ("<product_id>");
		s.append (productId);
		s.append ("</product_id>");
		s.append ("<round_id>");
		s.append (draw);
		s.append ("</round_id>");
		s.append ("</get_result>");
		
		s.append ("<get_result ver=\"1.0\">");
		s.append ("<product_id>");
		// The second lotto product is taken as productId + 1 for the same draw; for example
		// productId 8 requests 8 and 9, which productKind maps to slots 0 and 1.
		s.append (productId + 1);
		s.append ("</product_id>");
		s.append ("<round_id>");
		s.append (draw);
		s.append ("</round_id>");
		s.append ("</get_result>");

		s.append("<get_result ver=\"1.0\">");
		s.append("<product_id>");
		s.append(jokerProductId);
		s.append("</product_id>");
		s.append("<round_id>");
		s.append(jokerDraw);
		s.append("</round_id>");
		s.append("</get_result>");

		// All three get_result elements go in a single request, with this view as the listener.
		ServerGateway.getInstance().sendRequest (s.toString(), this);
	}

	

	
}
