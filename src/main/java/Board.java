/*
 * Builds one betting board from an XML reader. It reads four attributes from the current element,
 * then collects the text of each "nr" element until an event of type 3 on the "board" tag, or
 * until next() returns 1.
 */
import java.io.IOException;
import java.util.Vector;

public final class Board{
	public String system;
	public int numSelects;
	public int participation;
	public int amountMultiplicator;
	public String[]numbers;

	public Board(XmlReader parser) throws IOException{
		parse(parser);
		return;
	}

	private void parse(XmlReader parser) throws IOException{
		system=parser.getAttribute("system");
		numSelects=parser.getIntAttribute("num_selects");
		participation=parser.getIntAttribute("participation");
		amountMultiplicator=parser.getIntAttribute("amount_multiplicator");
		Vector temp;
		temp=new Vector();
		while(parser.next()!=1){
			int event;
			if((event=parser.eventType)==2){
				if(parser.isTag("nr")){
					temp.addElement(parser.getText());
				}
			}
			else if(event==3){
				if(parser.isTag("board")){
					break;
				}
			}
		}
		// With no nr entries, numbers stays null instead of becoming an empty array.
		int n=temp.size();
		if(n<1){
			return;
		}
		String[]result=new String[n];
		temp.copyInto(result);
		numbers=result;
		return;
	}
}
