package com.ibm.clio.help;

import com.ibm.clio.gui.ClioGUI;

import java.awt.Dimension;
import java.io.IOException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

/**
 * Opens the program's help, the page help.html beside this class, in a window of its own. The
 * window is built on the first call and shown again on later ones.
 */
public class HelpManager {

    protected ClioGUI gui;
    protected JFrame helpFrame;

    public HelpManager(ClioGUI gui) {
        this.gui = gui;
    }

    public void displayHelp() {
        if (helpFrame == null) {
            URL page = HelpManager.class.getResource("help.html");
            JEditorPane pane;
            try {
                pane = new JEditorPane(page);
            } catch (IOException e) {
                JOptionPane.showMessageDialog(gui, "Cannot open the help: " + e,
                                              "Help", JOptionPane.ERROR_MESSAGE);
                return;
            }
            pane.setEditable(false);
            helpFrame = new JFrame("Clio Help");
            helpFrame.getContentPane().add(new JScrollPane(pane));
            helpFrame.setSize(new Dimension(600, 500));
            helpFrame.setLocationRelativeTo(gui);
        }
        helpFrame.setVisible(true);
        helpFrame.toFront();
    }
}
