package ralrarex.android.resource2;

/** Thrown when stored data does not match its checksum. */
public class ChecksumException extends RuntimeException
{
	public ChecksumException()
	{
		// Unchecked, so methods need not declare it; the message carries no detail.
		super("checksum mismatch");
	}
}
