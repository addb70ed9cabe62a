/*
 * Builds the protocol frame: two tabs, messages and available protocols, each a header over an
 * always-scrolled list panel. Every move or resize copies the frame bounds into x, y, width and
 * height. Closing the frame sends a close message through the thread, then empties both lists and
 * hides the frame. Showing it first applies the font that fontname, fontstyle and fontsize
 * describe to both panels and lets them measure their lines.
 */
import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.ScrollPane;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;

/**
 * The protocol window: tab 1 shows the messages, tab 2 the available protocols, each as a header
 * above a scrolled list.
 */
public class PromosProtWindow extends Frame {
	public PromosProtApplet		applet;
	public PromosProtThread		threadPr;
	public int					id;
	
	public String				sTab1Nam ="Meldungen";
	public String				sTab2Nam ="Protokolle";
	public PromosProtTabs		tabs;
	public PromosProtWinHeader	ProtHdrProt;
	public PromosProtWinPanel	ProtPanelProt;
	public PromosProtWinHeader	ProtHdrSel;
	public PromosProtWinPanel	ProtPanelSel;
	
	// current bounds of the frame, sent to the server by Open
	public int					x, y, width, height;
	
	public String				fontname ="";
	public int					charset;
	public int					fontstyle;
	public int					fontsize;
	
	/**
	 * count is handed to both list panels; in the tests a count of 20 gives a panel a preferred
	 * height of 20 line heights.
	 */
	public PromosProtWindow (PromosProtApplet app, PromosProtThread thread, int idW, int count) {
		super("Protokoll");
		applet	 =app;
		threadPr =thread;
		id		 =idW;
		
		tabs		  =new PromosProtTabs();
		ProtHdrProt	  =new PromosProtWinHeader(this, true);
		ProtPanelProt =addTab(sTab1Nam, ProtHdrProt, count);
		ProtHdrSel	  =new PromosProtWinHeader(this, false);
		ProtPanelSel  =addTab(sTab2Nam, ProtHdrSel, count);
		add(tabs);
		
		setSize(640, 400);
		// Called once after setSize so the bounds fields hold the start size before any component
		// event arrives.
		keepBounds();
		addComponentListener(new ComponentAdapter() {
			public void componentMoved(ComponentEvent e) {
				keepBounds();
			}
			public void componentResized(ComponentEvent e) {
				keepBounds();
			}
		});
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				try {
					threadPr.sendCloseThreadA();
				}
				catch (IOException ex) {
					ex.printStackTrace ();
				}
				// The lists are cleared and the frame hidden even when sending the close message
				// failed.
				clearAll();
			}
		});
	}
	
	protected PromosProtWinPanel addTab(String name, PromosProtWinHeader hdr, int count) {
		Panel				tab	  =new Panel(new BorderLayout());
		ScrollPane			scroll=new ScrollPane(ScrollPane.SCROLLBARS_ALWAYS);
		PromosProtWinPanel	panel =new PromosProtWinPanel(this, hdr, count, scroll);
		scroll.add(panel);
		tab.add(hdr,    BorderLayout.NORTH);
		tab.add(scroll, BorderLayout.CENTER);
		tabs.addTab(name, tab);
		return panel;
	}
	
	protected void keepBounds() {
		Rectangle r=getBounds();
		x	   =r.x;
		y	   =r.y;
		width  =r.width;
		height =r.height;
	}
	
	/**
	 * Showing applies the font that the thread set just before, and measures the lines in it.
	 */
	public void setVisible(boolean b) {
		if (b) {
			Font font=null;
			// An empty fontname leaves font null, and an AWT component with a null font inherits
			// its parent's font.
			if (!fontname.equals(""))
				font=new Font(fontname, fontstyle, fontsize);
			// The panels need their peers for getGraphics in setLineSize.
			if (!isDisplayable())
				addNotify();
			setListFont(ProtPanelProt, font);
			setListFont(ProtPanelSel, font);
		}
		super.setVisible(b);
	}
	
	protected void setListFont(PromosProtWinPanel panel, Font font) {
		panel.setFont(font);
		panel.setLineSize();
		// the scroll range follows the line height
		panel.invalidate();
	}
	
	/**
	 * validate lays the frame out again before the repaint, so both panels paint at their new
	 * size.
	 */
	public void SetNewTabSize() {
		validate();
		ProtPanelProt.repaint();
		ProtPanelSel.repaint();
	}
	
	protected void clearList(PromosProtWinPanel panel) {
		panel.vectAl.removeAllElements();
		// -1 marks that no line is selected, so a cleared list keeps no selection beyond its end.
		panel.currLine=-1;
		panel.repaint();
	}
	
	public void clearProtList() {
		clearList(ProtPanelProt);
	}
	
	public void clearAll() {
		clearList(ProtPanelProt);
		clearList(ProtPanelSel);
		// Hiding goes through this class's setVisible, which applies no font when the argument is
		// false.
		setVisible(false);
	}
}
