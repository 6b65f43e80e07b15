/*
 * Keeps one multiplayer session over a TCP socket. join connects, exchanges HELLO and WELCOME
 * under a handshake timeout, and starts a reader thread that only queues incoming lines. update
 * runs on the game thread: it drains that queue into players and online, then sends a POS line at
 * most every 50 ms and only when the position changed. connected is shared with the reader thread
 * and turns false when the stream ends or close is called. After that, update still applies any
 * queued lines but sends nothing.
 */
package game.render;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The client side of a multiplayer session: one TCP connection with a line protocol (described
 * at the top of stubs/MultiplayerStubServer.java). A daemon thread reads the server's lines and
 * update() applies them on the game thread, so players and online change only there.
 */
public final class MultiplayerClient implements Closeable {
    /** The port used when the address names none. */
    public static final int DEFAULT_PORT = 7777;
    /** At most 20 position updates a second. */
    private static final long SEND_INTERVAL_MS = 50L;
    private static final int MAX_NAME_LENGTH = 24;

    /** Every player the server reported, this client's own included (MarkerRenderer skips localId). */
    public final List<PlayerState> players = new ArrayList<>();
    /**
     * The id that WELCOME gave this client.
     */
    public final long localId;
    /** The session's capacity, for the ONLINE counter. */
    public final int maxPlayers;
    /** The session's world seed: the first player's. */
    public final long seed;
    /** Players connected, as the server last counted them. */
    public int online;

    private final Socket socket;
    private final PrintWriter out;
    /**
     * Hands lines from the reader thread to the game thread without locking.
     */
    private final ConcurrentLinkedQueue<String> inbox = new ConcurrentLinkedQueue<>();
    /**
     * Volatile because the reader thread clears it while the game thread reads it.
     */
    private volatile boolean connected = true;
    /**
     * Starts at 0, so the first update is never held back by the send interval.
     */
    private long lastSendMs;
    /**
     * NaN compares unequal to every float, so the first update always sends a position.
     */
    private float sentX = Float.NaN;
    private float sentY = Float.NaN;

    private MultiplayerClient(Socket socket, PrintWriter out, long localId, int maxPlayers, long seed) {
        this.socket = socket;
        this.out = out;
        this.localId = localId;
        this.maxPlayers = maxPlayers;
        this.seed = seed;
    }

    /**
     * Connects to "host" or "host:port" ("[v6]:port" for IPv6), sends HELLO and waits for
     * WELCOME. A refused or timed-out connection, an unknown host, a full server or a bad reply
     * throws IOException.
     */
    public static MultiplayerClient join(String address, String name, long seed, int timeoutMs) throws IOException {
        String text = address == null ? "" : address.trim();
        if (text.isEmpty()) {
            throw new IOException("No server address");
        }
        String host = text;
        String port = null;
        // Examples: host:9000 gives port 9000, and [::1]:9000 gives host ::1 with port 9000. Both
        // [::1] and a bare ::1 use DEFAULT_PORT, because more than one colon outside brackets is
        // taken as an unbracketed IPv6 host.
        int colon = text.lastIndexOf(':');
        if (text.startsWith("[")) {
            int close = text.indexOf(']');
            host = text.substring(1, Math.max(1, close));
            port = close > 0 && colon > close ? text.substring(colon + 1) : null;
        } else if (colon > 0 && text.indexOf(':') == colon) {
            host = text.substring(0, colon);
            port = text.substring(colon + 1);
        }
        Socket socket = new Socket();
        try {
            // The timeout bounds the connect here and, through setSoTimeout, the wait for WELCOME.
            socket.connect(new InetSocketAddress(host, port == null ? DEFAULT_PORT : Integer.parseInt(port)), timeoutMs);
            socket.setSoTimeout(timeoutMs);
            // Disables Nagle's algorithm, so short POS lines go out at once instead of being
            // batched.
            socket.setTcpNoDelay(true);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            // autoFlush is off and lines end in a plain \n rather than the platform separator, so
            // every write is flushed by hand.
            PrintWriter out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), false);
            out.print("HELLO " + seed + " " + cleanName(name) + "\n");
            out.flush();
            String reply = in.readLine();
            // WELCOME carries the client's id, the session capacity and the seed, in that order;
            // any extra fields are ignored.
            String[] parts = reply == null ? new String[0] : reply.split(" ");
            if (parts.length < 4 || !parts[0].equals("WELCOME")) {
                throw new IOException(reply == null ? "The server closed the connection" : "The server refused: " + reply);
            }
            MultiplayerClient client = new MultiplayerClient(socket, out, Long.parseLong(parts[1]),
                Integer.parseInt(parts[2]), Long.parseLong(parts[3]));
            // From here on, reads block without limit, because the reader thread waits on the
            // server for the whole session.
            socket.setSoTimeout(0);
            client.startReader(in);
            return client;
        } catch (IOException | RuntimeException e) {
            // Any failure after the socket was created closes it, so a failed join leaves no open
            // connection behind.
            socket.close();
            // A bad port or number in the reply (NumberFormatException, IllegalArgumentException).
            throw e instanceof IOException ? (IOException) e : new IOException("Bad address or reply: " + e.getMessage(), e);
        }
    }

    private void startReader(BufferedReader in) {
        Thread reader = new Thread(() -> {
            try {
                // readLine returns null when the server closes its side, which ends the loop
                // normally.
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    inbox.add(line);
                }
            } catch (IOException ignored) {
                // Closed by close() or lost; either way the session is over.
            }
            connected = false;
        }, "multiplayer-reader");
        // A daemon thread does not keep the JVM running after the game exits.
        reader.setDaemon(true);
        reader.start();
    }

    /**
     * Once a frame on the game thread: applies the server's lines, then sends the own centre x
     * and feet y (MarkerRenderer units, see Game.markerUnit) when they changed.
     */
    public void update(float x, float y) {
        // All lines queued since the last frame are applied, in arrival order, before anything is
        // sent.
        for (String line = inbox.poll(); line != null; line = inbox.poll()) {
            apply(line);
        }
        long now = System.currentTimeMillis();
        if (connected && (x != sentX || y != sentY) && now - lastSendMs >= SEND_INTERVAL_MS) {
            // Locale.ROOT keeps the decimal point a dot. 3.14159 is sent as 3.14, while sentX
            // keeps the unrounded value.
            out.print(String.format(Locale.ROOT, "POS %.2f %.2f\n", x, y));
            out.flush();
            sentX = x;
            sentY = y;
            lastSendMs = now;
        }
    }

    private void apply(String line) {
        // The limit of 6 keeps a name containing spaces whole in parts[5].
        String[] parts = line.split(" ", 6);
        // Missing fields throw ArrayIndexOutOfBoundsException and bad numbers throw
        // NumberFormatException; the catch below takes both.
        try {
            switch (parts[0]) {
                case "PLAYER" -> {
                    long id = Long.parseLong(parts[1]);
                    PlayerState state = null;
                    // There is no break, so when ids are duplicated the last match is the one
                    // updated.
                    for (PlayerState player : players) {
                        if (player.playerId == id) {
                            state = player;
                        }
                    }
                    if (state == null) {
                        state = new PlayerState();
                        state.playerId = id;
                        players.add(state);
                    }
                    state.slot = Integer.parseInt(parts[2]);
                    state.lookX = Float.parseFloat(parts[3]);
                    state.lookY = Float.parseFloat(parts[4]);
                    state.name = parts[5];
                }
                case "LEFT" -> {
                    long id = Long.parseLong(parts[1]);
                    players.removeIf(player -> player.playerId == id);
                }
                case "ONLINE" -> online = Integer.parseInt(parts[1]);
                default -> {
                }
            }
        } catch (RuntimeException ignored) {
            // A malformed line is skipped.
        }
    }

    /** False once the server closed the connection or it was lost. */
    public boolean isConnected() {
        return connected;
    }

    @Override
    public void close() {
        // Cleared first so that update stops sending. Closing the socket then makes the reader's
        // readLine throw, which ends that thread.
        connected = false;
        try {
            socket.close();
        } catch (IOException ignored) {
            // Already closed.
        }
    }

    /** One line, no control characters, at most 24 characters; "Player" when nothing is left. */
    private static String cleanName(String name) {
        // Stripping control characters removes line breaks, so a name cannot end the HELLO line
        // early. The cut at 24 happens after trimming.
        String clean = name == null ? "" : name.replaceAll("\\p{Cntrl}", "").trim();
        if (clean.length() > MAX_NAME_LENGTH) {
            clean = clean.substring(0, MAX_NAME_LENGTH);
        }
        return clean.isEmpty() ? "Player" : clean;
    }
}
