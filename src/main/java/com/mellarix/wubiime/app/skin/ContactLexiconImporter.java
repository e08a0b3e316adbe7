/*
 * Imports contact names into the input method's phone book lexicon on whatever thread runs it. run
 * reads a stored contact version from SettingsStore, checks it against the contacts provider and
 * against the version ContactReader reports, then passes each contact's word list to importWords
 * and stores the newer version. importWords uses the lexicon field that run assigns, so it is only
 * called after that assignment. Every exception is swallowed, so a failure leaves the stored
 * version unchanged.
 */
package com.mellarix.wubiime.app.skin;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.mellarix.imejni.LexiconOperation;
import com.mellarix.wubiime.app.entity.ContactReader;
import com.mellarix.wubiime.app.settings.SettingsStore;

import java.util.List;

public class ContactLexiconImporter implements Runnable {
	
	private Context context;
	private LexiconOperation lexicon;
	
	public ContactLexiconImporter(Context context) {
		this.context = context;
	}
	
	private void importWords(List<String> words) {
		
		if (words == null
				|| words.size() == 0) {
			return;
		}
			
		try {
			
			String[] wordArray = new String[words.size()];
			words.toArray(wordArray);
			lexicon.importPhoneBook(wordArray);
			
		} catch (Exception exception) {
		}
		
	}
	
	private boolean contactExists(Context context, int id) {
		
		// -1 skips the provider query and counts as present.
		if (id == -1) return true;
		
		try {
			
			String[] selectionArgs = new String[1];
			selectionArgs[0] = "" + id;
			
			ContentResolver resolver = context.getContentResolver();
			// Matches rows whose _id is greater than the given value; a non-empty cursor gives
			// true, while a null cursor or any exception gives false.
			Cursor cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI, null, "_id> ?", selectionArgs, null);
			
			if (cursor != null) {
				try {
					if (cursor.getCount() > 0) {
						return true;
					}
				} finally {
					cursor.close();
				}
			}
			
		} catch (Exception exception) {
		}
		
		return false;
	}
	
	@Override
	public void run() {
		
		try {
			
			if (context == null) return;
			
			SettingsStore store = SettingsStore.getInstance(context);
			
			int version = store.getContactVersion();
			
			if (version == 0) {
				return;
			}
			
			if (!contactExists(context, version)) {
				return;
			}
			
			lexicon = LexiconOperation.peekInstance();
			
			List<List<String>> contacts = ContactReader.readContacts(context);
			int currentVersion = ContactReader.getContactVersion();
			
			// Example: a stored 5, a current 8 and three lists imports all three lists and stores
			// 8; a stored 8 imports nothing.
			if (version < currentVersion && contacts != null && contacts.size() > 0) {
				
				for (int i=0; i<contacts.size(); i++) {
					importWords(contacts.get(i));
				}
				
				store.setContactVersion(currentVersion);
				
			}

		} catch (Exception exception) {
		}
		
	}
	
}
