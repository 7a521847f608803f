/*
 * Drives the studio window end to end. Each test copies the example project into a temporary
 * folder, can splice extra j2se provider options into its XML, opens the frame with one provider
 * selected, and presses Generate... to reach the wizard dialog. The frame is built and buttons are
 * clicked on the event dispatch thread. The test thread polls for the dialog and for the option
 * saved in the project file, because both appear only after the click has run. openWizard sets the
 * shared fields project and frame, so it must run before pressGenerate or finishWith.
 */
package com.evdalor.firestorm.studio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import org.junit.After;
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

  /**
   * The temporary copy of the project that the window edits; finishWith parses it again to see
   * what was saved.
   */
  private File project;
  /**
   * Assigned on the event dispatch thread inside openWizard and read later by pressGenerate.
   */
  private StudioFrame frame;

  /**
   * Disposing every window also hides any wizard a test left open, so waitForDialog, which only
   * accepts showing dialogs, cannot return a stale one in the next test.
   */
  @After
  public void closeWindows() throws Exception {
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        for (Window w : Window.getWindows()) {
          w.dispose();
        }
      }
    });
  }

  @Test
  public void generatesWithTheWizardsValuesAndSavesThemInTheProject() throws Exception {
    // The ruby provider stores its target under the key outputDirectory, so the entered path is a
    // directory that the generated file must appear in.
    File out = new File(tmp.getRoot(), "ruby");
    finishWith(openWizard("ruby"), out, "ruby", "outputDirectory");
    assertTrue(new File(out, "CustomerDao.rb").isFile());
  }

  @Test
  public void sqlWizardSavesTheChosenFileAndReopensAtIt() throws Exception {
    File script = new File(tmp.getRoot(), "shop.sql");
    finishWith(openWizard("sql"), script, "sql", "outputFile");
    assertTrue(script.isFile());
    // Pressing Generate again opens a new wizard, and its first text field must show the saved
    // absolute path, which proves the option is read back from the project.
    assertEquals(script.getAbsolutePath(), find(pressGenerate(), JTextField.class, null).getText());
  }

  @Test
  public void j2seWizardDoesNotOfferHibernate() throws Exception {
    final WizardDialog dialog = openWizard("j2se");
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        // The strategy buttons are only in the component tree after Next has moved the wizard past
        // its first sheet.
        find(dialog, AbstractButton.class, "Next >").doClick();
      }
    });
    assertFalse(find(dialog, AbstractButton.class, "Hibernate").isEnabled());
  }

  @Test
  public void j2seWizardChoosesJdbcForASavedHibernateStrategy() throws Exception {
    // The extra option sits in the j2se provider-options element before the window loads the
    // project, so the wizard starts with hibernate as the saved strategy.
    final WizardDialog dialog = openWizard("j2se", "<option name=\"dao-strategy\" value=\"hibernate\"/>");
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        find(dialog, AbstractButton.class, "Next >").doClick();
      }
    });
    assertTrue(find(dialog, AbstractButton.class, "JDBC").isSelected());
  }

  /**
   * Opens the window on a copy of the example project, with the options added to the saved j2se options,
   * chooses the provider; returns its wizard.
   */
  private WizardDialog openWizard(final String providerId, String... j2seOptions) throws Exception {
    // TemporaryFolder.newFile throws if shop.xml already exists, so each test can call openWizard
    // only once.
    project = tmp.newFile("shop.xml");
    // REPLACE_EXISTING is required because newFile has already created an empty file at the
    // target.
    Files.copy(new File("examples/shop.xml").toPath(), project.toPath(), StandardCopyOption.REPLACE_EXISTING);
    for (String option : j2seOptions) {
      // Each option is inserted right after the opening j2se provider-options tag by plain text
      // replacement. If that tag is absent, the file is written back unchanged.
      Files.write(project.toPath(), new String(Files.readAllBytes(project.toPath()), "UTF-8").replace(
          "<provider-options provider=\"j2se\">", "<provider-options provider=\"j2se\">" + option).getBytes("UTF-8"));
    }
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        frame = new StudioFrame(project, load(project), new FireStormConfig());
        // The combo index is the provider's position in getProviderIds(). An unknown id gives -1,
        // which makes setSelectedIndex clear the selection.
        find(frame, JComboBox.class, null).setSelectedIndex(
            Arrays.asList(FireStormConfigHelper.getProviderIds()).indexOf(providerId));
        frame.setVisible(true);
      }
    });
    return pressGenerate();
  }

  /** Presses Generate... in the window; returns the wizard dialog once it shows. */
  private WizardDialog pressGenerate() throws InterruptedException {
    // invokeLater lets the test thread go on without waiting for the click handler to return;
    // waitForDialog then polls for the result.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        find(frame, AbstractButton.class, "Generate...").doClick();
      }
    });
    return waitForDialog();
  }

  /** Enters the path in the wizard, presses Finish and waits until the project holds it as the option. */
  private void finishWith(final WizardDialog dialog, final File path, String providerId, String key) throws Exception {
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        find(dialog, JTextField.class, null).setText(path.getPath());
        find(dialog, AbstractButton.class, "Finish").doClick();
      }
    });
    // Polls every 100 ms for up to 20 seconds until the reloaded project holds the path under key.
    // On timeout the loop ends and the assertion below fails, reporting the last value read.
    long end = System.currentTimeMillis() + 20000;
    String saved = null;
    while (!path.getPath().equals(saved) && System.currentTimeMillis() < end) {
      Thread.sleep(100);
      try {
        saved = ProjectParser.loadProject(project).getProviderOptions(providerId).get(key);
      }
      catch (IOException e) {
        // read while the window was writing the file: read it again
      }
    }
    assertEquals(path.getPath(), saved);
  }

  private static Project load(File project) {
    try {
      return ProjectParser.loadProject(project);
    }
    catch (IOException e) {
      // Wrapped as unchecked because load is called from Runnable.run, which cannot throw a
      // checked IOException.
      throw new IllegalStateException(e);
    }
  }

  private static WizardDialog waitForDialog() throws InterruptedException {
    // 200 tries 50 ms apart give the dialog about 10 seconds to appear.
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
      // text is only compared after a cast to AbstractButton, so callers pass null for any type
      // that is not a button.
      if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText()))) {
        return type.cast(child);
      }
      // Depth first: a child's whole subtree is searched before its next sibling, and that order
      // defines which match counts as first.
      if (child instanceof Container) {
        T found = find((Container) child, type, text);
        if (found != null) {
          return found;
        }
      }
    }
    // Callers dereference the result directly, so a missing component ends the test with a
    // NullPointerException.
    return null;
  }
}
