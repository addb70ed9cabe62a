/*
 * Builds a tab control from a row of buttons over a CardLayout panel. addTab puts a button in the
 * row and the component in the card panel under the same name. A click shows the card named by the
 * button's label and recolours the row so that only the button whose label equals selTab is
 * highlighted.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Panel;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * A plain tab control, which AWT lacks: a row of buttons, one a tab, over a CardLayout.
 */
public class PromosProtTabs extends Panel implements ActionListener {
	protected Panel			tabRow;
	protected Panel			cards;
	protected CardLayout	cardLay;
	protected String		selTab;
	
	public PromosProtTabs () {
		setLayout(new BorderLayout());
		tabRow	 =new Panel(new FlowLayout(FlowLayout.LEFT, 2, 2));
		cardLay	 =new CardLayout();
		cards	 =new Panel(cardLay);
		add(tabRow, BorderLayout.NORTH);
		add(cards,  BorderLayout.CENTER);
	}
	
	public void addTab(String name, Component c) {
		Button	b=new Button(name);
		b.addActionListener(this);
		tabRow.add(b);
		cards.add(c, name);
		// The first tab added becomes the selection, which matches the card that CardLayout shows
		// first.
		if (selTab==null)
			selTab=name;
		refreshTabs();
	}
	
	/**
	 * This only switches the card and selTab; the buttons keep their colours until refreshTabs
	 * runs, as actionPerformed does next.
	 */
	public void selectTab(String name) {
		selTab=name;
		cardLay.show(cards, name);
	}
	
	/**
	 * Marks the button of the selected tab.
	 */
	public void refreshTabs() {
		for (int i=0; i<tabRow.getComponentCount(); i++) {
			Button	b=(Button)tabRow.getComponent(i);
			// Buttons are matched to the selection by label, so two tabs with the same name would
			// both be highlighted.
			b.setBackground(b.getLabel().equals(selTab) ? SystemColor.controlHighlight : SystemColor.control);
		}
	}
	
	public void actionPerformed(ActionEvent e) {
		selectTab(e.getActionCommand());
		refreshTabs();
	}
}
