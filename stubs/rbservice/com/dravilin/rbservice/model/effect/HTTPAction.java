package com.dravilin.rbservice.model.effect;

/** Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had. */

import com.dravilin.rbservice.model.component.AppliedFunction;
import com.dravilin.rbservice.model.component.ResultVariable;
import com.dravilin.rbservice.model.component.Variable;
import com.dravilin.rbservice.model.component.VariableHash;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * Sends an HTTP request (method 0 GET, 1 POST) with input fields, each computed by a function; the
 * response can be stored in a variable.
 */
public class HTTPAction extends EffectAction {
	private static final long serialVersionUID = 1L;

	private String url;
	private int method;
	private String proxyServer;
	private boolean acceptCookies;
	private ResultVariable response;
	private String userAgent;
	// input field name -> function; kept in the order the fields were given
	private LinkedHashMap<String, AppliedFunction> fields = new LinkedHashMap<String, AppliedFunction>();

	public HTTPAction(String name, String url, int method, String proxyServer, boolean acceptCookies, ResultVariable response) {
		super(name, false);
		this.url = url;
		this.method = method;
		this.proxyServer = proxyServer;
		this.acceptCookies = acceptCookies;
		this.response = response;
	}

	public String getURL() {
		return url;
	}

	public void setURL(String url) {
		this.url = url;
	}

	public int getMethod() {
		return method;
	}

	public void setMethod(int method) {
		this.method = method;
	}

	public String getProxyServer() {
		return proxyServer;
	}

	public void setProxyServer(String proxyServer) {
		this.proxyServer = proxyServer;
	}

	public boolean isAcceptCookies() {
		return acceptCookies;
	}

	public void setAcceptCookies(boolean acceptCookies) {
		this.acceptCookies = acceptCookies;
	}

	public ResultVariable getResponse() {
		return response;
	}

	public void setResponse(ResultVariable response) {
		this.response = response;
	}

	public String getUserAgent() {
		return userAgent;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	public LinkedHashMap<String, AppliedFunction> getFields() {
		return fields;
	}

	public void setFields(LinkedHashMap<String, AppliedFunction> fields) {
		this.fields = fields;
	}

	/** The copy gets a field map of its own. */
	public Object clone() {
		HTTPAction copy = (HTTPAction) super.clone();
		copy.fields = new LinkedHashMap<String, AppliedFunction>(fields);
		return copy;
	}

	protected void addOwnExpressions(List<Object> expressions) {
		expressions.addAll(fields.values());
	}

	protected void addOwnResults(List<Variable> results) {
		results.add(response);
	}

	protected void rebindOwnVariables(VariableHash variables) {
		response = rebind(variables, response);
	}
}
