/*
 * Tests the client over a real socket. Setup opens a loopback ServerSocket on a free port and
 * gives the applet a stub whose code base points at it. It then runs init, accepts the connection
 * and reads the request up to its blank line. Helpers frame messages the way the client reads them
 * and check its replies. window() sends a PROTOWIN and three entries, then waits on sync, so the
 * window exists before a test asserts on lists, fonts, header labels, button and key replies or
 * the close paths.
 */
import static org.junit.Assert.*;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Button;
import java.awt.Color;
import java.awt.Font;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A loopback ServerSocket plays the server: the applet connects to it from init(), the test
 * writes framed messages and reads the client's replies.
 */
public class PromosProtTest {
	/**
	 * WIN_ID is sent in PROTOWIN and expected back in Open replies; CLID is sent in every message
	 * and most replies echo it.
	 */
	static final int	WIN_ID =5;
	static final int	CLID   =77;

	interface Body { void write(DataOutputStream d) throws IOException; }

	ServerSocket		server;
	Socket				conn;
	DataInputStream		in;
	DataOutputStream	out;
	PromosProtApplet	applet;
	String				getLine;

	@Before
	public void start() throws Exception {
		// Port 0 takes any free port; the backlog of 1 lets the applet's connect in init finish
		// before accept is called on this same thread.
		server=new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		URL code=new URL("http://127.0.0.1:"+server.getLocalPort()+"/");
		Map<String, String> params=Map.of("request", "Prot1", "parentid", "7", "appletRunTimeIDP", "9",
			"versionPweb", "14", "versPwebMajor", "151", "versPwebMinor", "102");
		applet=new PromosProtApplet();
		applet.setStub(new AppletStub() {
			public boolean isActive() { return true; }
			public URL getDocumentBase() { return code; }
			public URL getCodeBase() { return code; }
			public String getParameter(String name) { return params.get(name); }
			public AppletContext getAppletContext() { return null; }
			public void appletResize(int width, int height) {}
		});
		applet.init();
		conn=server.accept();
		// A missing reply then fails the read after five seconds instead of hanging the test.
		conn.setSoTimeout(5000);
		in=new DataInputStream(conn.getInputStream());
		out=new DataOutputStream(conn.getOutputStream());
		StringBuilder sb=new StringBuilder();
		// Reads one byte at a time so that no byte after the header's blank line is consumed.
		while (sb.indexOf("\r\n\r\n")<0)
			sb.append((char)in.readUnsignedByte());
		getLine=sb.toString().trim();
	}

	@After
	public void stop() throws Exception {
		conn.close();
		server.close();
		if (applet.protWin!=null)
			applet.protWin.dispose();
	}

	void send(int id, int type, Body body) throws IOException {
		ByteArrayOutputStream b=new ByteArrayOutputStream();
		body.write(new DataOutputStream(b));
		// The 5 counts id (2 bytes), type (1) and clid (2), not the length field itself: an empty
		// body gives 5, and an entry "Prot X" gives 4+2+6+5=17.
		out.writeShort(b.size()+5);
		out.writeShort(id);
		out.writeByte(type);
		out.writeShort(CLID);
		b.writeTo(out);
		out.flush();
	}

	void protoWin(int show, String text) throws IOException {
		send(WIN_ID, 35, d -> {
			// PROTOWIN body: show byte, line count, text as a short length and bytes, font name as
			// a byte length and bytes, a zero short, style, size.
			d.writeByte(show); d.writeShort(20); d.writeShort(text.length()); d.writeBytes(text);
			d.writeByte(10); d.writeBytes("Monospaced"); d.writeShort(0); d.writeShort(Font.BOLD); d.writeShort(14);
		});
	}

	void entry(int type, int rgb, String text) throws IOException {
		send(1, type, d -> { d.writeInt(rgb); d.writeShort(text.length()); d.writeBytes(text); });
	}

	/** NETCHECK is answered only after all earlier messages are read, which makes it a barrier. */
	void sync() throws IOException {
		// NETCHECK has an empty body and is answered with reply type 4, subtype 0, id 0.
		send(0, 134, d -> {});
		reply(4, 0, 0);
	}

	/** Reads a reply's header, id and clid. */
	void reply(int type, int subtype, int id) throws IOException {
		// The length field is read and not checked.
		in.readShort();
		assertEquals(type, in.readUnsignedByte());
		assertEquals(subtype, in.readUnsignedByte());
		assertEquals(id, in.readShort());
		assertEquals(CLID, in.readShort());
	}

	void replyOpen(int subtype, String name) throws IOException {
		PromosProtWindow w=applet.protWin;
		reply(10, subtype, WIN_ID);
		// An Open reply carries the frame's bounds as four shorts, then a name with a one-byte
		// length.
		assertArrayEquals(new int[] { w.getX(), w.getY(), w.getWidth(), w.getHeight() },
			new int[] { in.readShort(), in.readShort(), in.readShort(), in.readShort() });
		byte[] b=new byte[in.readUnsignedByte()];
		in.readFully(b);
		assertEquals(name, new String(b));
	}

	void click(Button b) {
		b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getLabel()));
	}

	void mouse(PromosProtWinPanel p, int type, int row, int count) {
		// Row*LinHgt+2 puts the point just below the top edge of the given row.
		p.dispatchEvent(new MouseEvent(p, type, 0, 0, 5, row*p.LinHgt+2, count, false));
	}

	PromosProtWindow window() throws IOException {
		protoWin(0, "");
		entry(36, 0xff0000, "Meldung A");
		entry(36, 0x00ff00, "Meldung B");
		entry(37, 0x0000ff, "Prot X");
		sync();
		return applet.protWin;
	}

	@Test
	public void appletConnectsAndSendsRequest() {
		assertEquals("GET /PROTO/Prot1#7;0;9 HTTP/1.0", getLine);
	}

	@Test
	public void entriesLandInTheirListAndAreSkippedWithoutWindow() throws IOException {
		// Sent before any window exists; the later size of 2 shows that this entry was dropped.
		entry(36, 0x123456, "vorher");
		PromosProtWindow w=window();
		assertEquals(2, w.ProtPanelProt.vectAl.size());
		PromosProt pa=(PromosProt)w.ProtPanelProt.vectAl.elementAt(1);
		assertEquals("Meldung B", pa.getText());
		assertEquals(new Color(0x00ff00), pa.getColor());
		pa=(PromosProt)w.ProtPanelSel.vectAl.elementAt(0);
		assertEquals(1, w.ProtPanelSel.vectAl.size());
		assertEquals("Prot X", pa.getText());
		assertEquals(new Color(0x0000ff), pa.getColor());
	}

	@Test
	public void firstProtoWinShowsWindowInItsFont() throws IOException {
		PromosProtWindow w=window();
		assertTrue(w.isVisible());
		assertEquals(new Font("Monospaced", Font.BOLD, 14), w.ProtPanelProt.getFont());
		assertEquals(new Font("Monospaced", Font.BOLD, 14), w.ProtPanelSel.getFont());
		assertTrue(w.ProtPanelProt.LinHgt>0);
		assertEquals(20*w.ProtPanelProt.LinHgt, w.ProtPanelProt.getPreferredSize().height);
	}

	@Test
	public void showReloadsHeaderLabelsOrClearsList() throws IOException {
		PromosProtWindow w=window();
		// show 2 fills the message header's labels from the '|'-separated text and show 4 fills
		// the protocol header's; the empty part after "Verfuegbar|" leaves the second label at
		// "Nr.".
		protoWin(2, "Text|Zeile|x");
		protoWin(4, "Verfuegbar|");
		sync();
		assertEquals("Text", w.ProtHdrProt.butProt.getLabel());
		assertEquals("Zeile", w.ProtHdrProt.butLinNr.getLabel());
		assertEquals("Verfuegbar", w.ProtHdrSel.butProt.getLabel());
		assertEquals("Nr.", w.ProtHdrSel.butLinNr.getLabel());
		// A line is selected first, so the clear by show 1 must also reset currLine while leaving
		// the protocol list alone.
		mouse(w.ProtPanelProt, MouseEvent.MOUSE_PRESSED, 1, 1);
		protoWin(1, "");
		sync();
		assertEquals(0, w.ProtPanelProt.vectAl.size());
		assertEquals(-1, w.ProtPanelProt.currLine);
		assertEquals(1, w.ProtPanelSel.vectAl.size());
	}

	@Test
	public void windowMessageSetsLabelAndUnknownTypeIsSkipped() throws IOException {
		PromosProtWindow w=window();
		String t="Eine Meldung, breiter als der leere Anfangstext;Rest";
		// An unknown type with a three-byte body; the sync reply arriving after it shows the
		// client skipped the body by its length.
		send(0, 99, d -> d.writeBytes("abc"));
		send(0, 0, d -> {
			d.writeShort(1); d.writeShort(2); d.writeShort(3); d.writeShort(4); d.writeInt(0);
			d.writeByte(0); d.writeByte(0); d.writeByte(2); d.writeBytes("t1");
			d.writeByte(t.length()); d.writeBytes(t);
		});
		sync();
		Label label=w.ProtHdrProt.msgLabel;
		// Only the text before ';' is shown, in quotes, and the label is made at least as wide as
		// that text needs.
		assertEquals("\"Eine Meldung, breiter als der leere Anfangstext\"", label.getText());
		assertTrue(label.getWidth()>=label.getPreferredSize().width);
	}

	@Test
	public void headerButtonsSendTheirReplies() throws IOException {
		PromosProtWindow w=window();
		// Filter Set replies carry the header's id: 1 for the message list, 2 for the protocol
		// list.
		click(w.ProtHdrProt.butFiltSet);
		reply(13, 1, 1);
		click(w.ProtHdrSel.butFiltSet);
		reply(13, 1, 2);
		click(w.ProtHdrProt.buttonFiltCl);
		reply(10, 10, 0);
		click(w.ProtHdrProt.buttonOpen);
		replyOpen(2, "");

		// Opening a selected protocol from tab 2 sends its name with subtype 1 and switches back
		// to tab 1.
		click((Button)w.tabs.tabRow.getComponent(1));
		assertEquals(w.sTab2Nam, w.tabs.selTab);
		mouse(w.ProtPanelSel, MouseEvent.MOUSE_PRESSED, 0, 1);
		click(w.ProtHdrSel.buttonOpen);
		replyOpen(1, "Prot X");
		assertEquals(w.sTab1Nam, w.tabs.selTab);
	}

	@Test
	public void clickKeysAndDoubleClickOnTheList() throws IOException {
		PromosProtWindow w=window();
		PromosProtWinPanel p=w.ProtPanelProt;
		mouse(p, MouseEvent.MOUSE_PRESSED, 0, 1);
		assertEquals(0, p.currLine);
		p.dispatchEvent(new KeyEvent(p, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED));
		assertEquals(1, p.currLine);
		in.readShort();
		assertEquals(2, in.readUnsignedByte());
		assertEquals(0, in.readUnsignedByte());
		assertEquals(KeyEvent.CHAR_UNDEFINED, in.readChar());
		assertEquals(CLID, in.readShort());
		in.readInt();
		assertEquals(KeyEvent.VK_DOWN, in.readInt());

		mouse(p, MouseEvent.MOUSE_CLICKED, 1, 2);
		reply(10, 1, WIN_ID);
		assertEquals(w.getX(), in.readShort());
		// Skips y, width and height, three shorts.
		in.skipBytes(6);
		byte[] b=new byte[in.readUnsignedByte()];
		in.readFully(b);
		assertEquals("Meldung B", new String(b));
	}

	@Test
	public void closeBoxSendsCloseAndLostConnectionClearsWindow() throws Exception {
		PromosProtWindow w=window();
		w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
		in.readShort();
		assertEquals(5, in.readUnsignedByte());
		assertEquals(0, in.readUnsignedByte());
		// The id and clid of the close reply are read together as one int, and both are zero.
		assertEquals(0, in.readInt());
		assertFalse(w.isVisible());
		assertEquals(0, w.ProtPanelSel.vectAl.size());

		// The same frame object is shown again, so w is still the live window.
		window();
		assertTrue(w.isVisible());
		conn.close();
		// Waits up to five seconds, 50 steps of 100 ms, for the client to notice the closed
		// connection and clear the window.
		for (int i=0; i<50 && w.isVisible(); i++)
			Thread.sleep(100);
		assertFalse(w.isVisible());
		assertEquals(0, w.ProtPanelProt.vectAl.size());
	}
}
