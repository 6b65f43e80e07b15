/*
 * STAND-IN SERVER, not the game's own: Randalo: Pixel Chaos was made for a multiplayer host that
 * is not available, so this plain relay takes its place for trying MULTIPLAYER. It lets game
 * instances on this machine join one session, see each other's figure and name, and count who
 * is online. Nothing of the world is shared but the seed.
 *
 * Start from the project root (Java 17):   java stubs/MultiplayerStubServer.java [port] [maxPlayers]
 * Defaults: port 7777, 4 players. It listens on this machine's loopback interface only.
 *
 * Line protocol (UTF-8, one message per line, fields separated by one space):
 *   client -> server  HELLO <seed> <name>          first line; the first player's seed becomes the session seed
 *                     POS <x> <y>                  the player's centre x and feet y (the game sends MarkerRenderer units)
 *   server -> client  WELCOME <id> <max> <seed>    reply to HELLO
 *                     FULL                         reply to HELLO when max players are connected; then it closes
 *                     PLAYER <id> <slot> <x> <y> <name>   a player's last position, sent to everyone
 *                     LEFT <id>                    a player disconnected
 *                     ONLINE <n>                   players connected now
 */

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public final class MultiplayerStubServer {
    private static final Map<Long, Client> clients = new LinkedHashMap<>();
    private static long nextId = 1;
    private static Long sessionSeed;
    private static int maxPlayers;

    private static final class Client {
        final long id;
        final int slot;
        final String name;
        final PrintWriter out;
        float x;
        float y;
        boolean placed;

        Client(long id, int slot, String name, PrintWriter out) {
            this.id = id;
            this.slot = slot;
            this.name = name;
            this.out = out;
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 7777;
        maxPlayers = args.length > 1 ? Integer.parseInt(args[1]) : 4;
        try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
            System.out.println("Randalo stand-in server listening on " + server.getLocalSocketAddress()
                + ", up to " + maxPlayers + " players");
            while (true) {
                Socket socket = server.accept();
                new Thread(() -> serve(socket)).start();
            }
        }
    }

    private static void serve(Socket socket) {
        Client me = null;
        try (socket;
             BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
             PrintWriter out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8))) {
            String hello = in.readLine();
            String[] h = hello == null ? new String[0] : hello.split(" ", 3);
            if (h.length < 3 || !h[0].equals("HELLO")) {
                return;
            }
            synchronized (clients) {
                if (clients.size() >= maxPlayers) {
                    out.print("FULL\n");
                    out.flush();
                    return;
                }
                if (sessionSeed == null) {
                    sessionSeed = Long.parseLong(h[1]);
                }
                me = new Client(nextId++, freeSlot(), h[2], out);
                clients.put(me.id, me);
                send(me, "WELCOME " + me.id + " " + maxPlayers + " " + sessionSeed);
                for (Client other : clients.values()) {
                    if (other.placed) {
                        send(me, playerLine(other));
                    }
                }
                broadcast("ONLINE " + clients.size());
            }
            System.out.println(me.name + " joined as " + me.id);
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                String[] p = line.split(" ");
                if (p.length == 3 && p[0].equals("POS")) {
                    synchronized (clients) {
                        me.x = Float.parseFloat(p[1]);
                        me.y = Float.parseFloat(p[2]);
                        me.placed = true;
                        broadcast(playerLine(me));
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            // A lost or malformed client is dropped.
        } finally {
            if (me != null) {
                synchronized (clients) {
                    clients.remove(me.id);
                    broadcast("LEFT " + me.id);
                    broadcast("ONLINE " + clients.size());
                    if (clients.isEmpty()) {
                        sessionSeed = null;
                    }
                }
                System.out.println(me.name + " left");
            }
        }
    }

    private static int freeSlot() {
        for (int slot = 0; ; slot++) {
            boolean used = false;
            for (Client client : clients.values()) {
                used |= client.slot == slot;
            }
            if (!used) {
                return slot;
            }
        }
    }

    private static String playerLine(Client client) {
        return String.format(Locale.ROOT, "PLAYER %d %d %.2f %.2f %s", client.id, client.slot, client.x, client.y, client.name);
    }

    private static void broadcast(String line) {
        for (Client client : clients.values()) {
            send(client, line);
        }
    }

    private static void send(Client client, String line) {
        client.out.print(line + "\n");
        client.out.flush();
    }
}
