import java.awt.Color;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * One entry of the message list (PROTOLIST) or of the list of available protocols (PROTOSEL).
 */
public class PromosProt {
	public final int	TYPE_PROTOSEL    =37;
	
	protected PromosProtApplet	applet;
	protected int				id;
	protected int				type;
	protected Color				color;
	protected String			text;
	
	public PromosProt (PromosProtApplet app, int idP, int typeP) {
		applet	 =app;
		id		 =idP;
		type	 =typeP;
	}
	
	/**
	 * Payload: colour as int 0xRRGGBB, then the text as an unsigned-short length and its bytes.
	 * The entry then appends itself to the list of its type.
	 */
	public void readShape(DataInputStream is) throws IOException {
		// Color(int) drops the top byte; alpha is always 255.
		color	 =new Color(is.readInt());
		byte[]	buffer=new byte[is.readUnsignedShort()];
		is.readFully(buffer);
		text	 =new String(buffer);
		
		PromosProtWinPanel panel;
		// Only type 37 goes to the protocol list; any other type joins the message list. Throws if
		// applet.protWin is still null.
		if (type==TYPE_PROTOSEL)
			panel=applet.protWin.ProtPanelSel;
		else
			panel=applet.protWin.ProtPanelProt;
		panel.vectAl.addElement(this);
		panel.repaint();
	}
	
	public String getText() {
		return text;
	}
	
	public Color getColor() {
		return color;
	}
}
