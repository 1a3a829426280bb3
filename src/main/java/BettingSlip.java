/**
 * Declares the operations of a betting slip: adding and removing board rows as selections,
 * stepping the stake up or down, reading stake, total odds and payout, and building wager and odds
 * request strings.
 */
public interface BettingSlip {
	public String addSelection(BoardRow row, String date);
	public void changeStake(boolean increase);
	public String getStake();
	public String getTotalOdds();
	public String getPayout();
	public void removeSelection(BoardRow row);
	public int getSelectionCount();
	public BoardRow getSelection(int index);
	public boolean isComplete();
	public boolean exceedsMaxPayout();
	public void reset();
	public String getWagerRequest();
	public void updateOdds(int roundId, int objectNumber, String odds);
	public String getOddsRequest();
	public void setRoundId(String roundId);		
}
