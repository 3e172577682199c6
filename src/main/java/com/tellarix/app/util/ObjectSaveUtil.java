/*
 * Stores one Java-serializable object per key in the app's shared preferences. save serializes it,
 * Base64-encodes the bytes and writes the text under the key. load reverses these steps and
 * returns null when nothing is stored or when decoding or deserializing fails.
 */
package com.tellarix.app.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.apache.commons.codec.binary.Base64;

/**
 * 保存对象到sharedPreferences中
 *
 */

public class ObjectSaveUtil {
	private SharedPreferences preferences;
	private String key;
	public ObjectSaveUtil(Context context, String key) {
		this.preferences = AppSharedPreferencesUtils.getInstance().getPreferences(context);
		this.key = key;
	}
	/**
	 * 得到对象
	 */
	public Object load() {
		Object object = null;
		String str = preferences.getString(this.key, "");
		if(!StringUtil.isEmpty(str)) {
			// The stored text is Base64, which is plain ASCII, so the default charset gives the
			// same bytes that were encoded.
			byte[] buf  = str.getBytes();
			buf = Base64.decodeBase64(buf);
			ByteArrayInputStream bais = new ByteArrayInputStream(buf);
			try {
				ObjectInputStream ois = new ObjectInputStream(bais);
				object = ois.readObject();
			} catch (Exception e) {
				// Any failure, including a class that can no longer be deserialized, is only
				// printed, and load then returns null.
				e.printStackTrace();
			}
		}
		
		return object;
	}
	/**
	 * 保存对象
	 */
	public void save(Object object) {
		  ByteArrayOutputStream baos = new ByteArrayOutputStream();
		  try {
			  ObjectOutputStream oos = new ObjectOutputStream(baos);    
			  // The object and everything it references must be Serializable, or an IOException is
			  // printed and nothing is saved.
			  oos.writeObject(object);

			  String base64 = new String(Base64.encodeBase64( baos.toByteArray()));
			  // commit writes synchronously before returning; its success result is not checked.
			  preferences.edit().putString(key, base64).commit();
		  } catch (IOException e) {
			  e.printStackTrace();
		  }

		}
	
}
