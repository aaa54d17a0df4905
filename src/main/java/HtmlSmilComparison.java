/*
 * Pairs each HTML file under a title folder with the SMIL file of the same base name, and reports
 * span ids the SMIL text never references. mainCompare resets the two static lists, fills them
 * through traverse, then finds a partner for each HTML file by name and compares the pair. The
 * lists hold valid data only after traverse has run.
 */
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class HtmlSmilComparison {
	
	static ArrayList<File> htmlList;
	static ArrayList<File> smilList;
	
	public static void mainCompare(File parentDir)throws Exception{
		
		MainClass.logOut.write(">>HTML & SMIL Comparison>>"+Utils.BR);
		
		htmlList = new ArrayList<File>();
		smilList = new ArrayList<File>();
		
		File htmlDir= new File(parentDir+File.separator+"html");
		File audioDir= new File(parentDir+File.separator+"audio");
		// Both folders must sit directly under the title folder; otherwise only the section header
		// is logged.
		if(!htmlDir.exists()||!audioDir.exists()){
			return; //no html folder or audio folder
		}
		
		traverse(parentDir);
		
		Iterator<File> htmlItr = htmlList.iterator();
		
		while(htmlItr.hasNext()){
			File curr = htmlItr.next();
			String currFileName = curr.getName();
			File smilFile =	getSmilFile(currFileName);
			if(smilFile != null){
				compareHtmlSmil(curr,smilFile);
			}
			else{
				MainClass.logOut.write("	   Error: Doesn't have a matching smil file: "+ curr +Utils.BR);
			}
		}
	}
	
	
	public static void traverse(File dir)throws Exception{
		
	    	File[] list = dir.listFiles();
	    	
	    	for(int i=0;i<list.length;i++){
	    		if(list[i].isFile()){
	    			// Only .html names are collected here, so .xhtml pages take no part in this
	    			// comparison.
	    			if(list[i].getName().endsWith(".html")){
	    				htmlList.add(list[i]);
	    			}
	    			else if(list[i].getName().endsWith(".smil")){
	    				smilList.add(list[i]);
	    			}
	    		}
	    		else if(list[i].isDirectory()){
	    			traverse(list[i]);
	    		}
	    	}
	    
	}
	
	/**
	 * Only the file name is compared, so ch1.html pairs with the first ch1.smil found in any
	 * subfolder.
	 */
	public static File getSmilFile(String currFileName)throws Exception{
		String smilFileName = currFileName.replace(".html",".smil");
		Iterator<File> itr = smilList.iterator();
		while(itr.hasNext()){
			File f = itr.next();
			String name = f.getName();
			if(smilFileName.equals(name)){
				return f;
			}
		}
		return null;
	}
	
	public static void compareHtmlSmil(File html, File smil)throws Exception{
		int mes_flag=0;
		Document htmlDoc = Utils.getFileAsDocument(html, "UTF-8");
		String smilStr = Utils.getFileAsString(smil, "UTF-8");
		
		Elements spans= htmlDoc.select("span");
		Iterator<Element> spansItr= spans.iterator();
		while(spansItr.hasNext()){
			Element e=spansItr.next();
			String id=e.attr("id");
			if(id!=null&&!id.isEmpty()){
				// A span with id w1 needs the text #w1 followed by a double quote somewhere in the
				// SMIL, as in src="ch1.html#w1".
				if(!smilStr.contains("#"+id+"\"")){
					if(mes_flag==0){
						MainClass.logOut.write("Checking :"+html+Utils.BR);
						mes_flag=1;
					}
					MainClass.logOut.write("	   Error - HTML Id not found in smil: #"+id+"\""+Utils.BR);
				}
			}
		}
	}
	
}
