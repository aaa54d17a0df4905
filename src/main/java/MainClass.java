/*
 * Command-line entry that finds every folder holding a content.opf below the given root and runs a
 * fixed series of checks on each, writing all findings to Error-List.txt in the root. For each
 * title folder, main resets the static lists and fills them with traverse. It then runs checkHtml,
 * checkSmil with the SmilTimingChecker checks, checkOpf, HtmlSmilComparison.mainCompare,
 * CssCheck.check and the empty-file report, in that order. The lists, fontList and logOut are
 * shared state read by the other checkers, so createLogFile and traverse must run before them.
 */
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/*
 *                Features
 Html: html checking --img with empty src,span with name attr and span without attr,span tags- symbols in its ids
 ProductCode at first div and template.css called
 */


public class MainClass {

	/**
	 * Per-title file lists, replaced with fresh lists at the start of each title so results never
	 * carry over between titles.
	 */
	public static ArrayList<File> htmlList;
	public static ArrayList<File> smilList;
	public static ArrayList<File> nullFiles;
	public static ArrayList<File> cssList;
	/**
	 * Bare file names of the title's .otf and .ttf files, read by CssCheck.fontMissing.
	 */
	public static ArrayList<String> fontList;
	/**
	 * The current title folder's own content.opf, set after traverse, which would otherwise leave a
	 * nested title's content.opf here.
	 */
	public static File opf;
	/**
	 * Every folder that directly contains a content.opf, in listing order. A title nested inside
	 * another is checked on its own, and its files are also collected by its parent's traverse.
	 */
	public static ArrayList<File> parentList = new ArrayList<File>();
	
	public static File errorLogFile;
	public static BufferedWriter logOut;
	
	/**
	 * Overwrites any existing Error-List.txt in the root folder. The path is joined with the
	 * platform's file separator.
	 */
	public static void createLogFile(String path)throws Exception{
		errorLogFile=new File(path+File.separator+"Error-List.txt");
		logOut=new BufferedWriter(new OutputStreamWriter(new FileOutputStream(errorLogFile),"UTF-8"));
	}

	/**
	 * Recurses through the whole root and records each folder that holds content.opf; the file
	 * itself is not opened here.
	 */
	public static void listOut(File dir)throws Exception{
		
		File[] fileList= dir.listFiles();
		for(int i=0;i<fileList.length;i++){
			if(fileList[i].isFile()){
				if(fileList[i].getName().equals("content.opf")){
					parentList.add(fileList[i].getParentFile());
				}
			}
			else if(fileList[i].isDirectory()){
				listOut(fileList[i]);
			}
		}
	}
	
	public static void main(String[] args)throws Exception{
		
		File f=null;
		
		// Only exactly one argument naming an existing folder is accepted; anything else prints a
		// message and exits before a log file is created.
		if(args.length==1){
			f= new File(args[0]);
			//if argument is not valid i.e. only a folder path
			if(!f.isDirectory()){
				System.out.println("Invalid path provided.");
				System.exit(0);
			}
		}
		else{
			System.out.println("Invalid no. of arguments.");
			System.exit(0);
		}
		
		//create a log file
		createLogFile(f.getCanonicalPath());
		
		//recurse through root folder
		listOut(f);
		
		Iterator<File> parentItr=parentList.iterator();
		//main iteration; the log is closed even when a check throws
		try{
		while(parentItr.hasNext()){
			
			htmlList= new ArrayList<File>();
			smilList= new ArrayList<File>();
			nullFiles=new ArrayList<File>();
			cssList=new ArrayList<File>();
			fontList=new ArrayList<String>();
			
			File inputPath= parentItr.next();
			System.out.println("-----------------------");
			logOut.write("-----------------------"+Utils.BR);
			System.out.println("TITLE FOLDER: "+inputPath);
			logOut.write("TITLE FOLDER: "+inputPath+Utils.BR);
			
			traverse(inputPath);
			opf=new File(inputPath,"content.opf");
			
			//html check
			Iterator<File> htmlListItr=htmlList.iterator();
			while(htmlListItr.hasNext()){
				checkHtml(htmlListItr.next());
			}
			
			//smil check:
			Iterator<File> smilListItr=smilList.iterator();
			while(smilListItr.hasNext()){
				File smilFile=smilListItr.next();
				checkSmil(smilFile);
				
				//smil timing and smil-audio checking:
				SmilTimingChecker.checkSmil(smilFile);
				SmilTimingChecker.checkAudioFileExistance(smilFile);
			}
			
			//opf check:
			if(opf!=null){
				checkOpf(opf);
			}
			
			//comparison checker: html-smil:
			HtmlSmilComparison.mainCompare(inputPath);
			
			//css checker:
			Iterator<File> cssListItr=cssList.iterator();
			logOut.write(">>CSS Checking>>"+Utils.BR);
			while(cssListItr.hasNext()){
				CssCheck.check(cssListItr.next());
			}
			
			//empty file checker:
			Iterator<File> nullFilesItr=nullFiles.iterator();
			while(nullFilesItr.hasNext()){
				logOut.write("Empty file (0kb): "+nullFilesItr.next().getCanonicalPath()+Utils.BR);
			}
			
			
			
		}
		}
		finally{
		//closing out log stream
		if(logOut!=null){
			logOut.close();
		}
		}
		
		System.out.println("Process finished!!");
	}


	public static void traverse(File dir) throws Exception{

		File[] list= dir.listFiles();
		for(int i=0;i<list.length;i++){
			if(list[i].isFile()){
				// Zero-length files are recorded and are still sorted by extension below, so an
				// empty .html is both reported as empty and checked as HTML.
				if(list[i].length()==0){
					nullFiles.add(list[i]);
				}
				// The else-if chain puts each file into at most one list.
				if(list[i].getName().endsWith(".html")||list[i].getName().endsWith(".xhtml")){
					htmlList.add(list[i]);
				}
				else if(list[i].getName().endsWith(".smil")){
					smilList.add(list[i]);
				}
				else if(list[i].getName().equals("content.opf")){
					opf=list[i];
				}
				else if(list[i].getName().endsWith(".css")){
					cssList.add(list[i]);
				}
				else if(list[i].getName().endsWith(".otf")||list[i].getName().endsWith(".ttf")){
					fontList.add(list[i].getName());
				}
			}
			else if(list[i].isDirectory()){
				traverse(list[i]);
			}
		}
	}
	public static void checkHtml(File f)throws Exception{

		Document doc= Utils.getFileAsDocument(f, "UTF-8");

		if(doc==null){
			return;
		}


		//img errors
		Elements imgs= doc.select("img");
		Iterator<Element> imgItr= imgs.iterator();
		int imgErrCount=0;
		// Shared by every check below, so the File: header is written once, before the first error
		// of any kind.
		int dispFlag=0;
		while(imgItr.hasNext()){
			Element e=imgItr.next();
			String src = e.attr("src");
			src=src.trim();
			if(src.isEmpty()){
				if(dispFlag==0){
					logOut.write("File: "+f+Utils.BR);
					dispFlag=1;
				}
				logOut.write("	   Error - Image with Empty src: "+e+Utils.BR);
				imgErrCount++;
			}
		}
		//span error - name attr
		Elements spanName= doc.select("span[name]");
		Iterator<Element> nameItr= spanName.iterator();
		int nameErrCount=0;
		while(nameItr.hasNext()){
			if(dispFlag==0){
				logOut.write("File: "+f+Utils.BR);
				dispFlag=1;
			}
			Element e=nameItr.next();
			logOut.write("	   Error - Span tag with name attr: "+e+Utils.BR);
			nameErrCount++;
		}

		//span error- symbols in ids
		Elements spanId=doc.select("span[id]");
		Iterator<Element> spanIdItr=spanId.iterator();
		int idErrCount=0;
		while(spanIdItr.hasNext()){
			Element e=spanIdItr.next();
			String id=e.attr("id");
			// Any character other than a letter, digit, hyphen or underscore counts; for example,
			// id w1.2 is reported for its dot.
			Pattern p=Pattern.compile("[^0-9a-zA-Z\\-_]");
			Matcher m= p.matcher(id);
			if(m.find()){
				if(dispFlag==0){
					logOut.write("File: "+f+Utils.BR);
					dispFlag=1;
				}
				logOut.write("	   Error - Symbols in IDs: "+e+Utils.BR);
				idErrCount++;
			}
		}
		
		//span error- duplicate ids
		HashSet<String> tempId=new HashSet<String>();
		Iterator<Element> spanDupId=spanId.iterator();
		while(spanDupId.hasNext()){
			Element e=spanDupId.next();
			String id=e.attr("id");
			if(doc.select("span[id=\""+id+"\"]").size()>1){
				tempId.add(id);
			}
		}
		Iterator<String> tempIdItr=tempId.iterator();
		while(tempIdItr.hasNext()){
			if(dispFlag==0){
				logOut.write("File: "+f+Utils.BR);
				dispFlag=1;
			}
			String id=tempIdItr.next();
			Elements dupSpans=doc.select("span[id=\""+id+"\"]");
			Iterator<Element> itr= dupSpans.iterator();
			while(itr.hasNext()){
				Element e=itr.next();
				logOut.write("	   Error - Duplicate IDs: "+e+Utils.BR);
			}
		}

		//spantag without attrs:
		Elements spans=doc.select("span");
		Iterator<Element> allSpans = spans.iterator();
		while(allSpans.hasNext()){
			Element e =allSpans.next();
			// Only spans with no attributes at all are reported; a span with just a class passes.
			if(e.attributes().size()==0){
				if(dispFlag==0){
					logOut.write("File: "+f+Utils.BR);
					dispFlag=1;
				}
				logOut.write("	   Error - Span tag without attributes "+e+Utils.BR);
			}

		}


		//ProductCode at first div: 
		Element firstDiv=doc.select("div").first();
		// With no div, the class is taken as empty and the ProductCode error is reported;
		// otherwise the first div's class must start with EB.
		String firstDivClass=firstDiv==null?"":firstDiv.attr("class");
		if(!firstDivClass.startsWith("EB")){
			if(dispFlag==0){
				logOut.write("File: "+f+Utils.BR);
				dispFlag=1;
			}
			logOut.write("	   Error - ProductCode error at First Div in HTML"+Utils.BR);
			
		}


		//template.css called:
		Elements style= doc.select("link[href]");
		Iterator<Element> styleItr= style.iterator();
		int eFlag=0;
		while(styleItr.hasNext()){
			Element e=styleItr.next();
			String src=e.attr("href");
			src=src.trim();
			
			// Any link whose trimmed href ends in template.css satisfies the check, such as
			// ../css/template.css.
			if(src.endsWith("template.css")){
				eFlag=1;
				break;
			}
		}
		if(eFlag==0){
			if(dispFlag==0){
				logOut.write("File: "+f+Utils.BR);
				dispFlag=1;
			}
			logOut.write("	   Error - \'template.css\' is not called in the HTML"+Utils.BR);
		}
	}

	public static void checkSmil(File smilFile)throws Exception{

		Document doc = Utils.getFileAsDocument(smilFile, "UTF-8");
		if(doc==null){
			return;
		}
		Elements textList = doc.select("text");
		Pattern p=Pattern.compile("[^0-9a-zA-Z\\-_]");
		int dispFlag=0;
		
		
		Iterator<Element> textListItr=textList.iterator();
		while(textListItr.hasNext()){
			
			Element e=textListItr.next();
			String src=e.attr("src");
			// Only the fragment after the last # is tested, so ch1.html#w1.2 reports w1.2; srcs
			// without a # are skipped.
			if(src.contains("#")){
				String id=src.substring(src.lastIndexOf("#")+1,src.length());
				Matcher m=p.matcher(id);
				if(m.find()){
					if(dispFlag==0){
						logOut.write("File: "+smilFile+Utils.BR);
						dispFlag=1;
					}
					logOut.write("	   Error - Symbols in smil text: "+e+Utils.BR);
				}
			}
			
		}
		// Searches the serialized document text for the literal "ms"= rather than inspecting
		// element attributes.
		String smilStr= doc.toString();
		if(smilStr.contains("\"ms\"=")){
			if(dispFlag==0){
				logOut.write("File: "+smilFile+Utils.BR);
				dispFlag=1;
			}
			logOut.write("	   Error - Extra Attribute found in the smil: \"ms\"="+Utils.BR);
		}
	}
	
	public static void checkOpf(File f)throws Exception{
		
		Document doc = Utils.getFileAsDocument(f, "UTF-8");
		int dispFlag=0;
		if(doc==null){
			return;
		}
		
		// Distinct idrefs are gathered first, so each duplicated idref is reported once with all
		// its itemrefs; c1 used twice lists both of its itemref elements.
		HashSet<String> idrefs = new HashSet<String>();
		Elements itemref= doc.select("itemref");
		Iterator<Element> itr= itemref.iterator();
		while(itr.hasNext()){
			Element e=itr.next();
			String idr= e.attr("idref");
			idrefs.add(idr);
		}
		Iterator<String> idrefItr=idrefs.iterator();
		while(idrefItr.hasNext()){
			String id= idrefItr.next();
			if(doc.select("itemref[idref=\""+id+"\"]").size()>1){
				if(dispFlag==0){
					logOut.write("File: "+f+Utils.BR);
					dispFlag=1;
				}
				Iterator<Element> tempItr=doc.select("itemref[idref=\""+id+"\"]").iterator();
				while(tempItr.hasNext()){
					Element e=tempItr.next();
					logOut.write("	   Error - Duplicate idrefs in opf spine: "+e+Utils.BR);
				}
			}
		}
		
	}
	
}
