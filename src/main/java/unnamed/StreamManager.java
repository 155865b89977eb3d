/*
 * Coordinates the app's stream clients. ClientManager creates and destroys them and recycles their
 * tokens, while enabled decides whether they stream. start and stop change enabled under lock and
 * then call checkState, so when they return every client follows the flag. The held network type
 * lets callers ask whether a new type differs, and Utils.onNetworkChanged clears the recycled
 * tokens.
 */
package unnamed;

import com.ezviz.stream.EZStreamClient;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's stream clients, streaming while enabled.
 */
public class StreamManager {
    private static final StreamManager INSTANCE = new StreamManager();

    /**
     * Public, so other code can synchronize on it to make several calls atomic together with
     * start, stop and checkState; monitors are reentrant, so calling those while holding it works.
     */
    public final Object lock = new Object();
    /** Whether the clients may stream; set under lock. */
    public volatile boolean enabled;
    public final ClientManager clientManager = new ClientManager();
    /**
     * Starts at -1, so the first real type counts as a change: from -1, 0 returns true, 0 again
     * returns false, then 7 returns true.
     */
    private int networkType = -1;

    public static StreamManager getInstance() {
        return INSTANCE;
    }

    public static StreamInfo getStreamInfo() {
        // Counts every client created and not yet destroyed, connected or not.
        return new StreamInfo(INSTANCE.clientManager.clients.size());
    }

    public void start() {
        synchronized (lock) {
            enabled = true;
            checkState();
        }
    }

    public void stop() {
        synchronized (lock) {
            enabled = false;
            checkState();
        }
    }

    /**
     * Brings the clients in line with enabled: each connected one streams while enabled and none
     * streams otherwise. Returns true when streaming is held off.
     */
    public boolean checkState() {
        synchronized (lock) {
            // The copy-on-write list iterates over a snapshot, so a client added meanwhile waits
            // for the next check.
            for (EZStreamClient client : clientManager.clients) {
                // Disabled stops every client, streaming or not; enabled starts only the ones not
                // already streaming.
                if (!enabled) {
                    client.stopStream();
                } else if (!client.isStreaming()) {
                    client.startStream();
                }
            }
            return !enabled;
        }
    }

    public boolean isStreaming() {
        // Not locked: it reads a snapshot, so the answer can be stale once it returns.
        for (EZStreamClient client : clientManager.clients) {
            if (client.isStreaming()) {
                return true;
            }
        }
        return false;
    }

    public boolean isConnected() {
        for (EZStreamClient client : clientManager.clients) {
            if (client.isConnected()) {
                return true;
            }
        }
        return false;
    }

    /** Returns true only when the type differs from the one held. */
    public boolean updateNetworkType(int networkType) {
        synchronized (lock) {
            if (this.networkType == networkType) {
                return false;
            }
            this.networkType = networkType;
            return true;
        }
    }

    public static final class StreamInfo {
        /** The live stream clients. */
        public final int clientCount;

        StreamInfo(int clientCount) {
            this.clientCount = clientCount;
        }
    }

    /**
     * Creates and destroys the CAS stream clients; the token of a destroyed client is kept for the
     * next one until the tokens are cleared.
     */
    public static final class ClientManager {
        final List<EZStreamClient> clients = new CopyOnWriteArrayList<>();
        private final Queue<String> tokens = new ConcurrentLinkedQueue<>();

        public EZStreamClient createCASClient() {
            // Reuses the oldest returned token; with none queued, a new one is requested.
            String token = tokens.poll();
            EZStreamClient client = new EZStreamClient(token != null ? token : EZStreamClient.requestToken());
            clients.add(client);
            return client;
        }

        public void destroyClient(EZStreamClient client) {
            // remove is false for an unknown or already destroyed client, so a second destroy
            // neither disconnects again nor queues the token twice.
            if (clients.remove(client)) {
                client.disconnect();
                tokens.add(client.getToken());
            }
        }

        public void clearTokens() {
            // From here on, new clients request fresh tokens until a client is destroyed again.
            tokens.clear();
        }
    }
}
