package com.evdalor.firestorm.studio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evdalor.firestorm.config.dom.FireStormConfig;
import com.evdalor.firestorm.config.dom.FireStormConfigHelper;
import com.evdalor.firestorm.project.dom.Project;
import com.evdalor.firestorm.project.parser.xml4j.ProjectParser;
import com.evdalor.swing.WizardDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The studio window runs a provider through its wizard, generates with the values entered there and
 * saves the provider's options into the project file. Needs a display (Xvfb on CI).
 */
public class StudioFrameTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void generatesWithTheWizardsValuesAndSavesThemInTheProject() throws Exception {
    final File project = tmp.newFile("shop.xml");
    Files.copy(new File("examples/shop.xml").toPath(), project.toPath(), StandardCopyOption.REPLACE_EXISTING);
    final File out = new File(tmp.getRoot(), "ruby");
    final StudioFrame[] frame = new StudioFrame[1];
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        frame[0] = new StudioFrame(project, load(project), new FireStormConfig());
        find(frame[0], JComboBox.class, null).setSelectedIndex(
            Arrays.asList(FireStormConfigHelper.getProviderIds()).indexOf("ruby"));
        frame[0].setVisible(true);
      }
    });
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        find(frame[0], AbstractButton.class, "Generate...").doClick();
      }
    });
    final WizardDialog dialog = waitForDialog();
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        find(dialog, JTextField.class, null).setText(out.getPath());
        find(dialog, AbstractButton.class, "Finish").doClick();
      }
    });
    try {
      long end = System.currentTimeMillis() + 20000;
      while (!out.getPath().equals(load(project).getProviderOptions("ruby").get("outputDirectory"))
          && System.currentTimeMillis() < end) {
        Thread.sleep(100);
      }
      assertEquals(out.getPath(), load(project).getProviderOptions("ruby").get("outputDirectory"));
      assertTrue(new File(out, "CustomerDao.rb").isFile());
    }
    finally {
      frame[0].dispose();
    }
  }

  private static Project load(File project) {
    try {
      return ProjectParser.loadProject(project);
    }
    catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  private static WizardDialog waitForDialog() throws InterruptedException {
    for (int i = 0; i < 200; i++) {
      for (Window w : Window.getWindows()) {
        if (w instanceof WizardDialog && w.isShowing()) {
          return (WizardDialog) w;
        }
      }
      Thread.sleep(50);
    }
    throw new AssertionError("no wizard dialog");
  }

  /** The first component of the type (with the text, for a button) in the container's tree. */
  private static <T extends Component> T find(Container c, Class<T> type, String text) {
    for (Component child : c.getComponents()) {
      if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText()))) {
        return type.cast(child);
      }
      if (child instanceof Container) {
        T found = find((Container) child, type, text);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }
}
