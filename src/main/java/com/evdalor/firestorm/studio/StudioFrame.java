/*
 * Opens a Swing window for one project file and runs code-generation providers against it. main
 * reads the arguments, installs the configuration and loads the project, then builds the frame on
 * the event thread. The Generate button maps the combo's selected index to a provider id. generate
 * runs the wizard and setup check on the event thread, then calls generateCode on a separate
 * thread, with WindowProgressListener passing messages and progress back through invokeLater. The
 * follow-up work then runs on the event thread: it saves the options, reloads the project and
 * re-enables the button.
 */
package com.evdalor.firestorm.studio;

import com.evdalor.common.progress.ProgressListener;
import com.evdalor.firestorm.api.codegen.CodeGenInit;
import com.evdalor.firestorm.api.codegen.Provider;
import com.evdalor.firestorm.api.codegen.ProviderOptions;
import com.evdalor.firestorm.api.studio.Studio;
import com.evdalor.firestorm.config.dom.FireStormConfig;
import com.evdalor.firestorm.config.dom.FireStormConfigHelper;
import com.evdalor.firestorm.config.parser.ConfigParser;
import com.evdalor.firestorm.project.dom.Project;
import com.evdalor.firestorm.project.parser.xml4j.ProjectParser;
import com.evdalor.swing.Wizard;
import com.evdalor.swing.WizardDialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * The studio window: opens a project file, offers every provider, shows the chosen provider's
 * wizard, generates the code (progress shown in the window) and saves the provider's options
 * back into the project file.
 * <pre>
 * java com.evdalor.firestorm.studio.StudioFrame PROJECT_FILE [-config CONFIG_FILE]
 * </pre>
 */
public class StudioFrame extends JFrame implements Studio {

  private File projectFile;
  private Project project;
  private FireStormConfig config;
  /**
   * Ids are kept in the same order as the combo items added below, so a selected index maps
   * straight back to its provider id.
   */
  private String[] providerIds;

  private JComboBox<String> cmbProvider = new JComboBox<String>();
  private JButton btnGenerate = new JButton();
  private JProgressBar progressBar = new JProgressBar();
  private JTextArea txtLog = new JTextArea();

  public StudioFrame(File projectFile, Project project, FireStormConfig config) {
    super("FireStorm/DAO Studio - " + projectFile.getName());
    this.projectFile = projectFile;
    this.project = project;
    this.config = config;

    providerIds = FireStormConfigHelper.getProviderIds();
    for (int i = 0; i < providerIds.length; i++) {
      cmbProvider.addItem(providerIds[i] + " - " + FireStormConfigHelper.getProvider(providerIds[i]).getDescription());
    }
    btnGenerate.setAction(new AbstractAction("Generate...") {
      public void actionPerformed(ActionEvent e) {
        generate(providerIds[cmbProvider.getSelectedIndex()]);
      }
    });
    txtLog.setEditable(false);

    JPanel pnlTop = new JPanel(new FlowLayout(FlowLayout.LEFT));
    pnlTop.add(new JLabel("Provider:"));
    pnlTop.add(cmbProvider);
    pnlTop.add(btnGenerate);
    getContentPane().add(pnlTop, BorderLayout.NORTH);
    getContentPane().add(new JScrollPane(txtLog), BorderLayout.CENTER);
    getContentPane().add(progressBar, BorderLayout.SOUTH);

    setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    setSize(700, 500);
    setLocationRelativeTo(null);
  }

  /**
   * Runs the provider: wizard, setup check, code generation in the background, then (on the
   * event thread) its completed action and the saving of its options into the project file.
   */
  private void generate(final String providerId) {
    final Provider provider = FireStormConfigHelper.getProvider(providerId);
    // Defaults come first and the values stored in the project are read over them, so any option
    // the project file lacks keeps its default.
    final ProviderOptions options = provider.getDefaultOptions(project);
    provider.readOptions(project.getProviderOptions(providerId), options);
    Wizard wizard = provider.getWizard(this, project, options);
    // A provider with no wizard skips the dialog; cancelling the wizard ends the run before the
    // log or button change.
    if (wizard != null && !new WizardDialog(this, wizard).showWizard()) {
      return;
    }
    // A false result stops the run here, before any background work starts.
    if (!provider.validateSetup(this, project, options)) {
      return;
    }

    // The button stays disabled until the event-thread block after generation, so only one
    // generation runs at a time.
    btnGenerate.setEnabled(false);
    txtLog.setText("");
    // A new listener per run makes its failed flag start out false.
    final WindowProgressListener listener = new WindowProgressListener();
    new Thread("generate " + providerId) {
      public void run() {
        long start = System.currentTimeMillis();
        boolean ok = false;
        try {
          provider.generateCode(project, options, listener);
          ok = true;
        }
        catch (Exception e) {
          e.printStackTrace();
          // The exception goes to the log and sets the failed flag, the same path a provider takes
          // when it reports the failure itself.
          listener.failed(e.toString());
        }
        // a provider may also report its failure to the listener only
        final boolean success = ok && !listener.failed;
        // Elapsed time is taken on the worker thread, so it does not include the wait for the
        // event thread.
        final long elapsed = System.currentTimeMillis() - start;
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            if (success) {
              provider.completedAction(StudioFrame.this, project, options, elapsed);
              log("Generated in " + elapsed + " ms");
            }
            // Options are saved whether or not generation succeeded, so the choices made in the
            // wizard are kept either way.
            saveOptions(provider, options);
            btnGenerate.setEnabled(true);
          }
        });
      }
    }.start();
  }

  /** Saves the provider's options into the project file and reloads the project. */
  private void saveOptions(Provider provider, ProviderOptions options) {
    Map<String, String> map = new HashMap<String, String>();
    provider.writeOptions(map, options);
    try {
      ProjectParser.saveProviderOptions(projectFile, provider.getProviderId(), map);
      // Reloading replaces the project, so the next generate reads the options just written.
      project = ProjectParser.loadProject(projectFile);
      log("Options saved in " + projectFile);
    }
    catch (IOException e) {
      // A failed save is only logged; the project field keeps what it held before.
      log("Options not saved: " + e.getMessage());
    }
  }

  /** Appends a line to the log area; call on the event thread. */
  private void log(String line) {
    txtLog.append(line + "\n");
  }

  public JFrame getFrame() {
    return this;
  }

  public File chooseDir() {
    JFileChooser chooser = new JFileChooser();
    chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    // A cancelled chooser returns null rather than a directory.
    if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
      return null;
    }
    return chooser.getSelectedFile();
  }

  public void showTextFile(String title, String text) {
    JTextArea txt = new JTextArea(text);
    txt.setEditable(false);
    txt.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
    txt.setCaretPosition(0);
    JFrame frame = new JFrame(title);
    frame.getContentPane().add(new JScrollPane(txt));
    // Closing this text window only disposes it, while closing the main window exits the program.
    frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    frame.setSize(600, 450);
    frame.setLocationRelativeTo(this);
    frame.setVisible(true);
  }

  public FireStormConfig getFireStormConfig() {
    return config;
  }

  /** Shows the generation's progress in the window; may be called from any thread. */
  private class WindowProgressListener implements ProgressListener {

    /**
     * Set by failed() and read once generateCode has returned, to decide whether the run counts as
     * a success.
     */
    boolean failed;

    public void message(final String message) {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          log(message);
        }
      });
    }

    public void progress(int i, int total) {
      // The provider's index is zero-based, so progress(0, 10) shows 1 of 10 as done.
      showProgress(i + 1, total);
    }

    public void reset() {
      // Shows 0 of 1, an empty bar; complete() shows 1 of 1, a full bar.
      showProgress(0, 1);
    }

    public void complete() {
      showProgress(1, 1);
    }

    private void showProgress(final int done, final int total) {
      // The listener is called from the generating thread, so the bar is changed only through the
      // event queue.
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          progressBar.setMaximum(total);
          progressBar.setValue(done);
        }
      });
    }

    public void failed(String message) {
      failed = true;
      // Going through message() puts the failure in the log with a "Failed: " prefix.
      message("Failed: " + message);
    }
  }

  /**
   * Opens the window on a project file: <code>PROJECT_FILE [-config CONFIG_FILE]</code>.
   */
  public static void main(String[] args) {
    File projectFile = null;
    File configFile = null;
    // "-config" takes the next argument and the first argument without a leading dash is the
    // project file. Any other argument clears the project file and leads to the usage message. For
    // example, "p.xml -config c.xml" works, while "a.xml b.xml" or a trailing "-config" with no
    // value prints usage.
    for (int i = 0; i < args.length; i++) {
      if (args[i].equals("-config") && i + 1 < args.length) {
        configFile = new File(args[++i]);
      }
      else if (projectFile == null && !args[i].startsWith("-")) {
        projectFile = new File(args[i]);
      }
      else {
        projectFile = null;
        break;
      }
    }
    if (projectFile == null) {
      System.err.println("usage: StudioFrame PROJECT_FILE [-config CONFIG_FILE]");
      System.exit(1);
    }

    CodeGenInit.init();
    final FireStormConfig config;
    final Project project;
    try {
      // Without -config a new default configuration is used. It is installed before the frame
      // exists because the constructor asks the helper for the provider ids.
      config = configFile == null ? new FireStormConfig() : ConfigParser.loadFireStormConfig(configFile);
      FireStormConfigHelper.setFireStormConfig(config);
      project = ProjectParser.loadProject(projectFile);
    }
    catch (Exception e) {
      System.err.println(e.getMessage());
      System.exit(1);
      // The return makes the final locals definitely assigned on every path that reaches the code
      // below.
      return;
    }
    // projectFile is reassigned in the loop, so it is copied into a final variable that the
    // Runnable can capture.
    final File file = projectFile;
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        new StudioFrame(file, project, config).setVisible(true);
      }
    });
  }
}
