/*
 * Playlist source that scans an ASX file line by line for REF elements and returns their href
 * values. The reader is closed after the first read.
 */
package msa.apps.podcastplayer.audio;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads an ASX playlist file and keeps the address of each REF entry, in file order.
 */
public class AsxPlaylistReader implements PlaylistSource
{
	/**
	 * Matches a ref tag whose href uses either quote style, ignoring case. For example, <REF
	 * href='x.mp3'/> yields x.mp3. A tag split across two lines is not matched.
	 */
	private static final Pattern REF = Pattern.compile(
			"<ref\\s+href\\s*=\\s*[\"']([^\"']*)[\"']", Pattern.CASE_INSENSITIVE);

	private final BufferedReader reader;

	public AsxPlaylistReader(File file) throws FileNotFoundException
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
					Matcher m = REF.matcher(line);
					// A single line may hold several REF tags, and every non-empty href found on
					// it is kept.
					while (m.find())
					{
						String url = m.group(1).trim();
						if (url.length() > 0)
							result.add(url);
					}
					continue;
				}

				break;
			}
			catch (IOException ex)
			{
				// A read error ends the loop, and whatever was collected so far is returned.
				ex.printStackTrace();
				break;
			}
		}

		try
		{
			// Because the reader is closed after one call, calling read again hits a closed reader
			// and returns an empty list.
			reader.close();
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
		}

		return result;
	}
}
