/*
 * Reads a playlist file line by line and keeps the entry lines: those that are non-blank after
 * trimming and do not start with '#' or '<'. The constructor opens the file and read closes it, so
 * a second call to read hits the closed reader and returns an empty list.
 */
package msa.apps.podcastplayer.audio;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class PlaylistReader implements PlaylistSource
{
	private final BufferedReader reader;
	
	public PlaylistReader(File file) throws FileNotFoundException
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
					// The kept line is the original, untrimmed text; trimming happens only inside
					// isEntryLine.
					if (isEntryLine(line))
						result.add(line);

					continue;
				}
				
				break;			
			}
			catch (IOException ex)
			{
				// An IOException ends reading early, and the entries collected so far are still
				// returned.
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
	
	public boolean isEntryLine(String line)
	{
		line = line.trim();
		return 
		( 
			line.length() > 0 && 
			line.charAt(0) != '#' && 
		    line.charAt(0) != '<'
		);
	}
}
