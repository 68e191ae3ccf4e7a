/*
 * Stateless helpers over java.io for the SDK's files: appending lines, reading and writing whole
 * text files, size and existence checks, deleting, renaming, recursive directory removal and CRC32
 * checksums. Failures are reported by printing the stack trace and returning false, null or 0
 * instead of throwing. Methods built on File.delete, mkdirs and renameTo ignore the boolean those
 * calls return.
 */
package com.privotec.publishingsdk.core.utils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.zip.CRC32;

public class PublishingSDKFileUtils
{
	/**
	 * Depth first: children are removed before the directory itself, because File.delete does not
	 * remove a non-empty directory. A path that is not a directory is left alone.
	 */
	private void removeDir(File file)
	{
		if (file.isDirectory())
		{
			String[] children = file.list();
			for (int i = 0; i < children.length; i++)
			{
				File child = new File(file,children[i]);
				if (child.isDirectory())
					removeDir(child);
				else
					child.delete();
			}
			
			file.delete();
		}
	}

	public boolean appendLine(String path, String msg)
	{
		try {
			// Opens in append mode and creates the file if it is absent. println adds a line
			// separator, so each call adds exactly one line.
			PrintWriter writer = new PrintWriter(new BufferedWriter(new FileWriter(path, true)));
			writer.println(msg);
			writer.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
		
	}

	public long calcCRC(InputStream in)
	{
		// Reads in chunks of 64 KiB.
		final int buffer_size = 65536;
	
		CRC32 crc = new CRC32();
		byte[] buffer = new byte[buffer_size];
		int numRead = -1;
	
		try
		{
			// read returns -1 at end of stream, which ends the loop.
			while ((numRead = in.read(buffer)) > 0)
			{
				crc.update(buffer, 0, numRead);
			}
	
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return 0;
		}
		finally
		{
			try
			{
				// The caller's stream is always consumed and closed here. A failed close also
				// makes the method return 0.
				in.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
				return 0;
			}
		}
	
		return crc.getValue();
	} 

	public long calcCRC(String livingSpaceJsonString)
	{
	   	// getBytes uses the platform default charset, so the checksum depends on it.
	   	return calcCRC(new ByteArrayInputStream(livingSpaceJsonString.getBytes()));
	}

	public long calcFileCRC(String fileToCrc)
	{
		BufferedInputStream reader;
		
		try
		{
			// A missing file also gives 0, the same as a read error.
			reader = new BufferedInputStream(new FileInputStream(new File(fileToCrc)));
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
			return 0;
		}
		
		return calcCRC(reader);
	}

	public void clearDir(String path)
	{
		File dir = new File(path);
		removeDir(dir);
		// Leaves an empty directory at the path, with parent directories created as needed.
		makeDir(dir);
	}

	public String convertStreamToString(InputStream is)
	{
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try
		{
			while ((line = reader.readLine()) != null)
			{
				// Lines are joined again with "\n" whatever their original terminator was, so
				// "a\r\nb\n" becomes "a\nb" once the final newline is removed.
				sb.append(line).append("\n");
			}
			// remove the last "\n"
			if (sb.length() > 0) sb.deleteCharAt(sb.length() - 1);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
		try
		{
			reader.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return sb.toString();
	}

	public long getFileSize(String path)
	{
		// File.length returns 0 for a missing file, so a missing log counts as empty.
		return new File(path).length();
	}

	public String getStringFromFile(String fileFullName)
	{
		String retVal = null;
		File file = new File(fileFullName);
		try
		{
			FileInputStream is = new FileInputStream(file);
			retVal = convertStreamToString(is);
	
			// Close the stream
			try
			{
				is.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
			retVal = null;
		}
		return retVal;
	}

	public boolean isFileExist(String path)
	{
		File file = new File(path);
		return file.exists();
	}

	public void makeDir(File file)
	{
		// mkdirs also creates any missing parent directories.
		if (!file.isDirectory())
			file.mkdirs();
	}

	public void makeDir(String path)
	{
		makeDir(new File(path));
	}

	public void removeDir(String path)
	{
		removeDir(new File(path));
	}

	public void removeFile(String file)
	{
		File fileToRemove = new File(file);
		if (fileToRemove.exists())
			fileToRemove.delete();
	}

	public void rename(String oldFile, String newFile)
	{
		File aOldFile = new File(oldFile);
		File aNewFile = new File(newFile);
	
		// Whether the rename succeeded is not reported.
		aOldFile.renameTo(aNewFile);
	}

	public boolean saveStringToFile(String fullFileName, String data)
	{
		boolean retval = true;
		try
		{
			File file = new File(fullFileName);
			// FileWriter without the append flag replaces any existing contents, and the finally
			// block closes the writer even when the write throws.
			BufferedWriter output = new BufferedWriter(new FileWriter(file));
			try { output.write(data); }
			finally { output.close(); }
		}
		catch (IOException e1)
		{
			e1.printStackTrace();
			retval = false;
		}
		return retval;
	} 

}
