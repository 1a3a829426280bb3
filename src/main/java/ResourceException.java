/**
 * Checked exception that passes only a message to Exception.
 */
public final class ResourceException extends Exception
{
    public ResourceException(String message)
    {
        super(message);
    }
}
