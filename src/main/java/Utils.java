import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class Utils {
	
	public static final String BR=System.lineSeparator();
	
	/**
	 * The file parsed by jsoup, or null when it can't be read.
	 */
	public static Document getFileAsDocument(File f, String charset){
		try{
			return Jsoup.parse(f, charset);
		}
		catch(Exception e){
			return null;
		}
	}
	
	public static String getFileAsString(File f, String charset)throws Exception{
		return new String(Files.readAllBytes(f.toPath()), Charset.forName(charset));
	}
}
