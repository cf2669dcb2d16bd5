// STAND-IN (phase 2, online jobs J12-J18): the game server, an outside program that is not rebuilt. It speaks the
// UDP protocol that app.debug.ServerConnection implies (a message: int32 number, the type letter as a length-prefixed
// string, key/value pairs of length-prefixed strings, 8 bytes of time; an answer echoes the number of the message it
// answers) and answers from its own state only:
//   l login -> T (lobby list COUNT/OPi/FLGi, ROLE, SCORE, EMAIL, FAVLIST, IGNORELIST); the first login of a
//     FighterTag makes the account, a wrong password gets M HINT=INVALIDPASS;   r refresh (the client opened the menus) -> leaves
//     its room, T;   . state (QM 1: quick match) -> C when paired;   h challenge -> C to both (M first, ending the
//     "Challenging..." status), then m ticks; a game client is asked first (R, MSG/PARAM as M; it answers n ACCEPT,
//     or n NO -> M to the challenger);   n READY -> K, G to both once both are ready; n CANCEL/NO -> M KICK;
//   s result -> S to both, the points move by 10;   A chat -> relayed to Common (lobby), Room, or one player;
//   k OP ADD=1 spectate -> G SPEC=1 for a match between two of its own players (see watch()), ADD=0 stops it;
//   f favourite / g ignore (a room owner: kick) -> M FAVLIST / IGNORELST;
//   q requests (NAME, PWD, CMD, ROOM, DATA): ROOM "id:password" joins a room (T RM/NAME); ROOML, ROOMC, LB (TOP,
//     MY, FAV; J empty), REP (c/C matches, m/M combos), DOWN, UP, LIKE, EMAIL, PASSRESET -> M HINT=<the verb>.
// Players the server plays itself (addPlayer) stand for other users: they sit in the lobby, take challenges and
// quick matches, answer a match's peer pings from their own socket and get ready, then play the match's peer part
// as a plain remote player: turns "t" (fighter pick and confirm, sync, end of match) and frame records "f" with no
// input (see turn()); the client reports the result. Two of them challenged to a match play it at once, with no
// input, until a result ends it. A test (or stubs.StartGame's "server ..." actions) makes them chat, make or join
// rooms, fight each other, or finish matches between them.
// It listens on 127.0.0.1 only. Start: GameServer.start(port) (0 = any free port; the game uses
// ServerConfig.defaultPort, 27878 unless set), stop(). stubs.StartGame starts one when run with -Dserver=stub.
package stubs;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GameServer implements Runnable {
    /** An account: made by the first login with a FighterTag. */
    public static class Account {
        public String name, passwordHash, email = "", country = "ZZ";
        public int points = 1000, wins, losses, role = 2;
        public String favourites = "", ignored = "";
    }

    /** A player in the lobby: a game client (address set) or a bot the server plays itself. */
    public static class Player {
        public Account account;
        public InetSocketAddress address;
        /** The bot's own socket for the peer traffic of a match (pings, turns). */
        DatagramSocket peerSocket;
        /** OFFLINE..SPECTATING as the client counts them: 2 online, 3 challenged, 4 ready, 5 in a match. */
        public int state = 2;
        public boolean queued, ready;
        public Player opponent;
        /** Who challenged this player, until it answers (n ACCEPT / NO). */
        Player challenger;
        /** A match between two server players: when it started (its frame records count from then). */
        long matchStart;
        /** A spectator: the two players of the match it watches, and how many frame records it was sent. */
        Player watching, watchingOther;
        int sentFrames;
        public int side, matchId;
        public Room room;
        /** A bot's side of the peer turns in a match: its turn's kind, pairs and number (reset by C). */
        int turnKind, turnNumber;
        final Map<String, String> turn = new LinkedHashMap<>();
        /** What a server player was told in the chat ("sender@channel: text"). */
        public final List<String> heard = new ArrayList<>();

        String name() {
            return account.name;
        }
    }

    public static class Room {
        public int id;
        public String name, passwordHash, region;
        public int rounds, type, time, stage;
        public final List<Player> members = new ArrayList<>();
    }

    public static class Replay {
        public String timestamp, name, title, owner;
        public char kind;
        public byte[] record;
        public int likes, rating, flags, fighterA, fighterB;
    }

    final DatagramSocket socket;
    Thread thread;
    volatile boolean running = true;
    public final Map<String, Account> accounts = new LinkedHashMap<>();
    public final List<Player> players = new ArrayList<>();
    public final List<Room> rooms = new ArrayList<>();
    public final List<Replay> replays = new ArrayList<>();
    /** Every message received, one line each ("name: T KEY=value ..."), for tests to read. */
    public final List<String> log = new ArrayList<>();
    int nextRoomId = 1, nextMatchId = 1;
    Thread pusher;

    public GameServer(int port) throws SocketException {
        try {
            socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        } catch (java.net.UnknownHostException e) {
            throw new SocketException(e.toString());
        }
    }

    public static GameServer start(int port) throws SocketException {
        GameServer server = new GameServer(port);
        server.thread = new Thread(server, "GameServer");
        server.thread.setDaemon(true);
        server.thread.start();
        return server;
    }

    public int port() {
        return socket.getLocalPort();
    }

    public void stop() {
        running = false;
        socket.close();
        synchronized (this) {
            for (Player p : players) if (p.peerSocket != null) p.peerSocket.close();
        }
    }

    // ---- the wire format

    /** A received message: its number, type letter and pairs (values as ISO-8859-1 text, i.e. raw bytes). */
    static class Message {
        int number;
        String type;
        final Map<String, String> pairs = new LinkedHashMap<>();

        String get(String key, String otherwise) {
            String v = pairs.get(key);
            return v == null ? otherwise : v;
        }

        int getInt(String key, int otherwise) {
            try {
                return Integer.parseInt(get(key, ""));
            } catch (NumberFormatException e) {
                return otherwise;
            }
        }
    }

    static Message parse(byte[] d, int length) {
        Message m = new Message();
        m.number = d[0] & 255 | (d[1] & 255) << 8 | (d[2] & 255) << 16 | (d[3] & 255) << 24;
        int[] at = {4};
        m.type = read(d, at, length);
        int end = length - 8;
        while (at[0] < end && d[at[0]] != 0) {
            String key = read(d, at, end);
            String value = at[0] < end ? read(d, at, end) : "";
            m.pairs.put(key, value);
        }
        return m;
    }

    static String read(byte[] d, int[] at, int end) {
        int n = d[at[0]++] & 255;
        if (n == 253) {
            n = d[at[0]] & 255 | (d[at[0] + 1] & 255) << 8 | (d[at[0] + 2] & 255) << 16 | (d[at[0] + 3] & 255) << 24;
            at[0] += 4;
        }
        n = Math.max(0, Math.min(n, end - at[0]));
        String s = new String(d, at[0], n, StandardCharsets.ISO_8859_1);
        at[0] += n;
        return s;
    }

    static void write(ByteArrayOutputStream out, byte[] b) {
        if (b.length >= 253) {
            out.write(253);
            writeInt(out, b.length);
        } else {
            out.write(b.length);
        }
        out.write(b, 0, b.length);
    }

    static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v);
        out.write(v >> 8);
        out.write(v >> 16);
        out.write(v >> 24);
    }

    static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }

    /** Builds a message; values are Strings (ISO-8859-1), byte[] or numbers. */
    static byte[] build(int number, String type, Object... pairs) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeInt(out, number);
        write(out, bytes(type));
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            write(out, bytes(String.valueOf(pairs[i])));
            Object v = pairs[i + 1];
            write(out, v instanceof byte[] ? (byte[]) v : bytes(String.valueOf(v)));
        }
        out.write(new byte[8], 0, 8);
        return out.toByteArray();
    }

    void send(Player p, int number, String type, Object... pairs) {
        if (p.address == null) {
            if (type.equals("A")) {
                Map<String, Object> m = new LinkedHashMap<>();
                for (int i = 0; i + 1 < pairs.length; i += 2) m.put(String.valueOf(pairs[i]), pairs[i + 1]);
                p.heard.add(m.get("MSGID") + "@" + m.get("ROOM") + ": " + utf8(String.valueOf(m.get("CHAT"))));
            }
            return;
        }
        byte[] b = build(number, type, pairs);
        try {
            socket.send(new DatagramPacket(b, b.length, p.address));
        } catch (Exception e) {
            // the client is gone
        }
    }

    static String utf8(String raw) {
        return new String(bytes(raw), StandardCharsets.UTF_8);
    }

    // ---- the server loop

    @Override
    public void run() {
        byte[] block = new byte[65536];
        while (running) {
            DatagramPacket datagram = new DatagramPacket(block, block.length);
            try {
                socket.receive(datagram);
            } catch (Exception e) {
                break;
            }
            if (datagram.getLength() < 14) continue;
            try {
                Message m = parse(block, datagram.getLength());
                synchronized (this) {
                    handle((InetSocketAddress) datagram.getSocketAddress(), m);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    Player byAddress(InetSocketAddress a) {
        for (Player p : players) if (a.equals(p.address)) return p;
        return null;
    }

    public synchronized Player player(String name) {
        for (Player p : players) if (p.name().equalsIgnoreCase(name)) return p;
        return null;
    }

    void handle(InetSocketAddress from, Message m) {
        Player p = byAddress(from);
        StringBuilder line = new StringBuilder(p != null ? p.name() : String.valueOf(from)).append(": ").append(m.type);
        for (Map.Entry<String, String> e : m.pairs.entrySet())
            line.append(' ').append(e.getKey()).append('=').append(e.getValue().length() > 60 ? e.getValue().length() + " bytes" : e.getValue());
        log.add(line.toString());
        if (m.type.equals("l")) {
            login(from, m);
            return;
        }
        if (m.type.equals("q")) {
            request(from, p, m);
            return;
        }
        if (p == null) {
            // not logged in (a refused login keeps the session open): nothing to answer
            return;
        }
        switch (m.type) {
            case ".":
                status(p, m);
                break;
            case "r":
                // the client refreshes when it opens the menus outside the rooms (net play, main menu): it has left its room
                if (p.room != null) leaveRoom(p);
                sendLobby(p, m.number);
                break;
            case "h": {
                Player target = player(m.get("OP", ""));
                if (target == null || target == p || target.state != 2) {
                    send(p, m.number, "M", "MSG", "%s can't fight now.", "PARAM", m.get("OP", ""));
                } else {
                    challenge(p, target, m.number);
                }
                break;
            }
            case "n":
                hint(p, m);
                break;
            case "s":
                result(p, m);
                break;
            case "A":
                chat(p, m.get("ROOM", "Common"), m.get("CHAT", ""));
                send(p, m.number, "N");
                break;
            case "f": {
                String op = m.get("OP", "");
                p.account.favourites = toggle(p.account.favourites, op, !p.account.favourites.contains(":" + op + ":"));
                send(p, 0, "M", "FAVLIST", p.account.favourites.length() == 0 ? "-" : p.account.favourites);
                break;
            }
            case "g":
                action(p, m.get("OP", ""), m.getInt("ACT", 0) != 0);
                break;
            case "k": {
                Player target = player(m.get("OP", ""));
                if (m.getInt("ADD", 1) == 0) {
                    p.watching = null;
                    p.state = 2;
                    send(p, m.number, "N");
                } else if (target != null && target.state == 5 && target.opponent != null && target.address == null && target.opponent.address == null) {
                    watch(p, target, m.number);
                } else {
                    send(p, m.number, "M", "MSG", target == null ? "%s is not online." : target.state != 5 ? "%s is not in a match."
                            : "The match of %s can't be watched.", "PARAM", m.get("OP", ""));
                }
                break;
            }
            default:
                send(p, m.number, "N");
        }
    }

    static String hash(String password) {
        // the client's GameLoader.hashString, so that the server can hash a password it is told in the clear
        long h = 1311862288733744077L;
        for (int i = 0; i < password.length(); i++) h += h * 31L + password.charAt(i);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            int b = (int) (h >>> (8 * i)) & 255;
            s.append("0123456789ABCDEF".charAt(b & 15)).append("0123456789ABCDEF".charAt(b >> 4));
        }
        return s.toString();
    }

    void login(InetSocketAddress from, Message m) {
        String name = m.get("NAME", "");
        String pw = m.get("PWD", "");
        if (name.length() < 4) {
            reply(from, m.number, "M", "MSG", "INVALID USERNAME", "ERR", 15);
            return;
        }
        Account a = accounts.get(name.toLowerCase());
        if (a == null) {
            a = new Account();
            a.name = name;
            a.passwordHash = pw;
            accounts.put(name.toLowerCase(), a);
        } else if (a.passwordHash == null) {
            a.passwordHash = pw;
        } else if (!a.passwordHash.equals(pw)) {
            reply(from, m.number, "M", "HINT", "INVALIDPASS", "MSG", "Wrong password!");
            return;
        }
        a.country = m.get("CC", a.country);
        Player p = byAddress(from);
        if (p == null) {
            Player old = player(name);
            if (old != null) leave(old);
            p = new Player();
            p.address = from;
            players.add(p);
        }
        p.account = a;
        p.state = 2;
        sendLobby(p, m.number);
    }

    void reply(InetSocketAddress to, int number, String type, Object... pairs) {
        byte[] b = build(number, type, pairs);
        try {
            socket.send(new DatagramPacket(b, b.length, to));
        } catch (Exception e) {
            // gone
        }
    }

    /**
     * T: the lobby list (COUNT, OPi name, FLGi country + state), the account's lists, role, points and e-mail. It
     * answers the login and the client's refresh (r, sent when it opens the net play menu); the client leaves the
     * lobby screen (11) for the net play menu when a T comes while it shows the lobby, so the list is never pushed.
     */
    void sendLobby(Player p, int number) {
        List<Object> pairs = new ArrayList<>();
        int n = 0;
        for (Player o : players) {
            if (o.room != null || p.account.ignored.contains(":" + o.name() + ":") && o != p) continue;
            pairs.add("OP" + n);
            pairs.add(o.name());
            pairs.add("FLG" + n);
            pairs.add(o.account.country + o.state);
            n++;
        }
        pairs.add(0, n);
        pairs.add(0, "COUNT");
        pairs.add("ROLE");
        pairs.add(p.account.role);
        // the player's own points, and the e-mail of the account (a first login on a device keeps it)
        pairs.add("SCORE");
        pairs.add(p.account.points);
        pairs.add("EMAIL");
        pairs.add(p.account.email);
        pairs.add("FAVLIST");
        pairs.add(p.account.favourites);
        pairs.add("IGNORELIST");
        pairs.add(p.account.ignored);
        send(p, number, "T", pairs.toArray());
    }


    /** The room as Animation.encode(true) writes it: id,name,lock,count,region,rounds,type,time,stage,time,members. */
    static String encode(Room r) {
        StringBuilder s = new StringBuilder();
        s.append(r.id).append(',').append(r.name.replace(',', '_')).append(',').append(r.passwordHash.length() > 1 ? "***" : "*")
                .append(',').append(8).append(',').append(r.region).append(',').append(r.rounds).append(',').append(r.type)
                .append(',').append(r.time).append(',').append(r.stage).append(',').append(r.time).append(',');
        for (int i = 0; i < 8; i++) {
            if (i < r.members.size()) {
                Player m = r.members.get(i);
                s.append(m.name()).append(',').append(m.account.wins).append(',').append(m.account.country.toLowerCase()).append(',')
                        .append(m.state).append(',').append(m.account.points).append(',').append(0).append(',').append(0).append(',')
                        .append(0).append(',').append(m.account.country).append(',').append(' ');
            } else {
                s.append('*');
            }
            s.append(',');
        }
        return s.toString();
    }

    void sendRoom(Player p, int number) {
        send(p, number, "T", "RM", encode(p.room), "NAME", p.room.name);
    }

    void roomChanged(Room r) {
        for (Player m : r.members) sendRoom(m, 0);
    }

    /** ".": the client's state; QM 1 while it waits for a quick match, which pairs it with a free player. */
    void status(Player p, Message m) {
        if (m.pairs.containsKey("QM")) p.queued = m.getInt("QM", 0) == 1 && p.state == 2;
        for (Player o : players) {
            if (p.queued && o != p && o.state == 2 && o.room == null && (o.queued || o.address == null)) {
                match(p, o, 0);
                break;
            }
        }
    }

    /**
     * A challenge: R to the challenged player (MSG and PARAM, as M), who answers n ACCEPT (C to both) or n NO; a
     * player the server plays accepts at once. The challenger's "Challenging..." status stays until then.
     */
    void challenge(Player from, Player to, int number) {
        if (to.address == null) {
            match(from, to, number);
            return;
        }
        to.challenger = from;
        send(from, number, "N");
        send(to, 0, "R", "MSG", "%s challenges you!", "PARAM", from.name());
    }

    /** C to both players: the match lobby. Each gets the other's address for the peer traffic. */
    void match(Player a, Player b, int number) {
        int id = nextMatchId++;
        Player[] pair = {a, b};
        for (int i = 0; i < 2; i++) {
            Player x = pair[i], y = pair[1 - i];
            x.opponent = y;
            x.side = i;
            x.state = 3;
            x.ready = false;
            x.queued = false;
            x.matchId = id;
            x.turnKind = x.turnNumber = 0;
            x.turn.clear();
            InetSocketAddress at = y.address != null ? y.address : peerAddress(y);
            // the message ends the "Challenging..." / "Searching Opponent..." status of the client
            send(x, x == a ? number : 0, "M", "MSG", "Your opponent is %s.", "PARAM", y.name());
            send(x, 0, "C", "OP", y.name(), "ADDR", at.getAddress().getHostAddress() + ":" + at.getPort(), "MTCID", id);
        }
        if (a.address == null && b.address == null) {
            startBotMatch(a, b);
            return;
        }
        Thread ticker = new Thread(() -> {
            // the match lobby's "m" ticks, once a second until both are ready or the match is called off (the
            // client shows READY at the 5th, after the NEW CHALLENGER banner of a challenge that came in a fight)
            for (int i = 0; i < 60; i++) {
                synchronized (GameServer.this) {
                    if (a.opponent != b || a.state != 3 && a.state != 4) return;
                    send(a, 0, "m");
                    send(b, 0, "m");
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "GameServer-m");
        ticker.setDaemon(true);
        ticker.start();
    }

    /** A bot's peer socket: it answers the client's pings ("i" -> "o" with its T and RDY) as the other game would. */
    InetSocketAddress peerAddress(Player bot) {
        if (bot.peerSocket == null) {
            try {
                bot.peerSocket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            DatagramSocket s = bot.peerSocket;
            Thread t = new Thread(() -> {
                byte[] block = new byte[65536];
                while (!s.isClosed()) {
                    DatagramPacket d = new DatagramPacket(block, block.length);
                    try {
                        s.receive(d);
                        Message m = parse(block, d.getLength());
                        if (m.type.equals("i")) {
                            // a peer across a network answers a little later
                            Thread.sleep(20);
                            byte[] b = build(0, "o", "T", m.get("T", "0"), "RDY", bot.ready ? 1 : 0);
                            s.send(new DatagramPacket(b, b.length, d.getSocketAddress()));
                        } else if (m.type.equals("t")) {
                            byte[] b = turn(bot, m);
                            if (b != null) s.send(new DatagramPacket(b, b.length, d.getSocketAddress()));
                        } else if (m.type.equals("f")) {
                            // the client's frame records (FRM = the first frame, 5 bytes each: input lo/hi, the
                            // two state bytes, 1 = present): the bot's records for the same frames carry no
                            // input and the same state bytes, as those of a game in step with the client
                            byte[] data = bytes(m.get("DATA", ""));
                            for (int i = 0; i + 5 <= data.length; i += 5) {
                                data[i] = 0;
                                data[i + 1] = 0;
                            }
                            byte[] b = build(0, "f", "FRM", m.get("FRM", "0"), "DATA", data);
                            s.send(new DatagramPacket(b, b.length, d.getSocketAddress()));
                        }
                    } catch (Exception e) {
                        // closed
                    }
                }
            }, "GameServer-peer-" + bot.name());
            t.setDaemon(true);
            t.start();
        }
        return (InetSocketAddress) bot.peerSocket.getLocalSocketAddress();
    }

    /**
     * The bot's answer to the client's turn ("t": TSEQ, TURN = the kind byte, then key/value pairs as
     * ServerConnection's turn buffer holds them). The bot plays the other game's part: on the client's
     * fighter pick it picks the first fighter the client did not take and confirms it (kind 2, P);
     * then it starts the sync (kind 3, SYTM) and steps it as ActionEffects does on its side (side 1
     * steps when the counts are equal, side 0 when the client's count has passed its own and fixes the
     * frame delay, FDLY, at step 10); when the client ends the match (kind 4) it ends it too.
     */
    byte[] turn(Player bot, Message m) {
        String raw = m.get("TURN", "");
        if (raw.length() == 0) return null;
        int kind = raw.charAt(0);
        Map<String, String> in = new LinkedHashMap<>();
        int[] at = {1};
        byte[] t = bytes(raw);
        while (at[0] < t.length) in.put(read(t, at, t.length), read(t, at, t.length));
        synchronized (this) {
            Map<String, String> out = bot.turn;
            if (!out.containsKey("F") && in.containsKey("F")) {
                int taken = parseInt(in.get("F"));
                out.put("F", String.valueOf(taken == 0 ? 1 : 0));
                for (String k : new String[]{"I", "IH", "S", "C", "L"}) out.put(k, "0");
                // confirmed at once (kind 2, P), which the client's select needs on either side to go on
                out.put("P", "0");
                bot.turnKind = 2;
            } else if (bot.turnKind == 2) {
                bot.turnKind = 3;
                out.put("SYTM", "0");
            } else if (bot.turnKind == 3 && kind == 3) {
                int own = parseInt(out.get("SYTM")), theirs = parseInt(in.getOrDefault("SYTM", "-1"));
                if (own < 20 && (bot.side != 0 ? theirs == own : theirs > own)) {
                    out.put("SYTM", String.valueOf(++own));
                    if (own == 10 && bot.side == 0) out.put("FDLY", "2");
                }
            } else if (kind == 4) {
                bot.turnKind = 4;
            }
            if (bot.turnKind == 0) return null;
            return build(0, "t", "TSEQ", ++bot.turnNumber, "TURN", turnBytes(bot));
        }
    }

    /** A bot's turn as the client's turn buffer holds it: the kind byte, then the key/value pairs. */
    static byte[] turnBytes(Player bot) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(bot.turnKind);
        for (Map.Entry<String, String> e : bot.turn.entrySet()) {
            write(b, bytes(e.getKey()));
            write(b, bytes(e.getValue()));
        }
        return b.toByteArray();
    }

    /**
     * A match between two players the server plays: both are ready at once and it runs, each with the fighter of
     * its side picked and confirmed (kind 2) and no input, until a result ends it (server result).
     */
    void startBotMatch(Player a, Player b) {
        long now = System.currentTimeMillis();
        for (Player x : new Player[]{a, b}) {
            x.ready = true;
            x.state = 5;
            x.matchStart = now;
            x.turn.put("F", String.valueOf(x.side));
            for (String k : new String[]{"I", "IH", "S", "C", "L", "P"}) x.turn.put(k, "0");
            x.turnKind = 2;
        }
    }

    /**
     * k OP ADD=1: the sender watches OP's match (between two players the server plays). G tells it the match as a
     * spectator (SPEC 1, the watched player OP and its peer address ADDR, on side SIDE ^ 1); from that peer socket
     * the spectator then gets both players' turns and frame records, each with its SIDE (see pushSpectators).
     */
    void watch(Player p, Player target, int number) {
        p.watching = target;
        p.watchingOther = target.opponent;
        p.sentFrames = 0;
        p.state = 7;
        InetSocketAddress at = peerAddress(target);
        send(p, number, "G", "SIDE", target.side ^ 1, "SLOT", -1, "OSLOT", -1, "MTCID", target.matchId, "SPEC", 1,
                "OP", target.name(), "ADDR", at.getAddress().getHostAddress() + ":" + at.getPort());
        if (pusher == null) {
            pusher = new Thread(() -> {
                while (running) {
                    synchronized (GameServer.this) {
                        for (Player s : players) if (s.watching != null && s.address != null) pushSpectator(s);
                    }
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }, "GameServer-spectators");
            pusher.setDaemon(true);
            pusher.start();
        }
    }

    /**
     * To a spectator, from the watched player's peer socket: both players' turns (numbered on, as a game sends its
     * turn each frame) and the frame records played since the match started (60 a second, no input), 200 of each
     * side at a time, round and round from the first (the spectator's game clears what came before its fight).
     */
    void pushSpectator(Player s) {
        Player[] pair = {s.watching, s.watchingOther};
        int avail = (int) Math.min(60000, (System.currentTimeMillis() - s.watching.matchStart) * 60 / 1000);
        int upto = Math.min(avail, s.sentFrames + 200);
        try {
            for (Player x : pair) {
                byte[] b = build(0, "t", "TSEQ", ++s.turnNumber, "TURN", turnBytes(x), "SIDE", x.side);
                s.watching.peerSocket.send(new DatagramPacket(b, b.length, s.address));
                if (upto > s.sentFrames) {
                    byte[] records = new byte[(upto - s.sentFrames) * 5];
                    for (int i = 4; i < records.length; i += 5) records[i] = 1;
                    b = build(0, "f", "FRM", s.sentFrames, "DATA", records, "SIDE", x.side);
                    s.watching.peerSocket.send(new DatagramPacket(b, b.length, s.address));
                }
            }
        } catch (Exception e) {
            // the spectator is gone
        }
        s.sentFrames = upto >= avail ? 0 : upto;
    }

    void hint(Player p, Message m) {
        String hint = m.get("HINT", "");
        Player o = p.opponent;
        Player c = p.challenger;
        p.challenger = null;
        if (c != null && (hint.equals("ACCEPT") || hint.equals("NO"))) {
            if (hint.equals("ACCEPT") && c.state == 2 && p.state == 2) {
                match(c, p, 0);
            } else {
                // the message ends the challenger's "Challenging..." status
                send(c, 0, "M", "MSG", "%s declined the challenge.", "PARAM", p.name());
            }
        } else if (hint.equals("READY") && o != null) {
            p.ready = true;
            p.state = 4;
            send(p, m.number, "K");
            if (o.address == null) {
                o.ready = true;
                o.state = 4;
            }
            if (o.ready) {
                for (Player x : new Player[]{p, o}) {
                    x.state = 5;
                    send(x, 0, "G", "SIDE", x.side, "SLOT", -1, "OSLOT", -1, "MTCID", x.matchId);
                }
            }
        } else if (o != null && (hint.equals("CANCEL") || hint.equals("NO"))) {
            p.opponent = o.opponent = null;
            p.state = o.state = 2;
            p.ready = o.ready = false;
            // KICK takes a client out of the match lobby (14) to the screen ERR: the lobby
            send(o, 0, "M", "HINT", "KICK", "MSG", "The match was called off.", "ERR", 11);
            send(p, m.number, "M", "HINT", "KICK", "MSG", "The match was called off.", "ERR", 11);
        } else {
            send(p, m.number, "N");
        }
    }

    /** s: the match result. RES 1 = the sender won, 2 = the opponent won; the points move by 10. */
    void result(Player p, Message m) {
        int res = m.getInt("RES", 0) & 15;
        Player o = p.opponent;
        Player winner = res == 1 ? p : res == 2 ? o : null;
        Player loser = winner == null ? null : winner == p ? o : p;
        if (winner != null && loser != null && p.state == 5) {
            winner.account.points += 10;
            winner.account.wins++;
            loser.account.points = Math.max(0, loser.account.points - 10);
            loser.account.losses++;
        }
        for (Player x : o != null ? new Player[]{p, o} : new Player[]{p}) {
            x.state = 2;
            x.ready = false;
            x.opponent = null;
            send(x, x == p ? m.number : 0, "S", "WINNER", winner == null ? -1 : winner.side, "VICTOR", winner == null ? "" : winner.name(), "WSCORE", winner == null ? 0 : 10);
        }
    }

    /** A: to the lobby (Common), the sender's room (Room), or one player (the channel is the sender's name for them). */
    void chat(Player from, String room, String text) {
        for (Player o : players) {
            if (o == from || o.account.ignored.contains(":" + from.name() + ":")) continue;
            if (room.equals("Common") && o.room == null && from.room == null || room.equals("Room") && o.room != null && o.room == from.room) {
                send(o, 0, "A", "MSGID", from.name(), "ROOM", room, "CHAT", text);
            } else if (o.name().equals(room)) {
                send(o, 0, "A", "MSGID", from.name(), "ROOM", from.name(), "CHAT", text);
            }
        }
    }

    /** g: in the lobby ACT 1/0 ignores / stops ignoring OP; in a room the owner (first member) puts OP out. */
    void action(Player p, String op, boolean active) {
        if (p.room != null) {
            Player target = player(op);
            if (p.room.members.get(0) == p && target != null && target.room == p.room && target != p) {
                Room r = p.room;
                r.members.remove(target);
                target.room = null;
                send(target, 0, "M", "HINT", "KICK", "MSG", "You were kicked out of the room.", "ERR", 15);
                roomChanged(r);
            }
            return;
        }
        p.account.ignored = toggle(p.account.ignored, op, active);
        send(p, 0, "M", "IGNORELST", p.account.ignored.length() == 0 ? "-" : p.account.ignored);
    }

    static String toggle(String list, String name, boolean on) {
        String tag = ":" + name + ":";
        list = list.replace(tag, "");
        return on ? list + tag : list;
    }

    // ---- the request channel (q): NAME, PWD, CMD, ROOM, RT, DATA

    void request(InetSocketAddress from, Player p, Message m) {
        Account a = accounts.get(m.get("NAME", "").toLowerCase());
        if (a != null && m.get("CMD", "").startsWith("PASSRESET|")) {
            // the stand-in mails nothing: a reset to the account's e-mail lets the next login choose the password
            String email = m.get("CMD", "").substring(10);
            if (a.email.length() > 0 && a.email.equalsIgnoreCase(email)) {
                a.passwordHash = null;
                reply(from, 0, "M", "HINT", "PASSRESET", "MSG", "Your password was reset. Log in with a new password.");
            } else {
                reply(from, 0, "M", "MSG", "This e-mail is not registered for %s.", "PARAM", a.name);
            }
            return;
        }
        if (a == null || !m.get("PWD", "").equals(a.passwordHash) || p == null || p.account != a) {
            reply(from, 0, "M", "MSG", "Please log in first.", "ERR", 15);
            return;
        }
        String cmd = m.get("CMD", "");
        String room = m.get("ROOM", "");
        if (cmd.length() == 0 && room.length() > 0) {
            joinRoom(p, room);
            return;
        }
        int bar = cmd.indexOf('|');
        String verb = bar < 0 ? cmd : cmd.substring(0, bar);
        String arg = bar < 0 ? "" : cmd.substring(bar + 1);
        switch (verb) {
            case "ROOML":
                roomList(p);
                break;
            case "ROOMC":
                makeRoom(p, arg);
                break;
            case "LB":
                leaderboard(p, arg);
                break;
            case "REP":
                replayList(p, arg);
                break;
            case "DOWN":
                download(p, arg);
                break;
            case "UP":
                upload(p, m.get("DATA", ""));
                break;
            case "EMAIL":
                a.email = arg;
                send(p, 0, "M", "HINT", "EMAIL", "MSG", "Your e-mail is registered.");
                break;
            case "LIKE": {
                int likes = -1;
                for (Replay r : replays) if (r.timestamp.equals(arg)) likes = ++r.likes;
                send(p, 0, "M", "HINT", "LIKE", "LIKED", likes);
                break;
            }
            default:
                send(p, 0, "M", "HINT", verb, "MSG", "");
        }
    }

    void roomList(Player p) {
        List<Object> pairs = new ArrayList<>();
        pairs.add("HINT");
        pairs.add("ROOML");
        pairs.add("COUNT");
        pairs.add(rooms.size());
        for (int i = 0; i < rooms.size(); i++) {
            Room r = rooms.get(i);
            pairs.add("RM" + i);
            pairs.add(r.id + "," + r.name.replace(',', '_') + "," + (r.passwordHash.length() > 1 ? "***" : "*") + "," + r.members.size() + ","
                    + r.region + "," + r.rounds + "," + r.type + "," + r.time + "," + r.stage + ",0");
        }
        send(p, 0, "M", pairs.toArray());
    }

    /** ROOMC|id,name,password,count,region,rounds,type,time,stage,... (Animation.encode(false)). */
    void makeRoom(Player p, String spec) {
        String[] f = spec.split(",", -1);
        Room r = new Room();
        r.id = nextRoomId++;
        r.name = f.length > 1 ? f[1] : p.name();
        r.passwordHash = f.length > 2 && f[2].length() == 16 ? f[2] : "";
        r.region = f.length > 4 ? f[4] : "zz";
        r.rounds = f.length > 5 ? parseInt(f[5]) : 3;
        r.type = f.length > 6 ? parseInt(f[6]) : 0;
        r.time = f.length > 7 ? parseInt(f[7]) : 0;
        r.stage = f.length > 8 ? parseInt(f[8]) : 0;
        rooms.add(r);
        send(p, 0, "M", "HINT", "ROOMC", "ROOMID", r.id);
    }

    static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** ROOM = "id:password": the room's password hash must match when it has one. */
    void joinRoom(Player p, String spec) {
        int colon = spec.indexOf(':');
        int id = parseInt(colon < 0 ? spec : spec.substring(0, colon));
        String password = colon < 0 ? "" : spec.substring(colon + 1);
        Room r = null;
        for (Room x : rooms) if (x.id == id) r = x;
        if (r == null) {
            send(p, 0, "M", "MSG", "Room %s not found!", "PARAM", String.valueOf(id));
        } else if (r.passwordHash.length() > 1 && !r.passwordHash.equals(password)) {
            send(p, 0, "M", "MSG", "Wrong room password!");
        } else if (r.members.size() >= 8) {
            send(p, 0, "M", "MSG", "The room is full!");
        } else {
            if (p.room != null) leaveRoom(p);
            p.room = r;
            r.members.add(p);
            // the message ends the client's "Joining Room..." status
            send(p, 0, "M", "MSG", "Welcome to %s!", "PARAM", r.name);
            roomChanged(r);
        }
    }

    /**
     * LB|TOP;first, LB|MY;first, LB|FAV: DATA = own rank, first, last, then per row name, points, wins and win %
     * (bytes), then 'K' and two country letters per row, then for FAV 'I' and each row's rank. LB|J (journey levels): the
     * server keeps none, so the board is empty.
     */
    void leaderboard(Player p, String arg) {
        List<Account> board = new ArrayList<>(accounts.values());
        board.sort((x, y) -> y.points - x.points);
        int own = board.indexOf(p.account);
        List<Account> rows = new ArrayList<>();
        int first = 0;
        if (arg.startsWith("TOP") || arg.startsWith("MY")) {
            int semi = arg.indexOf(';');
            first = semi < 0 ? 0 : Math.max(0, Math.min(parseInt(arg.substring(semi + 1)), board.size()));
            rows.addAll(board.subList(first, Math.min(board.size(), first + 20)));
        } else if (arg.startsWith("FAV")) {
            for (Account a : board) if (a == p.account || p.account.favourites.contains(":" + a.name + ":")) rows.add(a);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeInt(out, own);
        if (arg.startsWith("J")) {
            writeInt(out, 0);
            writeInt(out, 0);
        } else {
            writeInt(out, first);
            writeInt(out, first + rows.size() - 1);
            for (Account a : rows) {
                write(out, bytes(a.name));
                writeInt(out, a.points);
                int games = a.wins + a.losses;
                out.write(Math.min(127, a.wins));
                out.write(games == 0 ? 0 : a.wins * 100 / games);
            }
            out.write('K');
            for (Account a : rows) out.write(bytes((a.country + "ZZ").substring(0, 2)), 0, 2);
            if (arg.startsWith("FAV")) {
                // the favourites are not one run of ranks: each row's rank follows
                out.write('I');
                for (Account a : rows) writeInt(out, board.indexOf(a) + 1);
            }
        }
        out.write(0);
        send(p, 0, "M", "HINT", "LB", "DATA", out.toByteArray());
    }

    /**
     * The uploaded record (app.save.Chunk.writeTo): timestamp, name, title (strings), three ints, two bytes, the data
     * length (int), the type letter; the header takes 256 bytes, the compressed data follows.
     */
    void upload(Player p, String data) {
        byte[] record = bytes(data);
        int[] at = {0};
        Replay r = new Replay();
        r.timestamp = read(record, at, record.length);
        r.name = read(record, at, record.length);
        r.title = read(record, at, record.length);
        at[0] += 8;
        r.rating = record[at[0]] & 255;
        at[0] += 4;
        r.flags = record[at[0]] & 15;
        at[0] += 2;
        int length = record[at[0]] & 255 | (record[at[0] + 1] & 255) << 8 | (record[at[0] + 2] & 255) << 16 | (record[at[0] + 3] & 255) << 24;
        at[0] += 4;
        r.kind = (char) (record[at[0]] & 255);
        if (length <= 16 || 256 + length > record.length) {
            send(p, 0, "M", "MSG", "Upload failed!");
            return;
        }
        r.fighterA = record[256] & 255;
        r.fighterB = record[257] & 255;
        r.owner = p.name();
        r.record = java.util.Arrays.copyOf(record, 256 + length);
        replays.removeIf(x -> x.timestamp.equals(r.timestamp) && x.owner.equals(r.owner));
        replays.add(0, r);
        send(p, 0, "M", "HINT", "UP");
    }

    /**
     * REP|c;n newest matches, REP|C;n most liked matches (m/M: combos), a third field keeps one player's uploads
     * (SEARCH BY FIGHTERTAG); DATA = count, then one entry per replay.
     */
    void replayList(Player p, String arg) {
        char kind = arg.length() > 0 ? arg.charAt(0) : 'c';
        boolean combos = kind == 'm' || kind == 'M';
        String[] f = arg.split(";", 3);
        int n = f.length < 2 ? 20 : Math.max(0, parseInt(f[1]));
        String owner = f.length < 3 ? "" : f[2];
        List<Replay> list = new ArrayList<>();
        for (Replay r : replays) if ((r.kind == 'M') == combos && (owner.length() == 0 || r.owner.equalsIgnoreCase(owner))) list.add(r);
        if (Character.isUpperCase(kind)) list.sort((x, y) -> y.likes - x.likes);
        list = list.subList(0, Math.min(n, list.size()));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeInt(out, list.size());
        for (Replay r : list) {
            write(out, bytes(r.timestamp));
            write(out, bytes(r.name));
            write(out, bytes(combos ? "M" : r.title.length() == 0 ? "?" : r.title));
            out.write(r.fighterA);
            out.write(r.fighterB);
            if (combos) {
                out.write(0);
                writeInt(out, 0);
                writeInt(out, 0);
                writeInt(out, 0);
                out.write(0);
            } else {
                writeInt(out, 0);
                out.write(r.rating);
                out.write(r.flags);
                out.write(0);
            }
            out.write(0);
        }
        send(p, 0, "M", "HINT", "REP", "DATA", out.toByteArray());
    }

    /** DOWN|d;name: RAW = the stored record of that name, then four zero bytes. */
    void download(Player p, String arg) {
        int semi = arg.indexOf(';');
        String name = semi < 0 ? arg : arg.substring(semi + 1);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Replay r : replays) {
            if (r.name.equals(name) || r.timestamp.equals(name) || r.owner.equalsIgnoreCase(name)) {
                out.write(r.record, 0, r.record.length);
                break;
            }
        }
        writeInt(out, 0);
        send(p, 0, "M", "HINT", "DOWN", "RAW", out.toByteArray());
    }

    void leaveRoom(Player p) {
        Room r = p.room;
        r.members.remove(p);
        p.room = null;
        if (r.members.isEmpty()) rooms.remove(r);
        else roomChanged(r);
    }

    void leave(Player p) {
        if (p.room != null) leaveRoom(p);
        players.remove(p);
    }

    // ---- what a test (or the start runner) asks of the server's own players

    /** An account as a first login with this FighterTag, password and e-mail would have left it. */
    public synchronized Account register(String name, String password, String email) {
        Account a = new Account();
        a.name = name;
        a.passwordHash = hash(password);
        a.email = email;
        accounts.put(name.toLowerCase(), a);
        return a;
    }

    /** Puts a player the server plays itself into the lobby. */
    public synchronized Player addPlayer(String name, String country) {
        Account a = accounts.get(name.toLowerCase());
        if (a == null) {
            a = new Account();
            a.name = name;
            a.passwordHash = hash(name);
            accounts.put(name.toLowerCase(), a);
        }
        a.country = country;
        Player p = new Player();
        p.account = a;
        players.add(p);
        return p;
    }

    /** A server player says text in a channel: "Common", "Room", or a player's name. */
    public synchronized void say(String from, String room, String text) {
        Player p = player(from);
        chat(p, room, new String(text.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1));
    }

    /** A server player makes a room (password in the clear, "" for none) and goes into it. */
    public synchronized Room makeRoom(String owner, String name, String password) {
        Player p = player(owner);
        makeRoom(p, "0," + name + "," + (password.length() > 0 ? hash(password) : "*") + ",0," + p.account.country.toLowerCase() + ",3,0,0,0,0");
        Room r = rooms.get(rooms.size() - 1);
        p.room = r;
        r.members.add(p);
        return r;
    }

    /**
     * A match between two server players ends: the points move as for a reported result; a running match between
     * them ends (their turns end it, kind 4, for a spectator).
     */
    public synchronized void result(String winner, String loser) {
        Player pw = player(winner), pl = player(loser);
        if (pw.opponent == pl && pw.state == 5) {
            for (Player x : new Player[]{pw, pl}) {
                x.turnKind = 4;
                x.state = 2;
                x.ready = false;
                x.opponent = null;
            }
        }
        Account w = pw.account, l = pl.account;
        w.points += 10;
        w.wins++;
        l.points = Math.max(0, l.points - 10);
        l.losses++;
    }

    /**
     * A server player goes into the room of another player (as the room list's JOIN does), with the password typed
     * (null: none, which only a room without a password lets in).
     */
    public synchronized void join(String name, String owner, String password) {
        Player p = player(name);
        Room r = player(owner).room;
        joinRoom(p, r.id + ":" + (password == null ? "" : hash(password)));
    }

    /** A server player challenges a player: a game client is asked first, two server players go to the match lobby. */
    public synchronized void challenge(String from, String to) {
        challenge(player(from), player(to), 0);
    }

    public synchronized List<String> log() {
        return new ArrayList<>(log);
    }
}
