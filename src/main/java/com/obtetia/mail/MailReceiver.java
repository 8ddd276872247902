/*
 * Logs in to a mail server as one account, reads the inbox and deletes the messages that a
 * MessageFilter accepts. The constructor fixes the account name, host and port, then builds one
 * Session whose authenticator is this object. receive picks IMAP or POP3, and both paths run the
 * same sequence: connect, open INBOX read-write, choose the messages, ask the filter about each
 * one, flag the accepted ones SEEN and DELETED, then close with expunge and reset the filter. All
 * receive methods are synchronized, so calls on one instance never overlap.
 */
package com.obtetia.mail;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.mail.Authenticator;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.MethodNotSupportedException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.search.SearchTerm;

import com.obtetia.mail.filter.MessageFilter;

/** Receives emails from the mail server and hands them to a filter */
public class MailReceiver extends Authenticator {
	/**
	 * After the constructor this always ends with the fixed domain suffix, and the same value is
	 * used for store login and for the authenticator.
	 */
	private String username;
	private String password;
	public String host;
	public int port;
	 
	/**
	 * Starts true, so receive takes the IMAP path unless this is changed.
	 */
	private boolean useImap = true;
	
	private int timeoutSeconds = 60;
	 
	private Session session;
	 
	public MailReceiver(String user, String pass) {
		username = user;
		password = pass;
		// A bare name gets the suffix appended, while a name that already ends with it is kept
		// unchanged, so "user" and "user@…" log in as the same account.
		if(!username.endsWith("@nauta.cu"))
        	username+="@nauta.cu";
		// Both values can be overridden through JVM system properties, which are read once here.
		// Integer.getInteger falls back to 143 when the property is missing or not a number.
		host = System.getProperty("nauta.imap.host", "imap.nauta.cu");
		port = Integer.getInteger("nauta.imap.port", 143);
	    // This must come last, because configureSession copies host, port, username and password
	    // into the session properties.
	    configureSession();
	}
	
	public static MailReceiver create(String user, String pass){
		return new MailReceiver(user, pass);
	}
	
	private void configureSession(){
		// These puts go into properties owned by this receiver, backed by the system properties as defaults.
		Properties props = new Properties(System.getProperties());
		Properties prop = new Properties(); 
	     //DATOS DE LA CUENTA DE CORREO
		props.put("mail.transport.protocol", "smtp");
		props.put("mail.host", host );
        props.put("mail.port", port );
        props.put("mail.smtp.host", host);
        props.put("mail.smtp.auth", "true");
        props.put("mail.smtp.port", port);
        props.put("mail.smtp.starttls.enable", "true");
        props.put("mail.imap.starttls.enable", "true");
        props.put("mail.user", username);
        props.put("mail.password", password);
        // Timeouts in milliseconds
        props.put("mail.smtp.timeout", timeoutSeconds+"000");
        props.put("mail.smtp.connectiontimeout", timeoutSeconds+"000");
        // Here the value is the Integer 60000 for the default 60 seconds, while the concatenated
        // lines store the text "60000". Both spell the same millisecond count.
        props.put("mail.smtps.timeout", timeoutSeconds * 1000);
        props.put("mail.smtps.connectiontimeout", timeoutSeconds * 1000);
        props.put("mail.imap.timeout", timeoutSeconds+"000");
        props.put("mail.imap.connectiontimeout", timeoutSeconds+"000");
        props.put("mail.imaps.timeout", timeoutSeconds * 1000);
        props.put("mail.imaps.connectiontimeout", timeoutSeconds * 1000);
        props.put("mail.pop.timeout", timeoutSeconds+"000");
        props.put("mail.pop.connectiontimeout", timeoutSeconds+"000");
        props.put("mail.pops.timeout", timeoutSeconds * 1000);
        props.put("mail.pops.connectiontimeout", timeoutSeconds * 1000);
	    // Each receiver has its own session, with these properties and this authenticator.
	    session = javax.mail.Session.getInstance(props, this);
	}
	
    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
         // The session calls this whenever it needs credentials, and it returns the suffixed name.
         return new PasswordAuthentication(username, password);
    }
    
    /**
     * Both branches hold this instance's lock, so only one mailbox pass runs at a time.
     */
    public synchronized void receive(MessageFilter filter) throws Exception {
    	if(useImap)
    		receiveImap(filter);
    	else
    		receivePop3(filter);
    }
    
    /** Opens the 'INBOX' folder over imap, passes its messages (or the filter's search result) to the filter and expunges the deleted ones */
	public synchronized void receiveImap(MessageFilter filter) throws Exception {
    	Map<String, String> html2text = new TreeMap<String, String>();
		Store store = null;
		Folder folder = null;
		try {
			Log.i("NautaMailReceiver", "Conectando " + host+":"+port);
			// The host, port and credentials are passed explicitly, so the mail.host entries in
			// the session properties are not what picks the server here.
			store = (Store) session.getStore("imap");
			store.connect(host, port, username, password);
			Log.i("NautaMailReceiver", "Obteniendo INBOX");
			folder = store.getFolder("INBOX");
			if (folder == null)
			{
				throw new Exception("Can't get INBOX");
			}	
			SearchTerm st = null;
			Log.i("NautaMailReceiver", "Llamando para crear terminos de busuqeda");
			// With no filter, or a filter that returns a null term, every message in the folder is
			// loaded.
			if(filter!=null) {
				st = filter.getSearchTerm();
			}
			// Open the inbox for reading and writing
			folder.open(Folder.READ_WRITE);			
            Message[] messages;
            if(st != null) {
            	//Get mail messages based on search filter
        		messages = folder.search(st);
            } else {
            	//Get all emails messages.
            	messages = folder.getMessages();
            }
    		Log.i("NautaMailReceiver", "Cantidad de mensajes cargados: "+messages.length);
            // When the filter reports a match over the whole batch, no message is examined and
            // nothing is flagged, but the folder is still expunged and closed below.
            if( (filter == null) || (!filter.matchesAny(messages)) )
    		{
	            for (Message message : messages) 
	            {
	            	// With a null filter the loop flags nothing, so a call without a filter only
	            	// connects, counts and closes.
	            	if(filter != null) {
		            	String sub = message.getSubject();
		            	if(filter.matchesText(sub)) {
		            		String origBody = "";
		            		Part part = message;
		            		// For a multipart message only the first body part is read, and other
		            		// parts such as attachments are ignored.
		            		Object bodyObject = message.getContent();
		            		if (bodyObject instanceof Multipart) {
		            			Multipart mp = ((Multipart) bodyObject);
		            			part = mp.getBodyPart(0);
		            		}
		            		String contentType = part.getContentType();
		            		if ((contentType.startsWith("text/plain") || contentType.startsWith("text/html"))) {
		            			InputStream is = part.getInputStream();
                                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                                // readLine drops line terminators and the lines are joined with
                                // nothing between them, so a body "a\r\nb" becomes "ab" before
                                // matchesHeader sees it.
                                String temp = reader.readLine();
                                while (temp != null) {
		            				origBody += temp;
                                   temp = reader.readLine();
                                }
		            		}
		            		// This check runs even when the part was not text, and origBody is
		            		// then "".
		            		if(filter.matchesHeader(sub,origBody))
		            		{
		            	        //set message as read
		            	        message.setFlag(Flags.Flag.SEEN, true);
		            	        //set message as deleted
		            	        message.setFlag(Flags.Flag.DELETED, true);
		            		}
		            	}
		            	else if(filter.matchesMessage(message))
		            	{
		            		//set message as read
		            		message.setFlag(Flags.Flag.SEEN, true);
		            		//set message as deleted
		            		message.setFlag(Flags.Flag.DELETED, true);
		            	}
	            	}
	            }
    		}
            //Expunge to delete the messages marked as deleted
            folder.expunge();
		} finally  {
			Log.i("NautaMailReceiver", "Cerrando");
			try {
				// Passing true expunges again on close, and failures while closing are only logged
				// so they do not replace an exception from the try block.
				if(folder !=null) folder.close(true);
				if(store !=null) store.close();
				
			} catch (MessagingException e) {
				Log.e("NautaMailReceiver", e.getLocalizedMessage());
			}
			Log.i("NautaMailReceiver", "Finalizado");
			// Because this sits in finally, the filter is reset after every pass, including one
			// that ends in an exception.
			if(filter!=null) {
				filter.reset();
			}
		}
	} 

	public synchronized void receivePop3(MessageFilter filter) throws Exception {
    	Map<String, String> html2text = new TreeMap<String, String>();
		Store store = null;
		Folder folder = null;
		try {
			Log.i("NautaMailReceiver", "Conectando " + host+":"+port);
			// This is the same flow over POP3, but without a search term and with an extra field
			// check per message.
			store = (Store) session.getStore("pop3");
			store.connect(host, port, username, password);
			Log.i("NautaMailReceiver", "Obteniendo INBOX");
			folder = store.getFolder("INBOX");
			if (folder == null)
			{
				throw new Exception("Can't get INBOX");
			}	
			Log.i("NautaMailReceiver", "Llamando para crear terminos de busuqeda");
			// Open the inbox for reading and writing
			folder.open(Folder.READ_WRITE);			
            Message[] messages = folder.getMessages();
    		Log.i("NautaMailReceiver", "Cantidad de mensajes cargados: "+messages.length);
            // This is the same batch gate as in the IMAP path.
            if( (filter == null) || (!filter.matchesAny(messages)) )
    		{
	            for (Message message : messages) 
	            {
	            	// Only messages whose subject and first From address pass matchesField go on
	            	// to the text and message checks.
	            	if((filter != null) && (filter.matchesField(message.getSubject(), message.getFrom()[0].toString())) ) 
	            	{
		            	String sub = message.getSubject();
		            	if(filter.matchesText(sub)) {
		            		String origBody = "";
		            		Part part = message;
		            		Object bodyObject = message.getContent();
		            		if (bodyObject instanceof Multipart) {
		            			Multipart mp = ((Multipart) bodyObject);
		            			part = mp.getBodyPart(0);
		            		}
		            		String contentType = part.getContentType();
		            		if ((contentType.startsWith("text/plain") || contentType.startsWith("text/html"))) {
		            			InputStream is = part.getInputStream();
                                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                                String temp = reader.readLine();
                                while (temp != null) {
		            				origBody += temp;
                                   temp = reader.readLine();
                                }
		            		}
		            		if(filter.matchesHeader(sub,origBody))
		            		{
		            	        //set message as read
		            	        message.setFlag(Flags.Flag.SEEN, true);
		            	        //set message as deleted
		            	        message.setFlag(Flags.Flag.DELETED, true);
		            		}
		            	}
		            	else if(filter.matchesMessage(message))
		            	{
		            		//set message as read
		            		message.setFlag(Flags.Flag.SEEN, true);
		            		//set message as deleted
		            		message.setFlag(Flags.Flag.DELETED, true);
		            	}
	            	}
	            }
    		}
            //Expunge to delete the messages marked as deleted
            try {
            	// For POP3 stores that reject expunge, deletion happens through close(true) in the
            	// finally block.
            	folder.expunge();
            } catch (MethodNotSupportedException e) {
            	// POP3 removes the messages marked as deleted on close(true)
            }
		} finally  {
			Log.i("NautaMailReceiver", "Cerrando");
			try {
				if(folder !=null) folder.close(true);
				if(store !=null) store.close();
				
			} catch (MessagingException e) {
				Log.e("NautaMailReceiver", e.getLocalizedMessage());
			}
		}
		// Unlike the IMAP path, this log line and the reset run only when the try block completes
		// normally.
		Log.i("NautaMailReceiver", "Finalizado");
		if(filter!=null) {
			filter.reset();
		}
	} 
	
}
