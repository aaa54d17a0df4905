/*
 * Checks one stylesheet in two passes and writes its findings to the shared log. The first pass
 * reads the file line by line. On lines that mention a fonts folder, it takes the first src url
 * and asks fontMissing whether that file name is among the fonts collected for the current title.
 * The second pass hands the whole text to CParser and tests each parsed selector against naming
 * rules chosen by the stylesheet's file name. MainClass.fontList and MainClass.logOut must be
 * filled before check runs.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.css.cssparser.CParser;
import org.css.cssparser.CSSNode;

public class CssCheck {
	
	
	public static void check(File css)throws Exception{
		
		//css files excluded from the .page[0-9]Container check:
		ArrayList<String> excludeCssList= new ArrayList<String>();
		excludeCssList.add("template.css");
		excludeCssList.add("css_frontmatter.css");
		excludeCssList.add("ie9.css");
		excludeCssList.add("css_toc.css");
		excludeCssList.add("css_back_cover.css");
		excludeCssList.add("css_cover.css");
		excludeCssList.add("css_advt.css");
		
		
		// Set once the stylesheet header is logged, so several missing fonts share one header.
		int dispFlag=0;
		// The match stops at the first closing parenthesis, so src: url('../fonts/A.otf')
		// format('opentype') yields src: url('../fonts/A.otf').
		Pattern p= Pattern.compile("src:[ ]*url\\([^\\)]+\\)");
		BufferedReader in= new BufferedReader(new InputStreamReader(new FileInputStream(css), "UTF-8"));
		String line="";
		int linecount=0;
		
		while((line=in.readLine())!=null){
			linecount++;
			if(line.contains("/fonts/")){
				Matcher m= p.matcher(line);
				if(m.find()){
					if(fontMissing(m.group(0))){
						if(dispFlag==0){
							MainClass.logOut.write("CSS File: "+css+Utils.BR);
							dispFlag=1;
						}
						MainClass.logOut.write("	   Error: font physical File not found - lineno:"+linecount+" ->"+m.group(0)+Utils.BR);
					}
				}
			}
		}
		
		in.close();
		
		String cssStr = Utils.getFileAsString(css, "UTF-8");
		MainClass.logOut.write("CSS File: "+css+Utils.BR);
		CParser parser= new CParser(cssStr);
		parser.parse();
		Iterator<CSSNode> cssItr=parser.cssNodes.iterator();
		
		if(parser.isWellformed==false){
			MainClass.logOut.write("	   Error: CSS Not Wellformed"+Utils.BR);
		}
		
		while(cssItr.hasNext()){
			
			CSSNode node=cssItr.next();
			Pattern cssClassP= Pattern.compile("\\.page[0-9]+Container");
			
		
			// Flags selectors that begin with an element name but carry a class or id, such as
			// div.note or p#x; a bare p passes.
			if(!node.selector.startsWith("#")&&!node.selector.startsWith(".")&&(node.selector.contains(".")||node.selector.contains("#"))){
				MainClass.logOut.write("	   Error: HTML selector found: "+node.selector+Utils.BR);
			}
			
			
			// Outside the listed stylesheets, each class or id selector must start with .page or
			// contain a .pageNContainer class, so .note is reported while #x .page2Container .note
			// passes.
			if(!excludeCssList.contains(css.getName())){
				Matcher match= cssClassP.matcher(node.selector);
				if(!node.selector.startsWith(".page")&&(node.selector.startsWith(".")||node.selector.startsWith("#"))&&!match.find()){
					MainClass.logOut.write("	   Error: .page[0-9]Container not found : "+node.selector+Utils.BR);
				}
			}
			// Selectors starting with .page are exempt; in the cover, back cover, advert and
			// contents stylesheets, every other class or id selector must begin with that file's
			// own prefix.
			if(!node.selector.startsWith(".page")){
				if(css.getName().equals("css_cover.css")&& (node.selector.startsWith(".")||node.selector.startsWith("#"))&&!node.selector.startsWith(".frontcover")){
					MainClass.logOut.write("	   Error: .frontcover not found : "+node.selector+Utils.BR);
				}
				if(css.getName().equals("css_back_cover.css") && (node.selector.startsWith(".")||node.selector.startsWith("#"))&&!node.selector.startsWith(".backcover")){
					MainClass.logOut.write("	   Error: .backcover not found : "+node.selector+Utils.BR);
				}
				if(css.getName().equals("css_advt.css") && (node.selector.startsWith(".")||node.selector.startsWith("#"))&&!node.selector.startsWith(".advert")){
					MainClass.logOut.write("	   Error: .advert not found : "+node.selector+Utils.BR);
				}
				if(css.getName().equals("css_toc.css")&& (node.selector.startsWith(".")||node.selector.startsWith("#"))&&!node.selector.startsWith(".toc")){
					MainClass.logOut.write("	   Error: .toc not found : "+node.selector+Utils.BR);
				}
			}
			
			
		}
		
	}
	
	/**
	 * For src: url('../fonts/A.otf'), the slice from the opening parenthesis to the last closing
	 * one, with quotes removed, is (../fonts/A.otf. The part after the last slash, A.otf, is
	 * looked up in MainClass.fontList. Returns false when the parentheses are absent or out of
	 * order, when there is no slash, or when the name is listed.
	 */
	public static boolean fontMissing(String src){
		if(src.indexOf("(")<src.lastIndexOf(")")){
			String name = src.substring(src.indexOf("("),src.lastIndexOf(")")).replace("'", "");
			if(name.contains("/")){
				name = name.substring(name.lastIndexOf("/") + 1,name.length());
				name = name.trim();
				if(!MainClass.fontList.contains(name)){
					return true;
				}
			}
		}
		return false;
	}
	
	
}
