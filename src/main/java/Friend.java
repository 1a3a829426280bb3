import java.util.Vector;

public final class Friend
{
    public String firstName;
    public String lastName;
    public String phone;
    public String fullName;

    public int notifyFlag; // 1 bit

    public String message;

    public Friend()
    {
    }

    public final String getShortName()
    {
        if (fullName.length() > 0)
        {
            Vector parts = AppUtils.splitToVector(fullName, " ");

            return fullName.substring(0, 1) + "." + parts.elementAt(parts.size() - 1);
        }

        return "";
    }
}
