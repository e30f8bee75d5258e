/*
 * Keeps one TLS socket connection to a server on background threads and moves framed messages both
 * ways. connect() starts a SocketWorker thread that opens the socket, either directly or through a
 * SOCKS proxy. That thread then starts a WriteLoop thread to drain sendQueue and reads frames
 * itself in a loop, in one of three formats chosen by serverType. Replies are matched to waiting
 * requests in pending by serial number, decompressed and decrypted, then passed to the request's
 * callback or to the listener as a Packet. shutdown() resets the shared connection flags, empties
 * both queues and closes the socket, which ends both loops.
 */
package app.net;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import app.net.IoUtil;

import com.drateto.util.Zstd;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class TlsSyncSocketV2 extends ServerConnection {
    
    /**
     * Creates the socket for each worker; if construction throws in the constructor below, the
     * error is only printed and the field stays null.
     */
    private TlsSocketFactory socketFactory;
    
    public TlsSyncSocketV2(Context context, NetworkListener listener) {
        super(context, listener);
        try {
            this.socketFactory = new TlsSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void connect() {
        if (debug) {
            NetLog.log("AcmeTlsSyncSocketV2(" + this.serverName + ") isConnected == "
                    + this.connected + "; running == " + this.running);
        }
        
        // Trusted keys are read from the file named here and installed on the factory only when
        // the decoded text is non-empty, before the worker thread creates its socket.
        String pks = IoUtil.decode(IoUtil.readFile(this.context, "pcoms_pk.txt"));
        if (!TextUtils.isEmpty(pks)) {
            TlsSocketFactory.setTrustedKeys(pks);
        }
        
        // running must be true before the worker starts, since both the WriteLoop and the read
        // loop stop as soon as it is false.
        running = true;
        worker = null;
        worker = new SocketWorker();
        new Thread(worker).start();
    }

    @Override
    public void disconnect() {
        NetLog.log("AcmeTlsSyncSocketV2: disconnect()");
        // Stopping goes through the worker's shutdown(), which closes the socket and notifies the
        // listener; the reference is dropped so a later connect() starts a fresh worker.
        if (worker != null) {
            worker.shutdown();
            worker = null;
        }
    }

    @Override
    public boolean send(byte[] data) {
        // Nothing is queued unless both flags are set, so the caller gets false instead of data
        // left waiting for a dead socket.
        if (!connected || !running) {
            return false;
        }
        
        // For the two server names compared here the caller's bytes are queued unchanged, with no
        // frame added.
        if (serverName.equals("")) {
            NetLog.log(serverName + "==write==" + data.length);
            return sendQueue.offer(data);
        }
        
        if (serverName.equals("braum")) {
            NetLog.log(serverName + "==write==" + data.length);
            return sendQueue.offer(data);
        }
        
        // Other servers get an 8-byte frame prefix: the 4-byte marker that readFrame() checks,
        // then the payload length big-endian. For 300 bytes (0x12C), bytes 4 to 7 are 0, 0, 1,
        // 0x2C and the array is 308 long.
        int dataLen = data.length;
        byte[] writeBytes = new byte[dataLen + 8];
        
        writeBytes[0] = (byte) 0x21;
        writeBytes[1] = (byte) 0x40;
        writeBytes[2] = (byte) 0x23;
        writeBytes[3] = (byte) 0x24;
        
        writeBytes[4] = (byte) (dataLen >> 24 & 0xff);
        writeBytes[5] = (byte) (dataLen >> 16 & 0xff);
        writeBytes[6] = (byte) (dataLen >> 8 & 0xff);
        writeBytes[7] = (byte) (dataLen & 0xff);
        
        System.arraycopy(data, 0, writeBytes, 8, dataLen);
        
        // The offer() result is returned, so a rejected offer also yields false; the bytes are
        // written later by WriteLoop.
        return sendQueue.offer(writeBytes);
    }

    /**
     * Runs one connection on its own thread: setup, then a blocking read loop that lasts until
     * shutdown or an error.
     */
    protected class SocketWorker extends ServerConnection.SocketWorker {
        
        private Socket socket;
        private InputStream input;
        private OutputStream output;

        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            // Stays true until setup completes, so the catch block can tell a failed setup from a
            // later failure.
            boolean exceptionInit = true;
            // nextIp() yields host:port; the target address is built before any proxy is chosen so
            // that the SOCKS request can name it.
            String ip = nextIp();
            String[] server = ip.split(":");
            InetSocketAddress serverAddress = new InetSocketAddress(server[0], Integer.parseInt(server[1]));

            try {
                socket = socketFactory.createSocket();
                
                if (useProxy) {
                    String ps = nextProxy();
                    if (debug) {
                        NetLog.log("-----(" + serverName + ")伺服器開始連結ProxyIP==" + ps);
                    }
                    server = ps.split(":");
                    // While the proxy handshake runs, currentServer names the proxy; it switches
                    // to the real server once the handshake succeeds.
                    currentServer = ps;
                    
                    socket.connect(
                        new InetSocketAddress(server[0], Integer.parseInt(server[1])), 
                        connectTimeout
                    );
                } else {
                    if (debug) {
                        NetLog.log("-----(" + serverName + "" + ip);
                    }
                    currentServer = ip;
                    
                    socket.connect(serverAddress, connectTimeout);
                }
                
                input = socket.getInputStream();
                output = socket.getOutputStream();
                
                if (useProxy) {
                    // Through a proxy, the SOCKS request for the real server is sent and exactly 8
                    // reply bytes are read; a second byte other than 90 aborts the connection
                    // through the catch block.
                    byte[] socksData = buildSocksRequest(serverAddress);
                    output.write(socksData);
                    output.flush();
                    
                    byte[] readBuffer = this.readBytes(8);
                    if (readBuffer[1] != 90) {
                        throw new Exception("Bad SOCKS Package");
                    }
                    
                    currentServer = ip;
                    if (debug) {
                        NetLog.log("-----(" + serverName + ")伺服器連結Proxy Server完成");
                    }
                }
                
                // The writer thread starts before connected is set; it already sees running as
                // true, and send() only queues once connected is true.
                new Thread(new WriteLoop()).start();
                connected = true;
                exceptionInit = false;
                
                NetLog.log("[" + serverName + "] notify network status changed == socket created");
                listener.onStatusChanged(TlsSyncSocketV2.this);
                
                // The loop ends once shutdown() nulls the socket or streams or running is cleared;
                // each pass blocks until one whole frame, in the format chosen by serverType, is
                // read.
                while (true) {
                    if (socket == null || input == null || output == null || !isRunning()) {
                        break;
                    }
                    
                    if (serverType.equals("MTF_SERVER")) {
                        readMtfFrame();
                    } else if (serverType.equals("BRAUM_SERVER")) {
                        readBraumFrame();
                    } else {
                        readFrame();
                    }
                }
                
            } catch (Exception e) {
                NetLog.log("[" + serverName + "(isConnected=" + connected + ")] EXCEPTION == " + e.getMessage());
                
                if (NetLog.level != 0) {
                    e.printStackTrace();
                }
                
                // running is cleared first so the writer thread exits on its next pass.
                running = false;
                
                // A connected socket is torn down by shutdown(), which also notifies the listener.
                if (connected) {
                    shutdown();
                } else {
                    // A socket that failed before it connected is closed here, as shutdown() closes a connected one.
                    try {
                        if (socket != null) {
                            socket.close();
                        }
                    } catch (Exception closeException) {
                        if (debug) NetLog.log(serverName + "");
                    }
                    // exceptionInit is false only after setup finished, so if the writer's
                    // shutdown() already cleared connected and notified the listener, no second
                    // notice is sent here.
                    if (exceptionInit && listener != null) {
                        NetLog.log("[" + serverName + "] notify socket connection exception!");
                        listener.onStatusChanged(TlsSyncSocketV2.this);
                    }
                }
            }
        }

        /**
         * Blocks until exactly length bytes arrive, looping because read() may return fewer; a
         * length of 0 returns an empty array, and end of stream throws.
         */
        private byte[] readBytes(int length) throws Exception {
            int offset = 0;
            byte[] data = new byte[length];
            
            while (true) {
                if (offset == length) {
                    return data;
                }
                
                int readLen = this.input.read(data, offset, length - offset);
                
                if (readLen == -1) {
                    if (debug) {
                        NetLog.log("TLS::result == -1serverName=" 
                                + serverName + "throw new Exception(InputStream is close!)");
                    }
                    throw new Exception("InputStream is close!");
                }
                
                offset += readLen;
            }
        }

        /**
         * Both this reader and readMtfFrame() expect the same 4-byte marker; anything else calls
         * shutdown(), which nulls the streams so the read loop in run() ends.
         */
        private void readBraumFrame() throws IOException {
            byte[] header = this.readFully(this.input, 4);
            
            if (header[0] == (byte) 0x88 && header[1] == (byte) 0x2
                    && header[2] == (byte) 0x52 && header[3] == (byte) 0x52) {
                
                if (serverName.equals("braum")) {
                    alive = true;
                }
                parseBraumFrame(this.input);
            } else {
                shutdown();
            }
        }
        
        private void readMtfFrame() throws IOException {
            byte[] header = this.readFully(this.input, 4);
            
            if (header[0] == (byte) 0x88 && header[1] == (byte) 0x2
                    && header[2] == (byte) 0x52 && header[3] == (byte) 0x52) {
                
                if (serverName.equals("")) {
                    alive = true;
                }
                parseMtfFrame(this.input);
            } else {
                shutdown();
            }
        }

        /**
         * After the marker comes a 10-byte header read big-endian, ByteBuffer's default: 4-byte
         * serial, compression byte, encryption byte and 4-byte body length. Bytes 00 00 00 07 01
         * 03 00 00 00 40 give serial 7, compression 1, encryption 3 and a 64-byte body.
         */
        private void parseBraumFrame(InputStream stream) throws IOException {
            ByteBuffer buffer = ByteBuffer.allocate(14).put(this.readFully(stream, 10));
            ((Buffer) buffer).flip();
            int serial = buffer.getInt();
            byte compressType = buffer.get();
            byte encryptType = buffer.get();
            int bodyLen = buffer.getInt();
            ((Buffer) buffer).clear();
            // A negative length, or one of 9999999 or more, shuts the connection down instead of
            // allocating the body.
            if (bodyLen < 0 || bodyLen >= 9999999) {
                shutdown();
                return;
            }
            byte[] body = this.readFully(stream, bodyLen);
            // An empty body returns here, before the matching request is taken out of pending.
            if (body.length == 0) {
                return;
            }

            Packet.Header header = new Packet.Header();
            header.serial = serial;
            header.status = compressType;
            header.kind = encryptType;
            header.length = bodyLen;

            // Requests wait in pending under their serial as a decimal string; a match is removed
            // so each reply is delivered once, and a reply with no match gets command -1.
            String key = Integer.toString(serial);
            ProtocolMessage request;
            if (pending.containsKey(key)) {
                request = pending.get(key);
                pending.remove(key);
            } else {
                request = null;
            }

            byte[] data;
            // Decompression (1 inflate, 2 Zstd, otherwise none) is applied first, then decryption,
            // which runs only for type 3.
            if (compressType == 1) {
                data = ByteCodec.inflate(body);
            } else if (compressType == 2) {
                data = Zstd.decompress(body);
            } else {
                data = body;
            }
            if (encryptType == 3) {
                data = CipherUtil.decrypt(data, cipherKey, null, "");
            }
            String text = IoUtil.decode(data);
            // The command comes from the stored request's header id, not from the reply itself.
            int command = request != null ? request.header.id : -1;

            // Command 1 sets authed when the JSON code equals the string compared here. It then
            // sends the listener a Packet holding the body as received, with header.version set to
            // 1.
            if (command == 1) {
                try {
                    if (new JSONObject(text).optString("code", "").equals("00000")) {
                        authed = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Packet packet = new Packet();
                packet.serverName = serverName;
                packet.token = serverType;
                packet.rawData = body;
                packet.header = new Packet.Header();
                packet.header.version = command;
                listener.onPacket(packet);
                return;
            }

            // Only these commands reach the request's callback, for example 104, 138 or 158 (the
            // range 154 to 162); the response holds the processed bytes and their decoded text.
            if (command == 104 || command == 138 || (command >= 154 && command <= 162)) {
                if (request.callback != null) {
                    TelegramResponse response = new TelegramResponse();
                    response.data = data;
                    response.text = IoUtil.decode(data);
                    request.callback.onResponse(response);
                }
                return;
            }

            if (command == 0 || command == 2) {
                // the reply is parsed but its code is not used
                String json = IoUtil.decode(data);
                try {
                    new JSONObject(json).optString("code", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Same header layout, length bound and decode order as parseBraumFrame(), but every
         * command other than 0, 1 and 2 goes to the callback when a request with one exists, and
         * the response carries bytes only.
         */
        private void parseMtfFrame(InputStream stream) throws IOException {
            ByteBuffer buffer = ByteBuffer.allocate(14).put(this.readFully(stream, 10));
            ((Buffer) buffer).flip();
            int serial = buffer.getInt();
            byte compressType = buffer.get();
            byte encryptType = buffer.get();
            int bodyLen = buffer.getInt();
            ((Buffer) buffer).clear();
            if (bodyLen < 0 || bodyLen >= 9999999) {
                shutdown();
                return;
            }
            byte[] body = this.readFully(stream, bodyLen);
            new Packet();
            if (body.length == 0) {
                return;
            }

            Packet.Header header = new Packet.Header();
            header.serial = serial;
            header.status = compressType;
            header.kind = encryptType;
            header.length = bodyLen;

            String key = Integer.toString(serial);
            ProtocolMessage request;
            if (pending.containsKey(key)) {
                request = pending.get(key);
                pending.remove(key);
            } else {
                request = null;
            }

            byte[] data;
            if (compressType == 1) {
                data = ByteCodec.inflate(body);
            } else if (compressType == 2) {
                data = Zstd.decompress(body);
            } else {
                data = body;
            }
            if (encryptType == 3) {
                data = CipherUtil.decrypt(data, cipherKey, null, "");
            }
            String text = IoUtil.decode(data);
            NetLog.log(serverName + "==" + data);
            int command = request != null ? request.header.id : -1;
            try {
                NetLog.log("receive==" + command + "==" + text);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (command == 1) {
                try {
                    if (new JSONObject(text).optString("code", "").equals("00000")) {
                        authed = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Packet packet = new Packet();
                packet.serverName = serverName;
                packet.token = serverType;
                packet.rawData = body;
                packet.header = new Packet.Header();
                packet.header.version = command;
                listener.onPacket(packet);
                return;
            }

            if (command != 0 && command != 2) {
                if (request != null && request.callback != null) {
                    TelegramResponse response = new TelegramResponse();
                    response.data = data;
                    request.callback.onResponse(response);
                }
                return;
            }

            // the reply is parsed but its code is not used
            String json = IoUtil.decode(data);
            try {
                new JSONObject(json).optString("code", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * The 4-byte marker is checked one byte at a time; && stops at the first mismatch, so that
         * byte is consumed and the next call starts over on the byte after it. After a match the
         * 4-byte length is read and discarded, since readPushFrame() reads its own header.
         */
        private void readFrame() throws Exception {
            if (!isRunning()) {
                return;
            }
            
            if (readBytes(1)[0] == (byte) 0x21 && readBytes(1)[0] == (byte) 0x40
                    && readBytes(1)[0] == (byte) 0x23 && readBytes(1)[0] == (byte) 0x24) {
                readBytes(4);
                readPushFrame();
            }
        }
        
        private void readPushFrame() throws Exception {
            // A second 4-byte marker must follow, then a 12-byte header of three little-endian
            // ints; a mismatch returns without reading further.
            if (readBytes(1)[0] == (byte) 0x25 && readBytes(1)[0] == (byte) 0x39
                    && readBytes(1)[0] == (byte) 0x28 && readBytes(1)[0] == (byte) 0x40) {
                
                int headerSize = 12;
                int[] codes = new int[3];
                ByteBuffer buffer = ByteBuffer.allocate(headerSize)
                        .order(ByteOrder.LITTLE_ENDIAN)
                        .put(this.readBytes(headerSize));
                
                ((Buffer) buffer).flip();
                codes[0] = buffer.getInt();
                codes[1] = buffer.getInt();
                codes[2] = buffer.getInt();
                ((Buffer) buffer).clear();
                
                // codes[1] is the body length: bytes 2C 01 00 00 give 300, and a Packet with all
                // three codes and those 300 bytes goes to the listener. An out-of-range value
                // reads no body and is only logged when logging is enabled.
                if (codes[1] >= 0 && codes[1] < 9999999) {
                    Packet packet = new Packet();
                    packet.serverName = serverName;
                    packet.token = serverType;
                    packet.codes = codes;
                    packet.rawData = this.readBytes(codes[1]);
                    listener.onPacket(packet);
                } else if (NetLog.isEnabled()) {
                    Log.e("Acme", "***********************************");
                    Log.e("Acme", "Socket receive error , might cause out of memory."
                            + "{" + codes[0] + ", " + codes[1] + ", " + codes[2] + "}");
                    Log.e("Acme", "***********************************");
                }
            }
        }

        @Override
        protected byte[] readFully(InputStream in, int length) throws IOException {
            int offset = 0;
            byte[] b = new byte[length];
            
            while (true) {
                try {
                    if (offset == length) {
                        return b;
                    }
                    
                    int readLen = in.read(b, offset, length - offset);
                    
                    if (readLen == -1) {
                        throw new Exception(serverName + "==InputStream is close!");
                    }
                    
                    offset += readLen;
                } catch (Throwable e) {
                    throw rethrow(e);
                }
            }
        }

        // Throws the given throwable without declaring it.
        @SuppressWarnings("unchecked")
        private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            // Generic erasure makes this cast unchecked, so the throwable leaves unchanged; the
            // RuntimeException return type only lets callers write throw.
            throw (T) thrown;
        }

        @Override
        public synchronized void shutdown() {
            running = false;
            connected = false;
            pushReady = false;
            loginDone = false;
            ackPending = false;
            subPending = false;
            unsubPending = false;
            authed = false;
            
            if (sendQueue != null) {
                sendQueue.clear();
            }
            if (pending != null) {
                pending.clear();
            }
            
            try {
                if (input != null) {
                    socket.shutdownInput();
                }
            } catch (Exception e) {
                if (debug) {
                    NetLog.log(serverName + "");
                }
            } finally {
                input = null;
            }
            
            try {
                if (output != null) {
                    socket.shutdownOutput();
                }
            } catch (Exception e) {
                if (debug) {
                    NetLog.log(serverName + "");
                }
            } finally {
                output = null;
            }
            
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (Exception e) {
                if (debug) {
                    NetLog.log(serverName + "");
                }
            } finally {
                socket = null;
            }
            
            if (listener != null) {
                listener.onStatusChanged(TlsSyncSocketV2.this);
            }
        }

        /**
         * Drains sendQueue on its own thread, sleeping 10 ms whenever the queue is empty, and
         * returns once running is false.
         */
        private class WriteLoop implements Runnable {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                
                while (true) {
                    if (!running) {
                        return;
                    }
                    
                    try {
                        byte[] msg = sendQueue.poll();
                        
                        if (msg == null) {
                            TimeUnit.MILLISECONDS.sleep(10L);
                            continue;
                        }
                        
                        // Once shutdown() has nulled output, a polled message is dropped without
                        // being written.
                        if (output != null) {
                            output.write(msg);
                            output.flush();
                        }
                        
                    } catch (Exception e) {
                        // A write failure tears the connection down; shutdown() clears running, so
                        // this loop returns on its next pass.
                        e.printStackTrace();
                        shutdown();
                    }
                }
            }
        }
    }
}
