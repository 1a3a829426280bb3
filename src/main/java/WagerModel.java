/*
 * Keeps a betting slip of BoardRow selections, sorted by objectNumber and checked by
 * validateSelection before insertion. The stake steps between 10 and 500 in steps of 10. Mutators
 * only set the dirty and payoutDirty flags, and each getter calls recalculate first. recalculate
 * rebuilds the odds product when dirty and the rounded payout when payoutDirty, so repeated reads
 * cost nothing. The slip also serialises itself into XML request strings for placing a wager and
 * for asking for current odds.
 */
import java.util.Vector;

public final class WagerModel implements BettingSlip {
	/**
	 * Kept in ascending objectNumber order by addSelection, and that order is used in the request
	 * XML.
	 */
	private Vector selections = new Vector(8);
	private long stake = 10;
	private long payoutCents = 0;
	private long totalValue = 0;
	/**
	 * Upper bound checked by exceedsMaxPayout against payoutCents.
	 */
	private long maxPayout = 30000000;
	private int maxSelectionCount = 0;
	private StringBuffer buffer = new StringBuffer(5);
	/**
	 * dirty forces the odds product to be rebuilt; payoutDirty forces only the payout, e.g. after
	 * a stake change.
	 */
	private boolean dirty = true;
	private boolean payoutDirty = true;
	/**
	 * Static, so the stake text is shared by every WagerModel instance.
	 */
	private static String stakeText;
	private String payoutText = "0.00";
	private String totalText = "0.00";
	private String drawId = "";
	static {
		stakeText = String.valueOf( 10);
	}
	/**
	 * Add a cell to the selections if it passes validation
	 * @param cell Cell to add
	 * @return Error message, or blank if ok
	 */
	public final String addSelection(BoardRow cell, String closeDate) {
		// A cell already on the slip skips validation and insertion but still reaches the odds
		// handling below and marks both totals dirty.
		if (!selections.contains( cell)) {
            String msg;
			if (!(msg = validateSelection(cell,closeDate)).equals( "")) {
				return msg;
			}
			int index;
			BoardRow element;
			int d;
			boolean bIsHighest;
            
            index = 0;
            bIsHighest = true;

            // Finds the first element whose objectNumber is not below the cell's, e.g. [3,7,9]
            // with 5 stops after checking 7 with index 2, so the cell goes in at index 1 giving
            // [3,5,7,9]; an equal objectNumber is placed before the existing one.
            while (index < selections.size()&& bIsHighest) {
				/*
				 * Sort by object number and insert
				 */
				element = (BoardRow)selections.elementAt( index);
				d  = element.objectNumber;
				bIsHighest = (cell.objectNumber > d)?true:false;
				index++;
			}
			if (bIsHighest) {
				selections.addElement( cell);
			} else {
				selections.insertElementAt(cell,index - 1);
			}
		}
		// The selected odds must contain a dot; with none, p is -1 and deleteCharAt throws.
		int p = cell.getSelectedOdds().indexOf( '.');
		buffer.setLength(0);
		buffer.append(cell.getSelectedOdds());
		buffer.deleteCharAt( p);
		Long.parseLong(buffer.toString());
		dirty = true;
		payoutDirty = true;
	return "";
}
    /**
     * Validate bet selection before adding to selection
     * @return Error message or blank if ok
     */
	private String validateSelection(BoardRow cell, String closeDate) {
		// Scans the existing selections: maxMatches becomes the smallest column, size takes the
		// last selection's size, and maxSelectionCount the highest kind. Any rule that fails
		// returns its message at once.
		short maxMatches = 100;
		maxSelectionCount = 0;
		int count = selections.size();
		short size = 0;
		for (int i = 0; i < count; i++) {
			BoardRow s = (BoardRow)selections.elementAt( i);
			// Two rows from the same round may only be combined when both have depth 1.
			if (cell.roundId == s.roundId) {
				if (!(cell.depth == 1 && s.depth == 1))
					return "Olika speltyper fr\u00e5n samma spelobjekt f\u00e5r inte kombineras eftersom resultaten av dessa \u00e4r direkt beroende av varandra.";
			}
			if (maxMatches > s.column)
				maxMatches = s.column;
			size = s.size;
			if (maxSelectionCount < s.kind)
				maxSelectionCount = s.kind;
		}
		
        try {
            long days;
            
            // Rejects the cell when its close date is more than 14 whole days after the given
            // date; if either date fails to parse, the exception is swallowed and this check is
            // skipped.
            if( count >= 1 && (days = ((AppUtils.parseDate(cell.closeDate).getTime()
				- AppUtils.parseDate(closeDate).getTime())
				/ (1000 * 60 * 60 * 24))) > 14) {
                return "Denna rad f\u00e5r ej ing\u00e5 i detta multispel. Tidpunkterna f\u00f6r n\u00e4r raderna avg\u00f6rs ligger f\u00f6r l\u00e5ngt fr\u00e5n varandra." ;
            }
		} catch (Exception e) { }
        
        if (maxMatches == 1)
			return "P\u00e5b\u00f6rjat spel kan endast spelas som singel";
		// With the smallest column limit 3 and 3 selections already present, adding one more would
		// exceed it, so the cell is rejected.
		if (maxMatches <= count && count > 0)
			return "I ett multispel f\u00e5r h\u00f6gst " + maxMatches + " spel ing\u00e5";
		// The cell's own column limit must also cover the selections already present, e.g. column
		// 2 with 3 selections is refused.
		if (cell.column < count)
			return "Denna rad f\u00e5r ej ing\u00e5 i ett multispel med fler \u00e4n " + cell.column + " spel";
		// Every selection on the slip must have the same size value.
		if (cell.size != size && count > 0)
			return "Denna rad f\u00e5r ej ing\u00e5 i detta multispel. Tidpunkterna f\u00f6r n\u00e4r raderna avg\u00f6rs ligger f\u00f6r l\u00e5ngt ifr\u00e5n varandra";
		if (maxSelectionCount < cell.kind) {
			maxSelectionCount = cell.kind;
		}
		return "";
	}
	/**
	 * Wraps around: 500 + 10 becomes 10, and 10 - 10 becomes 500. Only the payout is marked stale
	 * because the odds are unchanged.
	 */
	public final void changeStake(boolean increase) {
		if (increase) {
			stake += 10;
			if (stake > 500)
				stake = 10;
		} else {
			stake = stake - 10;
			if (stake < 10)
				stake = 500;
		}
		stakeText = String.valueOf(stake);

        this.payoutDirty = true;
	}
	/**
     * Return the highest kind value among the selected cells
     */
	public final int getMaxSelections() {
		// recalculate rebuilds maxSelectionCount from the current list when it is dirty.
		recalculate();
		return maxSelectionCount;
	}
	/**
     * Return the stake
     */
	public final String getStake() {
		recalculate();
		return WagerModel.stakeText;
	}

	public final String getTotalOdds() {
		recalculate();
		return totalText;
	}

	public final String getPayout() {
		recalculate();
		return payoutText;
	}
	/**
     * Get the combined odds for all selected picks and the resulting payout
     */
    private void recalculate() {
        String[] pickedOdds;
        
        // The product of all selected odds strings is kept as a number (totalValue) and as text
        // (totalText).
        if (dirty) {
			this.totalText = "0.00";
			this.totalValue = 0;

            int count = selections.size();

            maxSelectionCount = 0;
            pickedOdds = new String[count];
            for (int i = 0; i < count; i++){
                BoardRow item = (BoardRow)selections.elementAt(i);
                pickedOdds[i] = item.getSelectedOdds();
                // With exactly one selection, maxSelectionCount takes its kind even when that kind
                // is 0 or below.
                if ( maxSelectionCount < item.kind)
                    maxSelectionCount = item.kind;
                else if ( count == 1 && i == 0)
                    maxSelectionCount = item.kind;
			}
			totalValue = AppUtils.oddsProduct( pickedOdds);
			totalText = AppUtils.centsToString( totalValue);
			dirty = false;
        }		
        if ( payoutDirty) {
            // The stake times the odds product; a negative result from wrapping around raises
            // ArithmeticException.
            long payout = stake * totalValue;
            if (payout < 0 || payout > Long.MAX_VALUE)
                throw new ArithmeticException("Number overflow");

            if ( payout > 0){
                // Round the last digit, then round the rest to the nearest fifty
                long lastDigit = payout - payout / 10 * 10;
                if (lastDigit > 4)
                    payout += 10 - lastDigit;
                long units = payout / 10;
                long hundreds = units / 100 * 100;
                long remainder = units - hundreds;
                long rounded;
                if (remainder > 24 && remainder < 75)
                    rounded = hundreds + 50;
                else if (remainder >= 75)
                    rounded = units + (100 - remainder);
                else
                    rounded = units - remainder;

                StringBuffer buffer;
                int dot;

                buffer = new StringBuffer(String.valueOf(rounded));
                // The last two digits become the decimals. When rounded has exactly two digits,
                // the dot lands at 0 and a leading "0" is added, e.g. 50 becomes "0.50".
                dot = buffer.length() - 2;
                buffer.insert(dot, '.');
                if(dot == 0) buffer.insert( 0, '0');

                payoutCents = rounded;
                payoutText = buffer.toString();
            } else {
                payoutCents = 0;
                payoutText = "0.00";
            }
			payoutDirty = false;
		}
	}
	public final void setRoundId(String roundId) {
    }

	/**
	 * Remove a cell from the selections and clear its selection state
	 */
	public final void removeSelection(BoardRow item) {
		selections.removeElement(item);

        item.selectedOption = -1;
		item.highlighted = false;
		dirty = true;
		payoutDirty = true;
	}
	public final int getSelectionCount() {
		return selections.size();
	}
	public final BoardRow getSelection(int index) {
		return (BoardRow)selections.elementAt( index);
	}

	/**
	 * Complete once the number of selections reaches the highest kind among them, and never when
	 * empty.
	 */
	public final boolean isComplete() {
		int count = selections.size();
		return (count >= getMaxSelections() && count != 0);
	}

	public final boolean exceedsMaxPayout() {
		recalculate();
		return (payoutCents > maxPayout);
	}

	/**
	 * Reset picks
	 */
	public final void reset() {
		int count = selections.size();
		for (int i = 0; i < count; i++) {
			BoardRow wi = (BoardRow)selections.elementAt( i);
			wi.selectedOption = -1;
			wi.highlighted = false;
		}
		selections.removeAllElements();
		stake = 10;
		payoutCents = 0;
		payoutText = "0.00";
		stakeText = String.valueOf( 10);
		totalValue = 0;
		totalText = "0.00";
		dirty = true;
		payoutDirty = false;
	}

    /**
     * Only rows whose odds text really changes mark the totals stale.
     */
    public final void updateOdds(int roundId, int objectNumber, String newOdds) {
		int count = selections.size();
        for (int i = 0; i < count; i++) {
            BoardRow cs = (BoardRow)selections.elementAt( i);

            if (cs.roundId == roundId && cs.objectNumber == objectNumber && !cs.getSelectedOdds().equals( newOdds)) {
				cs.setSelectedOdds( newOdds);
				dirty = true;
				payoutDirty = true;
			}
		}
	}

	/**
	 * The root element is prepare_bet in live mode and pay_wager otherwise. The stake is written
	 * with ".00", and the selection count is used as both system and num_selects. One object
	 * element is written per selection, in slip order.
	 */
	public final String getWagerRequest() {
		StringBuffer summary;
		recalculate();

        String methodName = "pay_wager";
        if(MixenController.liveMode)
            methodName = "prepare_bet";

        summary = new StringBuffer("<" + methodName + " ver=\"1.0\">"
			+ "<wager>"
			+ "<bet product_id=\"32\" draw=\"");
		summary.append( drawId);
		summary.append( "\" num_draws=\"1\" bet_amount=\"");
		summary.append( getStake());
		summary.append( ".00\" properties=\"64\" checksum=\"0\">"
			+ "<bet_detail num_boards=\"1\"><board system=\"");
		summary.append( selections.size());
		summary.append( "\" num_selects=\"");
		summary.append( selections.size());
		summary.append( "\" amount=\"");
		summary.append( getStake());
		summary.append( ".00\">");

		int count = selections.size();
		for (int i = 0; i < count; i++) {
			BoardRow item = (BoardRow)selections.elementAt(i);
			summary.append("<object event=\"");
			summary.append(item.roundId);
			summary.append("\" nr=\"");
			summary.append(item.objectNumber);
			summary.append("\" type=\"");
			summary.append(item.index);
			summary.append("\">");
			summary.append("<selection odds=\"");
			summary.append(item.getSelectedOdds());
			summary.append("\" checksum=\"");
			summary.append(item.checksum);
			summary.append("\">");
			summary.append(item.getAlternative());
			summary.append("</selection>");
			summary.append("</object>");
		}

        summary.append("</board>" + "</bet_detail>" + "</bet>" + "</wager>" + "</" + methodName + ">");
		return summary.toString();
	}
	/**
	 * Each item carries the round, the object number and the chosen alternative, with a fixed body
	 * of "0".
	 */
	public final String getOddsRequest() {
		recalculate();
		StringBuffer buffer = new StringBuffer("<get_currentodds ver=\"1.0\">" + "<product_id>32</product_id>");
		int count = selections.size();
        for (int i = 0; i < count; i++) {
            BoardRow item = (BoardRow)selections.elementAt(i);
			buffer.append("<item round_id=\"");
			buffer.append(item.roundId);
			buffer.append("\" event=\"");
			buffer.append(item.objectNumber);

			buffer.append("\" alt=\"");
			buffer.append(item.getAlternative());

            buffer.append("\">");
			buffer.append("0");
			buffer.append("</item>");
		}
		buffer.append("</get_currentodds>");
		return buffer.toString();
	}
}
