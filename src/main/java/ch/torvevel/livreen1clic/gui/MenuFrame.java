/*
 * Standalone window of five large menu buttons stacked in one GridBagLayout column: wish list,
 * book search, new titles, books by genre and a second book search. main builds it on the event
 * dispatch thread. The constructor only lays out the buttons.
 */
package ch.torvevel.livreen1clic.gui;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class MenuFrame extends JFrame {

	private JPanel contentPane;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// Swing components are meant to be created and shown on the event dispatch thread, which
		// invokeLater provides.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					MenuFrame frame = new MenuFrame();
					frame.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Create the frame.
	 */
	public MenuFrame() {
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// Fixed position and size; pack is not called, so these bounds stay as set.
		setBounds(100, 100, 344, 308);
		contentPane = new JPanel();
		// Adds a 5-pixel margin on every side.
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		GridBagLayout gbl_contentPane = new GridBagLayout();
		// Each array has one more entry than the columns or rows in use. That extra column and row
		// have size 0 and weight Double.MIN_VALUE, so leftover space goes to them and the buttons
		// keep their sizes. Widths and heights are minimums: a button taller than 47 pixels makes
		// its row taller.
		gbl_contentPane.columnWidths = new int[]{301, 0};
		gbl_contentPane.rowHeights = new int[]{47, 47, 47, 47, 47, 0};
		gbl_contentPane.columnWeights = new double[]{0.0, Double.MIN_VALUE};
		gbl_contentPane.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
		contentPane.setLayout(gbl_contentPane);
		
		JButton btnListeVoeux = new JButton("Liste de voeux");
		btnListeVoeux.setFont(new Font("SansSerif", Font.BOLD, 30));
		btnListeVoeux.setSize(new Dimension(1300, 0));
		GridBagConstraints gbc_btnListeVoeux = new GridBagConstraints();
		// HORIZONTAL fill stretches each button to the full column width of at least 301 pixels.
		gbc_btnListeVoeux.fill = GridBagConstraints.HORIZONTAL;
		// A 5-pixel bottom inset leaves a gap below each button except the last, which sets no
		// insets.
		gbc_btnListeVoeux.insets = new Insets(0, 0, 5, 0);
		gbc_btnListeVoeux.gridx = 0;
		gbc_btnListeVoeux.gridy = 0;
		contentPane.add(btnListeVoeux, gbc_btnListeVoeux);
		
		JButton btnRecherche = new JButton("Recherche de livre");
		btnRecherche.setFont(new Font("SansSerif", Font.BOLD, 30));
		GridBagConstraints gbc_btnRecherche = new GridBagConstraints();
		gbc_btnRecherche.fill = GridBagConstraints.HORIZONTAL;
		gbc_btnRecherche.insets = new Insets(0, 0, 5, 0);
		gbc_btnRecherche.gridx = 0;
		gbc_btnRecherche.gridy = 1;
		contentPane.add(btnRecherche, gbc_btnRecherche);
		
		JButton btnNouveautes = new JButton("Nouveautés");
		btnNouveautes.setFont(new Font("SansSerif", Font.BOLD, 30));
		GridBagConstraints gbc_btnNouveautes = new GridBagConstraints();
		gbc_btnNouveautes.fill = GridBagConstraints.HORIZONTAL;
		gbc_btnNouveautes.insets = new Insets(0, 0, 5, 0);
		gbc_btnNouveautes.gridx = 0;
		gbc_btnNouveautes.gridy = 2;
		contentPane.add(btnNouveautes, gbc_btnNouveautes);
		
		JButton btnGenres = new JButton("Livres par genre");
		btnGenres.setFont(new Font("SansSerif", Font.BOLD, 30));
		GridBagConstraints gbc_btnGenres = new GridBagConstraints();
		gbc_btnGenres.fill = GridBagConstraints.HORIZONTAL;
		gbc_btnGenres.insets = new Insets(0, 0, 5, 0);
		gbc_btnGenres.gridx = 0;
		gbc_btnGenres.gridy = 3;
		contentPane.add(btnGenres, gbc_btnGenres);
		
		JButton btnRechercheLivres = new JButton("Recherche de livres");
		btnRechercheLivres.setFont(new Font("SansSerif", Font.BOLD, 30));
		GridBagConstraints gbc_btnRechercheLivres = new GridBagConstraints();
		gbc_btnRechercheLivres.fill = GridBagConstraints.HORIZONTAL;
		gbc_btnRechercheLivres.gridx = 0;
		gbc_btnRechercheLivres.gridy = 4;
		contentPane.add(btnRechercheLivres, gbc_btnRechercheLivres);
	}

}
