/*
 * Opens a socket session by sending an HTTP-style GET line naming the request, the applet's parent
 * id and its run-time id, then reads binary messages until the stream fails. The type byte of each
 * message header picks a handler: window and list messages build or refresh the PromosProtWindow,
 * tool and window messages may beep, and net checks get an immediate reply. Each send method
 * writes a reply of length, type, subtype and id, followed by the last clid read when the server
 * version is 14 or higher; the window and its panels call these methods on user actions.
 */
import java.awt.Component;
import java.awt.Frame;
import java.awt.Toolkit;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.StringTokenizer;

/**
 * Reads framed messages from one socket connection and drives the protocol window; it also sends
 * the user's key, mouse and button events back over the same stream. Each reply is written whole
 * under this object's lock, since net checks are answered here while the user's events come from
 * the AWT event thread.
 */
public class PromosProtThread extends Thread {
	/**
	 * Values of the one-byte type field in incoming headers; any type without a case in the switch
	 * in run is logged and skipped by the default branch.
	 */
	public final int	TYPE_WINDOW		 =0;
	public final int	TYPE_LINE        =1;
	public final int	TYPE_RECTANGLE   =2;
	public final int	TYPE_ROUNDRECT   =3;
	public final int	TYPE_OVAL        =4;
	public final int	TYPE_POLYGON     =5;
	public final int	TYPE_TEXT        =6;	
	public final int	TYPE_BUTTON      =7;
	public final int	TYPE_IMAGE	     =8;
	public final int	TYPE_TOOLS       =10;
	public final int	TYPE_PROTOWIN    =35;
	public final int	TYPE_PROTOLIST   =36;
	public final int	TYPE_PROTOSEL    =37;
	public final int	TYPE_CLEARALL    =128;
	public final int	TYPE_DELETE      =129;
	public final int	TYPE_BACKGRND    =132;
	public final int	TYPE_CLOSEPROG   =133;
	public final int	TYPE_NETCHECK    =134;
	
	/**
	 * Type codes written as the type byte of outgoing replies; they share numbers with incoming
	 * types (1 is both TYPE_LINE and TYPE_EVE_MOUSE), so each set only has meaning in its own
	 * direction.
	 */
	public final int	TYPE_EVE_MOUSE   =1;
	public final int	TYPE_EVE_KEY     =2;
	public final int	TYPE_EVE_NETCHK  =4;
	public final int	TYPE_EVE_CLOSE   =5;
	public final int	TYPE_EVE_START   =6;
	public final int	TYPE_EVE_WERTINP =7;
	public final int	TYPE_EVE_TIMEWIN =8;
	public final int	TYPE_PRO_TIMEWIN =10;

	/**
	 * Subtype values for window close and open replies.
	 */
	public final int	T_PROW_EV_CLOSE = 0;
	public final int	T_PROW_EV_OPEN  = 1;
	public final int	TYPE_EVE_CREFILDLG  = 13;	
	
	protected Socket			socket;
	protected PromosProtApplet	applet;
	public PromosProtWindow		protWinT;
	protected Component		frameT;
	protected String		request;
	protected DataInputStream	is;
	protected DataOutputStream	os;
	/**
	 * Last client id read from a header; the reader thread sets it and the send methods, called
	 * from the event thread, copy it into replies.
	 */
	int		   clid;
    
    /**
     * Only stores its arguments; the streams are opened in run, so no send method may be called
     * before the thread has started.
     */
    public PromosProtThread (PromosProtApplet app, Socket sock, String req, Component frame) {
	    applet	 =app;
	    protWinT =null;
	    socket	 =sock;
	    request  =req;
	    frameT	 =frame;
    }

    public void run() {
    	String    s;
    	int       len, id, type;
    	
	    try {
	    	is	=new DataInputStream(socket.getInputStream());
	    	os	=new DataOutputStream(socket.getOutputStream());

	    	// Request line: for request abc, parentid 7 and run-time id 3 it is GET
	    	// /PROTO/abc#7;0;3 HTTP/1.0 followed by a blank line; after it the connection carries
	    	// only binary frames.
	    	s  ="GET /PROTO/"+request+"#"+applet.parentid+";"+0+";"+applet.appletRunTimeIDP+" HTTP/1.0\r\n\r\n";
			os.write(s.getBytes());
			os.flush();
            
			System.out.println(s);
			
            // Every message begins with a 7-byte header: length (2), id (2), type (1), clid (2);
            // the last clid read is echoed in every reply.
            for (;;) {	            	
	        	// These reads block until bytes arrive and throw EOFException when the peer
	        	// closes, which ends the loop through the catch below.
	        	len	 = is.readUnsignedShort();
	        	id	 = is.readUnsignedShort();
		        type = is.readUnsignedByte();
		        clid = is.readUnsignedShort();
		        
		        switch (type) {
		            case TYPE_WINDOW:
		            	ProtWinMsg(is);
		            	break;

		            case TYPE_PROTOWIN:
		            	// show picks the action on an existing window: 2 relabels the protocol
		            	// header, 4 the selection header, and any other value empties the list;
		            	// the first message only creates the window, whatever show is.
		            	int		show=is.readUnsignedByte();
		            	int		count=is.readUnsignedShort();
		            	byte[]	buffer;
		            	int		size=is.readUnsignedShort();
		            	
		            	buffer= new byte[size];
		            	// readFully reads exactly size bytes, so the stream stays aligned with the
		            	// next field; size 0 gives an empty string.
		            	is.readFully(buffer);
		            	String	textIn =  new String(buffer);
		                
		            	String fontname ="";
		            	int    charset  =0;
		            	int    fontstyle=0;
		            	int    fontsize =0;
		            	
		            	// newer server versions append the font description
		            	if (applet.versPwebMajor >=151 && 
		            		applet.versPwebMinor >=102 || 
		            		applet.versPwebMajor >151) {
		            		// Runs when (major >= 151 and minor >= 102) or major > 151, since &&
		            		// binds tighter: 151.101 skips it, 151.102 and 152.0 take it. The name
		            		// has a one-byte length prefix and the three numbers are signed
		            		// shorts.
		            		size     =is.readUnsignedByte();
		                	byte[]	fbuffer= new byte[size];
		                	is.readFully(fbuffer);
		                	fontname =  new String(fbuffer);
		            		charset  =is.readShort();
		            		fontstyle=is.readShort();
		            		fontsize =is.readShort();
		            	}
		                
		            	if (protWinT==null) {
		            		protWinT			=new PromosProtWindow(applet, this, id, count);
		            		// Publishing the window on the applet is what lets TYPE_PROTOLIST and
		            		// TYPE_PROTOSEL messages be parsed instead of skipped.
		            		applet.protWin		=protWinT;
		            	}
		            	else if (show==2) {
		            		protWinT.ProtHdrProt.initLabels(textIn);
		            		protWinT.SetNewTabSize();
		            	}		            	
		            	else if (show==4) {
		            		protWinT.ProtHdrSel.initLabels(textIn);
		            		protWinT.SetNewTabSize();
		            	}
		            	else {
		            		protWinT.clearProtList();
		            		protWinT.repaint();
		            	}
		            	// Assigned on every PROTOWIN message, so a reply from an older server
		            	// resets the font fields to an empty name and zeros.
		            	protWinT.fontname =fontname;
		            	protWinT.charset  =charset;
		            	protWinT.fontstyle=fontstyle;
		            	protWinT.fontsize =fontsize;
		                
		            	System.out.println("=>TYPE_PROTOWIN: fontname=["+fontname+"], charset=["+charset+"], fontstyle=["+fontstyle+"], fontsize=["+fontsize+"]");		                
		                
		            	// Shows the window and sets it back to the normal state, neither iconified
		            	// nor maximized, on every PROTOWIN message.
		            	protWinT.setVisible(true);
		            	protWinT.setExtendedState(Frame.NORMAL);
		            	break;

		            case TYPE_PROTOSEL:
		            case TYPE_PROTOLIST:
		                // Without a window the body is skipped by length; otherwise a PromosProt
		                // reads it straight from the stream. Both paths must consume the whole
		                // body to keep the next header aligned.
		                if (applet.protWin==null)
		                	readOut(len);
		                else {
	                      	PromosProt pa=new PromosProt(applet, id, type);
	                      	pa.readShape(is);
		                }
		                break;

		            case TYPE_TOOLS:
		                processTools();
		                break;

		            case TYPE_NETCHECK:
		            	// Answered at once on the reader thread; the reply method takes this
		            	// object's lock, so it cannot interleave with a user event being written.
		            	sendNetCheckResponce();
		            	break;
		            
		            default:
		            	// Unknown types are logged and their bodies skipped using the header
		            	// length.
		            	System.out.println("ERR PromProtThrd unkn. TYPE=["+type+"]");
		                readOut(len);
		                break;
		        }
            }
	    }
	    catch (Exception e) {
	    	e.printStackTrace ();
	    	// Any failure, including the peer closing the stream, lands here, and run then
	    	// returns.
	    	cleanThread();
	    }
    }
    
    /**
     * Discards len minus 5 bytes, one at a time, stopping early at end of stream; len 20 drops 15
     * bytes. Read errors are swallowed.
     */
    public void readOut(int len) {
        try {
        	for (len-=5; len>0; len--)
        		if (is.read()==-1)
        			break;
        }
        catch (Exception e) {}		            	
    }
    
    /**
     * With a window, only the window's clearAll runs here; without one, the streams and the socket
     * are closed, with 100 ms pauses between steps.
     */
    public void cleanThread() {
        if (protWinT!=null)
        	protWinT.clearAll();
        else {
        	try {
	            is.close ();
	            os.close ();
				sleep (100);
	            socket.close ();
				sleep (100);
        	}
            catch (Exception e) {}
        }     	
    }
    
    /**
     * Writes the first four bytes of every reply: a two-byte length, then the type and subtype
     * bytes. It takes no lock itself, so callers hold this object's lock and flush.
     */
    public void sendShort2Bytes(int len, int typ, int subtyp) {
    	try {
	        os.writeShort(len);
	        os.writeByte(typ);
	        os.writeByte(subtyp);
	    } catch (IOException e) {
	    	e.printStackTrace ();
	    }
    }
     
    public synchronized void sendCloseThreadA() throws IOException {
        
        // Close reply: header, then a zero id and, for server 14 and up, a zero where clid would
        // go.
        sendShort2Bytes(3, TYPE_EVE_CLOSE, T_PROW_EV_CLOSE);
        
        try {
            os.writeShort(0);
            if (applet.versionPweb>=14)
            	os.writeShort(0);
            os.flush();
        } catch (IOException e) {
	    	e.printStackTrace ();
        }
    }
    
    /**
     * Filter-dialog reply carrying the tab id (1 or 2 from the header bar); returns false if the
     * write failed.
     */
    protected synchronized boolean sendProtRespFil(int subtype, int id) {
        sendShort2Bytes(3, TYPE_EVE_CREFILDLG, subtype);
        
        try {
            os.writeShort(id);
            if (applet.versionPweb>=14)
            	os.writeShort(clid);
            os.flush();
            return true;
        }
	    catch (IOException e) {
	    	e.printStackTrace ();
	    	return false;
	    }
    }
    
    protected synchronized boolean sendProtRespFilCl(int subtype, int id) {
        // Same frame as sendProtRespFil but with type TYPE_PRO_TIMEWIN; the header bar uses it to
        // clear the filter.
        sendShort2Bytes(3, TYPE_PRO_TIMEWIN, subtype);
        
        try {
            os.writeShort(id);
            if (applet.versionPweb>=14)
            	os.writeShort(clid);
            os.flush();
            return true;
        }
	    catch (IOException e) {
	    	e.printStackTrace ();
	    	return false;
	    }
    }
    
    /**
     * Window reply: header, id, optional clid, then x, y, width and height as shorts, then the
     * name as one length byte and one byte per char. writeByte keeps only the low eight bits, so a
     * 300-char name sends a length of 44 and chars above 255 lose their high byte.
     */
    protected synchronized boolean sendProtResponce(int subtype, int id, String DMSname, int x, int y, int width, int height) {
        sendShort2Bytes(3, TYPE_PRO_TIMEWIN, subtype);
        
        try {
            os.writeShort(id);
            if (applet.versionPweb>=14)
            	os.writeShort(clid);
            os.writeShort(x);
            os.writeShort(y);
            os.writeShort(width);
            os.writeShort(height);
            os.writeByte(DMSname.length());
            for (int i=0; i<DMSname.length(); i++)
                os.writeByte(DMSname.charAt(i));
            os.flush();
            return true;
        }
	    catch (IOException e) {
	    	e.printStackTrace ();
	    	return false;
	    }
    }
    
    protected void ProtWinMsg(DataInputStream is) throws IOException {
    	// x and y are signed, and the next two shorts are the right and bottom edges: x 10 and
    	// right 110 give width 100.
    	int x=is.readShort();
        int y=is.readShort();
        int width=is.readUnsignedShort()-x;
        int height=is.readUnsignedShort()-y;
        int attr=is.readInt();
        int opt=is.readUnsignedByte();
        // The top bit of the option byte asks for a beep once the label is set.
        boolean winBeep=(opt&0x80)>0;
        int resvd = is.readUnsignedByte();
        
        int size=is.readUnsignedByte();
        byte[] buffer=new byte[size];
        is.readFully(buffer);
        String token1=new String(buffer);

        size=is.readUnsignedByte();
        byte[] buffer2=new byte[size];
        is.readFully(buffer2);
        String token2=new String(buffer2);
        
        // Only the first ';'-separated field of the second string is shown, as the protocol
        // header's message.
        StringTokenizer st = new StringTokenizer(token2, ";");    
        
        String reqParm=applet.nextTok(st);
        protWinT.ProtHdrProt.setMsgLabel(reqParm);
        if (winBeep)
        	oneBeep();
    }
    
    protected void oneBeep() {
        Toolkit.getDefaultToolkit().beep();
    }
    
    protected void processTools() throws IOException {	        
        // A tools message carries one parameter byte; value 3 beeps, and other values are read and
        // ignored.
        int param = is.readUnsignedByte();
        if(param==3)
            oneBeep();
    }
     
    /**
     * Mouse reply carrying the element id; it returns true even when the write fails.
     */
    public synchronized boolean sendMouseA(int id, int subtype) {
    	
        sendShort2Bytes(3, TYPE_EVE_MOUSE, subtype);
        try {
            os.writeShort(id);
            if (applet.versionPweb>=14)
            	os.writeShort(clid);
            os.flush();
        } catch (IOException e) {
	    	e.printStackTrace ();
        }
        return true;
    }
     
    public synchronized void sendKeyA(int subtype, char ch, int modifiers, int keycode) {
                
        // Key reply: the char as two bytes, optional clid, then the modifiers and key code as
        // ints.
        sendShort2Bytes(11, TYPE_EVE_KEY, subtype);        
            
        try {
            os.writeChar(ch);
            if (applet.versionPweb>=14)
            	os.writeShort(clid);
            os.writeInt(modifiers);
            os.writeInt(keycode);
            os.flush();
        } catch (IOException e) {
	    	e.printStackTrace ();
        }
    }
    
    /**
     * Writes the header, the id and the optional clid without flushing; the caller flushes.
     */
    public void sendShort2BytesShort(int len, int typ, int subtyp, int id) {
    	sendShort2Bytes(len, typ, subtyp);
    	try {
    		os.writeShort(id);
    		if (applet.versionPweb>=14)
            	os.writeShort(clid);
    	} catch (IOException e) {
	    	e.printStackTrace ();
	    }
    }
  
    /**
     * Net-check reply with type TYPE_EVE_NETCHK, subtype 0 and id 0.
     */
    protected synchronized void sendNetCheckResponce() throws IOException {    
        sendShort2BytesShort(3, TYPE_EVE_NETCHK, 0, 0);
        try {
            os.flush();
        } catch (IOException e) {
	    	e.printStackTrace ();
        }
    }
}
