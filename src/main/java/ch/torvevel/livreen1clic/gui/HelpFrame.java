/*
 * Opens a window that shows the bundled help page /html/aide.html in a read-only, scrolling HTML
 * pane; Escape on the pane hides the window.
 */
package ch.torvevel.livreen1clic.gui;

import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.IOException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.text.html.HTMLEditorKit;

public class HelpFrame extends JFrame {
	JPanel panel;
	/**
	 * Lets the anonymous key listener reach this frame.
	 */
	HelpFrame myself = this;
	
	public HelpFrame(){
		super("Aide");
		
		URL aide = getClass().getResource("/html/aide.html");
		JEditorPane htmlPane = null;
		try {
			htmlPane = new JEditorPane();
			htmlPane.setEditorKit(new HTMLEditorKit());
			// Loads the classpath resource. On IOException only a message is printed, and the
			// scroll pane is never added to the frame.
			htmlPane.setPage(aide);
			htmlPane.setEditable(false);
			add(new JScrollPane(htmlPane));
			htmlPane.setPreferredSize(new Dimension(1024, 800));
		} catch (IOException ioe) {
			System.err.println("Error displaying " + aide);
		}
		 
		KeyListener kL = new KeyListener() {
		    @Override
			public void keyPressed(KeyEvent keyEvent) {
				if(keyEvent.getKeyCode() == KeyEvent.VK_ESCAPE) {
					myself.setVisible(false);
				}	 
			}
			@Override public void keyTyped(KeyEvent keyEvent) {}
			@Override public void keyReleased(KeyEvent keyEvent) {}	
		};
		
		htmlPane.addKeyListener(kL);
		pack();
        setLocationRelativeTo(null);
        setVisible(true);
	}
}
