/*
 * Keeps a string-keyed store of user values and persists it as JSON in the app's private
 * directory. Each value is either a plain string or one level of string-to-string map.
 * internalInit loads the file, if present, when Guice injects the singleton. get and put read and
 * change the in-memory map, and nothing reaches disk until save rewrites the whole file. The
 * two-argument accessors address a value inside the map stored under a parent key.
 */
package com.privotec.mobile.acs.services;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.privotec.mobile.acs.core.error.ErrorCode;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;

@Singleton
public class UserDataService 
{
	/**
	 * Values are String or Map<String, String>; if the map is null, every accessor does nothing or
	 * returns null or empty.
	 */
	private Map<String, Object> data = new HashMap<String, Object>();
	private final Object syncObject = new Object();
	public boolean isUpdate = false;
	String filename = "userData.json";

	@Inject private ApplicationService applicationService;

	@Inject
	public void internalInit()
	{
		try
		{
			File parentDir = applicationService.getPrivateDir("privateDir");

			ErrorCode.Trace.print("UserDataService:parentDir : "+parentDir.getAbsolutePath());
			File myFile = new File(parentDir, filename);
			if (myFile.exists()) 
			{
				String json = FileUtils.readFileToString(myFile);
				GsonBuilder builder = new GsonBuilder();
				// The adapter is registered for String, the declared value type, so every value
				// passes through it and a JSON object comes back as a map.
				builder.registerTypeAdapter(String.class, new MapTypeAdapter());
				Gson gson = builder.create();			
				// Replaces the empty default map; any failure while loading is printed and leaves
				// the default map in place.
				data = gson.fromJson(json, new TypeToken<Map<String, String>>(){}.getType());
			}
		}
		catch (Exception e1) 
		{
			e1.printStackTrace();
		} 		
	}	

	/*-------------------------------------
	 * GET
	 *-------------------------------------*/

	public String get(String key)
	{
		String result = null;

		if (data != null)
		{
			Object rawResult = data.get(key);
			// A key that holds a nested map yields null here rather than the map.
			if (rawResult instanceof String)
			{
				result = (String)rawResult;
			}
		}

		return result;
	}

	public String get(String key, String parent) 
	{
		String result = null;

		if (data != null)
		{
			Object rawResult = data.get(parent);
			// Returns null when the parent is missing or holds a plain string.
			if (rawResult != null && rawResult instanceof Map<?, ?>)
			{
				Map<String, String> map = (Map<String, String>)rawResult;
				result = map.get(key);
			}
		}

		return result;
	}

	/*-------------------------------------
	 * ADD
	 *-------------------------------------*/

	public void put(String key, String value)
	{
		if (data != null)
		{
			synchronized(syncObject)
			{
				data.put(key, value);
			}
		}
	}

	public void put(String key, String value, String parent)
	{
		if (data != null)
		{
			Object parentRawValue = data.get(parent);
			// A missing parent is created as an empty map; if the parent holds a plain string, it
			// is left unchanged and the value is not stored.
			if (parentRawValue == null)
			{
				parentRawValue = new HashMap<String, Object>();
				data.put(parent, parentRawValue);
			}

			if (parentRawValue != null && parentRawValue instanceof Map<?,?>)
			{
				Map<String, String> map = (Map<String, String>)parentRawValue;
				map.put(key, value);
			}
		}
	}

	public void remove(String key)
	{		
		if (data != null)
		{
			data.remove(key);
		}
	}

	/*-------------------------------------
	 * GET ALL
	 *-------------------------------------*/
	public Map<String, Object> getAll()
	{
		Map<String, Object> clone = new HashMap<String, Object>();

		if (data != null)
		{			
			// Copies only the top level; nested maps are the same objects as in the store, so
			// changing them changes the stored data.
			clone.putAll(data);
		}
		return clone;
	}

	/*-------------------------------------
	 * Save on disk
	 *-------------------------------------*/
	public void save()
	{
		try 
		{
			if (data != null) 
			{

				File parentDir = applicationService.getPrivateDir("privateDir");
				File myFile = new File(parentDir, filename);

				Gson gson = new GsonBuilder().create();
				// The whole store is written, replacing the previous file contents; errors are
				// printed, not thrown.
				String json = gson.toJson(data);

				BufferedWriter bw;
				bw = new BufferedWriter(new FileWriter(myFile));        
				try { bw.write(json); }
				finally { if (bw != null) bw.close(); }
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	static class MapTypeAdapter implements JsonDeserializer<Object> 
	{
		@Override 
		public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
			Object result = null;
			// Numbers and booleans come back in their string form; anything that is neither a
			// primitive nor an object, such as an array, gives null.
			if (json instanceof JsonPrimitive)
			{
				result = ((JsonPrimitive) json).getAsString();
			}
			else if (json instanceof JsonObject)
			{
				Map<String, String> map = new HashMap<String, String>();
				JsonObject jsonobject = (JsonObject)json;
				Set<java.util.Map.Entry<String, JsonElement>> entries = jsonobject.entrySet();
				if (entries != null)
				{
					Iterator<java.util.Map.Entry<String, JsonElement>> iter = entries.iterator();
					while(iter.hasNext())
					{
						java.util.Map.Entry<String, JsonElement> entry = iter.next();
						// Inner values are converted with getAsString, so the map holds only
						// strings.
						map.put(entry.getKey(), entry.getValue().getAsString());
					}
				}
				result = map;
			}
			return result;     
		}
	}

	public boolean isUpdate()
	{
		return isUpdate;
	} 
}
