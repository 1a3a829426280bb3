/*
 * Reads a name attribute and integer element text from XML; parseInt throws NumberFormatException
 * on non-numeric text.
 */
import java.io.IOException;

public class NamedValue {
   public String name;
   public int value;

   
   public NamedValue() {}
   public NamedValue(XmlReader reader) throws IOException {
      parse(reader);
   }

    private void parse(XmlReader p) throws IOException {
        
        this.name = p.getAttribute("name");
        this.value = Integer.parseInt(p.getText());
    }
    
}
