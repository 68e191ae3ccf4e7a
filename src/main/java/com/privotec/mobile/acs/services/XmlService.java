/*
 * Reads an XML property-list file with Android's pull parser, turns its dict, array, key and
 * string elements into nested LinkedHashMaps, Vectors and Strings, and derives in-app item ID
 * lists from that tree. The item path shortens string values to the text after their last dot. It
 * then walks the tree into a map from each ID to its child IDs, plus a sorted list of the keys
 * under the top-level Consumables dict. The remove-ads path keeps full strings and returns the
 * array under the top-level RemoveAds key. A parse error shows an alert built on the activity
 * stored through setMainActivity, so that must be set first; other I/O failures are only logged
 * and yield null.
 */
package com.privotec.mobile.acs.services;

import android.util.Log;
import android.util.Pair;
import android.util.Xml;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import junit.framework.Assert;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@Singleton
public class XmlService {
	
	// We don't use namespaces
    private static final String ns = null;
    /**
     * Static so the static parsers can reach it as the dialog context; it must be set before any
     * parse error occurs.
     */
    private static android.app.Activity mainActivity = null;
    
    static public final String TAG = XmlService.class.getSimpleName();
    
    
	@Inject
	ApplicationService applicationService;
	
	@Inject
	RepositoryService repositoryService; 
	
	public static void setMainActivity(android.app.Activity activity) {
		mainActivity = activity;
	}
	
	//------------------------------------------------------------------
	// In App Items	
	//------------------------------------------------------------------
	
	private static Vector<String> getInAppConsumablesItemsIDsUsingPlistMap(Object consumables) {
		// Returns null, not an empty vector, when Consumables is absent or an empty dict. Keys are
		// raw key text, not shortened by getItemSuffix, and come back sorted: {"gems":…,
		// "coins":…} gives [coins, gems].
		Vector<String> resVec = null;
    	if (consumables != null)  {
    		Map<String, Object> map = (Map<String, Object>)consumables;
    		if(!map.isEmpty()) {
    		  Set <String> keys = map.keySet();
    		  resVec = new Vector<String>();
    		  for (String key:keys) {
    			  resVec.add(key);  
    		  }
    		  Collections.sort(resVec);
    		}
    	} 
    	
    	return resVec;
	}
		
	
	/**
	 * Returns null when the file can't be opened or parsed or the plist holds no dict; otherwise a
	 * Pair whose consumables part may itself be null.
	 */
	public static Pair<Map<String, Vector<String>>, Vector<String>> 
	getInAppItemsIDsUsingParser(String plistFilePath) {
	    FileInputStream fstream = null;
	    
	    try {
		    fstream = new FileInputStream(plistFilePath);
		    XmlPullParser parser = Xml.newPullParser();
		    parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
		    parser.setInput(fstream, null);
		    // Skips the XML declaration and whitespace; the first element must be plist or require
		    // throws XmlPullParserException.
		    parser.nextTag();
		    parser.require(XmlPullParser.START_TAG, ns, "plist");
		    // A top-level call with no container, so parseItems returns the first dict found
		    // inside plist.
		    Map<String, Object> results = (Map<String, Object>)parseItems(parser, null, null);
		    if (results == null) {
		    	return null;
		    }
		    
		    // Insertion order keeps IDs in the order the walk first registers them.
		    Map<String, Vector<String>> inAppItems = new LinkedHashMap<String, Vector<String>>();
		    getInAppItemsIDsUsingPlistMap(results, inAppItems, "");
		    
		    Vector<String> consumables = getInAppConsumablesItemsIDsUsingPlistMap(results.get("Consumables"));
		    return new Pair<Map<String, Vector<String>>, Vector<String>>(inAppItems, consumables);
		    
	    } catch (FileNotFoundException e) {
    		Log.e(TAG, "caught FileNotFoundException with file: " + plistFilePath +
    				"exception message: " + e.getMessage(), e);
    		e.printStackTrace();
    	} catch (XmlPullParserException e) {
    		showErrorMessage("Error parsing MKStoreKitConfigs.plist", "Error reading MKStorekitConfigs.plist. Maybe it is saved as binary?");
    		Log.e(TAG, "caught XmlPullParserException with file " + plistFilePath +
    				"exception message: " + e.getMessage(), e);
        	e.printStackTrace();
    	} catch (IOException e) {
    		Log.e(TAG, "caught IOException while trying to parse file: " + plistFilePath +
    				"exception message: " + e.getMessage(), e);
    		e.printStackTrace();
    	} finally {
    		try {
    			// Only logs: a null path already made the FileInputStream constructor throw
    			// NullPointerException, which no catch here handles, so it leaves the method once
    			// this finally runs.
    			if (plistFilePath == null) {
    				Log.e(TAG, "the resaon for the exception: plistPath is null");
    			}
    			if (fstream != null) {
    				fstream.close();
    			} else {
    				Log.e(TAG, "fstream is null");
    			}
    		} catch (IOException e) {
    			Log.e(TAG, "caught exception while trying to close inputStream" + e.getMessage(), e);
    			e.printStackTrace();
    		}
    	}
	    return null;
	}
	
	/**
	 * Example: "a.b.gold" gives "gold". With no dot, lastIndexOf is -1 and the whole string
	 * returns; a trailing dot gives "".
	 */
	private static String getItemSuffix(String str) {
		int dotIndex = str.lastIndexOf(".");
		String suffix = str.substring(dotIndex + 1, str.length());	
		return suffix;
	}
	
	
	/**
	 * parentItemID is a local copy. A string value reassigns it for later entries of this map
	 * only, and recursive calls receive it but can't change it for the caller. Example with parent
	 * "": {"k1":"gold", "k2":["x","y"]} gives gold:[x,y], x:[], y:[].
	 */
	private static void getInAppItemsIDsUsingPlistMap(Map<String,Object> results, 
			                           Map<String, Vector<String>> inAppItems,
			                           String parentItemID) {
		
		
		Set<Map.Entry<String, Object>> entrySet = results.entrySet();		
		String itemID;
		Vector<String> itemChildren;
		
		for (Map.Entry<String, Object> entry : entrySet) {
			
			// Null placeholders left by key elements match no branch and are ignored.
			if (entry.getValue() instanceof String) {
				// parentItemID
				if (!parentItemID.isEmpty()) {
					itemChildren = inAppItems.get(parentItemID);
					if (itemChildren != null){
						itemChildren.add((String)entry.getValue());	
					}	
				}
				itemID = (String)entry.getValue();
				parentItemID = itemID;
				// put replaces any children vector already stored for an ID seen earlier.
				inAppItems.put(itemID, new Vector<String>() );
	
			} else if (entry.getValue() instanceof Vector<?>) {
				for (Object item : (Vector<Object>)entry.getValue()) {
					
					if (item instanceof String) {
						itemID = (String)item;
						// Registered before the parent lookup; with parent "" the lookup finds
						// nothing, so these IDs stay top-level.
						inAppItems.put(itemID, new Vector<String>() );
						itemChildren = inAppItems.get(parentItemID);
						if (itemChildren != null){
							itemChildren.add(itemID);	
						}		
					} else if (item instanceof Map<?,?>) {
						// Dicts inside an array inherit the current parent.
						getInAppItemsIDsUsingPlistMap((Map<String,Object>)item, inAppItems, parentItemID);	
					} else {
						// Any other element fails with junit's AssertionFailedError, an Error the
						// callers' catch blocks don't handle.
						Assert.assertTrue(false);
					}					
				}
			
			} else if (entry.getValue() instanceof Map<?,?>) {
				 // The Consumables subtree is read separately by
				 // getInAppConsumablesItemsIDsUsingPlistMap.
				 if (!entry.getKey().equals("Consumables")) {
					 getInAppItemsIDsUsingPlistMap((Map<String, Object>)entry.getValue(), inAppItems, parentItemID);
				 }					
			} 				
		}
		
	}
		
	//------------------------------------------------------------------
	// Remove Ads Items	
	//------------------------------------------------------------------
	
	
	public static Vector<String> 
	getRemoveAdsInAppItemsIDsUsingParser(String plistFilePath) {
	    // Stays null when parsing fails or the RemoveAds key is missing.
	    FileInputStream fstream = null;	    
	    Vector<String> removeAdsItems = null;
	    try {
	    	fstream = new FileInputStream(plistFilePath);
	    	XmlPullParser parser = Xml.newPullParser();
	    	parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
	    	parser.setInput(fstream, null);
	    	parser.nextTag();
	    	parser.require(XmlPullParser.START_TAG, ns, "plist");
	    	// Uses the parser variant that keeps string values whole.
	    	Map<String, Object> results = (Map<String, Object>)parseRemoveAdsItems(parser, null, null);
	    	if (results == null) {
	    		return null;
	    	}
	    	// Only a top-level RemoveAds key is read, and its value is expected to be an array,
	    	// parsed into a Vector of strings.
	    	removeAdsItems = (Vector<String>)results.get("RemoveAds");	    
	    } catch (FileNotFoundException e) {
	    	Log.e(TAG, "caught FileNotFoundException with file: " + plistFilePath +
	    			"exception message: " + e.getMessage(), e);
	    	e.printStackTrace();
	    } catch (XmlPullParserException e) {
    		showErrorMessage("Error parsing MKStoreKitConfigs.plist", "Error reading MKStorekitConfigs.plist. Maybe it is saved as binary?");
	    	Log.e(TAG, "caught XmlPullParserException with file " + plistFilePath +
	    			"exception message: " + e.getMessage(), e);
	    	e.printStackTrace();
	    } catch (IOException e) {
	    	Log.e(TAG, "caught IOException while trying to parse file: " + plistFilePath +
	    			"exception message: " + e.getMessage(), e);
	    	e.printStackTrace();
	    } finally {
	    	try {
	    		if (plistFilePath == null) {
	    			Log.e(TAG, "the resaon for the exception: plistPath is null");
	    		}
	    		if (fstream != null) {
	    			fstream.close();
	    		} else {
	    			Log.e(TAG, "fstream is null");
	    		}
	    	} catch (IOException e) {
	    		Log.e(TAG, "caught exception while trying to close inputStream" + e.getMessage(), e);
	    		e.printStackTrace();
	    	}
	    }

	    return removeAdsItems;
	}	
	
	//------------------------------------------------------------------------------------
		
	
	private static Object parseItems(XmlPullParser parser, Object item, String parentKey) 
			throws XmlPullParserException, IOException {
	
	    // Each call reads the children of one container and stores them in item: into a Map under
	    // the latest key, or appended to a Vector. Only the top-level call, with item null,
	    // returns a value: the first dict.
	    int eventType;
	    String elementName;
	    Object curItem, childItem;
	    
		// Each child's own end tag is consumed by recursion, readElementName or skip, so the first
		// END_TAG seen here closes this call's container.
		while ((eventType = parser.next()) != XmlPullParser.END_TAG) {
		   
		  if (eventType != XmlPullParser.START_TAG) {   
		      continue;  
		  }
	
		  elementName = parser.getName();
		  if (elementName.equals("dict")) {
			  curItem = new LinkedHashMap<String, Object>();
			  if (item instanceof Map<?,?>) {
				  ((Map<String, Object>)item).put(parentKey, curItem);
			  } else if (item instanceof Vector<?> ) {
				  ((Vector<Object >)item).add(curItem);
			  }					  
			  parseItems(parser, curItem, null);
			  // Returning at once means anything after the first dict inside plist is never read.
			  if (item == null) {
				  return curItem;
			  }
			  
		  } else if (elementName.equals("key")) {
			  // The null placeholder stays if the key's value is skipped, such as an integer or
			  // boolean.
			  Assert.assertTrue(item instanceof Map<?,?>);
			  // the key becomes the parent of the following value
			  parentKey = readElementName(parser, elementName);
			  ((Map<String,Object>)item).put(parentKey, null);
			  
		  } else if (elementName.equals("array")) {
			  // Arrays are accepted only as dict values; an array nested directly in an array
			  // fails this assertion.
			  Assert.assertTrue(item instanceof Map<?,?>);
			  childItem = new Vector<Object>();
			  ((Map<String,Object>)item).put(parentKey, childItem);
			  // Called with parentKey null so strings inside the array are appended rather than
			  // keyed.
			  parseItems(parser, childItem, null);
	
		  } else if (elementName.equals("string")) {
	          String strValue = getItemSuffix(readElementName(parser, elementName));
	          
	          // parentKey is not cleared after a value is stored; the next key in the dict
	          // overwrites it.
	          if (parentKey != null) {
	        	  Assert.assertTrue(item instanceof Map<?,?>);
	        	  ((Map<String, Object>)item).put(parentKey, strValue);
	          } else {
	        	  Assert.assertTrue(item instanceof Vector<?>);
	        	  ((Vector<Object>)item).add(strValue);
	          }
	          
		  } else {
		      // integer, real, date, data and boolean elements are skipped with everything inside
		      // them.
		      skip(parser);
		  }
	        

	  }  
	
	  return null;
	}
	
	
	/**
	 * Same walk as parseItems, except string values are stored unchanged.
	 */
	private static Object parseRemoveAdsItems(XmlPullParser parser, Object item, String parentKey) 
			throws XmlPullParserException, IOException {

	    int eventType;
	    String elementName;
	    Object curItem, childItem;
	    
		while ((eventType = parser.next()) != XmlPullParser.END_TAG) {
		   
		  if (eventType != XmlPullParser.START_TAG) {   
		      continue;  
		  }
	
		  elementName = parser.getName();
		  if (elementName.equals("dict")) {
			  curItem = new LinkedHashMap<String, Object>();
			  if (item instanceof Map<?,?>) {
				  ((Map<String, Object>)item).put(parentKey, curItem);
			  } else if (item instanceof Vector<?> ) {
				  ((Vector<Object >)item).add(curItem);
			  }					  
			  parseRemoveAdsItems(parser, curItem, null);
			  if (item == null) {
				  return curItem;
			  }
			  
		  } else if (elementName.equals("key")) {
			  Assert.assertTrue(item instanceof Map<?,?>);
			  // the key becomes the parent of the following value
			  parentKey = readElementName(parser, elementName);
			  ((Map<String,Object>)item).put(parentKey, null);
			  
		  } else if (elementName.equals("array")) {
			  Assert.assertTrue(item instanceof Map<?,?>);
			  childItem = new Vector<Object>();
			  ((Map<String,Object>)item).put(parentKey, childItem);
			  parseRemoveAdsItems(parser, childItem, null);
	
		  } else if (elementName.equals("string")) {
			  String strValue = readElementName(parser, elementName);
	          
	          if (parentKey != null) {
	        	  Assert.assertTrue(item instanceof Map<?,?>);
	        	  ((Map<String, Object>)item).put(parentKey, strValue);
	          } else {
	        	  Assert.assertTrue(item instanceof Vector<?>);
	        	  ((Vector<Object>)item).add(strValue);
	          }
	          
		  } else {
		      skip(parser);
		  }
	        

	  }  
	
	  return null;
	}
		
	
	//------------------------------------------------------------------------------------
    // Reads the text content of the given element.
    private static String readElementName(XmlPullParser parser, String elementName) throws IOException, XmlPullParserException {
        // On return the parser sits on the element's END_TAG, which the caller's loop must not see
        // as its container's end, hence the require checks.
        parser.require(XmlPullParser.START_TAG, ns, elementName);
        String elementNameStr = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, elementName);
        return elementNameStr;
    }

    // Returns the text of the current element, or an empty string if it has none.
    private static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        // For an empty element such as <string/>, next() reaches END_TAG directly, so "" is
        // returned with the parser already on the end tag. After text, nextTag moves onto the end
        // tag and throws if a child element follows.
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }
	
    //------------------------------------------------------------------------------------    
    private static void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Must be called while positioned on the start tag of the element to discard.
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        // Counts open elements; returns on the matching END_TAG. Example for <data><x/></data>: 1,
        // then <x> 2, </x> 1, </data> 0.
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
            case XmlPullParser.END_TAG:
                depth--;
                break;
            case XmlPullParser.START_TAG:
                depth++;
                break;
            }
        }
     }
    
    private static void showErrorMessage(String title, String msg) {
    	 // Built on the stored activity; the title is fixed text, and OK or back dismisses it.
    	 android.app.AlertDialog.Builder dialogBuilder = new android.app.AlertDialog.Builder(mainActivity);
 		 dialogBuilder.setMessage(msg);
 		 dialogBuilder.setTitle("Error parsing MKStoreKitConfigs.plist");
 		 dialogBuilder.setPositiveButton("OK", null); 
 		 dialogBuilder.setCancelable(true);
 		 android.app.AlertDialog diag = dialogBuilder.create();
 		 diag.show();
    }        
    
}
