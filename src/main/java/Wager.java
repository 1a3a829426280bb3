/*
 * Holds a betting slip of up to six BoardRow selections, kept in objectNumber order. The stake
 * steps by 10 between 10 and 500, and odds and payout strings are cached. The dirty flags make
 * recalculate rebuild the total odds only after the selections change, and the payout text only
 * after a selection or stake change. The slip is also serialised into the pay_wager and
 * get_currentodds request strings sent for product 5.
 */
import java.util.Vector;

public final class Wager implements BettingSlip {

    private Vector selections = new Vector(6);
    private long stake = 10;
    /**
     * Static, so the displayed stake text is shared by every Wager instance, while stake is per
     * instance.
     */
    private static String stakeText = String.valueOf(10);
    private String winningsText = "0.00";
    private long winnings = 0;
    private long totalOdds = 0;
    private String totalOddsText = "0.00";
    private String roundId = "";
    /**
     * Upper bound compared with winnings, the rounded payout value computed in recalculate.
     */
    private long maxPayout = 30000 * 1000;
    private StringBuffer buffer = new StringBuffer(5);
    /**
     * dirty forces the total odds to be rebuilt; textDirty forces the payout and its text to be
     * rebuilt.
     */
    private boolean dirty = true;
    private boolean textDirty = true;

    /**
     * Returns a message instead of adding when six selections are already held. An item already on
     * the slip is not re-inserted, but the caches are still flagged for recalculation. Each stored
     * element is cast to BetRow during the search.
     */
    public final String addSelection(BoardRow item, String date) {
        int atEnd;
        int count;
        int position;
        BetRow row;
        if (!selections.contains(item)) {
            if (selections.size() > 5) {
                return "Du kan inte spela på fler omgångar";
            }

            position = 0;
            count = selections.size();
            atEnd = 1;

            // keep the selections ordered by object number
            for (; position < count && atEnd != 0; ++position) {
                if (item.objectNumber > ((BetRow) selections.elementAt(position)).objectNumber) {
                    atEnd = 1;
                } else {
                    atEnd = 0;
                }
            }

            if (atEnd != 0) {
                selections.addElement(item);
            } else {
                selections.insertElementAt(item, position - 1);
            }
        }

        if (item instanceof BetRow) {
            int dotIndex = (row = (BetRow) item).options[item.selectedOption].indexOf(46);
            buffer.setLength(0);
            buffer.append(row.options[item.selectedOption]);
            buffer.deleteCharAt(dotIndex);
            Long.parseLong(buffer.toString());
        }

        dirty = true;
        textDirty = true;
        return "";
    }

    public final void setRoundId(String roundId) {
        this.roundId = roundId;
    }

    /**
     * Wraps around: 500 + 10 becomes 10, and 10 - 10 becomes 500.
     */
    public final void changeStake(boolean increase) {
        if (increase) {
            stake += 10;
            if (stake > 500) {
                stake = 10;
            }
        } else {
            stake -= 10;
            if (stake < 10) {
                stake = 500;
            }
        }

        stakeText = String.valueOf(stake);
        textDirty = true;
    }

    public final String getStake() {
        recalculate();
        return stakeText;
    }

    public final String getTotalOdds() {
        recalculate();
        return totalOddsText;
    }

    public final String getPayout() {
        recalculate();
        return winningsText;
    }

    /**
     * Multiplies the chosen option string of every selection through AppUtils.oddsProduct, then
     * derives the payout from stake × totalOdds. Getters call this first, so cached values are
     * never read stale.
     */
    private void recalculate() {
        BetRow row;
        if (dirty) {
            totalOddsText = "0.00";
            totalOdds = 0;
            String[] picks;
            int i;
            int size = (picks = new String[i = selections.size()]).length;

            for (i = 0; i < size; ++i) {
                picks[i] = (row = (BetRow) selections.elementAt(i)).options[row.selectedOption];
            }

            totalOdds = AppUtils.oddsProduct(picks);
            totalOddsText = AppUtils.centsToString(totalOdds);
            dirty = false;
        }

        if (textDirty) {
            long cents;
            // A negative product, which is what an overflowing long wraps to, throws.
            if ((cents = stake * totalOdds) < 0L || cents > Long.MAX_VALUE) {
                throw new ArithmeticException("Number overflow");
            }

            if (cents > 0L) {
                long remainder;
                // First rounds the last digit: a remainder above 4 rounds up to the next ten, e.g.
                // 12347 becomes 12350.
                if ((remainder = cents - cents / 10 * 10) > 4) {
                    cents += 10 - remainder;
                }

                // round to the nearest multiple of 50
                long tens;
                // Then rounds cents / 10 to a multiple of 50 within its hundred. 1235 has
                // remainder 35 and becomes 1250, 1280 becomes 1300, and 1210 becomes 1200.
                remainder = (tens = cents / 10) - tens / 100 * 100;
                long rounded;
                if (remainder > 24 && remainder < 75) {
                    rounded = tens / 100 * 100 + 50;
                } else if (remainder > 74) {
                    rounded = tens + (100 - remainder);
                } else {
                    rounded = tens - remainder;
                }

                StringBuffer buffer;
                int offset;
                // Two digits are placed before the decimal point, so 1250 becomes "12.50". A
                // two-digit value gets a leading zero, so 50 becomes "0.50".
                if ((offset = (buffer = new StringBuffer(String.valueOf(rounded))).length() - 2) == 0) {
                    buffer.insert(offset, '.');
                    buffer.insert(0, '0');
                } else {
                    buffer.insert(offset, '.');
                }

                winnings = rounded;
                winningsText = buffer.toString();
            } else {
                winnings = 0;
                winningsText = "0.00";
            }

            textDirty = false;
        }
    }

    /**
     * Clears the row's chosen option as well as removing it, so the row no longer shows as picked.
     */
    public final void removeSelection(BoardRow item) {
        selections.removeElement(item);
        item.selectedOption = -1;
        dirty = true;
        textDirty = true;
    }

    public final int getSelectionCount() {
        return selections.size();
    }

    public final BoardRow getSelection(int index) {
        return (BoardRow) selections.elementAt(index);
    }

    /**
     * An empty slip is never complete. A single selection counts only if its kind is 1, two
     * selections count only if both kinds are below 3, and three or more always count.
     */
    public final boolean isComplete() {
        int size;
        if ((size = selections.size()) == 0) {
            return false;
        } else if (size == 1) {
            if (((BetRow) selections.elementAt(0)).kind == 1) {
                return true;
            } else {
                return false;
            }
        } else if (size == 2) {
            if (((BetRow) selections.elementAt(0)).kind < 3 && ((BetRow) selections.elementAt(1)).kind < 3) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    public final boolean exceedsMaxPayout() {
        if (winnings > maxPayout) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Clears every row's choice and restores the defaults. The flags end false because the cached
     * values already match an empty slip.
     */
    public final void reset() {
        for (int index = 0; index < selections.size(); ++index) {
            ((BetRow) selections.elementAt(index)).selectedOption = -1;
        }

        selections.removeAllElements();
        stake = 10;
        winnings = 0;
        winningsText = "0.00";
        stakeText = String.valueOf(10);
        totalOdds = 0;
        totalOddsText = "0.00";
        dirty = false;
        textDirty = false;
    }

    /**
     * Both system and num_selects equal the selection count, and the stake is printed with ".00"
     * appended. Each object carries its number, the odds text and checksum of the chosen option,
     * and its label from BetRow.OPTION_LABELS, so every selection must have an option chosen.
     */
    public final String getWagerRequest() {
        recalculate();
        StringBuffer buffer;
        (buffer = new StringBuffer("<pay_wager ver=\"1.0\"><wager><bet product_id=\"5\" draw=\"")).append(roundId);
        buffer.append("\" num_draws=\"1\" bet_amount=\"");
        buffer.append(getStake());
        buffer.append(".00\" properties=\"64\" checksum=\"0\"><bet_detail num_boards=\"1\"><board system=\"");
        buffer.append(selections.size());
        buffer.append("\" num_selects=\"");
        buffer.append(selections.size());
        buffer.append("\" amount=\"");
        buffer.append(getStake());
        buffer.append(".00\" >");
        for (int i = 0; i < selections.size(); ++i) {
            BetRow row;
            buffer.append("<object nr=\"");
            buffer.append((row = (BetRow) selections.elementAt(i)).objectNumber);
            buffer.append("\"><selection odds=\"");
            buffer.append(row.options[row.selectedOption]);
            buffer.append("\" checksum=\"");
            buffer.append(row.objectChecksum);
            buffer.append("\">");
            buffer.append(BetRow.OPTION_LABELS[row.selectedOption]);
            buffer.append("</selection></object>");
        }

        buffer.append("</board></bet_detail></bet></wager></pay_wager>");
        return buffer.toString();
    }

    /**
     * Only selections with a matching objectNumber whose current odds text differs are changed.
     */
    public final void updateOdds(int roundId, int objectNumber, String odds) {
        for (int index = 0; index < selections.size(); ++index) {
            BoardRow item;
            if ((item = ((BoardRow) selections.elementAt(index))).objectNumber == objectNumber && !item.getSelectedOdds().equals(odds)) {
                item.setSelectedOdds(odds);
            }
        }
    }

    /**
     * Adds one item per selection carrying the slip's round id, the object number as the event and
     * the row's alternative, each with body "0".
     */
    public final String getOddsRequest() {
        recalculate();
        StringBuffer buffer = new StringBuffer("<get_currentodds ver=\"1.0\"><product_id>5</product_id>");
        for (int i = 0; i < selections.size(); ++i) {
            BoardRow item = (BoardRow) selections.elementAt(i);
            buffer.append("<item round_id=\"");
            buffer.append(roundId);
            buffer.append("\" event=\"");
            buffer.append(item.objectNumber);
            buffer.append("\" alt=\"");
            buffer.append(item.getAlternative());
            buffer.append("\">0");
            buffer.append("</item>");
        }

        buffer.append("</get_currentodds>");
        return buffer.toString();
    }
}
