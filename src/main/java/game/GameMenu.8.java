package game;

import app.debug.ServerConfig;
import app.debug.ServerConnection;
import app.save.Chunk;
import app.save.PacketBuffer;
import java.io.InputStream;
import java.util.Vector;
import java.util.zip.Inflater;

public class GameMenu extends GameLoader {
    // Index passed to the last successful loadReplay call
    public static int optionCount;

    public static int listIndex;

    // Index of the replay used when loadReplay gets no chunk
    public static int comboCount;

    // Replay index remembered when an 'M' replay starts
    public static int activeIndex;

    // Sent as the room name when uploading
    public static String playerName = "";

    // Sent as the room password when uploading
    public static String menuTextP = "";

    // Loaded replay chunks
    public static Vector<Chunk> replays;

    // Player index taken from an 'M' replay (0 or 1)
    public static int activePlayer;

    // The other player index (0 or 1)
    public static int playerSlot;

    /**
     * Serializes the chunk and queues it as an "UP|U" room command, using the current player name
     * and menu text as the room name and password.
     */
    public static void beginUpload(Chunk chunk) {
        PacketBuffer pkt = new PacketBuffer(16384);
        chunk.writeTo(pkt);
        String playerName = GameMenu.playerName;
        String menuTextP = GameMenu.menuTextP;
        ServerConnection.roomName = playerName;
        ServerConnection.roomPassword = menuTextP;
        ServerConnection.roomCommand = (new StringBuilder()).append("UP|").append('U').toString();
        ServerConnection.pendingBuffer = pkt;
        // Flip the buffer after writing so the connection sends from 0 up to the written end. This
        // must come after writeTo.
        pkt.limit = pkt.position;
        pkt.position = 0;
        pkt.deadline = ServerConnection.timeoutMs + 250L;
        ServerConnection.localPlayer.streak = 0;
        ServerConnection.localPlayer.clientSeq = 0;
        ServerConnection.statusText = GameState.translate("Uploading...");
    }

    /**
     * Copies a replay into ServerConnection.clock, sets fighter and state fields from the chunk's
     * header bytes, then switches screen. Returns false on a version mismatch or when nothing
     * inflates, and then leaves optionCount unchanged.
     */
    public static boolean loadReplay(int i, Chunk chunk) {
        if(chunk == null)
            chunk = replays.get(comboCount);
        // Reject 'C' replays recorded with a different version unless mismatches are allowed
        if(chunk.typeCode == 67 && !chunk.inSameBlock(ServerConfig.parseDigits(ServerConnection.version)) && !GameState.allowVersionMismatch) {
            GameState.showMessage(GameState.translate("DIFFERENT VERSION.\rCAN NOT PLAY THIS REPLAY!"), 500, 0);
            playSound(55);
            return false;
        }

        Playback.setInfo(chunk.name, chunk.title);

        Chunk clock = ServerConnection.clock;
        clock.copyFrom(chunk);

        // The first 16 bytes of the chunk are stored uncompressed. Only the rest is inflated, into
        // the target after the same 16-byte slot. For example, a compressedLength of 116 feeds 100
        // bytes to the inflater.
        byte[] compressed = chunk.data;
        int compressedOffset = chunk.dataOffset + 16;
        int compressedLen = chunk.compressedLength - 16;
        byte[] out = clock.data;
        int outOffset = 16;  // skip the 16-byte header copied below
        int outLen = clock.capacity - 16;

        Inflater inflater = new Inflater();
        inflater.setInput(compressed, compressedOffset, compressedLen);
        inflater.finished();
        int bytesWritten = 0;
        try {
            bytesWritten = inflater.inflate(out, outOffset, outLen);
        } catch(Exception e) {
            e.printStackTrace();
            // A failed inflate leaves the length at -1, so the header copy is skipped and the
            // replay is rejected below.
            bytesWritten = -1;
        }

        clock.dataLength = bytesWritten;
        if(clock.dataLength >= 0) {
            // Restore the 16-byte header and mark the data as already decompressed
            System.arraycopy(chunk.data, chunk.dataOffset, clock.data, 0, 16);
            clock.compressedLength = 0;
        }

        // For 'C' replays, flag whether the state's set already holds this chunk's timestamp
        if(chunk.typeCode == 67)
            clock.secondByte = GameState.state.frames.contains(chunk.timestamp) ? 1 : 0;

        clock.count = 0;
        GameState.resetFlag = 0;
        GameState.state.gap = 0;
        GameState.state.slots[0] = chunk.byteAt(0);
        GameState.state.slots[1] = chunk.byteAt(1);
        GameState.fighters[0].kills = chunk.byteAt(2);
        GameState.fighters[1].kills = chunk.byteAt(3);
        // Byte 10 packs both fighters: bits 0-2 and 3-5 are locales, and bits 6 and 7 are ready
        // flags. For example, 0x5A gives locales 2 and 3, with fighter 0 ready and fighter 1 not.
        int flags = chunk.byteAt(10);
        GameState.fighters[0].locale = flags & 7;
        GameState.fighters[1].locale = flags >> 3 & 7;
        GameState.fighters[0].ready = (flags & 64) != 0;
        GameState.fighters[1].ready = (flags & 128) != 0;

        // For 'C' replays the creator field holds both names separated by '|'
        if(ServerConnection.clock.typeCode == 67) {
            String vsNames[] = new String[2];
            // '\174' is '|'.
            GameLoader.splitOn(vsNames, 2, ServerConnection.clock.creator, '\174');
            GameState.fighters[0].label = vsNames[0];
            GameState.fighters[1].label = vsNames[1];
        } else {
            GameState.fighters[0].label = "";
            GameState.fighters[1].label = "";
        }
        GameState.fighters[0].yIndex = 0;
        GameState.fighters[1].yIndex = 0;
        ServerConnection.localPlayer.rating = chunk.byteAt(4);
        GameState.state.bundle[0] = chunk.byteAt(7);
        GameState.state.bundle[1] = chunk.byteAt(8);
        GameState.state.kills = chunk.byteAt(9);
        GameState.state.unitX = 0x1000;

        // Desync replays load a binary dump into both frame buffers
        if(chunk.sequence == -2 && GameState.desyncCheck) {
            try {
                int n = GameLoader.platform.fileSize((new StringBuilder()).append("DESYNC").append(chunk.compressedLength).toString(), null);
                InputStream is = GameLoader.platform.openFile((new StringBuilder()).append("DESYNC").append(chunk.compressedLength).append(".bin").toString());
                // The dump holds the two frame buffers back to back, so an odd trailing byte is
                // never read. Open and read errors are ignored.
                int half = n / 2;
                try
                {
                    is.read(ServerConnection.frameBits[0], 0, half);
                    is.read(ServerConnection.frameBits[1], 0, half);
                }
                catch(Exception exception) { }
                is.close();
            }
            catch(Exception exception1) { }
        }

        // Zero inflated bytes is rejected just like a failed inflate.
        if(ServerConnection.clock.dataLength > 0) {
            if(chunk.typeCode == 77) {
                // 'M' replays: pick the active player from the chunk; the other slot is the opponent
                activePlayer = chunk.firstByte == 1 ? 1 : 0;
                // XOR with 1 picks the other of the two player indices.
                playerSlot = activePlayer ^ 1;
                GameLoader.resetGame();
                changeScreen(0);
                GameState.state.nextId = 99;
                GameState.state.unitX = 0x6000;
                activeIndex = comboCount;
            } else {
                changeScreen(3);
            }
            optionCount = i;
            return true;
        } else {
            GameState.showMessage(GameState.translate("INVALID REPLAY FILE!"), 500, 0);
            playSound(32);
            return false;
        }
    }
}
