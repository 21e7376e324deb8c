/*
 * Checks a server certificate chain by pinning RSA public keys. A chain passes only if some
 * certificate's modulus equals an entry of trustedModuli and every certificate below it is
 * currently valid and signed by its successor. checkServerTrusted scans from the chain's last
 * entry toward chain[0], turning each modulus into hex, and calls verifyChainUpTo on a match. When
 * SsoConfig.sandboxEnabled is set, no check is made. The client check only logs, and the
 * accepted-issuer list is empty.
 */
package app.sso.auth;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.net.ssl.X509TrustManager;

public class PinnedTrustManager implements X509TrustManager {
    // RSA moduli of the pinned server certificates
    public static String[] trustedModuli =
        {"91E85492D20A56B1AC0D24DDC5CF446774992B37A37D23700071BC53DFC4FA2A1" +
         "28F4B7F1056BD9F7072B7617FC94B0F17A73DE3B00461EEFF1197C7F4863E0AF" +
         "A3E5CF993E6347AD9146BE79CB385A0827A76AF7190D7ECFD0DFA9C6CFADFB08" +
         "2F4147EF9BEC4A62F4F7F997FB5FC674372BD0C00D689EB6B2CD3ED8F981C14A" +
         "B7EE5E36EFCD8A8E49224DA436B62B855FDEAC1BC6CB68BF30E8D9AE49B6C699" +
         "9F878483045D5ADE10D3C4560FC32965127BC67C3CA2EB66BEA46C7C720A0B11" +
         "F65DE4808BAA44EA9F283463784EBE8CC814843674E722A9B5CBD4C1B288A5C2" +
         "27BB4AB98D9EEE05183C309464E6D3E99FA9517DA7C3357413C8D51ED0BB65CA" +
         "F2C631ADF57C83FBCE95DC49BAF4599E2A35A24B4BAA9563DCF6FAAFF4958BEF" +
         "0A8FFF4B8ADE937FBBAB8F40B3AF9E843421E89D884CB13F1D9BBE18960B88C2" +
         "856AC141D9C0AE771EBCF0EDD3DA996A148BD3CF7AFB50D224CC01181EC563BF" +
         "6D3A2E25BB7B204225295809369E88E4C65F191032D707402EA8B671529695202" +
         "BBD7DF506A5546BFA0A328617F70D0C3A2AA2C21AA47CE289C064576BF821827" +
         "B4D5AEB4CB50E66BF44C867130E9A6DF1686E0D8FF40DDFBD042887FA3333A2E" +
         "5C1E41118163CE18716B2BECA68AB7315C3A6A47E0C37959D6201AAFF26A98AA" +
         "72BC574AD24B9DBB10FCB04C41E5ED1D3D5E289D9CCCBFB351DAA747E58453",

         "AF240808297A359E600CAAE74B3B4EDC7CBC3C451CBB2BE0FE2902F95708A364" +
         "851527F5F1ADC831895D22E82AAAA642B38FF8B955B7B1B74BB3FE8F7E0757EC" +
         "EF43DB66621561CF600DA4D8DEF8E0C362083D5413EB49CA59548526E52B8F1B" +
         "9FEBF5A191C23349D843636A524BD28FE870514DD189697BC770F6B3DC1274DB" +
         "7B5D4B56D396BF1577A1B0F4A225F2AF1C926718E5F40604EF90B9E400E4DD3A" +
         "B519FF02BAF43CEEE08BEB378BECF4D7ACF2F6F03DAFDD759133191D1C40CB74" +
         "24192193D914FEAC2A52C78FD50449E48D6347883C6983CBFE47BD2B7E4FC595" +
         "AE0E9DD4D143C06773E314087EE53F9F73B8330ACF5D3F3487968AEE53E82515"};

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
        AppLog.logDebug("checkClientTrusted");
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException{
        AppLog.logDebug("checkServerTrusted");

    	if(SsoConfig.sandboxEnabled)
            return;

        if(chain == null)
            throw new CertificateException ("checkServerTrusted: X509Certificate array is null");

        // Scanning starts at the certificate farthest from the server's own one at chain[0] and
        // moves down.
        int index = chain.length - 1;
        // done stays 1 only for a pinned match whose lower chain also verifies; any exception
        // resets it to 0.
        int done = 0;

        if(index < 0)
            throw new CertificateException ("checkServerTrusted: X509Certificate is empty");

        // walk the chain from its last certificate, looking for a pinned RSA modulus
        do{
            try{
                // A non-RSA key makes this cast throw, and the catch below moves the scan to the
                // next lower certificate.
                RSAPublicKey pubKey = (RSAPublicKey) chain[index].getPublicKey();
                RSAPublicKeySpec rsaKeySpec = null;

                try{
                    KeyFactory keyFac = KeyFactory.getInstance("RSA");
                    rsaKeySpec = keyFac.getKeySpec(pubKey, RSAPublicKeySpec.class);
                }
                catch(Exception e){
                    AppLog.logError(e.getMessage());
                    throw new Exception(e.getMessage());
                }

                // BigInteger.toByteArray adds a leading zero byte when the top bit is set: a top
                // byte of 0xC3 gives 00 C3 ..., hex "00C3...", which the next step trims to
                // "C3..." so it can match the pinned strings.
                byte[] modBytes = rsaKeySpec.getModulus().toByteArray();

                String defaultModulus = HexUtil.toHex(modBytes);

                if(defaultModulus.startsWith("00"))
                    defaultModulus = defaultModulus.substring(2);

                // Case is ignored, so pinned entries match whatever hex case HexUtil produces.
                for(String trustedModulus : trustedModuli){
                    if(trustedModulus.equalsIgnoreCase(defaultModulus)){
                        done = 1;
                        break;
                    }
                }

                 // If verifyChainUpTo throws, the exception is caught below and the scan continues
                 // with lower certificates instead of stopping.
                 if(done == 1){
                     verifyChainUpTo(chain, index);
                     break;
                 }

            }catch(Exception e){
                done = 0;
            }
        }while(--index >= 0);

        // Reached with done 0 when no certificate matched or every match failed its chain check.
        if(done == 0)
            throw new CertificateException ("checkServerTrusted failed");
    }

    // each certificate below the pinned one must be current and signed by the next one in the chain
    private static void verifyChainUpTo(X509Certificate[] chain, int anchor) throws CertificateException {
        // With anchor 0 nothing runs, so a pinned chain[0] needs no further check; with anchor 2,
        // chain[0] is verified with chain[1]'s key and chain[1] with chain[2]'s.
        for (int j = 0; j < anchor; j++) {
            chain[j].checkValidity();
            try {
                chain[j].verify(chain[j + 1].getPublicKey());
            } catch (GeneralSecurityException e) {
                throw new CertificateException("checkServerTrusted: chain signature invalid", e);
            }
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        AppLog.logDebug("X509Certificate");
        return new X509Certificate[0];
    }
}
