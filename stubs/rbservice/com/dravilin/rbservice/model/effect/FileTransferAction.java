package com.dravilin.rbservice.model.effect;

/** Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had. */

import com.dravilin.rbservice.model.component.DynamicString;

import java.util.List;

/**
 * Puts content into a file on an FTP server.
 */
public class FileTransferAction extends EffectAction {
	private static final long serialVersionUID = 1L;

	private int protocol;
	private DynamicString contents;
	private boolean passive;
	private boolean ascii;
	private String hostname;
	private int port;
	private String username;
	private String password;
	private DynamicString fileDest;
	private boolean createDirectory;
	private boolean appendFile;

	public FileTransferAction(String name, int protocol, DynamicString contents, boolean passive, boolean ascii, String hostname, int port, String username, String password, DynamicString fileDest, boolean createDirectory, boolean appendFile) {
		super(name, false);
		this.protocol = protocol;
		this.contents = contents;
		this.passive = passive;
		this.ascii = ascii;
		this.hostname = hostname;
		this.port = port;
		this.username = username;
		this.password = password;
		this.fileDest = fileDest;
		this.createDirectory = createDirectory;
		this.appendFile = appendFile;
	}

	public DynamicString getContents() {
		return contents;
	}

	public boolean isPassive() {
		return passive;
	}

	public boolean isAscii() {
		return ascii;
	}

	public String getHostname() {
		return hostname;
	}

	public int getPort() {
		return port;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public DynamicString getFileDest() {
		return fileDest;
	}

	public boolean isCreateDirectory() {
		return createDirectory;
	}

	public boolean isAppendFile() {
		return appendFile;
	}

	public void setContents(DynamicString contents) {
		this.contents = contents;
	}

	public void setPassive(boolean passive) {
		this.passive = passive;
	}

	public void setAscii(boolean ascii) {
		this.ascii = ascii;
	}

	public void setHostname(String hostname) {
		this.hostname = hostname;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setFileDest(DynamicString fileDest) {
		this.fileDest = fileDest;
	}

	public void setCreateDirectory(boolean createDirectory) {
		this.createDirectory = createDirectory;
	}

	public void setAppendFile(boolean appendFile) {
		this.appendFile = appendFile;
	}

	protected void addOwnExpressions(List<Object> expressions) {
		expressions.add(contents);
		expressions.add(fileDest);
	}
}
