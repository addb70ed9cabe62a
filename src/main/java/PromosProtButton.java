import java.awt.Button;

/**
 * A button of the protocol window's header; the header adds its listeners.
 */
public class PromosProtButton extends Button {
	/**
	 * AWT uses the label as the action command when none is set.
	 */
	public PromosProtButton (PromosProtWinHeader header, String label) {
		super(label);
	}
}
