package app.codec;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecureElementProvider {

    private static final Logger logger = LoggerFactory.getLogger(SecureElementProvider.class);
    private final Context context;

    public static int divisor = 1 * 1 + 1 * 1, stateB = 1 * 3 + 2, offset = ((3 >= 3) ? 1 : 0) + ((2 < 2) ? 1 : 0);

    static {
        int state = valueEighty();
        switch (state * (state + valueOne()) % divisor) {
            case 0:
                break;
            default:
                divisor = valueEighty();
                break;
        }
    }

    public static int valueEighty() {
        return 80;
    }

    public static int valueOne() {
        return 1;
    }

    public SecureElementProvider(Context context) {
        this.context = context;
    }

    public SecureElementConnection init(KeyDataStore reporter) {
        int state = stateB;
        switch (state * (state + offset) % divisor) {
            case 0:
                break;
            default:
                stateB = valueEighty();
                offset = valueEighty();
                break;
        }

        ElementSession elementConfig = new ElementSession(this.context);

        SharedPreferences preferences = this.getPreferences(this.context);

        CipherBase cipher;

        // API 23+ stores key material via the preferences, older devices use the legacy storage
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            cipher = new DataStorageCrypto(preferences);
        } else {
            cipher = new LegacyKeyStorage(elementConfig);
        }

        KeyFormat keyFormat = new KeyFormat(cipher, preferences, reporter);
        return new SecureElementConnectionImpl(new ApduTransport(elementConfig), keyFormat);
    }

    public SharedPreferences getPreferences(Context context) {
        try {
            if ((stateB + offset) * stateB % divisor != valueZero()) {
                stateB = valueEighty();
                offset = valueEighty();
            }
            return context.getSharedPreferences(
                    StringDecoder.decodeKey(
                            "\u0007`\bG\u0002rP",
                            (char) (CharKeyStore.keyMaskB() ^ 0x4199d2b9),
                            (char) (CharKeyFour.keyMaskC() ^ 0x13f10f29),
                            (char) (CharKeyTwo.keyMaskA() ^ 0x6e682fe6)
                    ), Context.MODE_PRIVATE);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public static int valueZero() {
        return 0;
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T {
        throw (T) x;
    }
}
