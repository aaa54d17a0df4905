import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainClassTest {
	
	@Rule
	public TemporaryFolder tmp=new TemporaryFolder();
	
	static final String SMIL="<smil><body>"
			+"<par><text src=\"../html/ch1.html#s1\"/><audio src=\"../audio/a.mp3\" clipBegin=\"0s\" clipEnd=\"1s\"/></par>"
			+"<par><text src=\"../html/ch1.html#s.2\"/><audio src=\"../audio/a.mp3\" clipBegin=\"1.5s\" clipEnd=\"2s\" \"ms\"=\"3\"/></par>"
			+"<par><text src=\"../html/ch1.html#s3\"/><audio src=\"../audio/a.mp3\" clipBegin=\"2s\" clipEnd=\"3s\"/></par>"
			+"<par><text src=\"../html/ch1.html#s4\"/><audio src=\"../audio/gone.mp3\" clipBegin=\"0s\" clipEnd=\"1s\"/></par>"
			+"</body></smil>";
	
	/** Writes name/content pairs under a new root, runs the program on it and returns the log. */
	String run(String... files)throws Exception{
		File root=tmp.newFolder();
		for(int i=0;i<files.length;i+=2){
			File f=new File(root,files[i]);
			f.getParentFile().mkdirs();
			Files.write(f.toPath(),files[i+1].getBytes(StandardCharsets.UTF_8));
		}
		MainClass.parentList.clear();
		MainClass.main(new String[]{root.getPath()});
		return new String(Files.readAllBytes(new File(root,"Error-List.txt").toPath()),StandardCharsets.UTF_8);
	}
	
	static int count(String log,String part){
		return log.split(java.util.regex.Pattern.quote(part),-1).length-1;
	}
	
	String runChild(String arg)throws Exception{
		ProcessBuilder pb=new ProcessBuilder(System.getProperty("java.home")+"/bin/java","-cp",System.getProperty("java.class.path"),"MainClass");
		if(arg!=null){
			pb.command().add(arg);
		}
		File out=tmp.newFile();
		pb.redirectErrorStream(true).redirectOutput(out).start().waitFor();
		return new String(Files.readAllBytes(out.toPath()),StandardCharsets.UTF_8);
	}
	
	@Test
	public void startFindsNestedTitlesAndRejectsBadArguments()throws Exception{
		String log=run("A/content.opf","<package/>","A/sub/B/content.opf","<package/>","C/none.txt","x");
		assertEquals(2,count(log,"TITLE FOLDER:"));
		assertTrue(log.contains(new File(new File("A","sub"),"B").getPath()));
		assertTrue(runChild(null).contains("Invalid no. of arguments."));
		assertTrue(runChild(tmp.newFile().getPath()).contains("Invalid path provided."));
	}
	
	@Test
	public void htmlErrorsAreLoggedAndCleanFileIsNot()throws Exception{
		String log=run("T/content.opf","<package/>",
				"T/html/bad.html","<html><body><div class=\"x\"><img src=\" \"><span name=\"n\" id=\"a\">1</span>"
				+"<span id=\"s.1\">2</span><span id=\"d\">3</span><span id=\"d\">4</span><span>5</span><span id=\"\">6</span></div></body></html>",
				"T/html/clean.xhtml","<html><head><link href=\"../css/template.css\"></head><body><div class=\"EB12\"><span id=\"s1\">a</span></div></body></html>");
		assertTrue(log.contains("Error - Image with Empty src"));
		assertTrue(log.contains("Error - Span tag with name attr: <span name=\"n\" id=\"a\">"));
		assertTrue(log.contains("Error - Symbols in IDs: <span id=\"s.1\">"));
		assertEquals(2,count(log,"Error - Duplicate IDs: <span id=\"d\">"));
		assertTrue(log.contains("Error - Span tag without attributes <span>5</span>"));
		assertTrue(log.contains("Error - ProductCode error at First Div in HTML"));
		assertTrue(log.contains("Error - 'template.css' is not called in the HTML"));
		assertEquals(1,count(log,"File: "));
		assertFalse(log.contains("clean.xhtml"));
	}
	
	@Test
	public void smilIdsTimingAndAudioFiles()throws Exception{
		String log=run("T/content.opf","<package/>","T/smil/ch1.smil",SMIL,"T/audio/a.mp3","x");
		assertEquals(1,count(log,"Error - Symbols in smil text"));
		assertTrue(log.contains("#s.2"));
		assertTrue(log.contains("Error - Extra Attribute found in the smil: \"ms\"="));
		assertEquals(1,count(log,"Error: Timing mismatch in:"));
		assertTrue(log.contains("clipend=\"1s\"></audio>  <audio src=\"../audio/a.mp3\" clipbegin=\"1.5s\""));
		assertEquals(1,count(log,"Error: Audio File Not Found:"));
		assertTrue(log.contains("Not Found: <audio src=\"../audio/gone.mp3\""));
	}
	
	@Test
	public void opfDuplicateSpineIdref()throws Exception{
		String log=run("T/content.opf","<package><spine><itemref/><itemref idref=\"c1\"/><itemref idref=\"c2\"/><itemref idref=\"c1\"/></spine></package>");
		assertEquals(2,count(log,"Error - Duplicate idrefs in opf spine: <itemref idref=\"c1\""));
		assertFalse(log.contains("\"c2\""));
	}
	
	@Test
	public void htmlSmilComparison()throws Exception{
		String log=run("T/content.opf","<package/>","T/audio/a.mp3","x",
				"T/html/ch1.html","<span id=\"s1\">a</span><span id=\"s2\">b</span>",
				"T/html/ch2.html","<p>x</p>",
				"T/smil/ch1.smil","<text src=\"../html/ch1.html#s1\"/>");
		assertTrue(log.contains("Error: Doesn't have a matching smil file: "));
		assertTrue(log.contains(new File(new File("T","html"),"ch2.html").getPath()));
		assertTrue(log.contains("Error - HTML Id not found in smil: #s2\""));
		assertFalse(log.contains("#s1\""));
	}
	
	@Test
	public void cssFontWithoutFontFile()throws Exception{
		String log=run("T/content.opf","<package/>","T/fonts/A.otf","x",
				"T/css/template.css","@font-face { src:url('../fonts/A.otf'); }\n@font-face { src:url('../fonts/B.otf'); }\n");
		assertEquals(1,count(log,"Error: font physical File not found"));
		assertTrue(log.contains("lineno:2 ->src:url('../fonts/B.otf')"));
	}
	
	@Test
	public void cssRules()throws Exception{
		String log=run("T/content.opf","<package/>",
				"T/css/bad.css",".page1Container { color: red;",
				"T/css/styles.css","/* { */ .note { content: \"}\"; }\ndiv.x {}\n@media print { .page2Container p {} }\n",
				"T/css/css_cover.css",".frontcover {} .other {} .page1Container {}",
				"T/css/css_back_cover.css",".b {}",
				"T/css/css_advt.css",".a {}",
				"T/css/css_toc.css",".t {}");
		assertEquals(1,count(log,"Error: CSS Not Wellformed"));
		assertTrue(log.contains("Error: .page[0-9]Container not found : .note"+Utils.BR));
		assertTrue(log.contains("Error: HTML selector found: div.x"));
		assertFalse(log.contains(": .page2Container p"));
		assertEquals(1,count(log,"Error: .frontcover not found"));
		assertTrue(log.contains("Error: .frontcover not found : .other"));
		assertTrue(log.contains("Error: .backcover not found : .b"));
		assertTrue(log.contains("Error: .advert not found : .a"));
		assertTrue(log.contains("Error: .toc not found : .t"));
	}
	
	@Test
	public void emptyFileIsLogged()throws Exception{
		String log=run("T/content.opf","<package/>","T/empty.txt","","T/full.txt","x");
		assertTrue(log.contains("Empty file (0kb): "));
		assertTrue(log.contains("empty.txt"));
		assertFalse(log.contains("full.txt"));
	}
}
