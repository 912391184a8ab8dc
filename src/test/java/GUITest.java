/*
 * Drives the GUI's Swing window through its content-pane children, checking the starting controls,
 * the PLY file chooser, extension parsing, and the Go action that writes Data.ini and prints
 * progress. Each test gets a fresh GUI from the field initialisers, and controls are fetched by
 * child index, so reordering the content pane breaks every field. Clicks that open a modal dialog
 * go through dialogOf, and close disposes every window after each test so dialogs never carry
 * over.
 */
import static org.junit.Assert.*;

import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javax.swing.*;
import javax.swing.filechooser.FileFilter;

import org.junit.After;
import org.junit.Test;

public class GUITest {

    private final GUI gui = new GUI();
    /**
     * Child indices 0 to 6 are label, file field, Choose, Flip?, label, smoothing field and Go;
     * startOpensTheWindowWithItsControls pins this order.
     */
    private final JTextField fileT = (JTextField) part(1), smoothT = (JTextField) part(5);
    private final JButton fileB = (JButton) part(2), doIt = (JButton) part(6);
    private final JCheckBox flip = (JCheckBox) part(3);
    private final Path ini = Path.of("Data.ini");

    private java.awt.Component part(int i) {
        return gui.getContentPane().getComponent(i);
    }

    /** Presses the button on the event thread and waits for the modal dialog that it opens. */
    private static JDialog dialogOf(JButton b) throws InterruptedException {
        // Uses invokeLater rather than invokeAndWait because doClick blocks while the modal dialog
        // is open, so waiting for it would hang this thread.
        SwingUtilities.invokeLater(b::doClick);
        // Looks before each sleep, allowing about ten seconds (100 tries of 100 ms) for the dialog
        // to show.
        for (int i = 0; i < 100; i++, Thread.sleep(100))
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing())
                    return (JDialog) w;
        throw new AssertionError("no dialog opened");
    }

    @After
    public void close() throws Exception {
        SwingUtilities.invokeAndWait(() -> { for (Window w : Window.getWindows()) w.dispose(); });
    }

    @Test
    public void startOpensTheWindowWithItsControls() {
        GUI.main(new String[0]);
        GUI shown = (GUI) Arrays.stream(Window.getWindows()).filter(Window::isShowing).findFirst().orElseThrow();
        assertEquals("Gui for DoR", shown.getTitle());
        assertEquals(JFrame.EXIT_ON_CLOSE, shown.getDefaultCloseOperation());
        assertEquals("File name", ((JLabel) part(0)).getText());
        assertEquals("", fileT.getText());
        assertEquals("Choose", fileB.getText());
        assertEquals("Flip?", flip.getText());
        assertFalse(flip.isSelected());
        assertEquals("Smoothing", ((JLabel) part(4)).getText());
        assertEquals("1.00", smoothT.getText());
        assertEquals("Go", doIt.getText());
    }

    @Test
    public void chooseFiltersPlyFilesAndFillsTheFileName() throws Exception {
        JFileChooser fc = (JFileChooser) dialogOf(fileB).getContentPane().getComponent(0);
        FileFilter filter = fc.getFileFilter();
        // Directories pass so the user can browse, and the extension match ignores case; names
        // with nothing before or after the dot fail.
        assertTrue(filter.accept(new File(".")));
        assertTrue(filter.accept(new File("a.ply")));
        assertTrue(filter.accept(new File("Bunny.PLY")));
        assertFalse(filter.accept(new File("notes.txt")));
        assertFalse(filter.accept(new File("model.")));
        assertFalse(filter.accept(new File(".ply")));
        File chosen = new File("/tmp/Bunny.ply");
        SwingUtilities.invokeAndWait(() -> { fc.setSelectedFile(chosen); fc.approveSelection(); });
        // The empty task runs after events queued while the chooser closed, so the file field is
        // updated before the assertion.
        SwingUtilities.invokeAndWait(() -> {});
        assertEquals(chosen.getPath(), fileT.getText());

        JFileChooser again = (JFileChooser) dialogOf(fileB).getContentPane().getComponent(0);
        // Cancelling must keep the earlier choice even though another file was selected first.
        SwingUtilities.invokeAndWait(() -> { again.setSelectedFile(new File("/tmp/other.ply")); again.cancelSelection(); });
        SwingUtilities.invokeAndWait(() -> {});
        assertEquals(chosen.getPath(), fileT.getText());
    }

    @Test
    public void getExtensionTakesTheTextAfterTheLastDot() {
        assertEquals("ply", GUI.getExtension(new File("Bunny.PLY")));
        assertNull(GUI.getExtension(new File("Bunny")));
        assertNull(GUI.getExtension(new File(".ply")));
        assertNull(GUI.getExtension(new File("model.")));
    }

    @Test(timeout = 30000)
    public void goWritesDataIniAndRunsTheCurvesProgram() throws Exception {
        Path ply = Files.createTempFile("tri", ".ply");
        // Minimal ASCII PLY with three one-coordinate vertices and one triangle, which gives the
        // printed counts 3 and 1.
        Files.writeString(ply, "ply\nformat ascii 1.0\nelement vertex 3\nproperty float x\nelement face 1\n"
                + "property list uchar int vertex_indices\nend_header\n0\n1\n2\n3 0 1 2\n");
        fileT.setText(ply.toString());
        flip.setSelected(true);
        smoothT.setText("2.5");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // Go prints its progress to System.out; the finally block restores the stream even if the
        // click throws.
        System.setOut(new PrintStream(out, true));
        try {
            SwingUtilities.invokeAndWait(doIt::doClick);
        } finally {
            System.setOut(stdout);
        }
        // The ticked box is written as 1, and smoothing 2.5 is written with five decimals.
        assertEquals(List.of("Input", ply.toString(), "Flip", "1", "Smooth", "2.50000"), Files.readAllLines(ini));
        String printed = out.toString();
        // (?s) lets .* cross lines; "Done." must follow the Data.ini mention, and "Done2." must
        // end the output.
        assertTrue(printed, printed.matches("(?s).*Data\\.ini.*\nDone\\.\n.*vertices: 3, faces: 1.*\nDone2\\.\n"));
    }

    @Test
    public void goWithSmoothingNotANumberShowsAnErrorAndKeepsDataIni() throws Exception {
        // Seeding the file shows that a rejected smoothing value leaves Data.ini unchanged.
        Files.writeString(ini, "before\n");
        smoothT.setText("abc");
        JDialog dialog = dialogOf(doIt);
        assertEquals("abc is not a number", ((JOptionPane) dialog.getContentPane().getComponent(0)).getMessage());
        assertEquals("before\n", Files.readString(ini));
    }
}
