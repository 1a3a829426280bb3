/*
 * Holds a customer's account fields as public strings and a one-bit notification flag, and derives
 * an abbreviated name.
 */
import java.util.Vector;

public final class Customer
{
    public String customerId;
    public String handle;
    public String balance;
    public String fullName;

    public int notifyFlag; // 1 bit

    public String sessionKey;

    public Customer()
    {
    }

    public final String getShortName()
    {
        if (fullName.length() > 0)
        {
            Vector parts = AppUtils.splitToVector(fullName, " ");

            // For a full name "Ab Cd Ef" this yields "A.Ef".
            return fullName.substring(0, 1) + "." + parts.elementAt(parts.size() - 1);
        }

        return "";
    }
}
