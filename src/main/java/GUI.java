/*
 * Builds a Swing window where the user picks a PLY file, by typing a path or through a filtered
 * chooser, sets a flip flag and a smoothing factor, then presses Go. The Go handler parses the
 * smoothing value and writes the three settings to Data.ini in the working directory, echoing them
 * to the console. It then runs a shell listing and Curves.exe in turn, copying their output to the
 * console. The file text field is the only link between the chooser, which fills it, and the Go
 * handler, which reads it.
 */
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Formatter;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

public class GUI extends JFrame {
    
    private JLabel file;
    private JTextField fileT;
    private JButton fileB;
    private JCheckBox flip;
    private JLabel smooth;
    private JTextField smoothT;
    private JButton doIt;
    
    /*
     * Get the extension of a file.
     */  
    public static String getExtension(File f) {
        String ext = null;
        String s = f.getName();
        int i = s.lastIndexOf('.');
 
        // The dot must be neither first nor last: "mesh.PLY" gives i=4 and returns "ply", while
        // ".hidden" (i=0) and "mesh." (dot at the end) return null.
        if (i > 0 &&  i < s.length() - 1) {
            ext = s.substring(i+1).toLowerCase();
        }
        return ext;
    }
    
    public static void main(String[] args){
        GUI g = new GUI();
        g.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE); 
        g.setSize(750, 400);
        g.setVisible(true);
    }
    
    
    public GUI(){
        super("Gui for DoR");
        // FlowLayout places components left to right in the order they are added, wrapping to a
        // new row when they reach the frame width.
        setLayout(new FlowLayout());
        file = new JLabel("File name");
        add(file);
        fileT = new JTextField(50);
        add(fileT);
        fileB = new JButton("Choose");
        add(fileB);
        flip = new JCheckBox("Flip?", false);
        add(flip);
        smooth = new JLabel("Smoothing");
        add(smooth);
        smoothT = new JTextField("1.00");
        smoothT.setFont(new Font("Serif", Font.PLAIN, 14));
        add(smoothT);
        doIt = new JButton("Go");
        add(doIt);
        fileB.addActionListener(new FileChooser());
        doIt.addActionListener(new DoIt()); 
    }
    
    private class FileChooser implements ActionListener{
        public void actionPerformed(ActionEvent event){
            JFileChooser fc = new JFileChooser();
            FileFilter ff = new PlyFilter();
            fc.setFileFilter(ff);
            // Starts browsing in the working directory, the same place Data.ini is written.
            fc.setCurrentDirectory(new File("."));
            int result = fc.showDialog(GUI.this, "Choose file");
            if (result == JFileChooser.CANCEL_OPTION)
               return;
            File f = fc.getSelectedFile();
            // The chooser only fills the text field, so a hand-typed path reaches the Go handler
            // the same way.
            GUI.this.fileT.setText(f.getPath());
       }
        
        private class PlyFilter extends FileFilter {
    
            //Accept all directories and all ply files.
            public boolean accept(File f) {
                if (f.isDirectory()) {
                    return true;
                }

                String extension = GUI.getExtension(f);
                // getExtension lowercases its result, so "mesh.PLY" arrives here as "ply". Names
                // without a usable extension return null and are rejected below.
                if (extension != null) {
                    if (extension.equals("PLY") || extension.equals("ply")) {
                        return true;
                    } else {
                        return false;
                    }
                }

                return false;
            }

            //The description of this filter
            public String getDescription() {
               return "PLY 3D files";
            }
        }       
    }   
    
    private class DoIt implements ActionListener{
        public void actionPerformed(ActionEvent event){
            
                try{    
                    
                    // Parsing comes first, so a non-numeric smoothing value throws before Data.ini
                    // is touched.
                    double sm = Double.parseDouble(smoothT.getText());
                    System.out.printf("Input\n%s\nFlip\n%d\nSmooth\n%g\n",
                            fileT.getText(), (flip.isSelected())? 1:0, sm);
                    // Formatter creates or truncates Data.ini. For example, path a.ply with Flip
                    // checked and smoothing 1.00 writes the lines Input, a.ply, Flip, 1, Smooth,
                    // 1.00000, because %g defaults to six significant digits.
                    Formatter output = new Formatter("Data.ini");
                    output.format("Input\n%s\nFlip\n%d\nSmooth\n%g\n",
                            fileT.getText(),(flip.isSelected())? 1:0,  sm);
                    output.close();
                    
                    
                    Process p = Runtime.getRuntime().exec("cmd /c dir"); 
                    String line;
                    BufferedReader bri = new BufferedReader(new InputStreamReader(p.getInputStream()));
                    BufferedReader bre = new BufferedReader(new InputStreamReader(p.getErrorStream()));

                    // Standard output is read to its end before the error stream, and waitFor runs
                    // only after both streams are closed.
                    while ((line = bri.readLine()) != null) {
                      System.out.println(line);
                    }
                    bri.close();
                    while ((line = bre.readLine()) != null) {
                      System.out.println(line);
                    }
                    bre.close();
                    p.waitFor();
                    System.out.println("Done.");
                    
                    // Curves.exe is started only after the first process has finished, and only
                    // its error stream is copied to the console.
                    Process p2 = Runtime.getRuntime().exec("Curves.exe");
                    BufferedReader bre2 = new BufferedReader(new InputStreamReader(p2.getErrorStream()));
                    while ((line = bre2.readLine()) != null) {
                      System.out.println(line);
                    }
                    bre2.close();
                    p2.waitFor();
                    System.out.println("Done2.");
                    
                }catch(Exception e){
                    // Any exception from parsing, writing the file or running the processes ends
                    // here and produces this same dialog.
                    System.out.println(e);
                    JOptionPane.showMessageDialog(GUI.this,
                            smoothT.getText() + " is not a number"
                            , "Smoothing is not a number", JOptionPane.ERROR_MESSAGE);
                }           
        }
    }
    
}
