package app.gif;

import com.skt.prod.lib.gifencoder.NativeLzwEncoder;

/**
 * Only joins the native encoder base to the LzwCompressor interface.
 */
public class LzwEncoder extends NativeLzwEncoder implements LzwCompressor {
}
