/**
 * Holds one scratch-ticket draw: the current draw and row, the row numbers, draw id and value
 * pairs, total win, colour and payment amounts. The first constructor builds a demo ticket from
 * given arrays. The other two share parseFields, which reads a slash-separated record starting
 * after the last colon in ticketData, in this order: draw ids, draw values, rows, total win, draw
 * number, an unused numeric token, label and colour. Indexes read from the record are stored minus
 * one, so hasDraw and getDrawValue compare these shifted values.
 */
public final class DrawInfo {
	// draw info
	public int drawIndex;
	public String label;
	public int rowIndex;
	public int[] rowNumbers;
	public int[] drawIds;
	public int[] drawNumbers;
	
	// general info
	public int totalWin;
	public int[] rgb;
	public String wagerId;
	public boolean isDefault = true;
	public boolean isOpen;
	public int ticketId;
	public String wagerPrice = "0.00";
	public String bonusAmount = "0.00";
	public String totalPaid = "0.00";
	
	/**
	 * Demo ticket: the arrays are stored as given, and rowNumbers holds a single zero entry.
	 */
	public DrawInfo(int[] rgb, int[] drawIds, int[] drawNumbers) {
		this.wagerId = "Demo";
		this.isOpen = false;
		this.totalWin = 0;
		this.drawIndex = 0;
		this.rowIndex = 0;
		this.label = "Demo";
		this.ticketId = 0;
		this.rgb = rgb;
		this.drawIds = drawIds;
		this.drawNumbers = drawNumbers;
		rowNumbers = new int[1];
	}
	
	/**
	 * Wager price, bonus and total paid default to "0.00" through this constructor.
	 */
	public DrawInfo(ScratchGameInfo config, String ticketData, String ticketId, String wagerId, boolean isOpen) {
		parseFields(config, ticketData, ticketId, wagerId, "0.00", "0.00", "0.00", isOpen);
	}
	
	public DrawInfo(ScratchGameInfo config, String ticketData, String ticketId, String wagerId, String wagerPrice, String bonusAmount, 
			String totalPaid, boolean isOpen) {
		parseFields(config, ticketData, ticketId, wagerId, wagerPrice, bonusAmount, totalPaid, isOpen);
	}
	
	private void parseFields(ScratchGameInfo config, String ticketData, String ticketId, String wagerId, 
			String wagerPrice, String bonusAmount, String totalPaid, boolean isOpen) {
		
		isDefault = false;
		this.isOpen = isOpen;
		this.wagerPrice = wagerPrice;
		this.bonusAmount = bonusAmount;
		this.totalPaid = totalPaid;
		// ticketId stays 0 when the text is not a plain integer, because the NumberFormatException
		// below is swallowed.
		this.ticketId = 0;
		
		try {
			this.ticketId = Integer.parseInt( ticketId );
		} catch (NumberFormatException e) {
		}
			
		this.wagerId = wagerId;
		// Tokens start right after the last ':'. With no colon, lastIndexOf gives -1, so reading
		// starts at position 0.
		DelimitedTokenizer st = new DelimitedTokenizer(
				ticketData, "/", ticketData
						.lastIndexOf(':') + 1);
		String drawIdsAsText = st.nextToken();
		String drawValuesAsText = st.nextToken();
		String rowsAsText = st.nextToken();
		String totalWinAsText  = st.nextToken();
		String draw = st.nextToken();
		// The draw number in the text starts at 1. A value of "0" gives -1, which hasDraw reports
		// as no draw.
		drawIndex = Integer.parseInt(draw)-1;
		// this token has to be numeric, its value is not used
		Integer.parseInt(st.nextToken());
		label = st.nextToken();
		String colorAsText = st.nextToken();
		// Only the integer part of the total win is kept, so "150.50" becomes 150.
		int dotPos = totalWinAsText.indexOf('.');
		if(dotPos != -1) {
			totalWinAsText = totalWinAsText.substring(0, dotPos);
		}
		this.totalWin = Integer.parseInt(totalWinAsText);
		rgb = new int[3];
		DelimitedTokenizer colorTokenizer = new DelimitedTokenizer(
				colorAsText, "-");
		// The colour is three hex parts separated by '-', so "ff-80-00" gives {255, 128, 0}. A bad
		// part stops parsing, and it and any later parts stay 0.
		try {
			rgb[0] = Integer.parseInt(colorTokenizer.nextToken(true), 16);
			rgb[1] = Integer.parseInt(colorTokenizer.nextToken(true), 16);
			rgb[2] = Integer.parseInt(colorTokenizer.nextToken(true), 16);
		} catch (NumberFormatException nfe) {
		}

		/* Rows */
		DelimitedTokenizer rowTokenizer = new DelimitedTokenizer(rowsAsText,
				";");
		// The rows text is "current;list", so "2;1,3" gives rowIndex 1 and rowNumbers {0, 2}.
		rowIndex = Integer.parseInt(rowTokenizer.nextToken()) - 1;
		String rows = rowTokenizer.nextToken();
		// The array is sized as the comma count plus one, so a list with n commas holds n+1
		// entries.
		rowNumbers = new int[StringUtils.countChar(rows, ',') + 1];
		DelimitedTokenizer rowNumbersTokenizer = new DelimitedTokenizer(
				rows, ",");
		int position = 0;
		while (rowNumbersTokenizer.hasMoreTokens()) {
			rowNumbers[position++] = Integer
					.parseInt(rowNumbersTokenizer.nextToken()) - 1;
		}

		/* Draws */
		drawIds = new int[StringUtils.countChar(
				drawIdsAsText, ',') + 1];
		DelimitedTokenizer drawIdsTokenizer = new DelimitedTokenizer(
				drawIdsAsText, ",");
		position = 0;
		while (drawIdsTokenizer.hasMoreTokens()) {
			drawIds[position++] = Integer.parseInt(drawIdsTokenizer
					.nextToken()) - 1;
		}
		drawNumbers = new int[StringUtils.countChar(
				drawValuesAsText, ',') + 1];
		DelimitedTokenizer drawNumbersTokenizer = new DelimitedTokenizer(
				drawValuesAsText, ",");
		position = 0;
		while (drawNumbersTokenizer.hasMoreTokens()) {
			drawNumbers[position++] = Integer.parseInt(drawNumbersTokenizer
					.nextToken()) - 1;
		}
	}

	public final boolean hasDraw() {
		// Only -1 means no draw; that comes from a draw number of 0 in the parsed text.
		if (drawIndex != -1)
			return true;
		else
			return false;
	}

	/**
	 * Finds drawIndex among drawIds and returns the value at the same position. For example,
	 * drawIds {0, 2}, drawNumbers {4, 7} and drawIndex 2 return 7. Returns -1 when drawIndex is
	 * not found.
	 */
	public final int getDrawValue() {
		for (int i = 0; i < drawIds.length; i++) {
			if (drawIds[i] == drawIndex) {
				return drawNumbers[i];
			}
		}
		return -1;
	}
}
