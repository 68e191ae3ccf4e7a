/*
 * Downloads named files from a configured CloudFront domain on a single background thread and
 * writes them to local paths. loadRemoteResource queues a name and a target path and wakes the
 * worker. The worker takes requests in FIFO order, fetches each over HTTP and saves it. It reports
 * each outcome through S3ServiceWrapperJni as "fileLoaded", "fileDoesntExist" or
 * "fileNotReachable", and also tells ConfigurationService about loaded or missing files. The
 * worker starts when Guice calls internalInit, and setMainActivity must be called before any
 * request runs, because logging goes through that activity.
 */
package com.privotec.mobile.acs.services;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.privotec.mobile.acs.core.io.IOUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Queue;

import org.apache.commons.io.FileUtils;

@Singleton
public class S3Service 
{
	/**
	 * One queued download: the remote file name and the local path to write it to.
	 */
	class requestData
	{
		public requestData(String resource, String path)
		{
			this.m_Resource = resource;
			this.m_Path = path;
		}
		
		String m_Resource;
		String m_Path;
	}
	
	/**
	 * Set once in internalInit; if no domain is configured at that point, every request is
	 * reported unreachable without a download.
	 */
	boolean m_validConfiguration = false;
	// The ASCII bytes of "404", used as a marker for a missing remote file
	static byte[] fileDoesNotExists = {52,48,52};
	
	SyncronizeObj m_Sync = new SyncronizeObj();
	Queue<requestData> m_Queue =  new LinkedList<requestData>();

	private BaseActivity mainActivity;
	
	@Inject ConfigurationService configurationService;
	@Inject private ApplicationService applicationService;

	public boolean hasNetwork()
	{
		// Only checks that an active network exists, not that it is connected.
		ConnectivityManager connManager = (ConnectivityManager)applicationService.getContext().getSystemService(Activity.CONNECTIVITY_SERVICE);
		NetworkInfo net = connManager.getActiveNetworkInfo();
	    return (net != null);
	}
	
	String getCloudFrontDomain()
	{
		String result = configurationService.get("s3CloudFrontDomain");
		// An empty setting is treated like a missing one, so callers only need to test for null.
		if (result == null || result.isEmpty())
		{
			result = null;
		}
		return result;
	}
	
	class SyncronizeObj
	{
		public void doWait(){
	        synchronized(this){
	            try{
	                if (m_Queue.isEmpty()) this.wait(); // checked under the lock doNotify takes: no notify is missed
	            }
	            catch(InterruptedException e){}
	        }
		}

	    public void doNotify(){
	        synchronized(this){
	            this.notify();
	        }
	    }
	}
	
	private void updateFileDoesNotExist(String fileName) 
	{
		configurationService.fileDoesNotExists(fileName);
        new S3ServiceWrapperJni().notifyWrapper("fileDoesntExist", fileName);
	}

	/**
	 * Guice calls this after injecting fields, so configurationService is usable here; it also
	 * starts the single worker thread.
	 */
	@Inject
	public void internalInit() 
	{
		try
		{
			if (getCloudFrontDomain() != null)
			{
				m_validConfiguration = true;
			}
		}
		catch (Exception e)
		{
			mainActivity.log("S3Service::internalInit (Exception) - " + e.getMessage());
		}
		
		executeThread();			
	}
	
	public void setMainActivity(BaseActivity mainActivity)
	{
		this.mainActivity = mainActivity;
	}
	
	final void runRequest(String resourceName, String resourcePath)
	{
		// Blocks on the network while running on the worker thread; a null or empty result is
		// reported as unreachable below.
		byte [] data =  request(resourceName);
		
		mainActivity.log("loadRemoteResource: " + resourceName);
		if (data != null && data.length > 0)
		{
			// request returns this marker when the server answered that the file is missing.
			if (Arrays.equals(data, fileDoesNotExists))
			{
				updateFileDoesNotExist(resourceName);
			}
			else
			{
				File resourceFile = new File(resourcePath);
				// Create the parent directories if needed
				if (!resourceFile .getParentFile().exists())
				{
					resourceFile.getParentFile().mkdirs();
				}
							
				try
				{
					// Overwrites any existing file at the path before notifying listeners.
					FileUtils.writeByteArrayToFile(resourceFile, data);
					configurationService.fileLoaded(resourceName);
					new S3ServiceWrapperJni().notifyWrapper("fileLoaded", resourceName);
				} catch (IOException e)
				{
					e.printStackTrace();
					new S3ServiceWrapperJni().notifyWrapper("fileNotReachable", resourceName);
				}
			}
		}
		else
		{
			new S3ServiceWrapperJni().notifyWrapper("fileNotReachable", resourceName);
		}
	}
	
	void executeThread()
	{
		Thread thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				while (true)
				{
					// Emptiness is read without the queue lock; doWait rechecks under its own
					// lock, and a null from poll just loops again.
					if (m_Queue.isEmpty())
					{
						m_Sync.doWait();
					}
					else
					{
						requestData request = null;
						synchronized(m_Queue)
						{
							request = m_Queue.poll();
						}
						
						if (request == null)
							continue;
						
						// While offline or unconfigured, requests are drained and reported
						// unreachable rather than kept for later.
						if (!m_validConfiguration || !hasNetwork())
				    	{
				    		new S3ServiceWrapperJni().notifyWrapper("fileNotReachable", request.m_Resource);
					    	continue;
				    	}

				    	runRequest(request.m_Resource, request.m_Path);
					}
						
				}
			}
		});
		
		thread.start();	
	}

	public void loadRemoteResource(String resourceName, String resourcePath) 
	{
		synchronized(m_Queue)
		{
			m_Queue.add(new requestData(resourceName, resourcePath));
		}
		// Notifying after the add lets a waiting worker find the new element.
		m_Sync.doNotify();
	}
	
	public void remoteConfigurationUpdateDone() 
	{
		new S3ServiceWrapperJni().notifyWrapper("remoteConfigUpdateDone", "");	
	}

	byte [] request(String fileName)
	{
		byte[] result = null;

		String url = getCloudFrontDomain();
			
		if (url != null)
		{
			InputStream input = null;
			ByteArrayOutputStream output = null;		
			
			try
			{
				String toLoadPath = "";
				// Joins domain and name with exactly one slash: "host/base" and "a.json" give
				// "host/base/a.json", while "host/base/" gets no extra slash.
				if (!url.endsWith("/"))
				{
					toLoadPath = "/";
				}
				toLoadPath = url + toLoadPath + fileName;
			    input = new URL(toLoadPath).openStream();
			    output = new ByteArrayOutputStream();
			
				IOUtils.copy(input, output);
				result = output.toByteArray();
			}
			catch (FileNotFoundException e)
			{
				// For HTTP URLs, a missing resource makes openStream throw FileNotFoundException,
				// which is turned into the "404" marker.
				String cause = e.getMessage();
				if (cause != null)
				{
					mainActivity.log("S3Service::request (FileNotFoundException) - " + cause);	
				}
				return fileDoesNotExists;
			}
			catch (Exception e)
			{
				// Any other failure leaves result null, which runRequest reports as unreachable.
				String cause = e.getMessage();
				if (cause != null)
				{
					mainActivity.log("S3Service::request (Exception) - " + cause);	
				}
			}
			finally
			{
				org.apache.commons.io.IOUtils.closeQuietly(input);
			}

		}
		
		return result;
	}
	
}
