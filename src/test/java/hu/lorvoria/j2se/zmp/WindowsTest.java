/*
 * Drives two Swing windows by searching their component trees: a query form on an in-memory H2
 * database, and the client window talking to the shared server. Clicks are queued on the event
 * thread, so each check polls for up to ten seconds before asserting. Message dialogs are found
 * among all open windows, read, and disposed on the event thread before the next step.
 */
package hu.lorvoria.j2se.zmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import hu.lorvoria.j2se.zmp.client.NewJFrame;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** Az SQL ablak és a kliens ablak (a .ci/run kijelzőjén). */
public class WindowsTest {

    /** Az ablak adott típusú elemei, a tartalmazás sorrendjében. */
    private static <T> List<T> find(Container container, Class<T> type) {
        // Depth-first: a matching component comes before the components inside it, so callers can
        // pick elements by their position, for example the first and second text areas.
        List<T> found = new ArrayList<T>();
        for (Component c : container.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(find((Container) c, type));
            }
        }
        return found;
    }

    private static void click(Container window, String text) {
        for (AbstractButton button : find(window, AbstractButton.class)) {
            // Every button with exactly this text is clicked, not only the first.
            if (button.getText().equals(text)) {
                // invokeLater returns before the click runs, so callers must wait for its effect.
                SwingUtilities.invokeLater(button::doClick);
            }
        }
    }

    private static void await(Supplier<Boolean> condition) throws Exception {
        // Polls up to 100 times, 100 ms apart, then asserts the condition once more so a timeout
        // fails the test.
        for (int i = 0; i < 100 && !condition.get(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.get());
    }

    /** A megjelenő üzenetablak szövege; az ablakot bezárja. */
    private static String dialogMessage() throws Exception {
        // Collects across polls, so the same dialog may be added more than once; only the first
        // one is used.
        List<JDialog> dialogs = new ArrayList<JDialog>();
        await(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    dialogs.add((JDialog) w);
                }
            }
            return !dialogs.isEmpty();
        });
        String message = String.valueOf(find(dialogs.get(0), JOptionPane.class).get(0).getMessage());
        // invokeAndWait makes sure the dialog is gone, and no longer showing, before the next
        // dialogMessage call looks for one.
        SwingUtilities.invokeAndWait(dialogs.get(0)::dispose);
        return message;
    }

    @Test
    public void queryFormShowsASelectAndRunsAnUpdate() throws Exception {
        // A named in-memory database that lives as long as this connection stays open.
        Connection conn = DriverManager.getConnection("jdbc:h2:mem:queryform");
        Statement stmt = conn.createStatement();
        stmt.execute("create table t (a int, b varchar(10))");
        stmt.execute("insert into t values (1, 'x'), (2, 'y')");
        QueryForm form = new QueryForm(conn, stmt);
        // The form's first text area, table and label serve as the SQL input, the result grid and
        // the row count.
        JTextArea sql = find(form.getContentPane(), JTextArea.class).get(0);
        JTable table = find(form.getContentPane(), JTable.class).get(0);
        JLabel rows = find(form.getContentPane(), JLabel.class).get(0);

        sql.setText("select b, a from t order by a");
        click(form, "Query");
        await(() -> rows.getText().equals("2 rows"));
        // H2 reports unquoted column names in upper case; with the rows ordered by a, row 1 is a =
        // 2, whose b is "y".
        assertEquals("B", table.getColumnName(0));
        assertEquals("y", table.getValueAt(1, 0));

        sql.setText("update t set b = 'z' where a > 0");
        click(form, "Update");
        // An update reports its affected row count in a message dialog, not in the label.
        assertEquals("2 rows affected", dialogMessage());

        sql.setText("select * from nothing");
        click(form, "Query");
        // A failing query shows its error in a dialog; H2 names the unknown table in upper case.
        assertTrue(dialogMessage().contains("NOTHING"));
        form.dispose();
        conn.close();
    }

    @Test
    public void clientWindowSendsTheCommandAndShowsTheReplyUntilStopped() throws Exception {
        // The client window talks to the shared server, so the server is started first.
        RunningServer.start();
        NewJFrame frame = new NewJFrame();
        // The first text area is the command input, the second the reply log.
        JTextArea input = find(frame.getContentPane(), JTextArea.class).get(0);
        JTextArea output = find(frame.getContentPane(), JTextArea.class).get(1);
        // Before anything is sent, the window pings on its own and logs "[ping]".
        await(() -> output.getText().contains("[ping]"));
        input.setText("plsver");
        click(frame, "send");
        await(() -> output.getText().contains("plsver="));
        click(frame, "stop");
        // stop ends the client's thread, which is reported in the log.
        await(() -> output.getText().contains("[thread stopped]"));
        frame.dispose();
    }
}
