/*
 * Stand-in for the server, not a part of the client: the real one, the web server of a control
 * system that commands other machines, can't be had here. It listens on localhost and serves the
 * JNLP descriptor (src/main/jnlp) and the built jar (target) to the applet host; on a GET /PROTO/...
 * connection it sends one framed message for each line read on standard input and prints each reply
 * of the client, decoded. Run from the project root: java stubs/ProtServerStub.java [port]
 */
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

public class ProtServerStub {
	static final String	USAGE =
		"Lines: win <id> <count> <fontname> <style> <size> | hdr <text> | selhdr <text> | clear\n"+
		"       list <rrggbb> <text> | sel <rrggbb> <text> | msg [beep] <text> | beep | netcheck | type <n>";

	static volatile DataOutputStream	client;
	static int		winId =1;
	static int		count =100;
	static String	fontname ="Dialog";
	static int		fontstyle =0;
	static int		fontsize =12;
	static int		clid;

	public static void main(String[] args) throws IOException {
		int port=args.length>0 ? Integer.parseInt(args[0]) : 8080;
		ServerSocket server=new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		System.out.println("Stand-in server on http://localhost:"+port+"/\n"+USAGE);
		Thread input=new Thread(ProtServerStub::readInput);
		input.setDaemon(true);
		input.start();
		for (;;) {
			Socket s=server.accept();
			new Thread(() -> serve(s)).start();
		}
	}

	static String readLine(DataInputStream in) throws IOException {
		StringBuilder sb=new StringBuilder();
		for (int c; (c=in.readUnsignedByte())!='\n'; )
			if (c!='\r')
				sb.append((char)c);
		return sb.toString();
	}

	static void serve(Socket s) {
		try (s) {
			DataInputStream in=new DataInputStream(s.getInputStream());
			String request=readLine(in);
			while (!readLine(in).isEmpty())
				;
			String[] req=request.split(" ");
			if (req[1].startsWith("/PROTO/")) {
				System.out.println("=> "+request);
				client=new DataOutputStream(s.getOutputStream());
				replies(in);
				return;
			}
			String name=new File(req[1].split("\\?")[0]).getName();
			File f=new File(name.endsWith(".jar") ? "target" : "src/main/jnlp", name);
			OutputStream os=s.getOutputStream();
			System.out.println("=> "+request+(f.isFile() ? "" : " (404)"));
			if (!f.isFile()) {
				os.write("HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes());
				return;
			}
			String modified=DateTimeFormatter.RFC_1123_DATE_TIME.format(
				Instant.ofEpochMilli(f.lastModified()).atOffset(ZoneOffset.UTC));
			String type=name.endsWith(".jar") ? "application/java-archive" : "application/x-java-jnlp-file";
			os.write(("HTTP/1.0 200 OK\r\nContent-Type: "+type+"\r\nContent-Length: "+f.length()+
				"\r\nLast-Modified: "+modified+"\r\nConnection: close\r\n\r\n").getBytes());
			if (req[0].equals("GET"))
				os.write(Files.readAllBytes(f.toPath()));
			os.flush();
		}
		catch (IOException e) {
			System.out.println("connection closed: "+e);
		}
	}

	/**
	 * The length field of a reply is not the real size, so each is decoded by type and subtype;
	 * every reply carries the clid, as the descriptor sets versionPweb 14.
	 */
	static void replies(DataInputStream in) throws IOException {
		for (;;) {
			in.readShort();
			int type=in.readUnsignedByte();
			int sub =in.readUnsignedByte();
			String s="<= type="+type+" subtype="+sub;
			if (type==2) {
				char ch=in.readChar();
				s+=" EVE_KEY clid="+in.readShort()+" char="+(int)ch+" modifiers="+in.readInt()+" keycode="+in.readInt();
			}
			else {
				s+=" id="+in.readShort()+" clid="+in.readShort();
				if (type==5)
					s+=" EVE_CLOSE";
				else if (type==4)
					s+=" EVE_NETCHK";
				else if (type==13)
					s+=" Filter Set";
				else if (type==10 && sub==10)
					s+=" Filter Clear";
				else if (type==10) {
					s+=(sub==1 ? " Open" : " Update")+" x="+in.readShort()+" y="+in.readShort()+
						" width="+in.readShort()+" height="+in.readShort();
					byte[] b=new byte[in.readUnsignedByte()];
					in.readFully(b);
					s+=" name=["+new String(b)+"]";
				}
			}
			System.out.println(s);
		}
	}

	static void readInput() {
		BufferedReader r=new BufferedReader(new InputStreamReader(System.in));
		try {
			for (String line; (line=r.readLine())!=null; ) {
				String[] w=line.trim().split(" ", 2);
				String rest=w.length>1 ? w[1] : "";
				DataOutputStream os=client;
				if (w[0].isEmpty())
					continue;
				if (os==null) {
					System.out.println("no client connected");
					continue;
				}
				try {
					byte[] msg=message(w[0], rest);
					if (msg==null)
						System.out.println(USAGE);
					else {
						os.write(msg);
						os.flush();
					}
				}
				catch (RuntimeException e) {
					System.out.println(e+"\n"+USAGE);
				}
			}
		}
		catch (IOException e) {
			System.out.println("input closed: "+e);
		}
	}

	interface Body { void write(DataOutputStream d) throws IOException; }

	/** Header: length (payload + 5), id, type, clid. */
	static byte[] frame(int type, Body body) throws IOException {
		ByteArrayOutputStream b=new ByteArrayOutputStream();
		body.write(new DataOutputStream(b));
		ByteArrayOutputStream m=new ByteArrayOutputStream();
		DataOutputStream d=new DataOutputStream(m);
		d.writeShort(b.size()+5);
		d.writeShort(winId);
		d.writeByte(type);
		d.writeShort(++clid);
		b.writeTo(d);
		return m.toByteArray();
	}

	/** PROTOWIN with the font description, as a server of version 151.102 or later sends it. */
	static byte[] protoWin(int show, String text) throws IOException {
		byte[] t=text.getBytes();
		return frame(35, d -> {
			d.writeByte(show);
			d.writeShort(count);
			d.writeShort(t.length);
			d.write(t);
			d.writeByte(fontname.length());
			d.writeBytes(fontname);
			d.writeShort(0);
			d.writeShort(fontstyle);
			d.writeShort(fontsize);
		});
	}

	static byte[] entry(int type, String rest) throws IOException {
		String[] p=rest.split(" ", 2);
		int color=Integer.parseInt(p[0], 16);
		byte[] t=(p.length>1 ? p[1] : "").getBytes();
		return frame(type, d -> {
			d.writeInt(color);
			d.writeShort(t.length);
			d.write(t);
		});
	}

	static byte[] message(String cmd, String rest) throws IOException {
		switch (cmd) {
			case "win":
				String[] p=rest.split(" ");
				winId	 =Integer.parseInt(p[0]);
				count	 =Integer.parseInt(p[1]);
				fontname =p[2];
				fontstyle=Integer.parseInt(p[3]);
				fontsize =Integer.parseInt(p[4]);
				return protoWin(0, "");
			case "hdr":
				return protoWin(2, rest);
			case "selhdr":
				return protoWin(4, rest);
			case "clear":
				return protoWin(1, "");
			case "list":
				return entry(36, rest);
			case "sel":
				return entry(37, rest);
			case "msg":
				boolean beep=rest.startsWith("beep ");
				byte[] t=(beep ? rest.substring(5) : rest).getBytes();
				return frame(0, d -> {
					d.writeShort(0);
					d.writeShort(0);
					d.writeShort(0);
					d.writeShort(0);
					d.writeInt(0);
					d.writeByte(beep ? 0x80 : 0);
					d.writeByte(0);
					d.writeByte(0);
					d.writeByte(t.length);
					d.write(t);
				});
			case "beep":
				return frame(10, d -> d.writeByte(3));
			case "netcheck":
				return frame(134, d -> {});
			case "type":
				int type=Integer.parseInt(rest.trim());
				return frame(type, d -> d.writeInt(0));
			default:
				return null;
		}
	}
}
