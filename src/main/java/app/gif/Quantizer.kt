package app.gif

/**
 * The palette holds three bytes per color. Read palette and data after quantize.
 */
interface Quantizer {
    /**
     * Quantizes the given pixels.
     * 
     * @param data pixels
     */
    fun quantize(data: IntArray)
    
    /**
     * Get palette
     */
    val palette: ByteArray
    
    /**
     * Color index data of the quantized pixels
     * 
     * @return index array passed to the LZW encoder
     */
    val data: ByteArray
}
