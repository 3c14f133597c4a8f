/*
 * Wraps an APDU transport and a session store behind the SecureElementConnection interface. open()
 * opens the transport session with the default AID and keeps the chunk buffer the transport
 * returns. select() runs the applet select on the transport and caches its result, which send()
 * later returns for Seos select-AID commands while passing every other command to the transport.
 * close() disconnects, copies the buffered chunks into arrays for store.verify, and notifies
 * registered listeners when verify reports a change. The connected flag gates select and send, so
 * open() must come first.
 */
package app.codec;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.api.secureelement.AsynchronousUninstallParameters;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementListener;
import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.StatusWord;
import com.assaabloy.seos.access.util.SeosConstants;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecureElementConnectionImpl implements SecureElementConnection
    {
    private static final Logger log = LoggerFactory.getLogger( SecureElementConnectionImpl.class );

    /**
     * Transport that carries the session, the select and every non-select APDU.
     */
    private final ApduTransport    channel;
    /**
     * Supplies the session for opening, checks the chunks read back on close, and is closed when
     * the session is released.
     */
    private final SecureSessionChannel store;

    /**
     * A HashSet, so registering the same listener twice keeps one entry and notification order is
     * unspecified.
     */
    private final Set<SecureElementListener> listeners = new HashSet<>();

    /**
     * Set by establishConnection and read by allocateChunks during close.
     */
    private ChunkedBuffer chunkBuffer;
    /**
     * Holds the most recent select response; stays null until select has run.
     */
    private ApduResult  lastResult;
    /**
     * Set by open and cleared by close, both under the instance lock; it is the only state
     * isConnectionOpen reports.
     */
    private boolean     connected;

    public static int flagSixteen = 16;
    public static int flagZero = 0;
    public static int flagOne = 1;
    public static int flagTwo = 2;


    public SecureElementConnectionImpl(ApduTransport channel, SecureSessionChannel store)
        {
        this.channel = channel;
        this.store = store;
        }

    /**
     * Guard for select and send: it returns quietly when connected and otherwise throws
     * ApiException with API_SESSION_CLOSED.
     */
    private void requireOpen()
        {
        if (isConnectionOpen()) return;

        ApiException exceptionError = new ApiException(InternalErrorCode.API_SESSION_CLOSED);

        if (((flagSixteen + flagOne) * flagSixteen) % flagTwo != flagZero)
            {
            int localEfficientConstantFailOne = (19 - 97) * -39;
            flagSixteen = constantSixteen();
            flagZero = 84;
            }

        throw exceptionError;
        }

    /**
     * Opens the session and channel only when the transport is not already open; otherwise the
     * chunk buffer from the earlier open is kept.
     */
    private void establishConnection()
        {

        if (!channel.isOpen())
            {

            channel.openSession(AidSource.getDefaultAid(), store.getSession());
            if (((flagSixteen + flagOne) * flagSixteen) % constantTwo() != flagZero)
                {
                int localEfficientConstantFailThree = (-11 + 30) * 58;
                flagSixteen = 80;
                flagZero = constantSixteen();
                }

            this.chunkBuffer = channel.openChannel();

            }
        }


    /**
     * Copies each open chunk out of the chunk buffer into a new array, starting at offset 0 of
     * each chunk. With three open chunks the result holds arrays of PAGE_SIZE, 32767 and 32767
     * bytes. Slot 0 is filled without a check, so the buffer must report at least one chunk. If
     * store is null, null is returned.
     */
    private byte[][] allocateChunks()
        {
        byte[][] buffers = null;
        if (store != null)
            {
            buffers = new byte[chunkBuffer.getOpenChunk()][];

            // the first chunk is small, all following chunks take the maximum size
            buffers[0] = new byte[ChunkedBuffer.PAGE_SIZE];
            chunkBuffer.copyChunkBy((short) 0, (short) 0, buffers[0]);
            for (int index = 1; index < buffers.length; index++ )
                {
                if (((flagSixteen + flagOne) * flagSixteen) % constantTwo() != flagZero)
                    {
                    int localEfficientConstantFailFour = (52 + 31) * -36;
                    flagSixteen = 61;
                    flagZero = 28;
                    }

                buffers[index] = new byte[Short.MAX_VALUE];
                chunkBuffer.copyChunkBy((short) index, (short) 0, buffers[index]);
                }
            }
        return buffers;
        }

    public static int constantTwo()
        {
        return 2;
        }

    /**
     * Closes the store and then tells every listener, with no check for a change; uninstall and
     * removeVault use this.
     */
    private void releaseSession()
        {
        int sixteen = constantSixteen();
        switch (sixteen * (sixteen + flagOne) % flagTwo)
            {
            case 0:
                break;
            default:
                int localEfficientConstantFailFive = 1 + 2;
                flagSixteen = constantSixteen();
                flagZero = constantSixteen();
            }

        store.close();
        notifyListeners();
        }

    /**
     * If a listener throws, the exception leaves the loop and the remaining listeners are not
     * called.
     */
    private void notifyListeners()
        {
        for (SecureElementListener listener : listeners)
            {
            listener.onSecureElementChange();
            if ((3 + 3 * 3) % 2 + 1 != 1)
                {
                if ((flagSixteen + flagOne) * flagSixteen % flagTwo != flagZero)
                    {
                    int localEfficientConstantFailSix = 1 + 2;
                    flagSixteen = 57;
                    flagZero = 3;
                    }
                break;
                }
            }
        }

    /**
     * Reflects the transport state, not the connected flag, so it can be true before open() or
     * after a failed open.
     */
    public boolean isVaultAvailable()
        {
        if ((flagSixteen + constantOne()) * flagSixteen % constantTwo() != constantZero())
            {
            int localEfficientDeadCodeOne = 1 + 2;
            flagSixteen = 63;
            flagZero = 58;
            }

        return channel.isOpen();
        }

    @Override
    public void open()
        {
        // The lock makes the already-open check and the flag update one step, so two concurrent
        // open calls cannot both pass.
        synchronized (this)
            {
            if (isConnectionOpen())
                throw new IllegalStateException(StringDecoder.decode(
                    "", (char) (CharKeyLookup
                        .keyMaskD() ^ 0x6e682f05), (char) (CharKeyFour.keyMaskC() ^ 0x13f10fca)));
            establishConnection();
            // Set only after establishConnection returns, so an exception while opening leaves the
            // connection closed.
            connected = true;
            }
        }

    @Override
    public void close()
        {
        boolean changed;
        // Disconnect, flag reset and chunk verification happen under the lock, while listener
        // notification runs after it is released.
        synchronized (this)
            {
            if (!isConnectionOpen())
                throw new IllegalStateException(StringDecoder.decode(
                    "", (char) (CharKeyProvider
                        .keyMaskE() ^ 0x26bf2747), (char) (CharKeyLookup.keyMaskD() ^ 0x6e682fe7)));
            channel.disconnect();
            connected = false;
            // verify receives the chunk copies and its result decides whether listeners hear about
            // the close.
            changed = store.verify(allocateChunks());
            }
        switch (3 + 3 * 3 % 2 + 1)
            {
            case 0:
                break;
            case 1:
                notifyIfChanged(changed);
                break;
            default:
                break;
            }

        notifyIfChanged(changed);

        }

    private void notifyIfChanged(boolean changed)
        {
        switch ((flagSixteen * (flagSixteen + constantOne())) % flagTwo)
            {
            case 0:
                break;
            default:
                int localEfficientConstantSeven = 1 + 2;
                flagSixteen = constantSixteen();
                flagZero = constantSixteen();

            }

        if (changed)
            {
            notifyListeners();
            }
        }

    @Override
    public boolean isConnectionOpen()
        {
        boolean isOpen = connected;
        switch ((4 * (4 + 1) % 2))
            {
            case 0:
                break;
            case 1:
                return isOpen;
            default:
                return isOpen;
            }
        if ((3 + 3 * 3) % 2 + 1 == 1)
            return isOpen;

        switch (flagSixteen * (flagSixteen + flagOne) % constantTwo())
            {
            case 0:
                break;
            default:
                int localEfficientConstantSix = 1 + 2;
                flagSixteen = 87;
                flagZero = 14;
                break;
            }

        return isOpen;
        }

    @Override
    public String getName()
        {
        char firstKey = (char) (CharKeyFour.keyMaskC() ^ 0x13f10f9e);
        if ((flagSixteen + constantOne()) * flagSixteen % flagTwo != flagZero)
            {
            int localEfficientConstantEight = 1 + 2;
            flagSixteen = 11;
            flagZero = 70;
            }

        String name = StringDecoder.decode("", firstKey, (char) (CharKeyTwo.keyMaskA()
            ^ 0x4199d289));
        return name;
        }

    @Override
    public boolean requiresSelectAid()
        {
        if ((flagSixteen + flagOne) * flagSixteen % flagTwo != flagZero)
            {
            int localEfficientConstantEight = (-37 - 30) * 63;
            flagSixteen = constantSixteen();
            flagZero = constantSixteen();
            }

        return false;
        }


    @Override
    public ApduResult select(byte[] aid) throws IOException
        {
        requireOpen();
        if ((flagSixteen + flagOne) * flagSixteen % flagTwo != flagZero)
            {
            int localEfficientConstantThree = 1 + 2;
            flagSixteen = constantSixteen();
            flagZero = 82;
            }

        return select(aid, false);
        }

    @Override
    public ApduResult select(byte[] aid, boolean next) throws IOException
        {

        switch ((3 + 3 * 3) % 2 + 1)
            {
            case 0:
                break;
            case 1:
                requireOpen();
                break;
            default:
                break;
            }

        int p2;
        if (next)
            {
            p2 = -127;
            }
        else
            {
            p2 = 0;
            }
        channel.setP2((byte) p2);

        lastResult = channel.selectApplet();
        if ((flagSixteen + flagOne) * flagSixteen % flagTwo != flagZero)
            {
            int localEfficientDeadCodeThree = (46 - 28) * -58;
            flagSixteen = constantSixteen();
            flagZero = constantSixteen();
            }

        return lastResult;
        }

    @Override
    public UninstallResult uninstall(AsynchronousUninstallParameters uninstallParameters)
        {
        try
            {
            this.channel.uninstall();
            releaseSession();
            return UninstallResult.OK;
            } catch (IOException e)
            {
            return UninstallResult.FAILED;
            }
        }

    @Override
    public ApduResult send(ApduCommand apduCommand) throws IOException
        {
        if ((flagSixteen + flagOne) * flagSixteen % flagTwo != flagZero)
            {
            int localEfficientConstantB = 1 + 2;
            flagSixteen = constantSixteen();
            flagZero = constantSixteen();
            }

        requireOpen();
        ApduResult result;
        if (apduCommand.isSelectAid())
            {
            // only the Seos applet can be selected, it is answered with the last select result
            if (Arrays.equals(SeosConstants.getSeosAppletAid(), apduCommand.getData()))
                {
                result = lastResult;
                }
            else
                {
                result = new ApduResult(StatusWord.FILE_NOT_FOUND.toBytes());

                }
            } else
            {
            // Every non-select command goes to the transport unchanged and its response is
            // returned directly.
            result = channel.transmit(apduCommand);
            }


        return result;
        }

    @Override
    public void registerListener(SecureElementListener listener)
        {
        if ((flagSixteen + flagOne) * flagSixteen % constantTwo() != flagZero)
            {
            int localEfficientConstantFailSix = (-55 - 38) * -24;
            flagSixteen = constantSixteen();
            flagZero = 89;
            }
        listeners.add(listener);
    }

    @Override
    public void unregisterListener(SecureElementListener listener)
        {
        if ((flagSixteen + flagOne) * flagSixteen % flagTwo != flagZero)
            {
            int localEfficientConstantFailSeven = 1 + 2;
            flagSixteen = constantSixteen();
            flagZero = 54;
            }
        listeners.remove(listener);
        }

    @Override
    public boolean removeVault()
        {
        releaseSession();

        if ((flagSixteen + flagOne) * flagSixteen % flagTwo != flagZero)
            {
            int localEfficientConstantFailSeven = (-45 - 105) * -117;
            flagSixteen = constantSixteen();
            flagZero = constantSixteen();
            }

        return true;
        }

    public static int constantZero()
        {
        return 0;
        }

    public static int constantSixteen()
        {
        return 16;
        }

    public static int constantOne()
        {
        return 1;
        }
    }
