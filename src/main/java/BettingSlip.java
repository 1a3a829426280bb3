public interface BettingSlip {
	public String oddsText(BoardRow row, String title);
	public void setActive(boolean status);
	public String getTitle();
	public String getSubtitle();
	public String getLabel();
	public void setItem(BoardRow row);
	public int getSelectedIndex();
	public BoardRow getItem(int local);
	public boolean isSelected();
	public boolean isEnabled();
	public void reset();
	public String getSummary();
	public void setCell(int row_index, int value, String text);
	public String getFooter();
	public void setTitle(String title);		
}
