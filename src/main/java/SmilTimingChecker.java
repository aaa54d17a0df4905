/*
 * Runs two checks on a SMIL file, each parsing the file on its own. checkSmil compares each audio
 * element with the next one in document order. checkAudioFileExistance confirms that each audio
 * src exists on disk. Both write a File header once, before their first error.
 */
import java.io.File;
import java.util.Iterator;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class SmilTimingChecker {
	public static void checkSmil(File smil)throws Exception{
		
		Document doc= Utils.getFileAsDocument(smil, "UTF-8");
		if(doc==null){
			return;
		}
		Elements audio= doc.select("audio");
		int dispFlag=0;
		for(int i=0;i<audio.size();i++){
			Element currEle=audio.get(i);
			// Pairs with different srcs are skipped. For the same src, clipEnd must equal the next
			// clipBegin as text, so 1.5s against 1.50s is reported as a mismatch.
			if(i<audio.size()-1){
				Element nextEle=audio.get(i+1);
				String currAudio=currEle.attr("src");
				String nextAudio=nextEle.attr("src");
				
				if(currAudio.equals(nextAudio)){
					
					String endTime=currEle.attr("clipEnd");
					String startTime=nextEle.attr("clipBegin");
					
					if(!endTime.equals(startTime)){
						
						if(dispFlag==0){
							dispFlag=1;
							MainClass.logOut.write("File: "+smil+Utils.BR);
						}
						
						MainClass.logOut.write("	   Error: Timing mismatch in: "+currEle+"  "+nextEle+Utils.BR);
					}
				}
			}
		}
		
		
	}
	
	public static void checkAudioFileExistance(File smil)throws Exception{
		
		Document doc= Utils.getFileAsDocument(smil, "UTF-8");
		if(doc==null){
			return;
		}
		Elements audio= doc.select("audio");
		// Audio paths are resolved against this folder, so a src of audio/c1.mp3 must exist beside
		// the SMIL file in that subfolder.
		String parentPath=smil.getParent();
		int dispFlag=0;
		Iterator<Element> itr= audio.iterator();
		while(itr.hasNext()){
			Element e= itr.next();
			String aud= e.attr("src");
			// The src is trimmed and resolved against the smil's own folder.
			File tempAudio= new File(parentPath+ File.separator+ aud.trim());
			if(!tempAudio.exists()){
				
				if(dispFlag==0){
					dispFlag=1;
					MainClass.logOut.write("File: "+smil+Utils.BR);
				}
				MainClass.logOut.write("	   Error: Audio File Not Found: "+e+Utils.BR);
			}
		}
	}
}
