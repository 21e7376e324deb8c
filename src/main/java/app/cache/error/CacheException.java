/*
 * Checked IOException subtype built from a message and an underlying cause.
 */
package app.cache.error;

import java.io.IOException;

public class CacheException extends IOException
{
	public CacheException(final String message, final Throwable cause)
	{
		super(message, cause);	
	}
}
