/*
 * Reads a file line by line and keeps, from each line containing "http", the text from its first
 * "http" onward. Lines without it are dropped. The file is closed at the end of read, so a second
 * call returns an empty list.
 */
package msa.apps.podcastplayer.audio;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class UrlPlaylistReader implements PlaylistSource
{
	private final BufferedReader reader;

	public UrlPlaylistReader(File file) throws FileNotFoundException
	{
		this.reader = new BufferedReader(new FileReader(file), 1024);
	}

	@Override
	public List read()
	{
		List result = new LinkedList();

		while (true)
		{
			try
			{
				String line = reader.readLine();

				if (line != null)
				{
					line = extractUrl(line);
					if(line != null && !line.equals("")) {
						result.add(line);
					}
					continue;
				}
				
				break;			
			}
			catch (IOException ex)
			{
				// An IOException stops reading, keeping the URLs found so far.
				ex.printStackTrace();
				break;
			}
		}

		try
		{
			reader.close();
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * For example, the line "  1=http/a  " is trimmed and yields "http/a". A line without "http"
	 * yields the empty string, which read skips. The match is case-sensitive, so "HTTP" is not
	 * found.
	 */
	private String extractUrl(String line) {
		if(line == null) return null;
		line = line.trim();
		String result = "";
		if(line.indexOf("http") >=0) {
			result = line.substring(line.indexOf("http"));
		}
		return result;
	}
}
