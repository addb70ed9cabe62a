/*
 * Draws a scrollable list of PromosProt entries inside a ScrollPane, one line each, holding a
 * 1-based number, a separator and the entry's text in its color. Mouse presses and the up and down
 * keys set the current line, which is drawn highlighted. Every key press is also sent to the
 * server, and a double click sends an open request for the clicked entry. setLineSize must run
 * before layout or painting, since sizes and hit tests divide or multiply by LinHgt.
 */
import java.awt.Adjustable;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.ScrollPane;
import java.awt.SystemColor;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

public class PromosProtWinPanel extends Panel implements MouseListener {
	public final int	T_PROW_EV_CLOSE = 0;
	public final int	T_PROW_EV_OPEN  = 1;
	
	PromosProtWinHeader header;
	PromosProtWindow	windowA;
	/**
	 * Entries in display order; currLine indexes into it, with -1 meaning no selection.
	 */
	Vector				vectAl;
	/**
	 * Line count used for the preferred height, set once at construction.
	 */
	int					countAl;
	int					currLine=-1;
	/**
	 * First visible line, derived from the vertical scroll position.
	 */
	int					topLine =0;
	int					botLine =0;
	int					LinHgt;
	int					heightP;
	int                 widthP;
	ScrollPane			pScroll;
	
	public PromosProtWinPanel (PromosProtWindow window, PromosProtWinHeader h, int count, ScrollPane parentScroll) {
	    windowA		= window;
	    header 		= h;
	    countAl		= count;
	    pScroll		= parentScroll;
	    widthP      = 1000;
		
		Adjustable adjV=pScroll.getVAdjustable();
		// Vertical scrolling updates topLine, which update uses as its first line.
		adjV.addAdjustmentListener(new AdjustmentListener() { 
		    public void adjustmentValueChanged(AdjustmentEvent e) { 
		    	adjustV(e);
		    } 
		});
		adjV=pScroll.getHAdjustable();
		adjV.addAdjustmentListener(new AdjustmentListener() { 
		    public void adjustmentValueChanged(AdjustmentEvent e) { 
		    	adjustH(e);
		    } 
		});		
		
		addKeyListener(new KeyAdapter () {
		    public void keyPressed(KeyEvent ke) {
		    	cursorUpDown(ke);
		    }
		});			
	    
	    vectAl = new Vector();
	    
	    addMouseListener(this);
	    
	}
	
	/**
	 * Line height comes from the current font's metrics, so the panel must be displayable for
	 * getGraphics to return a context; one scroll step is one line vertically and 10 pixels
	 * horizontally.
	 */
	public int setLineSize() {
	    Graphics     g= getGraphics();
	    FontMetrics	 metrics=g.getFontMetrics();
	    g.dispose();

	    LinHgt = metrics.getHeight();	    
	    Adjustable adj=pScroll.getVAdjustable();
	    adj.setUnitIncrement(LinHgt);
	    
	    adj=pScroll.getHAdjustable();
	    adj.setUnitIncrement(10);
	    
	    return LinHgt;
	}
		
    public Dimension getPreferredSize(){
    	// Height covers countAl lines: 200 lines of 15 pixels give 1000 by 3000. setSize pins the
    	// panel to this size so the ScrollPane scrolls over it.
    	heightP	   =LinHgt * countAl;
        Dimension dim=new Dimension( widthP, heightP);
        setSize(dim);
        return dim;         
    }

    public Dimension getMinimumSize() {
        return getPreferredSize();
    }
         
    public void update(Graphics g) {
    	Dimension viewSize =pScroll.getViewportSize();  	    	
    	
    	botLine=topLine + viewSize.height/LinHgt;
    	
    	if (vectAl.size()==0) {
            g.clearRect(0,0,widthP,viewSize.height);
            return;
    	}    	
    	
        // Column widths of the header's grid; w[0] is the Nr. column, so the text starts where the
        // header's title column begins.
        int	[]             w=((GridBagLayout)header.getLayout()).getLayoutDimensions()[0];
        int					x=0;
    	int 				limit=16;
    	
    	for (int n=0; n<=limit; n++)
    		x+=w[n];
    	    	
 	    FontMetrics	metrics=g.getFontMetrics();
	    int			lead   =metrics.getMaxDescent();
	    // ld_hl is the top of the line band relative to the baseline: the descent minus the line
	    // height.
	    int			ld_hl  =lead-LinHgt;
 	    
 	    int	   lineOff =lead+metrics.getMaxAscent();
 	    int	   y       =0;
 	    PromosProt pa=null;
 	    int    painLim =topLine*LinHgt +lineOff;
 	    
 	    for (int i=topLine; i<vectAl.size(); i++) {
 	    	y =i*LinHgt +lineOff;
   		    if (y-painLim>viewSize.height)
		    	break;
 	    	pa=(PromosProt)vectAl.elementAt(i);	            
      		if (i==currLine) {
	            g.setColor(SystemColor.controlHighlight);
	            g.fillRect(0,y+ld_hl,widthP,LinHgt);
	            g.setColor(SystemColor.controlDkShadow);
	            g.drawLine(0,y+lead, widthP, y+lead);
	            g.drawLine(0,y+ld_hl, widthP, y+ld_hl);
      		}	 	    	
	        g.setColor(pa.getColor());
	        // Line numbers are shown 1-based, at x 2.
	        g.drawString(String.valueOf(i+1), 2, y);
	        g.drawString(pa.getText(), w[0], y);
		    g.setColor(SystemColor.controlDkShadow);
            g.drawLine(w[0]-2, y+1, w[0]-2, y-LinHgt-lead);
            g.drawLine(0,y+lead, widthP, y+lead);
	    }
    }

    public void paint (Graphics g) {
      	// Draws without clearing first; callers that change the selection clear the area
      	// themselves.
      	update(g);
    }
    
	public void cursorUpDown(KeyEvent ke) {
		boolean			bpaint=false;

		if (ke.getKeyCode()==KeyEvent.VK_UP) {
			if (currLine>0) {
				bpaint=true;
				currLine--;
			}
		}
		else if (ke.getKeyCode()==KeyEvent.VK_DOWN) {
			if (currLine<vectAl.size()-1) {
				bpaint=true;
				currLine++;
			}
		}
		else if (ke.getKeyCode()==KeyEvent.VK_ENTER) {
			ke.consume();
		}
		
		if (bpaint) {
			Graphics     g= getGraphics();
			Rectangle    pRect=getBounds();
			g.clearRect(0,0,pRect.width, pRect.height);                     
			update(g);			
			g.dispose();
			ke.consume();
		}		
		// Every key, whether the cursor moved or not, is sent to the server with subtype 0.
		windowA.threadPr.sendKeyA(0, ke.getKeyChar(), ke.getModifiers(), ke.getKeyCode());
	}
		
	public void mouseEntered(MouseEvent e) {
	}
	
	public void mouseExited(MouseEvent e) {
	}
	
	public void mouseReleased(MouseEvent e) {   
	}
	
	public void mousePressed(MouseEvent e) {
	    Graphics     g    =getGraphics();
		// Row from the press position: y 47 with LinHgt 15 is index 3, the fourth line. A press
		// below the last entry leaves the selection as it is.
		int   index=e.getY()/LinHgt;
		if (index<vectAl.size()) {
		    currLine	=index;
		    Rectangle    pRect=getBounds();
		    g.clearRect(0,0,pRect.width, pRect.height);                     
		    update(g);
		}
	    g.dispose();
	}

	public void mouseClicked(MouseEvent e) {
		int   index;
		PromosProt   pa;
		
		// A double click sends an open request for the entry under the pointer, passing the panel
		// width widthP rather than the window width.
		if (e.getClickCount()>1) {
			index=e.getY()/LinHgt;
			if (index<vectAl.size()) {
				pa=(PromosProt)vectAl.elementAt(index);
				windowA.threadPr.sendProtResponce(T_PROW_EV_OPEN, windowA.id, pa.getText(), windowA.x, windowA.y, widthP, windowA.height);				
			}
		}
	}

	public void adjustV(AdjustmentEvent e) {
    	topLine	=e.getValue()/LinHgt;
	}
	
	public void adjustH(AdjustmentEvent e) {
		Adjustable adj=pScroll.getHAdjustable();
		adj.getValue();
	}   
}
