import java.applet.Applet;
import java.io.IOException;
import java.net.Socket;
import java.net.URL;
import java.util.StringTokenizer;

/**
 * The applet that starts the client: it reads its parameters, connects back to the host and port
 * it was loaded from and hands the connection to a PromosProtThread.
 */
public class PromosProtApplet extends Applet {
	public int				parentid;
	public int				appletRunTimeIDP;
	public int				versionPweb;
	public int				versPwebMajor;
	public int				versPwebMinor;
	public PromosProtWindow	protWin;

	public void init() {
		parentid		 =intParam("parentid");
		appletRunTimeIDP =intParam("appletRunTimeIDP");
		versionPweb		 =intParam("versionPweb");
		versPwebMajor	 =intParam("versPwebMajor");
		versPwebMinor	 =intParam("versPwebMinor");
		
		// An unsigned applet may only connect back to the host and port it came from.
		URL		code=getCodeBase();
		int		port=code.getPort()<0 ? code.getDefaultPort() : code.getPort();
		try {
			Socket socket=new Socket(code.getHost(), port);
			new PromosProtThread(this, socket, getParameter("request"), this).start();
		}
		catch (IOException e) {
			// Nothing retries and no thread starts.
			e.printStackTrace ();
		}
	}
	
	/**
	 * A missing parameter gives 0; a non-integer value throws NumberFormatException out of init.
	 */
	protected int intParam(String name) {
		String s=getParameter(name);
		return s==null ? 0 : Integer.parseInt(s.trim());
	}
	
	/**
	 * The next token, or "" when there is none.
	 */
	public String nextTok(StringTokenizer st) {
		if (st.hasMoreTokens())
			return st.nextToken();
		return "";
	}
}
