package com.dravilin.rbservice.model.effect;

/** Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had. */

import com.dravilin.rbservice.model.component.DynamicString;

import java.util.List;

/**
 * Sends an e-mail; every part of the message may hold variables and functions.
 */
public class SMTPAction extends EffectAction {
	private static final long serialVersionUID = 1L;

	private DynamicString to;
	private DynamicString cc;
	private DynamicString bcc;
	private DynamicString reply;
	private DynamicString subject;
	private DynamicString body;
	private int mode;

	public SMTPAction(String name, DynamicString to, DynamicString cc, DynamicString bcc, DynamicString reply, DynamicString subject, DynamicString body, int mode) {
		super(name, false);
		this.to = to;
		this.cc = cc;
		this.bcc = bcc;
		this.reply = reply;
		this.subject = subject;
		this.body = body;
		this.mode = mode;
	}

	public DynamicString getTo() {
		return to;
	}

	public DynamicString getCc() {
		return cc;
	}

	public DynamicString getBcc() {
		return bcc;
	}

	public DynamicString getReply() {
		return reply;
	}

	public DynamicString getSubject() {
		return subject;
	}

	public DynamicString getBody() {
		return body;
	}

	public int getMode() {
		return mode;
	}

	public void setTo(DynamicString to) {
		this.to = to;
	}

	public void setCc(DynamicString cc) {
		this.cc = cc;
	}

	public void setBcc(DynamicString bcc) {
		this.bcc = bcc;
	}

	public void setReply(DynamicString reply) {
		this.reply = reply;
	}

	public void setSubject(DynamicString subject) {
		this.subject = subject;
	}

	public void setBody(DynamicString body) {
		this.body = body;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	protected void addOwnExpressions(List<Object> expressions) {
		expressions.add(to);
		expressions.add(cc);
		expressions.add(bcc);
		expressions.add(reply);
		expressions.add(subject);
		expressions.add(body);
	}
}
