package com.evdalor.firestorm.api.studio;

import com.evdalor.firestorm.config.dom.FireStormConfig;

import java.io.File;

import javax.swing.JFrame;

/**
 * The window that hosts the providers' wizards, as seen by the providers and their pages.
 */
public interface Studio {

  /** @return the main window, the parent of dialogs */
  JFrame getFrame();

  /** Asks the user for a directory. @return the directory, or null if the user cancelled */
  File chooseDir();

  /** Shows the text in a viewer window with the given title. */
  void showTextFile(String title, String text);

  /** @return the FireStorm configuration in use */
  FireStormConfig getFireStormConfig();
}
