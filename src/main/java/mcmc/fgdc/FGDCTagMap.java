package mcmc.fgdc;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Maps the short tag names of the FGDC Content Standard for Digital Geospatial Metadata
 * (FGDC-STD-001-1998) to their descriptive names. The table is the FGDCTagMap.properties resource
 * beside this class, loaded once.
 */
public class FGDCTagMap
{
	private static Properties names = null;

	public FGDCTagMap()
	{
		if (names != null) return;
		names = new Properties();
		try
		{
			InputStream in = FGDCTagMap.class.getResourceAsStream("FGDCTagMap.properties");
			names.load(in);
			in.close();
		}
		catch (IOException iox)
		{
			System.out.println(iox.toString());
		}
	}

	/**
	 * A tag that is not in the table comes back as given.
	 */
	public String getKeyValue(String tag)
	{
		return names.getProperty(tag, tag);
	}
}
