package com.evdalor.swing;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Shows a panel on its own in a frame, for trying it out by hand.
 */
public class PanelTester {

  /**
   * Shows the panel in a 600x450 frame; closing the frame ends the program.
   */
  public static void displayPanel(final JPanel panel) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        JFrame frame = new JFrame(panel instanceof PropertySheet ? ((PropertySheet) panel).getTitle() : "Panel Tester");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setContentPane(panel);
        frame.setSize(600, 450);
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
      }
    });
  }
}
