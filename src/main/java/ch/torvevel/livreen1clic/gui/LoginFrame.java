/*
 * Program entry and login window. The constructor enables the Java Access Bridge and checks web
 * service access through NetbiblioManager. It then either builds a number and password form
 * prefilled from SettingsManager or shows an error. The static login() reads the static fields the
 * constructor sets, so it needs a prior construction with the service reachable. On success
 * login() stores the credentials, hides this window and opens MainFrame. popUp shows a message in
 * a small frame that a click or key closes.
 */
package ch.torvevel.livreen1clic.gui;

import ch.torvevel.livreen1clic.file_manager.SettingsManager;
import ch.torvevel.livreen1clic.netbiblio_manager.Auditeur;
import ch.torvevel.livreen1clic.netbiblio_manager.NetbiblioManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRootPane;
import javax.swing.JTextField;

public class LoginFrame extends JFrame {
	private static final long serialVersionUID = 1L;
	/**
	 * Static so the static login() can reach the widgets; each new LoginFrame replaces them.
	 */
	static JLabel numeroLabel, passwordLabel;
	static JTextField userNameField;
	static JPasswordField passwordField;
	static JButton okButton, exitButton;	
	static JRootPane rootPane;
	static LoginFrame myself;
	static MainFrame mainFrame;
	static Font mainFont = new Font("SansSerif", Font.BOLD, 30);
	static SettingsManager sm;
	static NetbiblioManager nm;

	
	public static void main(String[] arguments) {
        try {
			new LoginFrame(false);
		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}
	
	// Constructeur
	public LoginFrame(boolean disconnect) {
		super("Livre en 1 clic, connexion.");
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		
		// active le Java Access Bridge
		String javaHome = System.getProperty("java.home");
	    File f = new File(javaHome);
	    f = new File(f, "bin");
	    f = new File(f, "jabswitch.exe");
	    System.out.println(f + "    exists: " + f.exists());
	    // A failed launch is only printed, so the window still opens. The path goes as one
	    // argument, as it may hold spaces (C:\Program Files\...).
	    try {
	      Runtime.getRuntime().exec(new String[] { f.toString(), "-enable" });
	    } catch (Exception e) {
	      e.printStackTrace();
	    }
	    
		sm = new SettingsManager();
		nm = new NetbiblioManager();
		JPanel jp = new JPanel();
		setFont(mainFont);
		// The form, Auditeur.init and the automatic login all depend on this result.
		boolean accesWS = nm.checkWSAccess();
		if(accesWS) {
			Auditeur.init();
			jp.setLayout(new GridLayout(3, 2));

			numeroLabel = new JLabel("Numéro BSR:", JLabel.RIGHT);
			numeroLabel.setFont(mainFont);
			passwordLabel = new JLabel("Mot de passe:", JLabel.RIGHT);
			passwordLabel.setFont(mainFont);
			userNameField = new JTextField(10);
			// Prefills the saved credentials; focusing either field selects its text, so typing
			// replaces it.
			if(sm.getUser()!= null){
				userNameField.setText(sm.getUser());
			}
			userNameField.addFocusListener(new FocusAdapter() {
				@Override
				public void focusGained(FocusEvent evt) {
					userNameField.selectAll();
				}
			});
			passwordField = new JPasswordField(10);
			if(sm.getPassword()!= null){
				passwordField.setText(sm.getPassword());
			}
			
			passwordField.addFocusListener(new FocusAdapter() {
				@Override
				public void focusGained(FocusEvent evt) {
					passwordField.selectAll();
				}
			});
			userNameField.setFont(mainFont);
			passwordField.setFont(mainFont);
			
			okButton = new JButton("Connecter");
			exitButton = new JButton("Sortir");
			okButton.setFont(mainFont);
			// Gives the buttons Alt+C and Alt+S shortcuts.
			okButton.setMnemonic(KeyEvent.VK_C);
			exitButton.setMnemonic(KeyEvent.VK_S);
	
			ActionListener actionListener = new ActionListener() {
				public void actionPerformed(ActionEvent actionEvent) {
					login();
				}
			};
	
			// Add actionListener to button
			okButton.addActionListener(actionListener);
			jp.add(numeroLabel);
			jp.add(userNameField);
			jp.add(passwordLabel);
			jp.add(passwordField);
			jp.add(new JLabel(""));
			jp.add(okButton);
			
			rootPane = getRootPane();
	        // Makes Enter in either field press Connecter.
	        rootPane.setDefaultButton(okButton);
		} else {
			JLabel messageErreur = new JLabel("Connexion au serveur de livres sur internet impossible.");
			messageErreur.setFont(mainFont);
			jp.add(messageErreur);
			JLabel messageErreur2 = new JLabel("Si vous ne trouvez pas de solution, appelez-nous!");
			messageErreur2.setFont(mainFont);
			jp.add(messageErreur2);
			
			popUp("Connexion au serveur de livres sur internet impossible."); 
		}
		// If the logo cannot be loaded, the exception is printed and the window opens without it.
		try {
			URL logo = this.getClass().getResource("/images/logo.png");
			JLabel picLabel = new JLabel(new ImageIcon(logo));
			add(picLabel, BorderLayout.WEST);
		}
		catch (Exception e) {System.out.println(e.toString());}

		add(jp, BorderLayout.CENTER);
		this.setPreferredSize(new Dimension(1000, 180));
		pack();
        setLocationRelativeTo(null);
        setVisible(true);
        // Set after setVisible; login() uses it to hide this window.
        myself = this;
        
        // connexion automatique si des identifiants sont enregistrés et les champs construits
        if(accesWS && sm.getPassword() != null && sm.getUser() != null && !sm.getUser().isEmpty() && !disconnect) 
        	login();
	}
	
	// login du LoginFrame
	protected static void login() {
		Auditeur connectingAuditeur = null;
		String userName = userNameField.getText();
		String password = passwordField.getText();
		System.out.println("login: *" + userName + "*");
		// Both fields must be non-empty before the server is asked; otherwise the user is told and
		// nothing is saved.
		if (userName != null && password != null && !userName.isEmpty() && !password.isEmpty()){
			connectingAuditeur = Auditeur.checkLogin(userName, password);
		} else {	
			popUp("Entrez un numéro et un mot de passe.");
			return;
		}
		// A null result from checkLogin means the credentials were refused.
		if(connectingAuditeur != null){
			// enregistre les identifiants dans le fichier de configuration
			sm.saveUser(userName);
			sm.savePassword(password);
			myself.setVisible(false);
			// Visite1 is null until a successful login writes it, so only that login passes true
			// to MainFrame; later logins that read it back pass false.
			if(sm.getVisite1() == null){
				sm.saveVisite1("dejavenu!");
				mainFrame = new MainFrame(connectingAuditeur, true);
			} else {
				mainFrame = new MainFrame(connectingAuditeur, false);
			}
		} else {
			popUp("Informations de connexion incorrectes.");
		}
	
	}
	
	// montre un message d'alerte qui s'enleve avec une touche ou un clic
	static void popUp(String message){
		// Each call opens a new frame. Any key on the button closes it, not only Enter.
		JFrame frame = new JFrame("Message");
		// The message is the button's own label. Clicking it or pressing any key while it has
		// focus disposes the frame.
		JButton button = new JButton(message);
		button.setFont(mainFont);
		
		KeyListener kL = new KeyListener() {
			public void keyPressed(KeyEvent keyEvent) {
				((JFrame)((JButton)keyEvent.getSource()).getTopLevelAncestor()).dispose();
			}
			
			@Override
			public void keyTyped(KeyEvent keyEvent) {
			}

			@Override
			public void keyReleased(KeyEvent keyEvent) {
			}	
		};
		button.addKeyListener(kL);
		
		ActionListener okL = new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				((JFrame)((JButton)actionEvent.getSource()).getTopLevelAncestor()).dispose();
			}
		};
		// Add actionListener to button
		button.addActionListener(okL);
		frame.setLocationRelativeTo(null);
		frame.add(button);
		frame.pack();
		frame.setVisible(true);
	}
}
