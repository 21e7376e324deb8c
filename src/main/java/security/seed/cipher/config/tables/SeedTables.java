package security.seed.cipher.config.tables;

/**
 * Cipher configuration tables read by SeedGenerator and Speech: cipher specs, block modes,
 * paddings, and key/IV tables. In keyTables each entry carries one key byte in bits 16-23, in
 * ivTables one IV byte in bits 8-15; the other bits are filler.
 */
public class SeedTables {

    public static final String[] specs = { "AES" };

    public static final String[] algorithmNames = { "ECB", "CBC" };

    /**
     * Read one past the algorithm name's index (see SeedGenerator.getAlgorithm).
     */
    public static final String[] algorithmSuffixes = { "NoPadding", "NoPadding", "PKCS5Padding" };

    public static final int[][] keyTables = { spread("cLk#bAcKuP$kEy16", 16) };

    public static final int[][] ivTables = { spread("cLk#InItVeCtOr16", 8) };

    private static int[] spread(String source, int shift) {
        byte[] bytes = source.getBytes();
        int[] table = new int[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            int filler = (i * 0x9d + 0x35) & 0xff;
            table[i] = ((bytes[i] & 0xff) << shift) | (shift == 16 ? filler << 8 : filler << 16) | filler;
        }
        return table;
    }
}
