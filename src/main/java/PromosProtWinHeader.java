/*
 * Builds the window's header bar in a GridBagLayout. The first row holds Open, the two filter
 * buttons, a close button and a message label; the second row holds the column-title buttons.
 * actProt selects the protocol view or the selection view, which sets the title text, the tab id
 * sent with a filter request and what Open sends. Button clicks become replies written by the
 * window's PromosProtThread, and PromosProtWinPanel reads the second row's column widths to place
 * its text.
 */
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.StringTokenizer;

public class PromosProtWinHeader extends Panel implements ActionListener{
	public final int T_PROW_EV_CLOSE = 0;
	public final int T_PROW_EV_OPEN  = 1;
	public final int T_PROW_EV_UPD   = 2;
	public final int T_PROW_EV_FCLR  = 10;

	protected PromosProtWindow	windowP;	
	protected PromosProtButton 	buttonX;
	protected PromosProtButton 	buttonOpen;
	protected PromosProtButton 	buttonFiltCl;
	protected PromosProtButton 	butFiltSet;
	
	protected PromosProtButton 	butProt;	
	protected PromosProtButton 	butLinNr;	
	
	protected Label 			msgLabel;
	protected boolean			actProt;
	
    /**
     * Shared constraints changed between addc calls; GridBagLayout copies them on add, so later
     * changes do not affect components already added.
     */
    private GridBagConstraints	gbch;

    public PromosProtWinHeader (PromosProtWindow win, boolean actProt) {
    	GridBagLayout gblh;
		String s;
		
	    windowP	 = win;
	    this.actProt = actProt;
		
		// Key presses on the header go to the protocol list panel, which moves its cursor and
		// forwards the key to the server.
		addKeyListener(new KeyAdapter () {
		    public void keyPressed(KeyEvent ke) {
		    	windowP.ProtPanelProt.cursorUpDown(ke);
		    }
		});			
    	
		setBackground(SystemColor.controlHighlight);				
	    buttonX		 = new PromosProtButton(this, " X ");
	    buttonOpen	 = new PromosProtButton(this, "Open");
	    	    
	    gblh		 =new GridBagLayout();
	    gbch		 =new GridBagConstraints();
	    
	    setLayout(gblh);
	    gbch.ipadx	=0;
	    gbch.ipady	=0;
	    gbch.insets =new Insets(4, 4, 4, 4);
	    
	    addc(buttonOpen,     0, 0, 1, 1);
	    
	    // Right inset 0 here and left inset 0 on the next button put the two filter buttons flush
	    // against each other.
	    gbch.insets.right=0;
	    butFiltSet=new PromosProtButton(this, "Filter  Set ");
	    addc(butFiltSet,     1, 0, 1, 1);
	    
	    gbch.insets.left=0;	
	    gbch.insets.right=4;
	    buttonFiltCl=new PromosProtButton(this,"Filter Clear");
	    addc(buttonFiltCl, 2, 0, 1, 1);	    
	    
	    gbch.insets.left=4;
		gbch.insets.right=4;
	    addc(buttonX,        9, 0, 1, 1);

	    // The run of spaces gives the label a wide preferred size before any message arrives.
	    s="                                                                  ";
	    msgLabel=new Label(s);
	    
	    addc(msgLabel,       10, 0, 25, 1);	    
	    buttonX.addActionListener(this);
	    buttonOpen.addActionListener(this);
	    buttonFiltCl.addActionListener(this);
	    butFiltSet.addActionListener(this);
	    
	    gbch.insets		 =new Insets(0, 0, 0, 0);
	    gbch.fill        = GridBagConstraints.HORIZONTAL;
	    gbch.anchor      = GridBagConstraints.CENTER;
	    gbch.weightx     = 0.0;

	    butLinNr  =new PromosProtButton(this, "Nr.");
	    addc(butLinNr,        0, 1, 1, 1);
	    
	    int	butpos       = 1;
	    
	    if (actProt)
	    	s       ="Meldungen"; 
	    else
	    	s       ="Verf\u00fcgbare Protokolle";
	    
	    // Only the title button has weight in this row, so it takes all extra width across its 16
	    // columns.
	    gbch.weightx =0.9;
		butProt      = new PromosProtButton(this, s);
		addc(butProt,      butpos, 1, 16, 1);
    }
    
    /**
     * Places c at grid cell x, y spanning w by h, using the current gbch settings.
     */
    public void addc(Component c, int x, int y, int w, int h) {
        gbch.gridx = x;
        gbch.gridy = y;
        gbch.gridwidth = w;
        gbch.gridheight = h;
        add(c, gbch);
    }	
	
    public void setMsgLabel(String title) {
    	// Wraps the text in double quotes, so abc is shown as "abc".
    	String s="\"";
		msgLabel.setText(s+title+s);
		// fits the label to the new text, which a layout since the last one may have narrowed
		validate();
    }    
    
    public void initLabels(String title) {
    	String s;
    	// Fields in order: the list title, then the line-number column title, where an empty field
    	// falls back to Nr.
    	StringTokenizer st = new StringTokenizer(title, "|");
		
		s=windowP.applet.nextTok(st);
		butProt.setLabel(s);
		
		s=windowP.applet.nextTok(st);
		if (s.equals(""))
			s="Nr.";
		butLinNr.setLabel(s);
		
		s=windowP.applet.nextTok(st);
    }
    
    public void actionPerformed(ActionEvent e) {
    	PromosProt	pa;
    	int			curlin, idTab;
    	Object		src;
    	 		
    	// Every click first blanks the message label.
    	setMsgLabel("      ");
    	// Tab id 1 for the protocol view and 2 for the selection view, sent with the filter
    	// request.
    	if (actProt)
    		idTab=1;
    	else
    		idTab=2;
		src=e.getSource();
        if (src == buttonX) {
			windowP.clearAll();
        } 
        else if (src==buttonFiltCl) {
        	windowP.threadPr.sendProtRespFilCl(T_PROW_EV_FCLR, 0);
        }
        else if (src==butFiltSet) {
        	windowP.threadPr.sendProtRespFil(T_PROW_EV_OPEN, idTab);       
        }
        else if (src==buttonOpen) {
	    	// The protocol view sends an update with an empty name and the window geometry; the
	    	// selection view sends the selected line's text to open it, then switches to the first
	    	// tab.
	    	if (actProt)
				windowP.threadPr.sendProtResponce(T_PROW_EV_UPD, windowP.id, "", 
												  windowP.x, windowP.y, 
												  windowP.width, windowP.height);
	    	else {
	    		// currLine is -1 before any selection, which the range check below rejects.
	    		curlin=windowP.ProtPanelSel.currLine;
	    		// nothing selected
	    		if (curlin<0 || curlin>=windowP.ProtPanelSel.vectAl.size())
	    			return;
	    		pa    =(PromosProt)windowP.ProtPanelSel.vectAl.elementAt(curlin);
				windowP.threadPr.sendProtResponce(T_PROW_EV_OPEN, windowP.id, 
												  pa.getText(), 
												  windowP.x, windowP.y, 
												  windowP.width, windowP.height);
				windowP.tabs.selectTab(windowP.sTab1Nam);
				windowP.tabs.refreshTabs();
	    	}
        }
    }
}
