/*
 * A Swing window for running SQL by hand against the open database. The text area holds a
 * statement: Query runs it as a query and shows every result column as strings in the table, with
 * the row count and elapsed time, while Update runs it as an update and reports the number of
 * affected rows. It uses the Connection and Statement passed in by DBManager instead of opening
 * its own, so it works only while that connection is open. Closing the window disposes only the
 * window.
 */
package hu.lorvoria.j2se.zmp;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.DefaultTableModel;

/**
 * SQL lekérdező ablak.
 */
public class QueryForm extends JFrame {

    private Connection conn;
    /**
     * This is the Statement shared with DBManager, so running a query here closes any ResultSet
     * that DBManager is still reading from it.
     */
    private Statement stmt;
    /**
     * Replaced with a fresh model on every Query click.
     */
    private DefaultTableModel model;

    private JButton jButton1;
    private JButton jButton2;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JTable jTable1;
    private JTextArea jTextArea1;

    /**
     * Creates new form QueryForm
     */
    public QueryForm(Connection conn, Statement stmt) {
        // Init
        this.conn = conn;
        this.stmt = stmt;
        model = new DefaultTableModel();
        initComponents();
        // Def
        jLabel1.setText("*");
        // Both labels show "*" until the first query finishes, and the text area starts with a
        // query over all songs.
        jLabel2.setText("*");
        jTextArea1.setText("select * from songs");
    }

    private void initComponents() {

        jPanel1 = new JPanel();
        jScrollPane1 = new JScrollPane();
        jTextArea1 = new JTextArea();
        jPanel3 = new JPanel();
        jButton1 = new JButton();
        jButton2 = new JButton();
        jScrollPane2 = new JScrollPane();
        jTable1 = new JTable();
        jPanel2 = new JPanel();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();

        // Closing disposes only this frame. The application and the database connection stay open.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        jPanel1.setLayout(new BoxLayout(jPanel1, BoxLayout.LINE_AXIS));

        jTextArea1.setColumns(20);
        jTextArea1.setRows(5);
        jScrollPane1.setViewportView(jTextArea1);

        jPanel1.add(jScrollPane1);

        jPanel3.setLayout(new BoxLayout(jPanel3, BoxLayout.PAGE_AXIS));

        jButton1.setText("Query");
        jButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });
        jPanel3.add(jButton1);

        jButton2.setText("Update");
        jButton2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });
        jPanel3.add(jButton2);

        jPanel1.add(jPanel3);

        getContentPane().add(jPanel1, BorderLayout.NORTH);

        jTable1.setModel(model);
        jScrollPane2.setViewportView(jTable1);

        getContentPane().add(jScrollPane2, BorderLayout.CENTER);

        jPanel2.setLayout(new FlowLayout(FlowLayout.LEFT));

        jLabel1.setText("jLabel1");
        jPanel2.add(jLabel1);

        jLabel2.setText("jLabel2");
        jPanel2.add(jLabel2);

        getContentPane().add(jPanel2, BorderLayout.SOUTH);

        this.pack();
    }

    private void jButton1ActionPerformed(ActionEvent evt) {
        jLabel1.setText("*");
        jLabel2.setText("*");
        // model
        
        int rowCount = 0;
        // A new model per query ensures no column or row from the previous result remains.
        model = null;
        model = new DefaultTableModel();
        jTable1.setModel(model);
        // Query
        long startTime = System.currentTimeMillis();
        try {
            // The text is executed verbatim. A statement that returns no result set raises an
            // SQLException, which is shown in the error dialog below.
            ResultSet rs = stmt.executeQuery(jTextArea1.getText());
            ResultSetMetaData rsmd = rs.getMetaData();
            // Columns
            int columnCount = rsmd.getColumnCount();
            String[] colIds = new String[columnCount];
            for(int i=0; i<columnCount; i++) {
                // Metadata columns are numbered from 1, so index i maps to column i+1.
                colIds[i] = rsmd.getColumnName(i+1);
            }
            model.setColumnCount(columnCount);
            model.setColumnIdentifiers(colIds);
            while(rs.next()) {
                String[] rowData = new String[columnCount];
                for(int i=0; i<columnCount; i++) {
                    // Every value is read with getString, so the table shows text whatever the SQL
                    // type.
                    rowData[i] = rs.getString(i+1);
                }
                model.addRow(rowData);
            }
            // Read only after all rows are added, so on any error the label reports 0 rows even if
            // some rows were already shown.
            rowCount = model.getRowCount();
            rs.close();
        } catch (SQLException ex) {
            JOptionPane.showMessageDialog(this,
                    ex.getMessage(),
                    "error",
                    JOptionPane.ERROR_MESSAGE);
            ex.printStackTrace();
        }
        
        
        // client computing time
        long endTime = System.currentTimeMillis();
        // Measured around the whole handler, so the time includes filling the table model, not
        // only database work.
        long time = endTime - startTime;
        
        jLabel2.setText(time + " ms");
        jLabel1.setText(rowCount + " rows");
    }

    private void jButton2ActionPerformed(ActionEvent evt) {
        try {
            // executeUpdate returns the number of rows changed, and 0 for statements such as
            // create table.
            int r = stmt.executeUpdate(jTextArea1.getText());
            JOptionPane.showMessageDialog(this,
                    r + " rows affected",
                    "",
                    JOptionPane.INFORMATION_MESSAGE);
        } catch (SQLException ex) {
            JOptionPane.showMessageDialog(this,
                    ex.getMessage(),
                    "error",
                    JOptionPane.ERROR_MESSAGE);
            ex.printStackTrace();
        }
    }
}
