package com.dravilin.rb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.Window;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import com.dravilin.rb.gui.RBMediator;
import com.dravilin.rb.gui.RelationshipBuilder;
import com.dravilin.rb.gui.rule.RuleFrame;
import com.dravilin.rbservice.model.Datasource;
import com.dravilin.rbservice.standin.ApplianceStandIn;
import com.dravilin.rbservice.util.Boutros;

/**
 * What the job tests share: the appliance stand-in on free ports of this machine, the console
 * started as main starts it, and small helpers that find and press what a user sees. Each test
 * class runs in a JVM of its own (surefire reuseForks=false), since the console keeps singletons.
 */
public class ConsoleFixture {

	public static final String APPLIANCE_ID = "RB-STANDIN-0001";
	/** The host of the test database (PostgreSQL, port 5432, database rbtest, user and password rb). */
	public static final String DB_HOST = System.getProperty("rbtest.host", "localhost");

	public static ApplianceStandIn standIn;
	/** The settings the stand-in was started with. */
	public static Properties settings;
	public static int registryPort, servicePort, notificationPort, httpPort, ldapPort, davPort;

	/** Starts the stand-in with its settings file on four free ports. */
	public static ApplianceStandIn startStandIn() throws IOException {
		return startStandIn(0);
	}

	/**
	 * The same, with the SSH server for tunnels on sshPort. Its directory and WebDAV servers listen
	 * on free ports too, the WebDAV server over a new folder.
	 */
	public static ApplianceStandIn startStandIn(int sshPort) throws IOException {
		for (int attempt = 1;; attempt++) {
			registryPort = freePort();
			servicePort = freePort();
			notificationPort = freePort();
			httpPort = freePort();
			ldapPort = freePort();
			davPort = freePort();
			settings = new Properties();
			try (Reader in = Files.newBufferedReader(Path.of(ApplianceStandIn.DEFAULT_SETTINGS))) {
				settings.load(in);
			}
			settings.setProperty("ldap.port", String.valueOf(ldapPort));
			settings.setProperty("dav.port", String.valueOf(davPort));
			settings.setProperty("dav.folder", Files.createTempDirectory("dav").toString());
			Path file = Files.createTempFile("standin", ".properties");
			try (Writer out = Files.newBufferedWriter(file)) {
				settings.store(out, null);
			}
			try {
				standIn = ApplianceStandIn.start(registryPort, servicePort, notificationPort, httpPort, file.toString(), sshPort);
				return standIn;
			} catch (java.rmi.server.ExportException e) {
				// A chosen port was taken between its check and its use: choose the ports again.
				if (attempt == 3) {
					throw e;
				}
			}
		}
	}

	/** The stand-in's ports as the registration dialog's port field takes them. */
	public static String portField() {
		return registryPort + ":" + servicePort + ":" + notificationPort + ":" + httpPort;
	}

	/**
	 * An rb.xml in the given folder. With registered, it lists the stand-in; with password not
	 * null, it keeps that login as "Save Login" does, so the console logs in at its start.
	 */
	public static Path config(Path dir, boolean registered, String user, String password) throws Exception {
		StringBuilder xml = new StringBuilder("<conf><showtip>false</showtip>");
		if (registered) {
			xml.append("<server><host>localhost</host><alias>stand-in</alias><applianceID>").append(APPLIANCE_ID)
					.append("</applianceID>");
			String[] names = { "registryPort", "registryTunnelPort", "servicePort", "serviceTunnelPort",
					"notificationPort", "notificationTunnelPort", "httpPort", "httpTunnelPort" };
			int[] values = { registryPort, registryPort, servicePort, servicePort, notificationPort,
					notificationPort, httpPort, httpPort };
			for (int i = 0; i < names.length; i++) {
				xml.append('<').append(names[i]).append('>').append(values[i]).append("</").append(names[i]).append('>');
			}
			if (password != null) {
				String saved = Boutros.encrypt(Boutros.getOneWayHash(password) + ":"
						+ InetAddress.getLocalHost().getHostName().toLowerCase());
				xml.append("<rbUser>").append(user).append("</rbUser><rbPassword>").append(saved).append("</rbPassword>");
			}
			xml.append("</server>");
		}
		Path config = dir.resolve("rb.xml");
		Files.writeString(config, xml.append("</conf>").toString());
		return config;
	}

	/**
	 * Runs main with the arguments on a thread of its own and waits until the main window shows
	 * (main may go on to open modal dialogs, which keep its thread).
	 */
	public static RelationshipBuilder startConsole(String... args) throws Exception {
		Thread main = new Thread(() -> RelationshipBuilder.main(args), "console-main");
		main.setDaemon(true);
		main.start();
		return window(RelationshipBuilder.class, "Relationship Builder");
	}

	/**
	 * Starts the stand-in and the console with its administrator's saved login, and waits until
	 * the console has logged in and its prompt about the stand-in's patches is answered No.
	 */
	public static RelationshipBuilder startLoggedIn(Path dir) throws Exception {
		startStandIn();
		RelationshipBuilder rb = startConsole("-config", config(dir, true, "admin", "admin").toString());
		waitUntil(() -> !rb.getAppliances().isEmpty() && appliance().isOpen(), "the login at start");
		answer("Updates available", "No");
		return rb;
	}

	/** File › New Datasource..., the kind chosen on the first page, then Next: the wizard on its detail page. */
	public static Dialog datasourceWizard(String kind) throws Exception {
		select(appliance(), 3, null);
		press(consoleMenu("File", "New Datasource..."));
		Dialog w = dialog("New Datasource Wizard");
		press(button(w, kind));
		AbstractButton next = button(w, "Next");
		press(next);
		waitUntil(() -> "Finish".equals(next.getText()), "the detail page");
		onEdt(() -> w.validate()); // after the page is built
		return w;
	}

	/** The wizard filled in for the stand-in's directory server, bound with that password, and Finish pressed. */
	public static Dialog registerDirectory(String password, String alias) throws Exception {
		Dialog w = datasourceWizard("LDAP / MS Active Directory");
		JComboBox<?> type = labelled(w, "LDAP Type:", JComboBox.class);
		onEdt(() -> type.setSelectedIndex(1)); // LDAP, which sets its default port
		onEdt(() -> labelled(w, "Host:", JComboBox.class).setSelectedItem("localhost"));
		type(labelled(w, "Port:", JTextField.class), String.valueOf(ldapPort));
		type(labelled(w, "User DN:", JTextField.class), settings.getProperty("ldap.bindDN"));
		type(labelled(w, "Password:", JPasswordField.class), password);
		type(labelled(w, "Alias (optional):", JTextField.class), alias);
		press(button(w, "Finish"));
		return w;
	}

	/** The wizard filled in for the stand-in's WebDAV server at that base URL, and Finish pressed. */
	public static Dialog registerWebDAV(String baseURL, String alias) throws Exception {
		Dialog w = datasourceWizard("WebDAV / MS Exchange");
		onEdt(() -> labelled(w, "Host:", JComboBox.class).setSelectedItem("localhost"));
		type(labelled(w, "Port:", JTextField.class), String.valueOf(davPort));
		type(labelled(w, "Base URL:", JTextField.class), baseURL);
		type(labelled(w, "Username:", JTextField.class), settings.getProperty("dav.user"));
		type(labelled(w, "Password:", JPasswordField.class), settings.getProperty("dav.password"));
		type(labelled(w, "Alias (optional):", JTextField.class), alias);
		press(button(w, "Finish"));
		return w;
	}

	/** Runs the statement on the test database, as a user does with psql. */
	public static void sql(String statement) throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:postgresql://" + DB_HOST + ":5432/rbtest", "rb", "rb")) {
			con.createStatement().execute(statement);
		}
	}

	/** Registers the test database under that name on the appliance, as another console does. */
	public static Datasource addDatabase(String name) throws Exception {
		TsunamiConn tcon = appliance();
		return tcon.addOrUpdateDatasource(new Datasource(name, tcon.getUser(), tcon.getAllDatasourceTypes().get(1), DB_HOST,
				5432, "rbtest", "rb", Boutros.encrypt("rb")));
	}

	/** The connection of the one registered appliance. */
	public static TsunamiConn appliance() {
		return RBMediator.getInstance().getRB().getAppliances().values().iterator().next();
	}

	/** Selects the node of that type and name in the console tree, as a click on it does. */
	public static void select(TsunamiConn tcon, int type, String name) throws Exception {
		onEdt(() -> RBMediator.getInstance().getConsoleFrame().getTreeFrame().selectNode(tcon, type, name));
	}

	/** The selected rule editor, read on the event thread, which changes the selection; null when none is. */
	public static RuleFrame selectedRuleFrame() {
		try {
			return onEdt(() -> RBMediator.getInstance().getSelectedRuleFrame());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// --- finding and pressing what the user sees ---

	public static void waitUntil(BooleanSupplier condition, String what) throws InterruptedException {
		for (int i = 0; i < 600; i++) {
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(100);
		}
		fail("timed out waiting for " + what);
	}

	/** Whether the file, as far as it is written, holds each text. */
	public static boolean holds(Path file, String... texts) {
		try {
			String content = Files.readString(file);
			return Arrays.stream(texts).allMatch(content::contains);
		} catch (IOException e) {
			return false;
		}
	}

	/** Waits for a showing window whose title holds the text. */
	public static <T extends Window> T window(Class<T> type, String titlePart) throws InterruptedException {
		AtomicReference<T> found = new AtomicReference<T>();
		waitUntil(() -> {
			for (Window w : Window.getWindows()) {
				if (type.isInstance(w) && w.isShowing() && title(w).contains(titlePart)) {
					found.set(type.cast(w));
					return true;
				}
			}
			return false;
		}, "a window titled '" + titlePart + "'");
		return found.get();
	}

	public static Dialog dialog(String titlePart) throws InterruptedException {
		return window(Dialog.class, titlePart);
	}

	public static String title(Window w) {
		if (w instanceof Dialog) {
			return String.valueOf(((Dialog) w).getTitle());
		}
		return w instanceof Frame ? String.valueOf(((Frame) w).getTitle()) : "";
	}

	/** Every component of the type below the container, in the order the container holds them. */
	public static <T extends Component> List<T> all(Container root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		collect(root, type, found);
		return found;
	}

	private static <T extends Component> void collect(Component c, Class<T> type, List<T> found) {
		if (type.isInstance(c)) {
			found.add(type.cast(c));
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				collect(child, type, found);
			}
		}
	}

	public static <T extends Component> T first(Container root, Class<T> type, Predicate<T> test) {
		for (T c : all(root, type)) {
			if (test.test(c)) {
				return c;
			}
		}
		fail("no " + type.getSimpleName() + " found");
		return null;
	}

	public static AbstractButton button(Container root, String text) {
		return first(root, AbstractButton.class, b -> text.equals(b.getText()));
	}

	/** The component that follows the label with that text in the label's panel. */
	public static <T extends Component> T labelled(Container root, String label, Class<T> type) {
		JLabel l = first(root, JLabel.class, c -> label.equals(c.getText()));
		Container panel = l.getParent();
		for (int i = 0; i < panel.getComponentCount() - 1; i++) {
			if (panel.getComponent(i) == l) {
				return type.cast(panel.getComponent(i + 1));
			}
		}
		fail("nothing follows the label " + label);
		return null;
	}

	/** The menu item reached through the menus of that path, e.g. "File", "Connect". */
	public static JMenuItem menu(Container root, String... path) {
		JMenuItem item = first(root, JMenu.class, m -> path[0].equals(m.getText()));
		for (int i = 1; i < path.length; i++) {
			JMenuItem next = null;
			List<String> items = new ArrayList<String>();
			for (Component c : ((JMenu) item).getMenuComponents()) {
				if (c instanceof JMenuItem) {
					items.add(((JMenuItem) c).getText());
					if (path[i].equals(((JMenuItem) c).getText())) {
						next = (JMenuItem) c;
					}
				}
			}
			if (next == null) {
				fail("no menu item " + path[i] + " in " + items);
			}
			item = next;
		}
		return item;
	}

	/**
	 * Waits until the button is enabled, then presses it on the event thread without waiting, as
	 * it may open a modal dialog.
	 */
	public static void press(AbstractButton button) {
		try {
			waitUntil(button::isEnabled, "'" + button.getText() + "' to be enabled");
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		SwingUtilities.invokeLater(button::doClick);
	}

	/**
	 * Clicks the table's row as a user does (button 1, 2 clicks for a double-click, or 3 for the
	 * right button, whose press is the popup trigger, as on X11), without waiting, as it may open a modal dialog.
	 */
	public static void click(JTable table, int row, int button, int clicks) throws Exception {
		Rectangle cell = onEdt((Callable<Rectangle>) () -> table.getCellRect(row, 2, true));
		int mask = button == 3 ? InputEvent.BUTTON3_MASK : InputEvent.BUTTON1_MASK;
		for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED }) {
			MouseEvent e = new MouseEvent(table, id, System.currentTimeMillis(), mask, cell.x + 5, cell.y + 5, clicks,
					button == 3 && id == MouseEvent.MOUSE_PRESSED, button);
			SwingUtilities.invokeLater(() -> table.dispatchEvent(e));
		}
	}

	/** Selects the row with a click, then double-clicks it off this thread, as it may open a modal dialog. */
	public static void open(JTable table, int row) throws Exception {
		click(table, row, 1, 1);
		Thread t = new Thread(() -> {
			try {
				click(table, row, 1, 2);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		t.setDaemon(true);
		t.start();
	}

	/** Clicks a cell of a permission table once, which moves it on from imply to allow to deny. */
	public static void toggle(JTable table, int row, int column) throws Exception {
		onEdt(() -> {
			table.changeSelection(row, column, false, false);
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, InputEvent.BUTTON1_MASK, 1, 1, 1, false,
					MouseEvent.BUTTON1));
		});
	}

	/** A connection of its own for another login, as the console opens one, with its notification client. */
	public static TsunamiConn login(String name, String password) throws Exception {
		TsunamiConn other = new TsunamiConn("other", "localhost", APPLIANCE_ID, appliance().getPorts(), null, false, null, false);
		other.open();
		other.login(name, Boutros.getOneWayHash(password));
		return other;
	}

	/** Right-clicks the table's row and returns the item with that text of the popup menu that opens. */
	public static JMenuItem popup(JTable table, int row, String item) throws Exception {
		click(table, row, 3, 1);
		AtomicReference<JMenuItem> found = new AtomicReference<JMenuItem>();
		waitUntil(() -> {
			for (Window w : Window.getWindows()) {
				for (JPopupMenu menu : all(w, JPopupMenu.class)) {
					for (JMenuItem i : menu.isShowing() ? all(menu, JMenuItem.class) : new ArrayList<JMenuItem>()) {
						if (item.equals(i.getText())) {
							found.set(i);
							menu.setVisible(false);
						}
					}
				}
			}
			return found.get() != null;
		}, "the popup item " + item);
		return found.get();
	}

	/** The list (table) of the console's right pane for that tree node type. */
	public static JTable list(int type) throws Exception {
		return onEdt(() -> all(RBMediator.getInstance().getConsoleFrame().getRegisteredDataFrame(appliance(), type),
				JTable.class).get(0));
	}

	/** The values of that column of the list, each followed by ';'. */
	public static String listed(int type, int column) throws Exception {
		JTable table = list(type);
		return onEdt(() -> {
			StringBuilder values = new StringBuilder();
			for (int row = 0; row < table.getRowCount(); row++) {
				values.append(table.getModel().getValueAt(row, column)).append(';');
			}
			return values.toString();
		});
	}

	/** Waits until the list's name column (2) shows those names, each followed by ';'. */
	public static void assertListed(int type, String names) throws Exception {
		for (int i = 0; i < 50 && !names.equals(listed(type, 2)); i++) {
			Thread.sleep(100);
		}
		assertEquals(names, listed(type, 2));
	}

	/** Selects the list's rows as a click on the first and a shift-click on the last do. */
	public static void selectRows(int type, int first, int last) throws Exception {
		JTable table = list(type);
		onEdt(() -> table.setRowSelectionInterval(first, first));
		onEdt(() -> table.addRowSelectionInterval(first, last));
	}

	/** The console's menu item of that path (a rule editor window has menus of its own). */
	public static JMenuItem consoleMenu(String... path) {
		return menu(RBMediator.getInstance().getConsoleFrame(), path);
	}

	/**
	 * Presses the button of the dialog with that title and waits until the dialog has gone. As a
	 * user answers a question only once it is there, it first waits until the thread that asked
	 * it waits for the answer: a modal dialog that a worker thread shows and that is closed before
	 * its thread has begun to wait leaves that thread waiting for good.
	 */
	public static void answer(String titlePart, String buttonText) throws InterruptedException {
		Dialog d = dialog(titlePart);
		waitUntil(() -> Thread.getAllStackTraces().values().stream().noneMatch(stack -> {
			List<String> frames = Arrays.stream(stack).map(f -> f.getClassName() + "." + f.getMethodName()).toList();
			return frames.contains("java.awt.Dialog.show") && !frames.contains("java.awt.WaitDispatchSupport.enter");
		}), "the question to wait for its answer");
		press(button(d, buttonText));
		waitUntil(() -> !d.isShowing(), "'" + titlePart + "' to close");
	}

	/** The text of every label below the container (an option pane's message). */
	public static String text(Container root) {
		StringBuilder text = new StringBuilder();
		for (JLabel label : all(root, JLabel.class)) {
			text.append(label.getText()).append(' ');
		}
		return text.toString();
	}

	public static void type(JTextComponent field, String value) throws Exception {
		onEdt(() -> field.setText(value));
	}

	public static void onEdt(Runnable work) throws InterruptedException, InvocationTargetException {
		SwingUtilities.invokeAndWait(work);
	}

	public static <T> T onEdt(Callable<T> work) throws Exception {
		AtomicReference<T> result = new AtomicReference<T>();
		AtomicReference<Exception> failure = new AtomicReference<Exception>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(work.call());
			} catch (Exception e) {
				failure.set(e);
			}
		});
		if (failure.get() != null) {
			throw failure.get();
		}
		return result.get();
	}

	private static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}
}
