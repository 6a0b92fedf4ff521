package com.dravilin.rbservice.model.dav;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Replaces the class of the appliance's client interface library (rbservice-client.jar), which can't be had.
 * <p>
 * The kinds of WebDAV content a store is known to hold, with their standard properties (the DAV:
 * properties of every resource and the Exchange schemas of mail, contacts and calendars).
 */
public class DAVContentFactory {

	private static final DAVContentFactory INSTANCE = new DAVContentFactory();

	private final List<DAVContent> contentTypes = new ArrayList<DAVContent>();

	private DAVContentFactory() {
		DAVContent document = create("Document", "IPM.Document", "urn:content-classes:document",
			"IPF.Note", "urn:content-classes:folder");
		contentTypes.add(document);

		DAVContent message = create("Message", "IPM.Note", "urn:content-classes:message",
			"IPF.Note", "urn:content-classes:mailfolder");
		message.addProperty("Message", "Subject", "e:subject", false, false);
		message.addProperty("Message", "From", "e:from", false, false);
		message.addProperty("Message", "To", "e:to", false, false);
		message.addProperty("Message", "Cc", "e:cc", false, false);
		message.addProperty("Message", "Text Body", "e:textdescription", false, false);
		message.addProperty("Message", "HTML Body", "e:htmldescription", false, false);
		message.addProperty("Message", "Importance", "e:importance", false, false);
		message.addProperty("Message", "Read", "e:read", false, false);
		message.addProperty("Message", "Date Received", "e:datereceived", true, false);
		message.addProperty("Message", "Has Attachment", "e:hasattachment", true, false);
		message.addProperty("Message", "Keywords", "m:keywords", false, true);
		contentTypes.add(message);

		DAVContent contact = create("Contact", "IPM.Contact", "urn:content-classes:person",
			"IPF.Contact", "urn:content-classes:contactfolder");
		contact.addProperty("Name", "First Name", "c:givenName", false, false);
		contact.addProperty("Name", "Last Name", "c:sn", false, false);
		contact.addProperty("Name", "Full Name", "c:cn", false, false);
		contact.addProperty("Name", "Nickname", "c:nickname", false, false);
		contact.addProperty("Business", "Company", "c:o", false, false);
		contact.addProperty("Business", "Department", "c:department", false, false);
		contact.addProperty("Business", "Job Title", "c:title", false, false);
		contact.addProperty("Business", "Business Phone", "c:telephoneNumber", false, false);
		contact.addProperty("Address", "Street", "c:street", false, false);
		contact.addProperty("Address", "City", "c:l", false, false);
		contact.addProperty("Address", "State", "c:st", false, false);
		contact.addProperty("Address", "Postal Code", "c:postalcode", false, false);
		contact.addProperty("Address", "Country", "c:co", false, false);
		contact.addProperty("Internet", "E-mail", "c:email1", false, false);
		contact.addProperty("Internet", "Web Page", "c:businesshomepage", false, false);
		contentTypes.add(contact);

		DAVContent appointment = create("Appointment", "IPM.Appointment", "urn:content-classes:appointment",
			"IPF.Appointment", "urn:content-classes:calendarfolder");
		appointment.addProperty("Appointment", "Subject", "e:subject", false, false);
		appointment.addProperty("Appointment", "Description", "e:textdescription", false, false);
		appointment.addProperty("Appointment", "Start", "a:dtstart", false, false);
		appointment.addProperty("Appointment", "End", "a:dtend", false, false);
		appointment.addProperty("Appointment", "Location", "a:location", false, false);
		appointment.addProperty("Appointment", "All Day", "a:alldayevent", false, false);
		appointment.addProperty("Appointment", "Busy Status", "a:busystatus", false, false);
		appointment.addProperty("Appointment", "Reminder Offset", "a:reminderoffset", false, false);
		contentTypes.add(appointment);
	}

	/** A kind with the prefixes of all schemas and the DAV: properties every resource has. */
	private static DAVContent create(String displayName, String messageClassName, String contentClassName,
		String folderClassName, String folderContentClassName) {
		DAVContent content = new DAVContent(displayName, messageClassName, contentClassName,
			folderClassName, folderContentClassName);
		content.addPrefix("d:", "DAV:");
		content.addPrefix("e:", "urn:schemas:httpmail:");
		content.addPrefix("m:", "urn:schemas:mailheader:");
		content.addPrefix("c:", "urn:schemas:contacts:");
		content.addPrefix("a:", "urn:schemas:calendar:");
		content.addProperty("General", "Display Name", "d:displayname", false, false);
		content.addProperty("General", "Content Type", "d:getcontenttype", false, false);
		content.addProperty("General", "Hidden", "d:ishidden", false, false);
		content.addProperty("General", "Content Length", "d:getcontentlength", true, false);
		content.addProperty("General", "Created", "d:creationdate", true, false);
		content.addProperty("General", "Last Modified", "d:getlastmodified", true, false);
		content.addProperty("General", "Folder", "d:iscollection", true, false);
		return content;
	}

	public static DAVContentFactory getInstance() {
		return INSTANCE;
	}

	/** The known kinds, in a fixed order. */
	public List<DAVContent> getContentTypes() {
		return Collections.unmodifiableList(contentTypes);
	}
}
