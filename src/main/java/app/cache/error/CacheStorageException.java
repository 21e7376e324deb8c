/*
 * IOException subtype built only from a message and an underlying cause.
 */
package app.cache.error;

import java.io.IOException;

public class CacheStorageException extends IOException
{
	public CacheStorageException(final String message, final Throwable cause)
	{
		super(message, cause);	
	}

}
