/*
 * Runs one framed TCP link to a server, on a worker thread that reads and another that writes.
 * connect() starts a SocketWorker, which picks the next address from the IP list, optionally
 * tunnels through a SOCKS4 proxy, and then loops on one frame reader chosen by serverType. Decoded
 * frames go to the NetworkListener as Packets, or to the callback of a matching ProtocolMessage in
 * pending. send() only queues bytes, and WriteLoop drains the queue onto the socket. serverType
 * has to be set before setIps() and connect(), because setIps() creates pending for some types and
 * run() dispatches on it.
 */
package app.net;

import android.content.Context;
import android.os.Process;
import android.util.Log;

import com.drateto.util.Zstd;

import app.net.CipherUtil;
import app.net.IoUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Hashtable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerConnection {
	/**
	 * Frame lengths from 0 to 9999998 pass the checks in readFully and readBytes; 9999999 and
	 * above, and any negative length, are rejected before an array is allocated.
	 */
	private static final int MAX_FRAME_LENGTH = 9999999;

	public String serverName;
	public String serverType;

	/**
	 * Set before the worker thread starts and cleared by shutdown(); the read loop and WriteLoop
	 * both exit once it turns false.
	 */
	protected boolean running;    //current thread is runnable

	/**
	 * Index into ipList for the next connection attempt; it advances on each nextIp() call and is
	 * not reset when setIps() replaces the list.
	 */
	private int ipIndex;
	private String[] ipList;
	private String[] proxyList;

	private int proxyIndex;

	protected Context context;

	/**
	 * The worker that is current; the catch block in run() compares itself with this field so that
	 * a replaced worker ends without touching shared state.
	 */
	protected SocketWorker worker;

	protected NetworkListener listener;
	/**
	 * Filled by send() and drained in FIFO order by WriteLoop; shutdown() clears it, so bytes
	 * queued but not yet written are dropped.
	 */
	protected ConcurrentLinkedQueue<byte[]> sendQueue;

	public long createdTime;
	public String currentServer;

	public int connectTimeout;    //connect timeout
	public int readTimeout;
	public int heartbeatTimeout;
	public int retryTimeout;
	public boolean useProxy;

	/**
	 * Set true for a "tfb" or "braum" connection each time a frame with a valid magic number
	 * arrives.
	 */
	public volatile boolean alive;
	protected boolean debug;    //output log

	/**
	 * Key passed to CipherUtil.decrypt for frames whose kind byte is 3.
	 */
	public byte[] cipherKey;
	public boolean opened;        //socket connected
	public boolean enabled;
	/**
	 * True from just after the socket (and proxy handshake) succeeds until shutdown(); send()
	 * accepts data only while this and running are both true.
	 */
	public volatile boolean connected;    //socket is open

	public boolean loginDone;
	public boolean pushReady;

	public boolean authed;
	public int retryCount;

	public String sessionKey;
	public boolean ackPending;
	public boolean subPending;
	public boolean unsubPending;


	/**
	 * Requests waiting for a reply, looked up with the decimal string of a frame's first header
	 * int and removed once matched; it exists only for the server types that setIps() handles.
	 */
	public Hashtable<String, ProtocolMessage> pending;

	public ServerConnection(Context context, NetworkListener listener) {
		this.listener = listener;

		this.createdTime = System.currentTimeMillis();
		this.alive = true;

		// connectTimeout is passed to Socket.connect, so its 2500 is in milliseconds.
		this.connectTimeout = 2500;
		this.readTimeout = 30000;
		this.heartbeatTimeout = 15000;
		this.retryTimeout = 10000;

		this.debug = (NetLog.level > 0 ? true : false);
		this.context = context;
		this.opened = false;
		this.sendQueue = new ConcurrentLinkedQueue<byte[]>();
	}

	/**
	 * Besides storing the list, this is where pending gets created, so serverType must already be
	 * set; for types not listed here pending stays as it was.
	 */
	public void setIps(String[] ips) {
		if (NetLog.level > 0 && ips != null)
			for (String ip : ips)
				NetLog.log("加入IP==" + ip);
		this.ipList = ips;

		if ("QUERY_SERVER".equalsIgnoreCase(this.serverType)
				|| "TP_SERVER".equalsIgnoreCase(this.serverType)) {
			this.pending = new Hashtable<String, ProtocolMessage>();
		} else if ("RDX_PUSH_MERGE_SERVICE".equalsIgnoreCase(this.serverType)
				|| "RDX_PUSH_BATCH_SERVICE".equalsIgnoreCase(this.serverType)
				|| "RDX_D2Q_SERVICE".equalsIgnoreCase(this.serverType)) {
			this.pending = new Hashtable<String, ProtocolMessage>();
		} else if ("RD2_SMART_SERVER".equalsIgnoreCase(this.serverType)) {
			this.pending = new Hashtable<String, ProtocolMessage>();
		} else if ("MTF_SERVER".equalsIgnoreCase(this.serverType)) {
			this.pending = new Hashtable<String, ProtocolMessage>();
		} else if ("BRAUM_SERVER".equalsIgnoreCase(this.serverType)) {
			this.pending = new Hashtable<String, ProtocolMessage>();
		}
	}

	public void setProxyIps(String[] ips) {
		if (NetLog.level > 0 && ips != null)
			for (String ip : ips)
				NetLog.log("加入Proxy IP==" + ip);
		this.proxyList = ips;
	}

	public String[] getIps() {
		return this.ipList;
	}

	public String[] getProxyIps() {
		return this.proxyList;
	}

	/**
	 * Hands out addresses round-robin; with three entries the calls return indexes 0, 1, 2, 0 and
	 * so on. The list must hold at least one entry.
	 */
	public String nextIp() {
		String address;
		// Covers an index left over from an earlier, longer list: with ipIndex 4 and a new list of
		// two, the last entry is returned and ipIndex becomes 5 % 2 = 1.
		if (this.ipIndex >= this.ipList.length)
			address = this.ipList[this.ipList.length - 1];
		else
			address = this.ipList[this.ipIndex];

		this.ipIndex++;

		this.ipIndex = this.ipIndex % ipList.length;

		return address;
	}

	/**
	 * Round-robin like nextIp but without the clamp, so proxyIndex must still lie inside the
	 * current list.
	 */
	public String nextProxy() {
		String ips = this.proxyList[this.proxyIndex];

		this.proxyIndex++;

		this.proxyIndex = this.proxyIndex % this.proxyList.length;

		return ips;
	}

	public void connect() {

		if (this.debug) {
			NetLog.log("TradelinkSocket(" + this.serverName + ") isConnected == " + this.connected + "; running == " + this.running);
		}
		// Set before the thread starts, so isRunning() and send()'s check see the new state at
		// once, even before the socket is connected.
		this.running = true;

		this.authed = false;

		// Replacing the reference does not stop an earlier worker; that worker's failure path sees
		// it is no longer current and returns.
		this.worker = null;
		this.worker = new SocketWorker();
		new Thread(this.worker).start();
	}

	/**
	 * Synchronized on the connection, while the worker's shutdown() locks the worker; the name
	 * checks below run even when no worker exists.
	 */
	public synchronized void disconnect() {
		NetLog.log("[" + this.serverName + "] TradelinkSocket.disconnect()!");

		if (this.worker != null) {
			this.worker.shutdown();
			this.worker = null;
		}

		// A "ws" connection also resets the shared PacketCodec singleton.
		if (this.serverName.equals("ws")) {
			PacketCodec.getInstance().reset();
		}

		if (this.serverName.equals("tfb")) {
			this.authed = false;
		} else if (this.serverName.equals("braum")) {
			this.authed = false;
		}
	}

	public void onEchoTimeout() {
		if (this.listener != null) {
			NetLog.log("[" + this.serverName + "] notify network status change from echo time out");

			this.listener.onStatusChanged(this);
		}
	}

	/**
	 * Depends on the worker reference and running, not on the connected field, so it is already
	 * true while the socket is still connecting.
	 */
	public boolean isConnected() {
		return ((this.worker != null) && isRunning()) ? true : false;
	}

	public boolean isRunning() {
		return this.running;
	}

	public void clearListener() {
		this.listener = null;
	}

	/**
	 * Returns false without queuing when the socket is not up; true means only that the bytes were
	 * queued, since the write happens later on WriteLoop's thread.
	 */
	public boolean send(byte[] data) {
		if (this.connected && this.running) {
			return this.sendQueue.offer(data);
		}
		return false;
	}

	/**
	 * Owns the socket and its streams for one connection attempt; run() connects and reads,
	 * WriteLoop writes, and shutdown() tears both down.
	 */
	protected class SocketWorker implements Runnable {
		private Socket socket;
		private OutputStream output;
		private InputStream input;

		/**
		 * Builds a SOCKS4 CONNECT request: version, command, two port bytes, four address bytes
		 * and a zero byte that ends an empty user ID. Only a four-byte IPv4 address fits positions
		 * 4 to 7.
		 */
		protected byte[] buildSocksRequest(InetSocketAddress inetaddress) {
			byte[] buffer = new byte[9];

			/* Version number */
			buffer[0] = 0x04;

			/* CONNECT command */

			buffer[1] = 0x01;

			// Elements 1 and 0 of the converted port fill request bytes 2 and 3 in that order.
			byte[] port = ByteCodec.intToBytes(inetaddress.getPort());
			buffer[2] = port[1];
			buffer[3] = port[0];

			int i = 4;
			for (byte b : inetaddress.getAddress().getAddress()) {
				buffer[i++] = b;
			}
			buffer[8] = 0x00;

			return buffer;
		}

		/**
		 * Blocks until exactly length bytes have come in, looping because a single read may return
		 * fewer; a length of 0 returns an empty array without reading.
		 */
		protected byte[] readFully(InputStream input, int length) throws IOException {
			if (length < 0 || length >= MAX_FRAME_LENGTH) {
				throw new IOException(serverName + "==Invalid frame length: " + length);
			}
			byte[] buffer = new byte[length];

			int offset = 0;
			int count = 0;
			while (offset != length) {
				count = input.read(buffer, offset, length - offset);

				// End of stream before the frame is complete is thrown as an unchecked exception,
				// so it ends the read loop in run() even though the method declares only
				// IOException.
				if (count == -1) {
					throw sneakyThrow(new Exception(serverName + "==InputStream is close!"));
				}
				offset += count;
			}

			return buffer;
		}

		// Rethrows a checked exception without declaring it
		@SuppressWarnings("unchecked")
		private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
			// It never returns normally; callers write throw in front of the call only so the
			// compiler treats that branch as finished.
			throw (T) thrown;
		}

		/**
		 * Same loop as readFully, but it reads from the worker's own input field and throws a
		 * checked Exception for a bad length or end of stream.
		 */
		private byte[] readBytes(int length) throws Exception {
			if (length < 0 || length >= MAX_FRAME_LENGTH) {
				throw new Exception("Invalid frame length: " + length);
			}
			byte[] bytes = new byte[length];

			int offset = 0;
			int count = 0;
			while (offset != length) {
				count = input.read(bytes, offset, length - offset);

				if (count == -1) {
					throw new Exception("InputStream is close!");
				}
				offset += count;
			}

			return bytes;
		}

		/**
		 * An MTF frame starts with a four-byte magic number; any other value shuts the worker down
		 * and does not try to resynchronise.
		 */
		private void readMtfFrame() throws IOException {
			byte[] bytes = readFully(input, 4);

			if (bytes[0] == (byte) 0x88
					&& bytes[1] == (byte) 0x02
					&& bytes[2] == (byte) 0x52
					&& bytes[3] == (byte) 0x52) {
				if (serverName.equals("tfb")) {
					alive = true;
				}

				parseMtfFrame(input);
			} else {
				this.shutdown();
			}
		}

		private void parseMtfFrame(InputStream input) throws IOException {
			byte[] header = readFully(input, 10);
			// The 10 header bytes are read big-endian as int, byte, byte, int. For example 00 00
			// 00 07 | 01 | 03 | 00 00 00 20 gives length 7, status 1, kind 3 and serial 32.
			ByteBuffer buffer = ByteBuffer.allocate(14).put(header);
			buffer.flip();
			int length = buffer.getInt();
			byte status = buffer.get();
			byte kind = buffer.get();
			int serial = buffer.getInt();

			buffer.clear();

			// The last header int gives the body size, so in the example 32 more bytes are read;
			// an empty body ends the frame without further work.
			byte[] rawData = readFully(input, serial);
			new Packet();

			if (rawData.length == 0) {
				return;
			}

			Packet.Header initialHeader = new Packet.Header();
			initialHeader.length = length;
			initialHeader.status = status;
			initialHeader.kind = kind;
			initialHeader.serial = serial;

			// The first header int, as a decimal string such as "7", picks the waiting request; a
			// frame with no match gets type -1.
			String serialKey = Integer.toString(length);
			ProtocolMessage message;
			if (pending.containsKey(serialKey)) {
				message = pending.get(serialKey);
				pending.remove(serialKey);
			} else {
				//direct receive response pkt
				message = null;
			}

			byte[] data;
			// Decompression comes before decryption: status 1 is inflated, status 2 is
			// Zstandard-decoded, and any other status is used as is.
			if (status == 1) {
				data = ByteCodec.inflate(rawData);
			} else if (status == 2) {
				data = Zstd.decompress(rawData);
			} else {
				data = rawData;
			}

			// kind 3 carries an encrypted body
			if (kind == 3) {
				data = CipherUtil.decrypt(data, cipherKey, "", "");
			}

			String response = IoUtil.bytesToString(data);

			// The reply is routed by the id of the request it answers, not by anything in the
			// frame.
			int type = message != null ? message.header.id : -1;
			NetLog.log(serverName + "==" + data);

			try{
				NetLog.log("receive==" + type + "==" +response);
			}catch (Exception ex){
				ex.printStackTrace();
			}

			switch (type) {
				case 1: // login reply
					JSONObject loginReply = null;
					try {
						loginReply = new JSONObject(response);
						String loginCode = loginReply.optString("code", "MTFS");

						// Only the code "00000" marks the link as authenticated; a missing code
						// reads as "MTFS" and leaves authed false.
						if (loginCode.equals("00000")) {
							authed = true;
						}
					} catch (JSONException ex) {
						ex.printStackTrace();
					}


					// The listener receives the undecoded body, with the request id 1 placed in
					// header.version.
					Packet loginPacket = new Packet();
					loginPacket.serverName = serverName;
					loginPacket.token = serverType;
					loginPacket.rawData = rawData;
					loginPacket.header = new Packet.Header();
					loginPacket.header.version = type;

					NetworkListener listener = ServerConnection.this.listener;
					if (listener != null) {
						listener.onPacket(loginPacket);
					}
					break;

				case 0:
				case 2:
					String replyText = IoUtil.bytesToString(data);
					try {
						JSONObject replyJson = new JSONObject(replyText);

						replyJson.optString("code", "MTFS");

					} catch (JSONException ex) {
						ex.printStackTrace();
					}
					break;

				// Covers type -1 as well, but a frame with no waiting request is dropped because
				// message is null.
				default:
					if (message != null) {
						TelegramResponse callbackResponse = new TelegramResponse();
						callbackResponse.data = data;
						message.callback.onResponse(callbackResponse);
					}
					break;
			}
		}

		/**
		 * Same magic-number check as readMtfFrame, with alive set only for the connection named
		 * "braum".
		 */
		private void readBraumFrame() throws IOException {
			byte[] bytes = readFully(input, 4);

			if (bytes[0] == (byte) 0x88
					&& bytes[1] == (byte) 0x02
					&& bytes[2] == (byte) 0x52
					&& bytes[3] == (byte) 0x52) {
				if (serverName.equals("braum")) {
					alive = true;
				}

				parseBraumFrame(input);
			} else {
				this.shutdown();
			}
		}

		private void parseBraumFrame(InputStream input) throws IOException {
			byte[] header = readFully(input, 10);
			ByteBuffer buffer = ByteBuffer.allocate(14).put(header);
			buffer.flip();
			int length = buffer.getInt();
			byte status = buffer.get();
			byte kind = buffer.get();
			int serial = buffer.getInt();

			buffer.clear();

			// Header layout and decoding match parseMtfFrame: the last header int is the body size
			// and the first selects the pending request.
			byte[] rawData = readFully(input, serial);

			if (rawData.length == 0) {
				return;
			}


			Packet.Header initialHeader = new Packet.Header();
			initialHeader.length = length;
			initialHeader.status = status;
			initialHeader.kind = kind;
			initialHeader.serial = serial;

			String serialKey = Integer.toString(length);
			ProtocolMessage message;
			if (pending.containsKey(serialKey)) {
				message = pending.get(serialKey);
				pending.remove(serialKey);
			} else {
				//direct receive response pkt
				message = null;
			}

			byte[] data;
			if (status == 1) {
				data = ByteCodec.inflate(rawData);
			} else if (status == 2) {
				data = Zstd.decompress(rawData);
			} else {
				data = rawData;
			}

			// kind 3 carries an encrypted body
			if (kind == 3) {
				data = CipherUtil.decrypt(data, cipherKey, "", "");
			}

			String response = IoUtil.bytesToString(data);
			int type = message != null ? message.header.id : -1;

			// Unlike the MTF parser, ids not listed here, including -1 for an unmatched frame,
			// fall through the switch and the reply is dropped.
			switch (type) {
				case 104:
				case 138:
				case 154:
				case 155:
				case 156:
				case 157:
				case 158:
				case 159:
				case 160:
				case 161:
				case 162:
					// message cannot be null here because only a matched request produces one of
					// these ids; the callback gets both the bytes and their string form.
					if (message.callback != null) {

						TelegramResponse callbackResponse = new TelegramResponse();
						callbackResponse.data = data;
						callbackResponse.text = IoUtil.bytesToString(data);

						message.callback.onResponse(callbackResponse);
					}
					break;
				case 1: // login reply
					JSONObject loginReply = null;
					try {
						loginReply = new JSONObject(response);
						String loginCode = loginReply.optString("code", "MTFS");

						if (loginCode.equals("00000")) {
							authed = true;
						}
					} catch (JSONException ex) {
						ex.printStackTrace();
					}

					Packet loginPacket = new Packet();
					loginPacket.serverName = serverName;
					loginPacket.token = serverType;
					loginPacket.rawData = rawData;
					loginPacket.header = new Packet.Header();
					loginPacket.header.version = type;

					NetworkListener listener = ServerConnection.this.listener;
					if (listener != null) {
						listener.onPacket(loginPacket);
					}
					break;

				case 0:
				case 2:
					String replyText = IoUtil.bytesToString(data);
					try {
						JSONObject replyJson = new JSONObject(replyText);

						replyJson.optString("code", "MTFS");

					} catch (JSONException ex) {
						ex.printStackTrace();
					}
					break;
			}
		}

		/**
		 * Each magic byte is read on its own, so a mismatch consumes that byte and the next call
		 * starts a fresh search from the following one, letting the reader scan forward to the
		 * next frame start.
		 */
		private void readQuoteFrame() throws Exception {

			if (!isRunning())
				return;

			Packet packet = null;
			int[] codes = null;

			if (readBytes(1)[0] != (byte) 0x25)
				return;

			if (readBytes(1)[0] != (byte) 0x39)
				return;

			if (readBytes(1)[0] != (byte) 0x28)
				return;

			if (readBytes(1)[0] != (byte) 0x40)
				return;

			codes = new int[3];

			// The 12-byte header is three little-endian ints, and codes[1] is the body length;
			// bytes 10 00 00 00 decode to 16.
			ByteBuffer buffer = ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN).put(readBytes(12));
			buffer.flip();
			codes[0] = buffer.getInt();
			codes[1] = buffer.getInt();
			codes[2] = buffer.getInt();
			buffer.clear();

			// A bad length returns without reading the body, so those bytes are later consumed by
			// the magic-byte scan.
			if (codes[1] < 0 || codes[1] >= 9999999) {
				if (NetLog.isDebug()) {
					Log.e("Tradelink", "***********************************");
					Log.e("Tradelink",
							"Socket receive error , might cause out of memory.{"
									+ codes[0] + ", " + codes[1] + ", " + codes[2] + "}");
					Log.e("Tradelink", "***********************************");
				}
				return;
			}

			packet = new Packet();
			packet.serverName = serverName;
			packet.token = serverType;
			packet.codes = codes;
			// The whole codes array travels with the packet so that the listener can read the
			// other two header values.
			packet.rawData = readBytes(codes[1]);


			NetworkListener listener = ServerConnection.this.listener;

			if (listener != null) {
				listener.onPacket(packet);
			}
		}

		/**
		 * Unlike readQuoteFrame, this reader does not check isRunning() before it blocks on the
		 * socket.
		 */
		private void readExtFrame() throws Exception {

			Packet packet = null;
			Packet.Settings header = null;

			if (readBytes(1)[0] != (byte) 0x86)
				return;

			if (readBytes(1)[0] != (byte) 0x13)
				return;

			if (readBytes(1)[0] != (byte) 0x69)
				return;

			if (readBytes(1)[0] != (byte) 0x82)
				return;

			// The 21 header bytes are big-endian: four shorts (8), an int (12), a byte (13), a
			// short (15), two bytes (17) and two shorts (21).
			ByteBuffer buffer = ByteBuffer.allocate(21).put(readBytes(21));
			buffer.flip();
			header = new Packet.Settings();
			header.maxSize = buffer.getShort();
			header.pageSize = buffer.getShort();
			header.pageIndex = buffer.getShort();
			header.contentLength = buffer.getShort();
			header.errorCode = buffer.getInt();
			header.compressed = buffer.get();
			header.offset = buffer.getShort();
			header.mask = buffer.get();
			header.secureFlag = buffer.get();
			header.sessionId = buffer.getShort();
			header.bufferSize = buffer.getShort();
			buffer.clear();

			packet = new Packet();
			packet.serverName = serverName;
			packet.token = serverType;
			packet.settings = header;
			// The body length is taken from header.pageIndex; since it is a signed short, a
			// negative value makes readBytes throw and ends the read loop.
			packet.rawData = readBytes(header.pageIndex);

			NetworkListener listener = ServerConnection.this.listener;

			if (listener != null) {
				listener.onPacket(packet);
			}

		}

		/**
		 * A batch frame is a 4-byte prefix followed by entries, each a 4-byte size i, a 2-byte
		 * short and i - 2 payload bytes, optionally inflated as one block.
		 */
		private void readBatchFrame() throws Exception {
			Packet packet = null;

			byte[] bytes = readBytes(4);
			// bytes[3] is a signed byte, so the shift keeps its sign: 0x40 to 0x7F give 1, 0x00 to
			// 0x3F give 0, and 0x80 upward give negative values that take the uncompressed branch.
			int option = (bytes[3] >> 6);
			// Clearing the top two bits leaves only length bits, so the flag never leaks into the
			// size.
			bytes[3] &= 0x3f;

			int length = ByteCodec.readInt(bytes, 0);

			byte[] inflatedBytes = null;
			// Since the shifted value is at most 1, this branch is taken exactly when the top two
			// bits are 01.
			if (option > 0) {
				bytes = readBytes(length);

				// An inflate failure is ignored, leaving inflatedBytes null, so the block is
				// consumed but no packets come out of it.
				if (option == 1) {
					try {
						inflatedBytes = ByteCodec.inflate(bytes);
					} catch (Exception ex) {

					}
				}

				if (inflatedBytes != null) {
					length = 0;

					// Walks the inflated block entry by entry; with a 10-byte block holding i = 6,
					// the offset moves 0, 4, 10 and the loop ends after one packet.
					while (length < inflatedBytes.length) {
						int i = ByteCodec.readInt(inflatedBytes, length);
						length += 4;

						if (i > 0) {
							// An entry must hold at least its 2-byte short and must not run past
							// the end of the block.
							if (i < 2 || i > inflatedBytes.length - length) {
								throw new Exception("Invalid frame length: " + i);
							}
							packet = new Packet();
							packet.serverName = serverName;
							packet.token = serverType;
							packet.length = ByteCodec.readShort(inflatedBytes, length);
							packet.rawData = new byte[i - 2];

							System.arraycopy(
									inflatedBytes,
									length + 2,
									packet.rawData,
									0,
									packet.rawData.length);

							NetworkListener listener = ServerConnection.this.listener;

							if (listener != null) {
								listener.onPacket(packet);
							}
						}
						// Skips the short and payload of an entry that has been handled; an entry
						// whose size is 0 moves on by only its 4-byte size field.
						length += i;
					}
				}
			} else {
				// option is reused as a count of the prefix's bytes consumed so far, each entry
				// adding 4 + i.
				option = 0;

				while (option < length) {
					int i = ByteCodec.readInt(readBytes(4), 0);
					option += 4 + i;

					if (i > 0) {
						packet = new Packet();
						packet.serverName = serverName;
						packet.token = serverType;
						packet.length = ByteCodec.readShort(readBytes(2), 0);
						// An entry with i of 1 makes this readBytes(-1) call throw and ends the
						// read loop.
						packet.rawData = readBytes(i - 2);

						NetworkListener listener = ServerConnection.this.listener;

						if (listener != null) {
							listener.onPacket(packet);
						}
					}
				}
			}
		}

		/**
		 * Locks the worker, so shutdown calls from the reader, the writer and disconnect() do not
		 * overlap; it resets all session flags before closing anything.
		 */
		public synchronized void shutdown() {
			NetLog.log("[" + serverName + "] main.disconnect() == isConnected:" + connected);

			running = false;
			connected = false;

			pushReady = false;
			loginDone = false;
			ackPending = false;
			subPending = false;
			unsubPending = false;
			authed = false;

			// Clearing pending means requests in flight never get their callbacks.
			if (sendQueue != null) {
				sendQueue.clear();
			}

			if (pending != null) {
				pending.clear();
			}

			// Each close step is tried separately so that a failure in one does not skip the next,
			// and the finally blocks always null the fields the read and write loops check.
			try {
				if (input != null) {
					socket.shutdownInput();
				}
			} catch (Exception ex) {
				if (debug) {
					NetLog.log(serverName + " InputStream 連線已停止!");
				}
			} finally {
				input = null;
			}

			try {
				if (output != null) {
					socket.shutdownOutput();
				}
			} catch (Exception ex) {
				if (debug) {
					NetLog.log(serverName + " OutputStream 連線已停止!");
				}
			} finally {
				output = null;
			}

			try {
				if (socket != null) {
					socket.close();
				}
			} catch (Exception ex) {
				if (debug) {
					NetLog.log(serverName + " Socket 連線已停止!");
				}
			} finally {
				socket = null;
			}

			// Every shutdown that finds a listener reports a status change, including one
			// triggered from inside a frame reader.
			if (ServerConnection.this.listener != null) {
				NetLog.log("[" + ServerConnection.this.serverName + "] notify network status changed == Socket Disconnect");

				listener.onStatusChanged(ServerConnection.this);
			}
		}

		/**
		 * The address is taken from nextIp() even when a proxy is used, because it becomes the
		 * target of the SOCKS request.
		 */
		public void run() {
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

			String ip = nextIp();
			String[] array = ip.split(":");
			boolean connecting = true;
			// The port comes from the part after the first colon, so entries must have the form
			// "host:port".
			InetSocketAddress address = new InetSocketAddress(
					array[0],
					Integer.parseInt(array[1]));

			if (debug)
				NetLog.log(serverName + "==" + ip);

			socket = new Socket();
			try {
				// With a proxy, the TCP connection goes to the proxy and the target is reached
				// through the SOCKS4 handshake below.
				if (useProxy) {
					String proxyIp = nextProxy();
					if (debug)
						NetLog.log("-----(" + serverName + ")伺服器開始連結ProxyIP==" + proxyIp);

					array = proxyIp.split(":");
					currentServer = proxyIp;

					socket.connect(new InetSocketAddress(array[0], Integer.parseInt(array[1])), connectTimeout);
				} else {
					if (debug)
						NetLog.log("-----(" + serverName + ")伺服器連結IP==" + ip);
					currentServer = ip;

					socket.connect(address, connectTimeout);
				}

				this.input = socket.getInputStream();
				this.output = socket.getOutputStream();

				if (useProxy) {
					byte[] buffer = buildSocksRequest(address);
					output.write(buffer);

					output.flush();

					// A SOCKS4 reply is 8 bytes; a second byte of 0x5A means the request was
					// granted, and anything else aborts the attempt.
					buffer = readBytes(8);

					if (buffer[1] != (byte) 0x5A) {
						throw new Exception("Bad SOCKS Package");
					}
					// Once the tunnel is up, currentServer switches from the proxy to the target
					// address.
					currentServer = ip;
					if (debug) {
						NetLog.log("-----(" + serverName + ")伺服器連結Proxy Server完成");
					}
				}

				// The writer starts before connected is set, but send() refuses data until then,
				// so it only idles at first.
				new Thread(new WriteLoop()).start();
				connecting = false;

				// Setting these only after the handshake keeps send() from queuing data that would
				// reach the proxy instead of the server.
				connected = true;
				opened = true;

				if (listener != null) {
					NetLog.log("[" + serverName + "] notify network status changed == socket created");

					listener.onStatusChanged(ServerConnection.this);
				}

				// Each pass reads one frame with the reader chosen by serverType; it stops once
				// shutdown() nulls the socket or streams, or running turns false.
				while (socket != null && input != null && output != null && isRunning()) {

					if (serverType.equals("QUERY_SERVER")
							|| serverType.equals("PUSH_SERVER")
							|| serverType.equals("TP_SERVER")) {
						readQuoteFrame();
					} else if (serverType.equals("RDX_AUTH_SERVICE")
							|| serverType.equals("RDX_D2Q_SERVICE")
							|| serverType.equals("RDX_PUSH_MERGE_SERVICE")
							|| serverType.equals("RDX_PUSH_BATCH_SERVICE")) {
						readBatchFrame();
					} else if (serverType.equals("RD2_SMART_SERVER")) {
						readExtFrame();
					} else if (serverType.equals("MTF_SERVER")) {
						readMtfFrame();
					} else if (serverType.equals("BRAUM_SERVER")) {
						readBraumFrame();
					}
				}
			} catch (Exception ex) {
				NetLog.log("[" + serverName + "(isConnected=" + connected + ")] EXCEPTION == " + ex.getMessage());
				if (NetLog.level != 0) {
					ex.printStackTrace();
				}

				// A worker that connect() or disconnect() has already replaced exits here so that
				// it does not reset the newer worker's state or send a duplicate notification.
				if (ServerConnection.this.worker != this) {
					return;
				}
				running = false;

				// A connected socket goes through shutdown(), which also notifies the listener;
				// one that failed earlier is only closed here.
				if (connected) {
					shutdown();
				} else {
					// A socket that failed before it connected is closed here, as shutdown() closes a connected one.
					try {
						if (socket != null) {
							socket.close();
						}
					} catch (Exception closeException) {
						if (debug) NetLog.log(serverName + " Socket 連線已停止!");
					}
					// connecting is still true only when the failure came before the read loop
					// began, so the listener hears about a failed connection attempt once.
					if (connecting && listener != null) {
						NetLog.log("[" + serverName + "] notify socket connection exception!");

						listener.onStatusChanged(ServerConnection.this);
					}
				}
			}
		}

		/**
		 * Writer thread for one worker; it shares running, output and sendQueue with the reader
		 * and stops when either of the first two is cleared.
		 */
		private class WriteLoop implements Runnable {
			public void run() {
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

				byte[] buffer = null;

				// Polls instead of blocking, sleeping 10 ms whenever the queue is empty, so it
				// notices the end of the connection within about one sleep.
				while (running && output != null) {
					try {
						buffer = sendQueue.poll();//取出queue最前的element, 沒有會返回null

						if (buffer == null) {

							TimeUnit.MILLISECONDS.sleep(10);
							continue;
						}

						// output is checked again because shutdown() on another thread may null it
						// between the loop test and the write.
						if (output != null) {
							output.write(buffer);
							output.flush();
						}

					} catch (Exception ex) {
						ex.printStackTrace();
						// A write failure ends the whole connection, closing the socket that the
						// reader is using as well.
						shutdown();
					}
				}
			}
		}
	}
}
