/*
 * Stand-in for the purifier itself, a device that can't be had here. It answers the TUTK stand-in
 * (stubs/com/tutk/IOTC) on a TCP port of this machine under its own UID, applies the 18-byte key
 * frames that the app sends and answers each one it accepts with a 29-byte status frame. Given a
 * network file, it also serves its setup access point's exchange on port 50000 (ActivityWifi).
 *
 *   java -cp target/classes standin.PurifierDevice PORT UID MODEL PM25 TEMP HUMIDITY [NETWORK_FILE]
 *
 * MODEL is the T_Add_Funck_Set value (0 to 6); the network file has one line a network,
 * "mac,name,channel,dBm x,on|off".
 */
package standin;

import com.example.buyair.comm.DataConst;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PurifierDevice {
	public static final int SETUP_PORT = 50000;

	private final String uid;
	private final int model;
	private final int pm25;
	private final int temp;
	private final int humidity;
	private final Path networks;
	private final ServerSocket server;
	private ServerSocket setupServer;
	private final List<Socket> sockets = new CopyOnWriteArrayList<Socket>();

	/** The device's state, as the keys leave it: work mode 0 is off, 1 manual. */
	public volatile int workMode = 1;
	public volatile int speed = 1;
	public volatile int funcs;
	public volatile int timerHours;
	private long timerEnd;
	/** What the last "target:" request of the setup exchange asked for: "mac,password". */
	public volatile String target;

	public PurifierDevice(int port, String uid, int model, int pm25, int temp, int humidity, Path networks)
			throws IOException {
		this.uid = uid;
		this.model = model;
		this.pm25 = pm25;
		this.temp = temp;
		this.humidity = humidity;
		this.networks = networks;
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		accept(server, false);
		if (networks != null) {
			setupServer = new ServerSocket(SETUP_PORT, 50, InetAddress.getLoopbackAddress());
			accept(setupServer, true);
		}
	}

	public int getPort() {
		return server.getLocalPort();
	}

	/** Closes the ports and every open connection. */
	public void stop() throws IOException {
		server.close();
		if (setupServer != null)
			setupServer.close();
		for (Socket s : sockets)
			s.close();
	}

	private void accept(final ServerSocket listener, final boolean setup) {
		Thread t = new Thread() {
			public void run() {
				while (!listener.isClosed()) {
					try {
						final Socket s = listener.accept();
						sockets.add(s);
						Thread c = new Thread() {
							public void run() {
								try {
									if (setup)
										serveSetup(s);
									else
										serveSession(s);
								} catch (IOException ignored) {
									// the app or stop() closed it
								} finally {
									sockets.remove(s);
									try {
										s.close();
									} catch (IOException ignored) {
									}
								}
							}
						};
						c.setDaemon(true);
						c.start();
					} catch (IOException e) {
						return;
					}
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	private void serveSession(Socket s) throws IOException {
		DataInputStream in = new DataInputStream(s.getInputStream());
		DataOutputStream out = new DataOutputStream(s.getOutputStream());
		boolean known = uid.equals(in.readUTF());
		out.write(known ? 1 : 0);
		out.flush();
		while (known) {
			byte[] frame = new byte[in.readUnsignedShort()];
			in.readFully(frame);
			if (!accepted(frame))
				continue;
			apply(frame);
			byte[] status = status();
			out.writeShort(status.length);
			out.write(status);
			out.flush();
		}
	}

	private static boolean accepted(byte[] f) {
		if (f.length != 18 || f[0] != 0x55 || f[1] != (byte) 0xAA || f[17] != (byte) 0xAA)
			return false;
		byte[] sum = f.clone();
		DataConst.doSendByteArray(sum);
		return sum[15] == f[15] && sum[16] == f[16];
	}

	private synchronized void apply(byte[] f) {
		if (f[5] == 0x41)
			workMode = workMode == 0 ? 1 : 0;
		else if (f[5] == (byte) 0x81)
			workMode = 0;
		if (workMode == 0) {
			// Off: the timer ends and the other keys do nothing.
			timerHours = 0;
			return;
		}
		if (f[14] == 0x06)
			funcs ^= 0x04;
		if (f[12] == 0x07)
			funcs ^= 0x02;
		if (f[13] == 0x08)
			funcs ^= 0x01;
		if (f[9] == 0x0a)
			funcs ^= 0x40;
		if (f[13] == 0x23)
			workMode = workMode == 6 ? 1 : 6;
		if (f[11] == 0x04)
			workMode = workMode == 7 ? 1 : 7;
		if (f[7] == 0x1E || f[7] == 0x2E || f[7] == 0x3E)
			speed = (f[7] >> 4) & 0x0f;
		if (f[8] >= 1 && f[8] <= 12) {
			timerHours = f[8];
			timerEnd = System.currentTimeMillis() + timerHours * 3600000L;
			workMode = 3;
		} else if (f[8] == 13) {
			timerHours = 0;
			if (workMode == 3)
				workMode = 1;
		}
	}

	/** The status in DeviceInfo.RecDataIndex's layout. */
	private synchronized byte[] status() {
		int left = 0;
		if (timerHours > 0) {
			left = (int) Math.max(0, (timerEnd - System.currentTimeMillis()) / 1000);
			if (left == 0) {
				timerHours = 0;
				workMode = 1;
			}
		}
		byte[] s = new byte[29];
		s[0] = 0x55;
		s[1] = (byte) 0xAA;
		s[2] = 24;
		s[3] = (byte) pm25;
		s[4] = (byte) (pm25 >> 8);
		s[7] = (byte) temp;
		s[8] = (byte) humidity;
		s[9] = 1;
		s[10] = (byte) (pm25 <= 30 ? 0 : pm25 <= 75 ? 1 : pm25 <= 150 ? 2 : 3);
		s[11] = (byte) workMode;
		s[12] = (byte) speed;
		s[13] = (byte) model;
		s[14] = (byte) funcs;
		s[15] = (byte) timerHours;
		s[16] = (byte) left;
		s[17] = (byte) (left >> 8);
		int sum = 0;
		for (int i = 2; i <= 25; i++)
			sum += s[i];
		s[26] = (byte) sum;
		s[27] = (byte) (sum >> 8);
		s[28] = (byte) 0xAA;
		return s;
	}

	/** Requests come with no line end, so each read is taken as one request. */
	private void serveSetup(Socket s) throws IOException {
		InputStream in = s.getInputStream();
		OutputStream out = s.getOutputStream();
		byte[] buf = new byte[512];
		int n;
		while ((n = in.read(buf)) > 0) {
			String request = new String(buf, 0, n, StandardCharsets.UTF_8).trim();
			StringBuilder reply = new StringBuilder();
			if (request.equals("scanap")) {
				for (String line : Files.readAllLines(networks, StandardCharsets.UTF_8))
					if (!line.trim().isEmpty())
						reply.append(line).append('\n');
				reply.append("scanend\n");
			}
			boolean rebooting = request.startsWith("target:");
			if (rebooting) {
				target = request.substring("target:".length());
				reply.append("join ").append(target.split(",")[0]).append('\n').append("Rebooting...\n");
			}
			out.write(reply.toString().getBytes(StandardCharsets.UTF_8));
			out.flush();
			if (rebooting)
				return;
		}
	}

	public static void main(String[] args) throws Exception {
		PurifierDevice device = new PurifierDevice(Integer.parseInt(args[0]), args[1], Integer.parseInt(args[2]),
				Integer.parseInt(args[3]), Integer.parseInt(args[4]), Integer.parseInt(args[5]),
				args.length > 6 ? Paths.get(args[6]) : null);
		System.out.println("purifier " + args[1] + " on port " + device.getPort());
		Thread.currentThread().join();
	}
}
