package com.brivolor.storage;

import com.brivolor.email.Email;
import com.brivolor.email.EmailEngine;
import com.brivolor.email.EmailEngineInitializer;
import com.brivolor.engine.Engine;
import com.brivolor.engine.EngineRegistry;
import com.brivolor.exception.DataResourceException;
import com.brivolor.exception.FriendlyException;
import com.brivolor.exception.InitializeException;
import com.brivolor.exception.VetoException;

/**
 * This event mails. Its settings are the EmailEngineInitializer of the EmailEngine it sends
 * through; each phase sends that engine's default mail to its default addresses, with the tags of
 * the action and the source replaced in the subject and the body.
 */
public class EmailEvent extends Event {


	public boolean isSupported(StorageEngine se, Object source) {
        return true;
	}


	public Object beforeExecute(StorageEngine se, Object source)
		throws VetoException, DataResourceException, FriendlyException {
		return send(se, source, true);
	}


	public Object execute(StorageEngine se, Object source)
		throws DataResourceException, FriendlyException {

		return send(se, source, false);
	}


	public Object afterExecute(StorageEngine se, Object source)
		throws DataResourceException, FriendlyException {
		return send(se, source, false);
	}

	private Object send(StorageEngine se, Object source, boolean before) throws DataResourceException {
		Object o = getObjectFromSettings(getSettings());
		if (!(o instanceof EmailEngineInitializer)) {
			throw new DataResourceException("The email event failed because its settings are not an EmailEngineInitializer.");
		}
		EmailEngineInitializer eei = (EmailEngineInitializer)o;
		// the running engine of that name, else one started with the settings
		Engine e = EngineRegistry.getEngine(eei.getEngineName());
		EmailEngine ee = null;
		if (e instanceof EmailEngine && e.isAvailable()) {
			ee = (EmailEngine)e;
		} else {
			try {
				ee = new EmailEngine(eei.getEngineName(), eei);
			} catch (InitializeException ie) {
				throw new DataResourceException(ie.getMessage(), ie);
			}
		}
		Email email = new Email();
		email.setSendTo(ee.getDefaultSendTo());
		email.setSentFrom(ee.getDefaultSentFrom());
		email.setSubject(replaceTags(se, getAction(), getEventName(), before, source, null, ee.getDefaultSubject(), true));
		email.setMessageBody(replaceTags(se, getAction(), getEventName(), before, source, null, ee.getDefaultMessageBody(), true));
		ee.sendEmail(email);
		return "Email sent to '" + String.join(",", email.getSendTo()) + "'.";
	}

}
