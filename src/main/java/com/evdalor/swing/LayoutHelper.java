package com.evdalor.swing;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.util.Arrays;

/**
 * Short-hands for GridBagLayout grids and their constraints.
 */
public class LayoutHelper {

  /**
   * @return a grid of rows x cols cells that share the space evenly
   */
  public static LayoutManager gbl(int rows, int cols) {
    GridBagLayout gbl = new GridBagLayout();
    gbl.rowWeights = weights(rows, 1.0);
    gbl.columnWeights = weights(cols, 1.0);
    return gbl;
  }

  /**
   * @return a form grid of rows x cols cells: the last column takes the spare width and the
   * last row the spare height, so the rows above it stay at the top
   */
  public static LayoutManager gbl2(int rows, int cols) {
    GridBagLayout gbl = new GridBagLayout();
    gbl.rowHeights = new int[rows];   // makes the grid hold all the rows, even an empty last one
    gbl.rowWeights = weights(rows, 0.0);
    gbl.rowWeights[rows - 1] = 1.0;
    gbl.columnWeights = weights(cols, 0.0);
    gbl.columnWeights[cols - 1] = 1.0;
    return gbl;
  }

  /**
   * @return constraints for the cell at column x, row y: top-left, filled across
   */
  public static GridBagConstraints gbc(int x, int y) {
    return gbc(x, y, 1, 1);
  }

  /**
   * @return constraints for w columns by h rows from column x, row y
   */
  public static GridBagConstraints gbc(int x, int y, int w, int h) {
    return new GridBagConstraints(x, y, w, h, 0.0, 0.0, GridBagConstraints.NORTHWEST,
        GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 4), 0, 0);
  }

  /**
   * @return constraints for the cell at column x, row y, filled both ways and taking spare space
   */
  public static GridBagConstraints gbcFill(int x, int y) {
    return new GridBagConstraints(x, y, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
        GridBagConstraints.BOTH, new Insets(2, 4, 2, 4), 0, 0);
  }

  private static double[] weights(int n, double weight) {
    double[] w = new double[n];
    Arrays.fill(w, weight);
    return w;
  }
}
